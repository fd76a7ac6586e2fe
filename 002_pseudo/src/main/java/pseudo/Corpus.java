package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Reads a corpus of text, PDF, JSONL, OPUS XML, TMX and subtitle files (plain, gzipped or in .zip
 * files), counts its words or word n-grams with the files that contain them, and exports the
 * frequency list.
 */
final class Corpus {
    /** Row order of a new list. */
    enum Order {
        FREQUENCY("Frequency"),
        ALPHABETICAL("Alphabetical");

        private final String label;

        Order(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** The columns of a saved list, under the headers by which a lexicon import finds its columns. */
    enum Format {
        ALL(List.of("Number", "Type", "Frequency", "Rank", "doc_cnt")),
        LEXICON(List.of("Type", "Frequency", "doc_cnt")),
        FREQUENCIES(List.of("Type", "Frequency"));

        private final List<String> columns;

        Format(List<String> columns) {
            this.columns = columns;
        }

        @Override
        public String toString() {
            return String.join(", ", columns);
        }
    }

    /** A null encoding detects each text file's encoding; a blank TMX language counts all. */
    record Settings(Charset encoding, boolean lowerCase, boolean punctuation, boolean joiners,
            boolean excludeNumbers, boolean recursive, String tmxLanguage, int ngramSize) { }

    /** Running totals, the current file's counts included. */
    record Progress(Path file, int filesDone, int filesTotal, long lines, long tokens,
            long ngramTokens, long types) { }

    record Entry(String word, Long frequency, Long documentCount) { }

    /**
     * files are the accepted documents (a member of a .zip file shows as zip/member); inputFiles
     * are the real paths of every file read, so that a list is never saved over one of them.
     */
    record Result(long tokens, long ngramTokens, long lines, List<Path> files, long skipped,
            Map<String, Long> frequencies, Map<String, Long> documentCounts, Set<Path> inputFiles,
            InputEncoding inputEncoding) { }

    private enum Kind { TEXT, PDF, JSONL, XML, TMX, SRT, VTT }

    /** One document: a file, or the member entry of a .zip file. */
    private record Source(Path file, String entry, Path shown, Kind kind, boolean gzip) { }

    /** Apostrophes and hyphens that stay inside a word when they stand between letters. */
    private static final String JOINERS = "'\u2019-\u2010\u2011";
    /** Enough sample text for language detection, which reads at most 8,192 characters. */
    private static final int SAMPLE_CHARS = 8_192;
    /** TMX inline codes, whose content is markup of the original format rather than text. */
    private static final Set<String> INLINE_CODES = Set.of("bpt", "ept", "it", "ph", "ut");

    private Corpus() {
    }

    /**
     * Reads every document in turn. After each one, decide gets its path and a sample of its
     * tokens; a false answer leaves the document out of every count.
     */
    static Result readWithDecisions(List<Path> paths, Settings settings, Consumer<Progress> progress,
            BooleanSupplier cancelled, BiPredicate<Path, List<String>> decide) throws IOException {
        Set<Path> inputFiles = new LinkedHashSet<>();
        List<Source> sources = discover(paths, settings.recursive(), inputFiles, cancelled);
        Map<String, Long> frequencies = new HashMap<>();
        Map<String, Long> documentCounts = new HashMap<>();
        List<Path> files = new ArrayList<>();
        InputEncoding encoding = InputEncoding.NONE;
        long lines = 0, tokens = 0, ngramTokens = 0, skipped = 0;
        ZipFile zip = null;
        try {
            for (int done = 0; done < sources.size(); done++) {
                Source source = sources.get(done);
                // Members of one .zip file are listed together, so it stays open until they end.
                if (source.entry() != null
                        && (zip == null || !zip.getName().equals(source.file().toString()))) {
                    if (zip != null) zip.close();
                    zip = new ZipFile(source.file().toFile());
                }
                Counter counter = new Counter(settings, frequencies, cancelled, progress, source.shown(),
                        done, sources.size(), new long[] { lines, tokens, ngramTokens });
                InputEncoding read;
                try (TextEncoding.Scope scope = TextEncoding.track();
                     InputStream input = open(source, zip)) {
                    read(source, input, settings, counter);
                    read = scope.encoding();
                } catch (CharacterCodingException e) {
                    throw new IOException(source.shown().getFileName() + ": the text is not valid in its "
                            + "selected or detected encoding. Select the input encoding and try again.", e);
                } catch (IOException e) {
                    throw new IOException(source.shown().getFileName() + ": " + e.getMessage(), e);
                }
                counter.report(done + 1);
                if (!decide.test(source.shown(), counter.sample)) continue;
                counter.counts.forEach((word, count) -> {
                    frequencies.merge(word, count, Long::sum);
                    documentCounts.merge(word, 1L, Long::sum);
                });
                files.add(source.shown());
                encoding = encoding.merge(read);
                lines += counter.lines;
                tokens += counter.tokens;
                ngramTokens += counter.ngrams;
                skipped += counter.skipped;
            }
        } finally {
            if (zip != null) zip.close();
        }
        return new Result(tokens, ngramTokens, lines, files, skipped, frequencies, documentCounts,
                inputFiles, encoding);
    }

    /** Keeps the types that occur at least minimum times, in the given order. */
    static List<Entry> entries(Result result, Order order, long minimum) {
        List<Entry> rows = new ArrayList<>();
        result.frequencies().forEach((word, frequency) -> {
            if (frequency >= minimum) rows.add(new Entry(word, frequency, result.documentCounts().get(word)));
        });
        Collator collator = Collator.getInstance(Locale.ROOT);
        Comparator<Entry> alphabetical = Comparator.comparing(Entry::word, collator)
                .thenComparing(Entry::word);
        rows.sort(order == Order.FREQUENCY
                ? Comparator.comparing(Entry::frequency, Comparator.reverseOrder())
                        .thenComparing(alphabetical)
                : alphabetical);
        return rows;
    }

    /** Rank 1 is the highest frequency; equal frequencies share the first rank of their run (1, 2, 2, 4). */
    static Map<String, Integer> ranks(List<Entry> entries, BooleanSupplier cancelled) {
        List<Entry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparing(Entry::frequency, Comparator.reverseOrder()));
        Map<String, Integer> ranks = new HashMap<>();
        int rank = 0;
        for (int i = 0; i < sorted.size(); i++) {
            if ((i & 4095) == 0) check(cancelled);
            if (i == 0 || !sorted.get(i).frequency().equals(sorted.get(i - 1).frequency())) rank = i + 1;
            ranks.put(sorted.get(i).word(), rank);
        }
        return ranks;
    }

