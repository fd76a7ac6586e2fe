/*
 * Chooses a charset for an input stream and wraps the stream in a decoding reader. The charset
 * comes either from a named setting or from up to 64 KiB of leading bytes, checked in turn for a
 * byte order mark, for zero-byte patterns typical of UTF-32 or UTF-16, and for a clean UTF-8
 * decode. Each charset settled on is reported through record to every Scope open on the calling
 * thread, so callers open track() in a try-with-resources around their reads and then ask the
 * Scope for its encoding. choices, setting and label convert between stored settings, where an
 * empty string means automatic, and the labels shown to users.
 */
package pseudo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;

/** Detects and decodes input text from a sample of its leading bytes. */
final class TextEncoding {
    static final String AUTOMATIC = "Automatic";
    /**
     * Number of bytes examined for detection; reader sets its mark one byte beyond this so the
     * reset after reading a full sample stays valid.
     */
    private static final int SAMPLE_SIZE = 64 * 1024;

    private TextEncoding() {}

    private record Bom(Charset charset, int length) {}

    /**
     * Innermost open Scope for the current thread; scopes chain through previous so outer scopes
     * also see reads made inside inner ones.
     */
    private static final ThreadLocal<Scope> READING = new ThreadLocal<>();

    /** Collects the input encodings used by reader opens performed by this thread. */
    static final class Scope implements AutoCloseable {
        /**
         * Captured before the constructor publishes this scope, so close can restore the enclosing
         * one.
         */
        private final Scope previous = READING.get();
        private InputEncoding encoding = InputEncoding.NONE;

        private Scope() {
            READING.set(this);
        }

        InputEncoding encoding() {
            return encoding;
        }

        @Override
        public void close() {
            // Scopes must be closed in reverse order of opening; closing the outermost one clears
            // the thread-local entirely.
            if (previous == null) READING.remove();
            else READING.set(previous);
        }
    }

    static Scope track() {
        return new Scope();
    }

    /**
     * Merges the charset into the innermost scope and every enclosing one, so an outer scope
     * reflects all encodings used within nested reads.
     */
    static void record(Charset charset) {
        for (Scope scope = READING.get(); scope != null; scope = scope.previous) {
            scope.encoding = scope.encoding.merge(InputEncoding.of(charset));
        }
    }

    static InputEncoding currentEncoding() {
        return READING.get() == null ? InputEncoding.NONE : READING.get().encoding;
    }

    static String[] choices() {
        return new String[] {
            AUTOMATIC, "UTF-8", "UTF-16", "UTF-16LE", "UTF-16BE",
            "UTF-32", "Cp1252", "ISO-8859-1", "US-ASCII", "MacRoman"
        };
    }

    /**
     * Maps the Automatic label to the empty setting that reader treats as detect; every other
     * label is stored unchanged.
     */
    static String setting(String label) {
        return AUTOMATIC.equals(label) ? "" : label;
    }

    /**
     * Resolves aliases back to a listed choice, e.g. a stored "latin1" shows as ISO-8859-1; a name
     * matching no choice is returned as stored.
     */
    static String label(String setting) {
        if (setting == null || setting.isEmpty()) return AUTOMATIC;
        Charset charset = Charset.forName(setting);
        for (String choice : choices()) {
            if (!choice.equals(AUTOMATIC) && Charset.forName(choice).equals(charset)) return choice;
        }
        return setting;
    }

