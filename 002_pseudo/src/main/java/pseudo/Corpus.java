package pseudo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Placeholder for the corpus reader behind Create Frequency List: the members its callers use,
 * not implemented yet.
 */
final class Corpus {
    enum Order { }

    enum Format { }

    record Settings(Charset encoding, boolean lowerCase, boolean punctuation, boolean joiners,
            boolean excludeNumbers, boolean recursive, String tmxLanguage, int ngramSize) { }

    record Progress(Path file, int filesDone, int filesTotal, long lines, long tokens,
            long ngramTokens, long types) { }

    record Entry(String word, Long frequency, Long documentCount) { }

    record Result(long tokens, long ngramTokens, long lines, List<Path> files, int skipped,
            Map<String, Long> frequencies, Set<Path> inputFiles, InputEncoding inputEncoding) { }

    private Corpus() {
    }

    static Result readWithDecisions(List<Path> paths, Settings settings, Consumer<Progress> progress,
            BooleanSupplier cancelled, BiPredicate<Path, List<String>> decide) throws IOException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    static List<Entry> entries(Result result, Order order, long minimum) { throw new UnsupportedOperationException("Not implemented yet"); }

    static Map<String, Integer> ranks(List<Entry> entries, BooleanSupplier cancelled) { throw new UnsupportedOperationException("Not implemented yet"); }

    static void export(Path path, List<Entry> rows, Format format, TabularExport.Options options,
            BooleanSupplier cancelled) throws IOException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