    /** Writes the rows in the given order; Number counts them from 1. */
    static void export(Path path, List<Entry> rows, Format format, TabularExport.Options options,
            BooleanSupplier cancelled) throws IOException {
        Map<String, Integer> ranks = format.columns.contains("Rank") ? ranks(rows, cancelled) : Map.of();
        TabularExport.write(path, options, "Frequency list", format.columns, out -> {
            for (int i = 0; i < rows.size(); i++) {
                Entry entry = rows.get(i);
                List<Object> values = new ArrayList<>();
                for (String column : format.columns) {
                    values.add(switch (column) {
                        case "Number" -> i + 1;
                        case "Type" -> entry.word();
                        case "Frequency" -> entry.frequency();
                        case "Rank" -> ranks.get(entry.word());
                        default -> entry.documentCount();
                    });
                }
                out.row(values);
            }
        }, cancelled);
    }

    /**
     * Lists the documents under the given paths: folders give their supported files (subfolders
     * too when recursive), sorted by path, and a .zip file gives its supported members. A file
     * given directly must be supported; one reached twice is read once.
     */
    private static List<Source> discover(List<Path> paths, boolean recursive, Set<Path> inputFiles,
            BooleanSupplier cancelled) throws IOException {
        List<Source> sources = new ArrayList<>();
        for (Path path : paths) {
            if (!Files.isDirectory(path)) {
                add(path, true, sources, inputFiles);
                continue;
            }
            List<Path> found;
            try (Stream<Path> walk = Files.walk(path, recursive ? Integer.MAX_VALUE : 1)) {
                found = walk.peek(_ -> check(cancelled)).filter(Files::isRegularFile)
                        .filter(file -> !hidden(path.relativize(file).toString().replace('\\', '/')))
                        .sorted().toList();
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
            for (Path file : found) add(file, false, sources, inputFiles);
        }
        return sources;
    }

    private static void add(Path file, boolean given, List<Source> sources, Set<Path> inputFiles)
            throws IOException {
        String name = file.getFileName().toString();
        boolean zip = name.toLowerCase(Locale.ROOT).endsWith(".zip");
        Kind kind = kind(name);
        if (!zip && kind == null) {
            if (given) throw new IOException(name + ": not a corpus file. Use .txt, .text, .pdf, "
                    + ".jsonl, .xml, .tmx, .srt or .vtt files, plain, .gz or in .zip files.");
            return;
        }
        Path real = file.toRealPath();
        if (!inputFiles.add(real)) return;
        if (!zip) {
            sources.add(new Source(real, null, file, kind, gzip(name)));
            return;
        }
        try (ZipFile archive = new ZipFile(real.toFile())) {
            for (ZipEntry entry : archive.stream().sorted(Comparator.comparing(ZipEntry::getName)).toList()) {
                String member = entry.getName();
                Kind memberKind = kind(member);
                if (!entry.isDirectory() && memberKind != null && !hidden(member)) {
                    sources.add(new Source(real, member, file.resolve(member), memberKind, gzip(member)));
                }
            }
        }
    }

    /** Hidden files and folders, and the resource folders that macOS adds to .zip files. */
    private static boolean hidden(String relative) {
        for (String part : relative.split("/")) {
            if (part.startsWith(".") || part.equals("__MACOSX")) return true;
        }
        return false;
    }

    private static boolean gzip(String name) {
        return name.toLowerCase(Locale.ROOT).endsWith(".gz");
    }

    /** The format from the name, under any .gz; a gzipped file of no known kind is text. */
    private static Kind kind(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        boolean gzip = gzip(lower);
        if (gzip) lower = lower.substring(0, lower.length() - 3);
        String extension = lower.substring(lower.lastIndexOf('.') + 1);
        return switch (extension) {
            case "txt", "text" -> Kind.TEXT;
            case "pdf" -> Kind.PDF;
            case "jsonl" -> Kind.JSONL;
            case "xml" -> Kind.XML;
            case "tmx" -> Kind.TMX;
            case "srt" -> Kind.SRT;
            case "vtt" -> Kind.VTT;
            default -> gzip && !extension.equals("zip") ? Kind.TEXT : null;
        };
    }

    private static InputStream open(Source source, ZipFile zip) throws IOException {
        InputStream input = source.entry() == null ? Files.newInputStream(source.file())
                : zip.getInputStream(zip.getEntry(source.entry()));
        return source.gzip() ? new GZIPInputStream(input, 65_536) : input;
    }

    private static void read(Source source, InputStream input, Settings settings, Counter counter)
            throws IOException {
        if (source.kind() == Kind.PDF) {
            // A plain file is opened in place; a member or gzipped PDF is read into memory first.
            try (PDDocument document = source.entry() == null && !source.gzip()
                    ? Loader.loadPDF(source.file().toFile()) : Loader.loadPDF(input.readAllBytes())) {
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setLineSeparator("\n");
                for (int page = 1; page <= document.getNumberOfPages(); page++) {
                    counter.check();
                    stripper.setStartPage(page);
                    stripper.setEndPage(page);
                    stripper.getText(document).lines().forEach(line -> {
                        counter.lines++;
                        counter.text(line);
                    });
                }
            }
            return;
        }
        String encoding = settings.encoding() == null ? "" : settings.encoding().name();
        try (BufferedReader reader = TextEncoding.reader(input, encoding)) {
            switch (source.kind()) {
                case SRT, VTT -> SubtitleText.read(reader, source.kind() == Kind.VTT, counter::text,
                        lines -> counter.lines += lines, counter::report, counter.cancelled);
                case XML, TMX -> readXml(reader, source.kind() == Kind.TMX, settings.tmxLanguage(), counter);
                default -> {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        counter.lines++;
                        if (source.kind() == Kind.JSONL) {
                            // Blank lines, such as a last empty line, hold no record.
                            if (line.isBlank()) continue;
                            try {
                                line = JsonLineText.read(line, counter.cancelled);
                            } catch (IOException e) {
                                throw new IOException("line " + counter.lines + ": " + e.getMessage(), e);
                            }
                        }
                        counter.text(line);
                    }
                }
            }
        }
    }