    static BufferedReader reader(InputStream input, String encoding) throws IOException {
        BufferedInputStream buffered = new BufferedInputStream(input);
        try {
            buffered.mark(SAMPLE_SIZE + 1);
            byte[] sample = buffered.readNBytes(SAMPLE_SIZE);
            buffered.reset();
            Bom bom = bom(sample);
            // An empty setting means detection; a named charset is used even when it differs from
            // the byte order mark in the sample.
            Charset charset = encoding.isEmpty()
                    ? detect(sample, bom)
                    : Charset.forName(encoding);
            // Generic UTF-16 and UTF-32 become an explicit byte order: the BOM's when it is of the
            // same family, otherwise big-endian, e.g. UTF-16 with leading FF FE becomes UTF-16LE,
            // and with no BOM UTF-16BE.
            if (charset.name().equals("UTF-16") || charset.name().equals("UTF-32")) {
                String family = charset.name();
                charset = bom != null && bom.charset().name().startsWith(family)
                        ? bom.charset() : Charset.forName(family + "BE");
            }
            record(charset);
            // The BOM is skipped only when the final charset is exactly the one it names;
            // otherwise its bytes reach the decoder as text.
            if (bom != null && charset.equals(bom.charset())) buffered.skipNBytes(bom.length());
            // A fresh decoder keeps its default REPORT action, so malformed input makes reads
            // throw instead of being replaced.
            return new BufferedReader(new InputStreamReader(buffered, charset.newDecoder()));
        } catch (IOException | RuntimeException error) {
            try {
                buffered.close();
            } catch (IOException closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    /**
     * UTF-32 marks are tested before UTF-16 ones because the UTF-32LE mark begins with the same
     * two bytes as the UTF-16LE mark.
     */
    private static Bom bom(byte[] bytes) {
        if (starts(bytes, 0x00, 0x00, 0xFE, 0xFF))
            return new Bom(Charset.forName("UTF-32BE"), 4);
        if (starts(bytes, 0xFF, 0xFE, 0x00, 0x00))
            return new Bom(Charset.forName("UTF-32LE"), 4);
        if (starts(bytes, 0xEF, 0xBB, 0xBF))
            return new Bom(StandardCharsets.UTF_8, 3);
        if (starts(bytes, 0xFE, 0xFF))
            return new Bom(StandardCharsets.UTF_16BE, 2);
        if (starts(bytes, 0xFF, 0xFE))
            return new Bom(StandardCharsets.UTF_16LE, 2);
        return null;
    }

    private static boolean starts(byte[] bytes, int... prefix) {
        if (bytes.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            // Masking turns the signed byte into 0..255 so it compares with prefix values written
            // unsigned.
            if ((bytes[i] & 0xFF) != prefix[i]) return false;
        }
        return true;
    }

    /**
     * A BOM wins outright; otherwise each wide encoding is tried by counting zero bytes per byte
     * position within a character, and UTF-8 is the fallback only when the sample decodes cleanly.
     */
    private static Charset detect(byte[] bytes, Bom bom) throws IOException {
        if (bom != null) return bom.charset();
        for (String name : new String[] {"UTF-32LE", "UTF-32BE", "UTF-16LE", "UTF-16BE"}) {
            int width = name.startsWith("UTF-32") ? 4 : 2;
            int groups = bytes.length / width;
            if (groups == 0) continue;
            // Position of a character's low-order byte, which should seldom be zero in real text.
            int lowLane = name.endsWith("LE") ? 0 : width - 1;
            int[] zeros = new int[width];
            for (int i = 0; i < groups * width; i++) if (bytes[i] == 0) zeros[i % width]++;
            // UTF-16 needs the high byte zero in at least 60% of groups; UTF-32 needs the top byte
            // always zero and the next one zero in at least 80%. Example: 100 bytes of ASCII in
            // UTF-16LE give 50 groups, zeros[1] = 50 ≥ 30 and zeros[0] = 0 ≤ 5, so UTF-16LE is
            // chosen.
            boolean pattern = width == 2
                    ? zeros[1 - lowLane] >= groups * 0.60
                    : zeros[3 - lowLane] == groups
                      && zeros[lowLane == 0 ? 2 : 1] >= groups * 0.80;
            // The low byte may be zero in at most a tenth of the groups, rounded down by integer
            // division.
            if (zeros[lowLane] <= groups / 10 && pattern) return Charset.forName(name);
        }
        // End of input is signalled only for a sample shorter than SAMPLE_SIZE, so a multi-byte
        // sequence cut at the end of a full sample is treated as underflow, not an error; the char
        // buffer is large enough since UTF-8 yields at most one char per byte.
        CoderResult decoded = StandardCharsets.UTF_8.newDecoder().decode(
                ByteBuffer.wrap(bytes), CharBuffer.allocate(bytes.length + 1),
                bytes.length < SAMPLE_SIZE);
        if (decoded.isError())
            throw new IOException("Cannot confidently detect this file's encoding. It may use an older encoding such as Windows-1252 or MacRoman. Select its input encoding in Settings > General, or in the corpus window, and try again.");
        return StandardCharsets.UTF_8;
    }
}
