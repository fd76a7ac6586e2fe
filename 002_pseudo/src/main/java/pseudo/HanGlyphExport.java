package pseudo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** Placeholder for the nonword export with pseudocharacter glyphs; not implemented yet. */
final class HanGlyphExport {
    private HanGlyphExport() {
    }

    static void write(Path path, List<String> words, TabularExport.Options options) throws IOException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