    /**
     * OPUS XML keeps its sentences in s elements, words possibly in elements of their own; TMX
     * keeps each language variant (tuv, with xml:lang) in a seg element, whose inline codes (bpt,
     * ept, it, ph, ut) are not text. Each sentence or segment counts as one line.
     */
    private static void readXml(BufferedReader input, boolean tmx, String language, Counter counter)
            throws IOException {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        // Without DTD support a declared DTD, such as TMX's tmx14.dtd, is not fetched.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        String wanted = language == null ? "" : language.strip().toLowerCase(Locale.ROOT).replace('_', '-');
        String unit = tmx ? "seg" : "s";
        StringBuilder text = null;
        String variant = "";
        int code = 0;
        try {
            XMLStreamReader xml = factory.createXMLStreamReader(input);
            try {
                while (xml.hasNext()) {
                    int event = xml.next();
                    if (event == XMLStreamConstants.START_ELEMENT) {
                        String name = xml.getLocalName();
                        if (tmx && name.equals("tuv")) {
                            String lang = xml.getAttributeValue(XMLConstants.XML_NS_URI, "lang");
                            // TMX 1.1 names the language lang.
                            if (lang == null) lang = xml.getAttributeValue(null, "lang");
                            variant = lang == null ? "" : lang.toLowerCase(Locale.ROOT).replace('_', '-');
                        } else if (name.equals(unit) && (!tmx || wanted.isEmpty() || variant.equals(wanted)
                                || variant.startsWith(wanted + "-"))) {
                            text = new StringBuilder();
                        } else if (text != null && tmx && INLINE_CODES.contains(name)) {
                            code++;
                        }
                        // Word elements stay apart even when no space stands between them.
                        if (text != null) text.append(' ');
                    } else if (event == XMLStreamConstants.END_ELEMENT) {
                        String name = xml.getLocalName();
                        if (text != null && name.equals(unit)) {
                            counter.lines++;
                            counter.text(text);
                            text = null;
                        } else if (text != null) {
                            if (tmx && INLINE_CODES.contains(name)) code--;
                            text.append(' ');
                        }
                    } else if (text != null && code == 0 && (event == XMLStreamConstants.CHARACTERS
                            || event == XMLStreamConstants.CDATA || event == XMLStreamConstants.SPACE)) {
                        text.append(xml.getText());
                    }
                }
            } finally {
                xml.close();
            }
        } catch (XMLStreamException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static void check(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

    private static boolean number(int codePoint) {
        int type = Character.getType(codePoint);
        return type == Character.DECIMAL_DIGIT_NUMBER || type == Character.LETTER_NUMBER
                || type == Character.OTHER_NUMBER;
    }

    private static boolean punctuationOrSymbol(int codePoint) {
        return switch (Character.getType(codePoint)) {
            case Character.CONNECTOR_PUNCTUATION, Character.DASH_PUNCTUATION,
                    Character.START_PUNCTUATION, Character.END_PUNCTUATION,
                    Character.INITIAL_QUOTE_PUNCTUATION, Character.FINAL_QUOTE_PUNCTUATION,
                    Character.OTHER_PUNCTUATION, Character.MATH_SYMBOL, Character.CURRENCY_SYMBOL,
                    Character.MODIFIER_SYMBOL, Character.OTHER_SYMBOL -> true;
            default -> false;
        };
    }

    private static boolean letterOrMark(int codePoint) {
        return Character.isLetter(codePoint) || Character.getType(codePoint) == Character.NON_SPACING_MARK
                || Character.getType(codePoint) == Character.COMBINING_SPACING_MARK
                || Character.getType(codePoint) == Character.ENCLOSING_MARK;
    }

    /** Splits one document's text into tokens and counts its words or n-grams. */
    private static final class Counter {
        private final Settings settings;
        private final Map<String, Long> totals;
        private final BooleanSupplier cancelled;
        private final Consumer<Progress> progress;
        private final Path file;
        private final int filesDone;
        private final int filesTotal;
        private final long[] before;
        private final Map<String, Long> counts = new HashMap<>();
        private final List<String> sample = new ArrayList<>();
        private final ArrayDeque<String> window = new ArrayDeque<>();
        private final StringBuilder token = new StringBuilder();
        private int sampleChars;
        private long lines, tokens, ngrams, skipped, newTypes;
        private long reported = System.nanoTime();

        Counter(Settings settings, Map<String, Long> totals, BooleanSupplier cancelled,
                Consumer<Progress> progress, Path file, int filesDone, int filesTotal, long[] before) {
            this.settings = settings;
            this.totals = totals;
            this.cancelled = cancelled;
            this.progress = progress;
            this.file = file;
            this.filesDone = filesDone;
            this.filesTotal = filesTotal;
            this.before = before;
        }

        void check() {
            Corpus.check(cancelled);
        }

        /** Reports at most every 100 ms. */
        void report() {
            if (System.nanoTime() - reported >= 100_000_000L) report(filesDone);
        }

        void report(int done) {
            reported = System.nanoTime();
            progress.accept(new Progress(file, done, filesTotal, before[0] + lines, before[1] + tokens,
                    before[2] + ngrams, totals.size() + newTypes));
        }

        /**
         * Whitespace separates tokens, and so do punctuation and symbols when they are removed,
         * except a joiner between letters. N-grams never span a line break or an excluded token.
         */
        void text(CharSequence text) {
            check();
            window.clear();
            for (int i = 0; i < text.length(); ) {
                int codePoint = Character.codePointAt(text, i);
                int next = i + Character.charCount(codePoint);
                if (codePoint == '\n' || codePoint == '\r' || codePoint == 0x2028 || codePoint == 0x2029) {
                    flush();
                    window.clear();
                } else if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)
                        || Character.isISOControl(codePoint) || codePoint == 0xFEFF
                        || settings.punctuation() && punctuationOrSymbol(codePoint)
                        && !(settings.joiners() && JOINERS.indexOf(codePoint) >= 0 && i > 0
                                && next < text.length() && letterOrMark(Character.codePointBefore(text, i))
                                && letterOrMark(Character.codePointAt(text, next)))) {
                    flush();
                } else {
                    token.appendCodePoint(codePoint);
                }
                i = next;
            }
            flush();
            window.clear();
            report();
        }

        private void flush() {
            if (token.isEmpty()) return;
            String word = token.toString();
            token.setLength(0);
            // Left-over marks or format characters, such as an emoji's variation selector, are no word.
            if (settings.punctuation()
                    && word.codePoints().noneMatch(c -> Character.isLetter(c) || number(c))) return;
            if (settings.excludeNumbers() && word.codePoints().anyMatch(Corpus::number)) {
                skipped++;
                window.clear();
                return;
            }
            word = TextFiles.normalizeWord(settings.lowerCase() ? word.toLowerCase(Locale.ROOT) : word);
            tokens++;
            if (sampleChars < SAMPLE_CHARS) {
                sample.add(word);
                sampleChars += word.length() + 1;
            }
            window.addLast(word);
            if (window.size() > settings.ngramSize()) window.removeFirst();
            if (window.size() == settings.ngramSize()) {
                String key = settings.ngramSize() == 1 ? word : String.join(" ", window);
                ngrams++;
                if (counts.merge(key, 1L, Long::sum) == 1L && !totals.containsKey(key)) newTypes++;
            }
        }
    }
}
