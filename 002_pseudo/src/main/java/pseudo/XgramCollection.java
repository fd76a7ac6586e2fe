/*
 * Counts 1-, 2- and 3-unit sequences over a word list, splitting each word into graphemes or, when
 * custom units are given, into those units. Each length keeps a list of maps: map 0 sums every
 * position, and map p + 1 holds only grams starting at unit p. Entries are StrElements whose count
 * and frequency grow on repeats. Cancellation is polled per word and every 1024 start positions,
 * and progress gets the running number of finished words.
 */
package pseudo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/** Builds the word list and the monogram, bigram and trigram counts. */
final class XgramCollection {
    record Data(List<StrElement> words,
                List<List<StrElement>> monograms,
                List<List<StrElement>> bigrams,
                List<List<StrElement>> trigrams) {}

    private XgramCollection() {}

    static Data build(List<StrElement> words, List<String> customUnits,
                      IntConsumer progress, BooleanSupplier cancelled) {
        // A null customUnits selects grapheme splitting.
        var tokenizer = customUnits == null ? null : new TextUnits.Tokenizer(customUnits);
        var databases = List.<List<LinkedHashMap<String, StrElement>>>of(
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        int visited = 0;
        for (var word : words) {
            checkCancelled(cancelled);
            var units = tokenizer == null
                    ? TextUnits.graphemes(word.getStr())
                    : tokenizer.split(word.getStr());
            for (int size = 1; size <= databases.size(); size++) {
                var database = databases.get(size - 1);
                for (int start = 0; start + size <= units.size(); start++) {
                    // True for start 0, 1024, 2048 and so on.
                    if ((start & 0x3FF) == 0) checkCancelled(cancelled);
                    while (database.size() <= start + 1) database.add(new LinkedHashMap<>());
                    var gram = String.join("", units.subList(start, start + size));
                    // Index 0 counts every position, index start + 1 only this position
                    add(database.getFirst(), gram, word.getFrequency());
                    add(database.get(start + 1), gram, word.getFrequency());
                }
            }
            visited++;
            progress.accept(visited);
        }
        // Checked once more after the last word, so a cancel during the final progress callback
        // still aborts.
        checkCancelled(cancelled);
        return new Data(List.copyOf(words),
                lists(databases.get(0)),
                lists(databases.get(1)),
                lists(databases.get(2)));
    }

    private static void add(LinkedHashMap<String, StrElement> map, String gram, double frequency) {
        var existing = map.get(gram);
        // A new entry takes this word's frequency; later hits call inc and add their frequency.
        if (existing == null) map.put(gram, new StrElement(gram, frequency));
        else {
            existing.inc();
            existing.addFrequency(frequency);
        }
    }

    private static List<List<StrElement>> lists(List<LinkedHashMap<String, StrElement>> maps) {
        var result = new ArrayList<List<StrElement>>(maps.size());
        // LinkedHashMap order makes each list follow first occurrence.
        for (var map : maps) result.add(new ArrayList<>(map.values()));
        return result;
    }

    static void checkCancelled(BooleanSupplier cancelled) {
        // isInterrupted reads the interrupt flag without clearing it.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted())
            throw new CancellationException();
    }
}
