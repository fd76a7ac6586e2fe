/*
 * Parses one JSON object from a string and returns the value of its top-level "text" string field,
 * checking the rest of the document for syntax and discarding it. read drives a recursive descent
 * through object, array, value, string and number, all advancing one shared offset. Errors are
 * IOExceptions that carry a 1-based column. Long scans poll the cancellation supplier and the
 * thread's interrupt flag, and throw CancellationException when either is set.
 */
package pseudo;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/** Minimal JSON parser retaining only the required top-level "text" field. */
final class JsonLineText {
	private final String input;
	private final BooleanSupplier cancelled;
	/**
	 * Index of the next unread char; every helper reads and advances it.
	 */
	private int offset;
	/**
	 * Counts scan steps and is used only to throttle cancellation checks.
	 */
	private int inspected;
	private String text;
	private boolean hasText;

	private JsonLineText(String input, BooleanSupplier cancelled) {
		this.input = input;
		this.cancelled = cancelled;
	}

	static String read(String input, BooleanSupplier cancelled) throws IOException {
		var parser = new JsonLineText(input, cancelled);
		parser.space();
		parser.object(0, true);
		parser.space();
		// Trailing non-whitespace is rejected, so "{...} x" fails even when text was found.
		if (parser.offset != input.length()) {
			throw parser.error("Unexpected content after object");
		}
		if (!parser.hasText) {
			throw parser.error("Missing top-level string field 'text'");
		}
		return parser.text;
	}

	private void object(int depth, boolean root) throws IOException {
		nesting(depth);
		expect('{');
		space();
		if (take('}')) {
			return;
		}
		while (true) {
			space();
			String name = string();
			space();
			expect(':');
			space();
			// Only the root object's "text" is captured. A nested "text" is parsed and ignored
			// like any other value, and a non-string root "text" is an error rather than being
			// skipped.
			if (root && name.equals("text")) {
				if (hasText) {
					throw error("Duplicate 'text' field");
				}
				if (peek() != '"') {
					throw error("Field 'text' must be a string");
				}
				text = string();
				hasText = true;
			} else {
				value(depth + 1);
			}
			space();
			if (take('}')) {
				return;
			}
			expect(',');
		}
	}

	private void array(int depth) throws IOException {
		nesting(depth);
		expect('[');
		space();
		if (take(']')) {
			return;
		}
		while (true) {
			space();
			value(depth + 1);
			space();
			if (take(']')) {
				return;
			}
			expect(',');
		}
	}

	private void value(int depth) throws IOException {
		switch (peek()) {
		case '{' -> object(depth, false);
		case '[' -> array(depth);
		case '"' -> string();
		case 't' -> literal("true");
		case 'f' -> literal("false");
		case 'n' -> literal("null");
		// Any other leading character goes to number, which reports "Expected JSON value" unless
		// it sees a digit or minus. peek gives 0 at end of input, so truncated input also lands
		// here.
		default -> number();
		}
	}

	private String string() throws IOException {
		expect('"');
		var result = new StringBuilder();
		while (offset < input.length()) {
			checkCancelled();
			char character = input.charAt(offset++);
			if (character == '"') {
				String decoded = result.toString();
				if (!TextUnits.wellFormed(decoded)) {
					throw error("Invalid Unicode surrogate in string");
				}
				return decoded;
			}
			if (character < 0x20) {
				throw error("Unescaped control character in string");
			}
			if (character != '\\') {
				result.append(character);
				continue;
			}
			if (offset >= input.length()) {
				throw error("Incomplete escape");
			}
			char escaped = input.charAt(offset++);
			switch (escaped) {
			case '"' -> result.append('"');
			case '\\' -> result.append('\\');
			case '/' -> result.append('/');
			case 'b' -> result.append('\b');
			case 'f' -> result.append('\f');
			case 'n' -> result.append('\n');
			case 'r' -> result.append('\r');
			case 't' -> result.append('\t');
			case 'u' -> {
				if (offset + 4 > input.length()) {
					throw error("Incomplete Unicode escape");
				}
				int value = 0;
				for (int index = 0; index < 4; index++) {
					char digit = input.charAt(offset++);
					int digitValue = digit >= '0' && digit <= '9' ? digit - '0'
							: digit >= 'a' && digit <= 'f' ? digit - 'a' + 10
							: digit >= 'A' && digit <= 'F' ? digit - 'A' + 10 : -1;
					if (digitValue < 0) {
						throw error("Invalid Unicode escape");
					}
					value = value * 16 + digitValue;
				}
				result.append((char) value);
			}
			default -> throw error("Invalid escape");
			}
		}
		throw error("Unterminated string");
	}

	private void number() throws IOException {
		take('-');
		// A leading zero cannot be followed by more integer digits. For "01" the parse stops after
		// the 0, and the enclosing container then fails on '1' with "Expected ','".
		if (!take('0')) {
			if (peek() < '1' || peek() > '9') {
				throw error("Expected JSON value");
			}
			digits();
		}
		if (take('.')) {
			if (!digit()) {
				throw error("Expected fractional digits");
			}
			digits();
		}
		if (take('e') || take('E')) {
			if (!take('+')) {
				take('-');
			}
			if (!digit()) {
				throw error("Expected exponent digits");
			}
			digits();
		}
	}

	private void digits() {
		while (digit()) {
			checkCancelled();
			offset++;
		}
	}

	private boolean digit() {
		return peek() >= '0' && peek() <= '9';
	}

	private void literal(String value) throws IOException {
		if (!input.startsWith(value, offset)) {
			throw error("Invalid JSON value");
		}
		offset += value.length();
	}

	private void space() {
		while (peek() == ' ' || peek() == '\t' || peek() == '\r' || peek() == '\n') {
			checkCancelled();
			offset++;
		}
	}

	private char peek() {
		// Returns 0 at end of input; no token starts with NUL, so every check fails there instead
		// of indexing past the end.
		return offset < input.length() ? input.charAt(offset) : 0;
	}

	private boolean take(char expected) {
		if (peek() != expected) {
			return false;
		}
		offset++;
		return true;
	}

	private void expect(char expected) throws IOException {
		if (!take(expected)) {
			throw error("Expected '" + expected + "'");
		}
	}

	private void nesting(int depth) throws IOException {
		// The root object is depth 0 and each nested container adds one, so 257 levels are
		// accepted before parsing fails.
		if (depth > 256) {
			throw error("JSON nesting is too deep");
		}
	}

	private void checkCancelled() {
		// inspected is read before it is incremented, so the supplier and interrupt flag are
		// consulted on calls 1, 2049, 4097 and so on.
		if ((inspected++ & 2047) == 0
				&& (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted())) {
			throw new CancellationException();
		}
	}

	private IOException error(String message) {
		// The column is offset plus one, in chars. For errors raised after a character was
		// consumed, such as an unescaped control character, it points just past that character.
		return new IOException(message + " (column " + (offset + 1) + ")");
	}
}
