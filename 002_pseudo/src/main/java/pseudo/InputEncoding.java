/*
 * Holds the set of charset names seen in the input, and merge takes the union of two such sets.
 * charset resolves to the named charset only when exactly one name is present; otherwise it falls
 * back to UTF-8, which includes NONE.
 */
package pseudo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Confirmed text encoding or the exact set of encodings detected in the input. */
record InputEncoding(Set<String> names) {
	static final InputEncoding NONE = new InputEncoding(Set.of());
	static final InputEncoding UNICODE = of(StandardCharsets.UTF_8);

	InputEncoding {
		names = Set.copyOf(names);
	}

	static InputEncoding of(Charset charset) {
		return new InputEncoding(Set.of(charset.name()));
	}

	InputEncoding merge(InputEncoding other) {
		var merged = new HashSet<>(names);
		merged.addAll(other.names);
		return new InputEncoding(merged);
	}

	Charset charset() {
		return names.size() == 1
				? Charset.forName(names.iterator().next())
				: StandardCharsets.UTF_8;
	}
}
