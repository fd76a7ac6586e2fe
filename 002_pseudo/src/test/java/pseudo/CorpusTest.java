package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The formats, settings and list rules that Create Frequency List rests on. */
class CorpusTest {
    @TempDir Path dir;

    private static Corpus.Settings settings(boolean lowerCase, boolean punctuation, boolean joiners,
            boolean excludeNumbers, boolean recursive, String tmxLanguage, int ngramSize) {
        return new Corpus.Settings(null, lowerCase, punctuation, joiners, excludeNumbers, recursive,
                tmxLanguage, ngramSize);
    }

    private static final Corpus.Settings DEFAULTS = settings(true, true, true, true, true, "", 1);

    private static Corpus.Result read(List<Path> paths, Corpus.Settings settings) throws IOException {
        return Corpus.readWithDecisions(paths, settings, _ -> { }, () -> false, (_, _) -> true);
    }

    private Path write(String name, String text) throws IOException {
        Path path = dir.resolve(name);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, text);
    }

    private static void zip(Path path, Map<String, String> members) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path))) {
            for (var member : members.entrySet()) {
                zip.putNextEntry(new ZipEntry(member.getKey()));
                zip.write(member.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void pdf(Path path, String... lines) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.newLineAtOffset(72, 700);
                for (String line : lines) {
                    content.showText(line);
                    content.newLineAtOffset(0, -20);
                }
                content.endText();
            }
            document.save(path.toFile());
        }
    }

    @Test
    void readsEachFormatFromFoldersGzipAndZipFiles() throws IOException {
        Path corpus = dir.resolve("corpus");
        write("corpus/a.txt", "The cat sat.\n");
        write("corpus/b.jsonl", "{\"id\":1,\"meta\":{\"text\":\"nested words\"},\"text\":\"A cat \\u0026 dog\"}\n\n");
        pdf(corpus.resolve("c.pdf"), "Paper cat", "well-known dog");
        write("corpus/d.xml", "<?xml version=\"1.0\"?><document><meta>header words</meta>"
                + "<s id=\"1\"><w>Bird</w><w>song</w></s><s id=\"2\">Cat food</s></document>");
        write("corpus/e.tmx", "<?xml version=\"1.0\"?><!DOCTYPE tmx SYSTEM \"tmx14.dtd\"><tmx version=\"1.4\">"
                + "<header srclang=\"en\"/><body><tu><tuv xml:lang=\"en-GB\"><seg>Red <ph>&lt;br/&gt;</ph>fox"
                + "</seg></tuv><tuv xml:lang=\"fr\"><seg>Renard rouge</seg></tuv></tu></body></tmx>");
        write("corpus/sub/f.srt", "1\n00:00:01,000 --> 00:00:02,000\n(laughs) JOHN: Cat!\n");
        write("corpus/.hidden.txt", "hidden words");
        write("corpus/sub/readme.md", "unread words");
        try (OutputStream gzip = new GZIPOutputStream(Files.newOutputStream(corpus.resolve("sub/g.txt.gz")))) {
            gzip.write("zipped dog".getBytes(StandardCharsets.UTF_8));
        }
        zip(corpus.resolve("sub/h.zip"), Map.of("i.vtt", "WEBVTT\n\n00:01.000 --> 00:02.000\nLast fox\n",
                "inner/j.text", "inner cat", "__MACOSX/inner/._j.text", "resource words"));

        Corpus.Result all = read(List.of(corpus, corpus.resolve("a.txt")), DEFAULTS);
        assertEquals(Map.ofEntries(Map.entry("the", 1L), Map.entry("cat", 6L), Map.entry("sat", 1L),
                Map.entry("a", 1L), Map.entry("dog", 3L), Map.entry("paper", 1L), Map.entry("well-known", 1L),
                Map.entry("bird", 1L), Map.entry("song", 1L), Map.entry("food", 1L), Map.entry("red", 1L),
                Map.entry("fox", 2L), Map.entry("renard", 1L), Map.entry("rouge", 1L), Map.entry("zipped", 1L),
                Map.entry("last", 1L), Map.entry("inner", 1L)), all.frequencies());
        assertEquals(6L, all.documentCounts().get("cat"));
        assertEquals(List.of("a.txt", "b.jsonl", "c.pdf", "d.xml", "e.tmx", "f.srt", "g.txt.gz", "i.vtt", "j.text"),
                all.files().stream().map(file -> file.getFileName().toString()).toList());
        assertEquals(corpus.resolve("sub/h.zip/inner/j.text"), all.files().getLast());
        // Text lines, JSONL lines, PDF lines, sentences, segments, subtitle lines, one each in the rest.
        assertEquals(1 + 2 + 2 + 2 + 2 + 3 + 1 + 4 + 1, all.lines());
        assertTrue(all.inputFiles().contains(corpus.resolve("sub/h.zip").toRealPath()));
        assertEquals(Set.of("UTF-8"), all.inputEncoding().names());

        Corpus.Result top = read(List.of(corpus), settings(true, true, true, true, false, " FR ", 1));
        assertEquals(5, top.files().size());
        assertFalse(top.frequencies().containsKey("red"));
        assertEquals(1L, top.frequencies().get("renard"));
    }

    @Test
    void tokenSettingsSplitCaseNumbersAndNgrams() throws IOException {
        Path text = write("text.txt", "Don't stop\u2014well-known ROCK'n'roll, 'quoted' a--b cafe\u0301 "
                + "3rd 42 x-1 \u2764\uFE0F\n");
        Corpus.Result defaults = read(List.of(text), DEFAULTS);
        assertEquals(Set.of("don't", "stop", "well-known", "rock'n'roll", "quoted", "a", "b", "caf\u00e9", "x"),
                defaults.frequencies().keySet());
        assertEquals(3, defaults.skipped());
        assertEquals(Set.of("don", "t", "stop", "well", "known", "rock", "n", "roll", "quoted", "a", "b",
                "caf\u00e9", "x"), read(List.of(text), settings(true, true, false, true, true, "", 1))
                .frequencies().keySet());
        assertEquals(Set.of("don't", "stop\u2014well-known", "rock'n'roll,", "'quoted'", "a--b", "caf\u00e9",
                "\u2764\uFE0F"), read(List.of(text), settings(true, false, true, true, true, "", 1))
                .frequencies().keySet());
        Corpus.Result kept = read(List.of(text), settings(false, true, true, false, true, "", 1));
        assertTrue(kept.frequencies().keySet().containsAll(List.of("Don't", "ROCK'n'roll", "3rd", "42", "1")));
        assertEquals(0, kept.skipped());

        // N-grams stop at line ends and at excluded tokens.
        Path lines = write("lines.txt", "a b c\nd e 5 f g\n");
        Corpus.Result bigrams = read(List.of(lines), settings(true, true, true, true, true, "", 2));
        assertEquals(Map.of("a b", 1L, "b c", 1L, "d e", 1L, "f g", 1L), bigrams.frequencies());
        assertEquals(7, bigrams.tokens());
        assertEquals(4, bigrams.ngramTokens());
        assertEquals(Map.of("a b c", 1L), read(List.of(lines), settings(true, true, true, true, true, "", 3))
                .frequencies());
    }

    @Test
    void declinedFilesEncodingsErrorsAndCancellation() throws IOException {
        Path english = write("english.txt", "the cat");
        Path other = write("other.txt", "le chat");
        List<String> sample = new ArrayList<>();
        Corpus.Result result = Corpus.readWithDecisions(List.of(english, other), DEFAULTS, _ -> { },
                () -> false, (file, words) -> {
                    if (file.equals(other)) sample.addAll(words);
                    return !file.equals(other);
                });
        assertEquals(List.of("le", "chat"), sample);
        assertEquals(Map.of("the", 1L, "cat", 1L), result.frequencies());
        assertEquals(List.of(english), result.files());
        assertEquals(2, result.tokens());

        Path latin = Files.write(dir.resolve("latin.txt"), "caf\u00e9 cr\u00e8me".getBytes(Charset.forName("Cp1252")));
        Corpus.Result forced = read(List.of(latin), new Corpus.Settings(Charset.forName("Cp1252"),
                true, true, true, true, true, "", 1));
        assertEquals(Set.of("caf\u00e9", "cr\u00e8me"), forced.frequencies().keySet());
        assertEquals(Set.of("windows-1252"), forced.inputEncoding().names());
        Path wide = Files.write(dir.resolve("wide.txt"), "\uFEFFwide text".getBytes(StandardCharsets.UTF_16LE));
        assertEquals(Set.of("wide", "text"), read(List.of(wide), DEFAULTS).frequencies().keySet());

        assertTrue(assertThrows(IOException.class, () -> read(List.of(latin), DEFAULTS)).getMessage()
                .startsWith("latin.txt: "));
        assertTrue(assertThrows(IOException.class, () -> read(List.of(write("notes.md", "x")), DEFAULTS))
                .getMessage().startsWith("notes.md: not a corpus file"));
        assertTrue(assertThrows(IOException.class, () -> read(List.of(write("bad.jsonl",
                "{\"text\":\"ok\"}\n{\"title\":\"no text\"}\n")), DEFAULTS)).getMessage()
                .startsWith("bad.jsonl: line 2: Missing top-level string field 'text'"));
        assertThrows(CancellationException.class, () -> Corpus.readWithDecisions(List.of(english), DEFAULTS,
                _ -> { }, () -> true, (_, _) -> true));
    }

    @Test
    void listsOrderFilterRankAndExport() throws IOException {
        Corpus.Result result = new Corpus.Result(9, 9, 1, List.of(), 0,
                Map.of("cherry", 3L, "Banana", 3L, "apple", 1L, "date", 2L),
                Map.of("cherry", 2L, "Banana", 1L, "apple", 1L, "date", 2L), Set.of(), InputEncoding.NONE);
        List<Corpus.Entry> byFrequency = Corpus.entries(result, Corpus.Order.FREQUENCY, 1);
        assertEquals(List.of("Banana", "cherry", "date", "apple"),
                byFrequency.stream().map(Corpus.Entry::word).toList());
        List<Corpus.Entry> alphabetical = Corpus.entries(result, Corpus.Order.ALPHABETICAL, 2);
        assertEquals(List.of("Banana", "cherry", "date"), alphabetical.stream().map(Corpus.Entry::word).toList());
        assertEquals(Map.of("Banana", 1, "cherry", 1, "date", 3, "apple", 4), Corpus.ranks(byFrequency, () -> false));

        Path all = dir.resolve("all.csv");
        Corpus.export(all, alphabetical, Corpus.Format.ALL,
                new TabularExport.Options(ExportFormat.CSV, StandardCharsets.UTF_8, ';'), () -> false);
        assertEquals(List.of("Number;Type;Frequency;Rank;doc_cnt", "1;Banana;3;1;1", "2;cherry;3;1;2",
                "3;date;2;3;2"), Files.readAllLines(all));
        Path lexicon = dir.resolve("lexicon.csv");
        Corpus.export(lexicon, byFrequency.subList(0, 1), Corpus.Format.LEXICON,
                new TabularExport.Options(ExportFormat.CSV, StandardCharsets.UTF_8, ','), () -> false);
        assertEquals(List.of("Type,Frequency,doc_cnt", "Banana,3,1"), Files.readAllLines(lexicon));
        assertThrows(CancellationException.class, () -> Corpus.export(dir.resolve("never.csv"), byFrequency,
                Corpus.Format.FREQUENCIES, new TabularExport.Options(ExportFormat.CSV, StandardCharsets.UTF_8, ','),
                () -> true));
        assertFalse(Files.exists(dir.resolve("never.csv")));
    }
}
