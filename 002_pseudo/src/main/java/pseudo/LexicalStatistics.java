/*
 * Computes lexical neighbourhood statistics for target strings against a word list. For each
 * target it finds one-substitution neighbours, a mean edit distance to the N closest other words
 * (20 by default), and a count of neighbours more frequent than the target. It also reports bigram
 * and trigram type and token counts. Targets and words are first split into unit lists by a
 * tokenizer (HanPseudocharacters, HangulStatistics, HanComponents or IndicOrthography), and every
 * comparison runs on those lists. Batch methods tokenize the lexicon once, or take a LexiconNgrams
 * index, reuse it for every target and report progress after each one. Every loop polls a
 * cancellation supplier and the thread interrupt flag, and the script-specific calculations copy a
 * supplied standard Result when neither the target nor any word contains that script.
 */
package pseudo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

/**
 * Static-only utility: the private constructor below blocks instantiation.
 */
public final class LexicalStatistics {
    private LexicalStatistics() {
    }

    /**
     * position is 1-based because summary stores i + 1; tokenFrequency is null when token
     * frequencies are unavailable.
     */
    public record Ngram(int size, int position, String text, long typeFrequency, Double tokenFrequency) {
    }

    /**
     * The means are null when the target is shorter than the n-gram size, since there are then no
     * grams to divide by; the token fields are null when token frequencies are unavailable.
     */
    public record NgramSummary(List<Ngram> grams, long summedType, Double meanType,
                               Double summedToken, Double meanToken) {
    }

    /**
     * old20 is null when fewer than neighborCount other words exist, and neighborhoodFrequency is
     * null when any neighbour or the target lacks a valid frequency.
     */
    public record Result(int neighbors, Double old20, int oldCandidates, NgramSummary bigrams, NgramSummary trigrams,
                         boolean tokenFrequenciesAvailable, Integer neighborhoodFrequency,
                         BigDecimal targetFrequency) {
    }

    /**
     * frequency is null whenever the frequency list is absent or its length differs from the word
     * list.
     */
    public record Neighbor(String word, int distance, BigDecimal frequency) {
    }

    /**
     * closest is sorted by ascending distance and then by lexicon row; targetFrequency is the sum
     * over the rows that match the target exactly.
     */
    public record NeighborLists(List<Neighbor> orthographic, List<Neighbor> closest,
                                int oldCandidates, boolean frequenciesAvailable, BigDecimal targetFrequency) {
    }

    public record OrthographicResult(int neighbors, Double old20, int oldCandidates) {
    }

    /**
     * aksharas carries akshara-level neighbour figures combined with the standard n-gram
     * summaries; elements carries element-level orthographic figures only.
     */
    record IndicResult(Result aksharas, OrthographicResult elements) {
    }

    /**
     * position is -1 when counting is not positional, so the same n-gram anywhere in a word maps
     * to one key. units is a subList view, and List.equals compares elements, so views taken from
     * different lists still match.
     */
    record Key(List<String> units, int position) {
    }

    /**
     * type gains one for every occurrence of the n-gram in a word, so a word that contains it
     * twice adds 2; token gains that word's frequency for each occurrence.
     */
    static final class Counts {
        long type;
        double token;
    }

    /**
     * index is the lexicon row and breaks distance ties, so among equal distances the earlier row
     * ranks first.
     */
    private record RankedNeighbor(Neighbor neighbor, int index) {
    }

    /**
     * Defaults to the 20 closest words.
     */
    public static NeighborLists findNeighbors(String target, List<String> words, BooleanSupplier cancelled) {
        return findNeighbors(target, words, 20, cancelled);
    }

    public static NeighborLists findNeighbors(String target, List<String> words, int neighborCount,
                                              BooleanSupplier cancelled) {
        return findNeighbors(target, words, null, neighborCount, cancelled);
    }

    public static NeighborLists findNeighbors(String target, List<String> words, List<BigDecimal> frequencies,
                                              int neighborCount, BooleanSupplier cancelled) {
        // Word units are recomputed from words on every call; the batch methods instead precompute
        // them once.
        return findNeighbors(HanPseudocharacters.units(Objects.requireNonNull(target)), words, frequencies,
                neighborCount, i -> HanPseudocharacters.units(words.get(i)), cancelled);
    }

    static NeighborLists findJamoNeighbors(String target, List<String> words, List<BigDecimal> frequencies,
                                           int neighborCount, BooleanSupplier cancelled) {
        return findNeighbors(HangulStatistics.editUnits(Objects.requireNonNull(target)), words, frequencies,
                neighborCount, i -> HangulStatistics.editUnits(words.get(i)), cancelled);
    }

    private static NeighborLists findNeighbors(List<String> targetUnits, List<String> words,
                                               List<BigDecimal> frequencies, int neighborCount,
                                               IntFunction<List<String>> unitsAt, BooleanSupplier cancelled) {
        return findNeighbors(targetUnits, words, frequencies, neighborCount, unitsAt, cancelled, null);
    }

    /**
     * Passing the normalised target as exactTarget means a word counts as the target only when
     * both its units and its normalised text match.
     */
    static NeighborLists findComponentNeighbors(String target, List<String> words, List<BigDecimal> frequencies,
                                                int neighborCount, BooleanSupplier cancelled) {
        return findNeighbors(HanComponents.editUnits(Objects.requireNonNull(target)), words, frequencies,
                neighborCount, i -> HanComponents.editUnits(words.get(i)), cancelled, TextUnits.normalize(target));
    }

    static NeighborLists findDevanagariNeighbors(String target, List<String> words, List<BigDecimal> frequencies,
                                                 int neighborCount, boolean elements, BooleanSupplier cancelled) {
        return findIndicNeighbors(target, words, frequencies, neighborCount,
                IndicOrthography.DEVANAGARI, elements, cancelled);
    }

    static NeighborLists findIndicNeighbors(String target, List<String> words, List<BigDecimal> frequencies,
                                            int neighborCount, IndicOrthography rules, boolean elements,
                                            BooleanSupplier cancelled) {
        // The elements flag selects which IndicOrthography tokenizer is applied to the target and
        // to each word.
        Function<String, List<String>> units = elements ? rules::elements : rules::aksharas;
        return findNeighbors(units.apply(target), words, frequencies, neighborCount,
                i -> units.apply(words.get(i)), cancelled, TextUnits.normalize(target));
    }

    private static NeighborLists findNeighbors(List<String> targetUnits, List<String> words,
                                               List<BigDecimal> frequencies, int neighborCount,
                                               IntFunction<List<String>> unitsAt, BooleanSupplier cancelled,
                                               String exactTarget) {
        // Validation happens before the loop, so a bad count or an empty target fails without
        // reading any word.
        requireNeighborCount(neighborCount);
        Objects.requireNonNull(words);
        Objects.requireNonNull(cancelled);
        if (targetUnits.isEmpty()) throw new IllegalArgumentException("Enter a string");

        // Ascending distance, then ascending row, defines "closer"; the reversed heap below keeps
        // the worst retained entry at its head, ready to be evicted.
        Comparator<RankedNeighbor> order = Comparator
                .comparingInt((RankedNeighbor row) -> row.neighbor().distance())
                .thenComparingInt(RankedNeighbor::index);
        PriorityQueue<RankedNeighbor> closest = new PriorityQueue<>(order.reversed());
        List<Neighbor> orthographic = new ArrayList<>();
        int oldCandidates = 0;
        // Frequencies are used only when the list is parallel to words; otherwise every Neighbor
        // gets a null frequency.
        boolean frequenciesAvailable = frequencies != null && frequencies.size() == words.size();
        BigDecimal targetFrequency = null;
        // Turns false if any exact-match row has an invalid frequency, which makes the returned
        // targetFrequency null even if other matches were summed.
        boolean targetFrequencyAvailable = true;

        for (int i = 0; i < words.size(); i++) {
            checkCancelled(cancelled);
            String word = words.get(i);
            List<String> units = unitsAt.apply(i);
            BigDecimal frequency = frequenciesAvailable ? frequencies.get(i) : null;
            // The neighbour test runs before the exact-match skip, but identical unit lists never
            // qualify because isNeighbor needs exactly one differing unit.
            if (isNeighbor(targetUnits, units)) orthographic.add(new Neighbor(word, 1, frequency));
            // Exact matches are kept out of the closest list and out of oldCandidates. When
            // exactTarget is given, a word with equal units but different normalised text stays a
            // candidate, at distance 0.
            if (targetUnits.equals(units)
                    && (exactTarget == null || exactTarget.equals(TextUnits.normalize(word)))) {
                if (!validFrequency(frequency)) {
                    targetFrequencyAvailable = false;
                } else {
                    targetFrequency = targetFrequency == null ? frequency : targetFrequency.add(frequency);
                }
                continue;
            }

            oldCandidates++;
            // While the heap is not yet full there is no bound; afterwards a word must be no
            // farther than the worst retained distance. Because rows arrive in increasing order,
            // an equal distance then loses the row tie-break and is not inserted.
            int cutoff = closest.size() < neighborCount ? Integer.MAX_VALUE : closest.peek().neighbor().distance();
            // The length difference is a lower bound on edit distance, so such words are skipped
            // without running the distance table.
            if (Math.abs(targetUnits.size() - units.size()) > cutoff) continue;
            // Returns cutoff + 1 as soon as the distance is known to exceed cutoff.
            int distance = distanceAtMost(targetUnits, units, cutoff, cancelled);
            if (distance > cutoff) continue;
            RankedNeighbor ranked = new RankedNeighbor(new Neighbor(word, distance, frequency), i);
            // Example with neighborCount 2: rows 0, 1 and 2 at distances 3, 1 and 1. The heap
            // holds {3, 1} after row 1; row 2 sees cutoff 3, beats the head and evicts row 0.
            if (closest.size() < neighborCount) {
                closest.add(ranked);
            } else if (order.compare(ranked, closest.peek()) < 0) {
                closest.remove();
                closest.add(ranked);
            }
        }
        // Heap iteration order is unspecified, so the entries are re-sorted with the same ordering
        // before being returned.
        List<Neighbor> closestNeighbors = closest.stream()
                .sorted(order)
                .map(RankedNeighbor::neighbor)
                .toList();
        return new NeighborLists(List.copyOf(orthographic), closestNeighbors, oldCandidates,
                frequenciesAvailable, targetFrequencyAvailable ? targetFrequency : null);
    }

    static OrthographicResult calculateJamo(String target, List<String> words, int neighborCount,
                                            BooleanSupplier cancelled) {
        // No frequencies are passed, so only neighbour counts and distances are produced.
        return orthographicResult(findJamoNeighbors(target, words, null, neighborCount, cancelled), neighborCount);
    }

    static OrthographicResult calculateComponents(String target, List<String> words, int neighborCount,
                                                  BooleanSupplier cancelled) {
        return orthographicResult(findComponentNeighbors(target, words, null, neighborCount, cancelled),
                neighborCount);
    }

    /**
     * Falls back to the standard figures when neither the target nor any word contains a Han
     * character; the scan stops at the first hit.
     */
    static OrthographicResult calculateComponents(String target, List<String> words, Result standard,
                                                  int neighborCount, BooleanSupplier cancelled) {
        requireNeighborCount(neighborCount);
        boolean han = HanComponents.containsHan(target);
        for (String word : words) {
            checkCancelled(cancelled);
            if (han || HanComponents.containsHan(word)) {
                han = true;
                break;
            }
        }
        // The standard branch copies only the neighbour count, old20 and the candidate count from
        // the supplied Result.
        return han
                ? calculateComponents(target, words, neighborCount, cancelled)
                : new OrthographicResult(standard.neighbors(), standard.old20(), standard.oldCandidates());
    }

    /**
     * Mirrors calculateComponents, using Hangul detection and jamo edit units instead.
     */
    static OrthographicResult calculateJamo(String target, List<String> words, Result standard, int neighborCount,
                                            BooleanSupplier cancelled) {
        requireNeighborCount(neighborCount);
        boolean hangul = HangulStatistics.containsHangul(target);
        for (String word : words) {
            checkCancelled(cancelled);
            if (hangul || HangulStatistics.containsHangul(word)) {
                hangul = true;
                break;
            }
        }
        return hangul
                ? calculateJamo(target, words, neighborCount, cancelled)
                : new OrthographicResult(standard.neighbors(), standard.old20(), standard.oldCandidates());
    }

    static List<OrthographicResult> calculateAllJamo(List<String> targets, List<String> words, int neighborCount,
                                                     IntConsumer progress, BooleanSupplier cancelled) {
        // matchText is false, so equal jamo unit lists alone identify the target.
        return calculateAllUnits(targets, words, neighborCount, progress, cancelled,
                HangulStatistics::editUnits, false);
    }

    static List<OrthographicResult> calculateAllComponents(List<String> targets, List<String> words,
                                                           int neighborCount, IntConsumer progress,
                                                           BooleanSupplier cancelled) {
        // matchText is true, so the target is identified by equal component units and equal
        // normalised text.
        return calculateAllUnits(targets, words, neighborCount, progress, cancelled,
                HanComponents::editUnits, true);
    }

    /**
     * Tokenizes the lexicon once and hands lexicon::get to the shared search, so each target costs
     * only its own tokenization plus the scan.
     */
    private static List<OrthographicResult> calculateAllUnits(List<String> targets, List<String> words,
                                                              int neighborCount, IntConsumer progress,
                                                              BooleanSupplier cancelled,
                                                              Function<String, List<String>> tokenizer,
                                                              boolean matchText) {
        requireNeighborCount(neighborCount);
        Objects.requireNonNull(targets);
        Objects.requireNonNull(words);
        Objects.requireNonNull(progress);
        Objects.requireNonNull(cancelled);
        List<List<String>> lexicon = new ArrayList<>(words.size());
        for (String word : words) {
            checkCancelled(cancelled);
            lexicon.add(tokenizer.apply(word));
        }
        List<OrthographicResult> results = new ArrayList<>(targets.size());
        for (String target : targets) {
            checkCancelled(cancelled);
            results.add(orthographicResult(findNeighbors(tokenizer.apply(target), words, null,
                    neighborCount, lexicon::get, cancelled,
                    matchText ? TextUnits.normalize(target) : null), neighborCount));
            // Progress receives the number of targets finished so far, from 1 up to
            // targets.size().
            progress.accept(results.size());
        }
        return List.copyOf(results);
    }

    /**
     * The mean is taken only when the closest list is full. For example, with neighborCount 3 and
     * distances 1, 1 and 2, old20 is 4 / 3, about 1.33; with fewer candidates it is null.
     */
    private static OrthographicResult orthographicResult(NeighborLists neighbors, int neighborCount) {
        Double old = neighbors.closest().size() == neighborCount
                ? (double) neighbors.closest().stream().mapToLong(Neighbor::distance).sum() / neighborCount : null;
        return new OrthographicResult(neighbors.orthographic().size(), old, neighbors.oldCandidates());
    }

    static IndicResult calculateDevanagari(String target, List<String> words, List<BigDecimal> frequencies,
                                           Result standard, int neighborCount, BooleanSupplier cancelled) {
        return calculateIndic(target, words, frequencies, standard, neighborCount,
                IndicOrthography.DEVANAGARI, cancelled);
    }

    /**
     * Runs calculateIndic once per orthography; Map.copyOf returns an immutable map whose
     * iteration order is unspecified.
     */
    static Map<IndicOrthography, IndicResult> calculateIndicScripts(String target, List<String> words,
                                                                    List<BigDecimal> frequencies, Result standard,
                                                                    int neighborCount, BooleanSupplier cancelled) {
        Map<IndicOrthography, IndicResult> results = new EnumMap<>(IndicOrthography.class);
        for (IndicOrthography rules : IndicOrthography.values()) {
            checkCancelled(cancelled);
            results.put(rules, calculateIndic(target, words, frequencies, standard, neighborCount, rules, cancelled));
        }
        return Map.copyOf(results);
    }

    /**
     * The akshara search receives frequencies so it can find the target frequency; the element
     * search passes null because it yields distances only.
     */
    static IndicResult calculateIndic(String target, List<String> words, List<BigDecimal> frequencies,
                                      Result standard, int neighborCount, IndicOrthography rules,
                                      BooleanSupplier cancelled) {
        requireNeighborCount(neighborCount);
        boolean scriptFound = rules.contains(target);
        for (String word : words) {
            checkCancelled(cancelled);
            if (scriptFound || rules.contains(word)) {
                scriptFound = true;
                break;
            }
        }
        // When the script is absent, both halves of the result come from standard, so the element
        // figures equal the standard figures.
        if (!scriptFound) {
            return new IndicResult(standard,
                    new OrthographicResult(standard.neighbors(), standard.old20(), standard.oldCandidates()));
        }
        return indicResult(standard,
                findIndicNeighbors(target, words, frequencies, neighborCount, rules, false, cancelled),
                findIndicNeighbors(target, words, null, neighborCount, rules, true, cancelled),
                neighborCount);
    }

    static List<IndicResult> calculateAllDevanagari(List<String> targets, List<String> words,
                                                    List<BigDecimal> frequencies, List<Result> standard,
                                                    int neighborCount, IntConsumer progress,
                                                    BooleanSupplier cancelled) {
        return calculateAllIndic(targets, words, frequencies, standard, neighborCount,
                IndicOrthography.DEVANAGARI, progress, cancelled);
    }

    /**
     * standard is read by target index, so it must have at least as many entries as targets. Both
     * unit representations of every word are built once up front.
     */
    static List<IndicResult> calculateAllIndic(List<String> targets, List<String> words,
                                               List<BigDecimal> frequencies, List<Result> standard,
                                               int neighborCount, IndicOrthography rules,
                                               IntConsumer progress, BooleanSupplier cancelled) {
        requireNeighborCount(neighborCount);
        List<List<String>> aksharas = new ArrayList<>(words.size());
        List<List<String>> elements = new ArrayList<>(words.size());
        for (String word : words) {
            checkCancelled(cancelled);
            aksharas.add(rules.aksharas(word));
            elements.add(rules.elements(word));
        }
        List<IndicResult> results = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++) {
            checkCancelled(cancelled);
            String target = targets.get(i);
            // The same normalised text restricts exact matches in both the akshara and the element
            // search.
            String exactTarget = TextUnits.normalize(target);
            results.add(indicResult(standard.get(i),
                    findNeighbors(rules.aksharas(target), words, frequencies, neighborCount, aksharas::get,
                            cancelled, exactTarget),
                    findNeighbors(rules.elements(target), words, null, neighborCount, elements::get,
                            cancelled, exactTarget),
                    neighborCount));
            progress.accept(results.size());
        }
        return List.copyOf(results);
    }

    /**
     * ONF counts akshara neighbours whose frequency is strictly greater than the target frequency.
     * It is computed only when standard reports token frequencies and the akshara search found a
     * valid target frequency.
     */
    private static IndicResult indicResult(Result standard, NeighborLists aksharas, NeighborLists elements,
                                           int neighborCount) {
        OrthographicResult indic = orthographicResult(aksharas, neighborCount);
        Integer onf = standard.tokenFrequenciesAvailable() && aksharas.targetFrequency() != null
                ? (int) aksharas.orthographic().stream()
                .filter(row -> row.frequency().compareTo(aksharas.targetFrequency()) > 0).count()
                : null;
        // Akshara-level neighbour figures replace the standard ones, while the bigram and trigram
        // summaries are taken unchanged from standard.
        return new IndicResult(new Result(indic.neighbors(), indic.old20(), indic.oldCandidates(),
                standard.bigrams(), standard.trigrams(), standard.tokenFrequenciesAvailable(), onf,
                aksharas.targetFrequency()),
                orthographicResult(elements, neighborCount));
    }

    public static Result calculate(String target, List<String> words, List<BigDecimal> frequencies,
                                   boolean positional, BooleanSupplier cancelled) {
        // Defaults to the 20 closest words.
        return calculate(target, words, frequencies, positional, 20, cancelled);
    }

    public static Result calculate(String target, List<String> words, List<BigDecimal> frequencies,
                                   boolean positional, int neighborCount, BooleanSupplier cancelled) {
        requireNeighborCount(neighborCount);
        Objects.requireNonNull(words);
        Objects.requireNonNull(cancelled);
        List<String> targetUnits = HanPseudocharacters.units(Objects.requireNonNull(target));
        if (targetUnits.isEmpty()) throw new IllegalArgumentException("Enter a string");
        // Sums the frequencies of every row whose units equal the target. It yields null if the
        // frequency list is absent or mismatched, no row matches, or any matching row is invalid.
        BigDecimal targetFrequency = targetFrequency(targetUnits, words, frequencies, cancelled);
        boolean onfAvailable = targetFrequency != null;
        int neighborhoodFrequency = 0;
        // A single null, negative or non-finite entry disables token sums for the whole lexicon.
        boolean tokenFrequenciesAvailable = frequencies != null && frequencies.size() == words.size()
                && frequencies.stream().allMatch(f -> f != null
                && f.signum() >= 0 && Double.isFinite(f.doubleValue()));
        onfAvailable &= tokenFrequenciesAvailable;
        // Seeding the map with only the target's n-grams means accumulate tallies just those keys,
        // which bounds the map by target length.
        Map<Key, Counts> counts = new HashMap<>();
        addTargetKeys(counts, targetUnits, 2, positional);
        addTargetKeys(counts, targetUnits, 3, positional);
        // Max-heap of the neighborCount smallest distances seen; its head is the largest one kept.
        PriorityQueue<Integer> oldNearest = new PriorityQueue<>(Comparator.reverseOrder());
        int neighbors = 0;
        int oldCandidates = 0;

        for (int row = 0; row < words.size(); row++) {
            checkCancelled(cancelled);
            List<String> units = HanPseudocharacters.units(words.get(row));
            if (isNeighbor(targetUnits, units)) {
                neighbors++;
                // The same length check as above decides whether a row's frequency can be read at
                // all.
                BigDecimal frequency = frequencies != null && frequencies.size() == words.size()
                        ? frequencies.get(row) : null;
                // An invalid neighbour frequency removes ONF entirely but still counts the
                // neighbour. Example: with target frequency 10 and neighbours at 12, 10 and 8, ONF
                // is 1, because only a strictly higher frequency counts.
                if (!validFrequency(frequency)) {
                    onfAvailable = false;
                } else if (targetFrequency != null && frequency.compareTo(targetFrequency) > 0) {
                    neighborhoodFrequency++;
                }
            }
            // Rows with identical units are excluded from the distance statistic; every other row
            // gets a full unpruned distance.
            if (!targetUnits.equals(units)) {
                oldCandidates++;
                int distance = distance(targetUnits, units, cancelled);
                if (oldNearest.size() < neighborCount) oldNearest.add(distance);
                else if (distance < oldNearest.peek()) {
                    oldNearest.remove();
                    oldNearest.add(distance);
                }
            }
            // When token frequencies are unavailable the weight is 0, so only type counts carry
            // information.
            double token = tokenFrequenciesAvailable ? frequencies.get(row).doubleValue() : 0;
            accumulate(counts, units, 2, positional, token);
            accumulate(counts, units, 3, positional, token);
        }

        // Integer sum divided by neighborCount, or null when fewer candidates than neighborCount
        // exist.
        Double old20 = oldNearest.size() == neighborCount
                ? (double) oldNearest.stream().mapToInt(Integer::intValue).sum() / neighborCount : null;
        return new Result(neighbors, old20, oldCandidates,
                summary(counts, targetUnits, 2, positional, tokenFrequenciesAvailable),
                summary(counts, targetUnits, 3, positional, tokenFrequenciesAvailable),
                tokenFrequenciesAvailable, onfAvailable ? neighborhoodFrequency : null, targetFrequency);
    }

    public static List<Result> calculateAll(List<String> targets, List<String> words, List<BigDecimal> frequencies,
                                            boolean positional, IntConsumer progress, BooleanSupplier cancelled) {
        // Defaults to the 20 closest words.
        return calculateAll(targets, words, frequencies, positional, 20, progress, cancelled);
    }

    public static List<Result> calculateAll(List<String> targets, List<String> words, List<BigDecimal> frequencies,
                                            boolean positional, int neighborCount, IntConsumer progress,
                                            BooleanSupplier cancelled) {
        Objects.requireNonNull(targets);
        Objects.requireNonNull(words);
        Objects.requireNonNull(progress);
        Objects.requireNonNull(cancelled);
        // The LexiconNgrams index is built once from words and frequencies and then shared by
        // every target.
        return calculateAll(targets, new LexiconNgrams(words, frequencies, cancelled),
                positional, neighborCount, progress, cancelled);
    }

    static List<Result> calculateAll(List<String> targets, LexiconNgrams index, boolean positional,
                                     IntConsumer progress, BooleanSupplier cancelled) {
        return calculateAll(targets, index, positional, 20, progress, cancelled);
    }

    /**
     * Batch form of calculate. It reads word units, frequencies and n-gram counts from the
     * prebuilt index instead of rescanning the raw list for each target.
     */
    static List<Result> calculateAll(List<String> targets, LexiconNgrams index, boolean positional,
                                     int neighborCount, IntConsumer progress, BooleanSupplier cancelled) {
        requireNeighborCount(neighborCount);
        Objects.requireNonNull(targets);
        Objects.requireNonNull(index);
        Objects.requireNonNull(progress);
        Objects.requireNonNull(cancelled);
        boolean tokenFrequenciesAvailable = index.tokensAvailable();
        // All targets are tokenized before any work starts, so an empty one fails the whole call
        // without partial results.
        List<List<String>> targetUnits = new ArrayList<>(targets.size());
        for (String target : targets) {
            checkCancelled(cancelled);
            List<String> units = HanPseudocharacters.units(target);
            if (units.isEmpty()) throw new IllegalArgumentException("A pseudoword is empty");
            targetUnits.add(units);
        }
        List<List<String>> words = index.wordUnits();
        Map<Key, Counts> counts = index.counts();
        List<Result> results = new ArrayList<>(targets.size());
        for (int t = 0; t < targetUnits.size(); t++) {
            List<String> targetUnit = targetUnits.get(t);
            checkCancelled(cancelled);
            PriorityQueue<Integer> oldNearest = new PriorityQueue<>(Comparator.reverseOrder());
            int neighbors = 0, oldCandidates = 0, neighborhoodFrequency = 0;
            // The target frequency comes from the index lookup by unit list rather than from a row
            // scan.
            BigDecimal targetFrequency = index.wordFrequency(targetUnit);
            boolean onfAvailable = tokenFrequenciesAvailable && targetFrequency != null;
            for (int row = 0; row < words.size(); row++) {
                List<String> unit = words.get(row);
                checkCancelled(cancelled);
                if (isNeighbor(targetUnit, unit)) {
                    neighbors++;
                    BigDecimal frequency = index.frequencyAt(row);
                    if (!validFrequency(frequency)) {
                        onfAvailable = false;
                    } else if (targetFrequency != null && frequency.compareTo(targetFrequency) > 0) {
                        neighborhoodFrequency++;
                    }
                }
                if (!targetUnit.equals(unit)) {
                    oldCandidates++;
                    // Only a strictly smaller distance improves the kept set, so the limit is one
                    // below the current worst. For example, with kept {2, 3} the limit is 2, and a
                    // word at distance 2 replaces the 3.
                    int limit = oldNearest.size() < neighborCount
                            ? Integer.MAX_VALUE : oldNearest.peek() - 1;
                    // A limit of 0 would require distance 0, which rows with different units
                    // cannot reach, so the distance table is skipped.
                    if (Math.abs(targetUnit.size() - unit.size()) > limit || limit == 0) continue;
                    int distance = distanceAtMost(targetUnit, unit, limit, cancelled);
                    if (distance <= limit) {
                        // With a full heap, the current worst is dropped before the better
                        // distance is added, keeping the size at neighborCount.
                        if (oldNearest.size() == neighborCount) oldNearest.remove();
                        oldNearest.add(distance);
                    }
                }
            }
            Double old20 = oldNearest.size() == neighborCount
                    ? (double) oldNearest.stream().mapToInt(Integer::intValue).sum() / neighborCount : null;
            results.add(new Result(neighbors, old20, oldCandidates,
                    summary(counts, targetUnit, 2, positional, tokenFrequenciesAvailable),
                    summary(counts, targetUnit, 3, positional, tokenFrequenciesAvailable),
                    tokenFrequenciesAvailable, onfAvailable ? neighborhoodFrequency : null, targetFrequency));
            progress.accept(results.size());
        }
        return List.copyOf(results);
    }

    static boolean validFrequency(BigDecimal value) {
        // doubleValue turns a BigDecimal too large for a double into infinity, so such values are
        // rejected along with null and negative ones.
        return value != null && value.signum() >= 0 && Double.isFinite(value.doubleValue());
    }

    /**
     * Returns the document count only when exactly one row matches the target's units. A second
     * match, no match or a mismatched list yields null.
     */
    static BigDecimal targetDocumentCount(String target, List<String> words, List<BigDecimal> documentCounts,
                                          BooleanSupplier cancelled) {
        if (documentCounts == null || documentCounts.size() != words.size()) return null;
        List<String> targetUnits = HanPseudocharacters.units(target);
        int found = -1;
        for (int i = 0; i < words.size(); i++) {
            checkCancelled(cancelled);
            if (!targetUnits.equals(HanPseudocharacters.units(words.get(i)))) continue;
            if (found >= 0) return null;
            found = i;
        }
        return found < 0 ? null : documentCounts.get(found);
    }

    /**
     * Rows that equal the target sum together, so duplicate spellings of the target add up.
     */
    private static BigDecimal targetFrequency(List<String> targetUnits, List<String> words,
                                              List<BigDecimal> frequencies, BooleanSupplier cancelled) {
        if (frequencies == null || frequencies.size() != words.size()) return null;
        BigDecimal total = null;
        for (int row = 0; row < words.size(); row++) {
            checkCancelled(cancelled);
            if (targetUnits.equals(HanPseudocharacters.units(words.get(row)))) {
                BigDecimal frequency = frequencies.get(row);
                if (!validFrequency(frequency)) return null;
                total = total == null ? frequency : total.add(frequency);
            }
        }
        return total;
    }

    /**
     * Substitution-only neighbourhood: equal length with exactly one differing position. For
     * example, [a,b,c] against [a,x,c] is true, identical lists give false, and a second
     * difference returns false immediately.
     */
    public static boolean isNeighbor(List<String> first, List<String> second) {
        if (first.size() != second.size()) return false;
        int differences = 0;
        for (int i = 0; i < first.size(); i++) {
            if (!first.get(i).equals(second.get(i)) && ++differences > 1) return false;
        }
        return differences == 1;
    }

    public static int levenshtein(String first, String second) {
        // Uses the same unit lists as the statistics and cannot be cancelled.
        return distance(HanPseudocharacters.units(first), HanPseudocharacters.units(second), () -> false);
    }

    private static int distance(List<String> first, List<String> second, BooleanSupplier cancelled) {
        // Swapping the arguments so that second is the shorter list keeps both rolling rows sized
        // by the shorter length.
        if (second.size() > first.size()) return distance(second, first, cancelled);
        int[] previous = new int[second.size() + 1], current = new int[second.size() + 1];
        for (int j = 0; j <= second.size(); j++) previous[j] = j;
        for (int i = 1; i <= first.size(); i++) {
            // Cancellation is polled only every 256 rows to keep the inner loop cheap.
            if ((i & 0xff) == 0) checkCancelled(cancelled);
            current[0] = i;
            for (int j = 1; j <= second.size(); j++) {
                current[j] = Math.min(Math.min(previous[j] + 1, current[j - 1] + 1),
                        previous[j - 1] + (first.get(i - 1).equals(second.get(j - 1)) ? 0 : 1));
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // After the final swap, previous holds the last computed row.
        return previous[second.size()];
    }

    private static int distanceAtMost(List<String> first, List<String> second, int limit,
                                      BooleanSupplier cancelled) {
        // The unbounded case is delegated, because returning limit + 1 would overflow at
        // Integer.MAX_VALUE.
        if (limit == Integer.MAX_VALUE) return distance(first, second, cancelled);
        if (second.size() > first.size()) return distanceAtMost(second, first, limit, cancelled);
        int[] previous = new int[second.size() + 1], current = new int[second.size() + 1];
        for (int j = 0; j <= second.size(); j++) previous[j] = j;
        for (int i = 1; i <= first.size(); i++) {
            if ((i & 0xff) == 0) checkCancelled(cancelled);
            current[0] = i;
            int rowMinimum = current[0];
            for (int j = 1; j <= second.size(); j++) {
                current[j] = Math.min(Math.min(previous[j] + 1, current[j - 1] + 1),
                        previous[j - 1] + (first.get(i - 1).equals(second.get(j - 1)) ? 0 : 1));
                rowMinimum = Math.min(rowMinimum, current[j]);
            }
            // Entries in later rows are never smaller than the minimum of this row, so once it
            // exceeds the limit the result can only be larger; limit + 1 is returned as the "too
            // far" marker.
            if (rowMinimum > limit) return limit + 1;
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[second.size()];
    }

    private static void requireNeighborCount(int neighborCount) {
        if (neighborCount < 1) {
            throw new IllegalArgumentException("Neighbor count must be positive");
        }
    }

    private static void checkCancelled(BooleanSupplier cancelled) {
        // isInterrupted does not clear the flag, so callers further up can still see the
        // interrupt.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

    private static Key key(List<String> units, int position, int size, boolean positional) {
        // The key holds a subList view of the unit list rather than a copy; a position of -1
        // merges every position of the same n-gram.
        return new Key(units.subList(position, position + size), positional ? position : -1);
    }

    private static void addTargetKeys(Map<Key, Counts> counts, List<String> target, int size,
                                      boolean positional) {
        for (int i = 0; i + size <= target.size(); i++) {
            // putIfAbsent lets an n-gram that repeats in the target share a single Counts entry.
            counts.putIfAbsent(key(target, i, size, positional), new Counts());
        }
    }

    private static void accumulate(Map<Key, Counts> counts, List<String> text, int size,
                                   boolean positional, double tokenFrequency) {
        for (int i = 0; i + size <= text.size(); i++) {
            // Only keys seeded from the target are counted, and every occurrence in the word adds
            // one.
            Counts count = counts.get(key(text, i, size, positional));
            if (count != null) {
                count.type++;
                count.token += tokenFrequency;
            }
        }
    }

    /**
     * Walks the target's n-gram positions, so a repeated n-gram contributes its shared counts once
     * per position. For example, target units [a,b,a,b] give bigrams ab, ba, ab, and ab's counts
     * are summed twice.
     */
    private static NgramSummary summary(Map<Key, Counts> counts, List<String> target, int size,
                                        boolean positional, boolean tokens) {
        List<Ngram> grams = new ArrayList<>();
        long summedType = 0;
        double summedToken = 0;
        for (int i = 0; i + size <= target.size(); i++) {
            Key key = key(target, i, size, positional);
            Counts count = counts.get(key);
            long type = count == null ? 0 : count.type;
            double token = count == null ? 0 : count.token;
            summedType += type;
            summedToken += token;
            // The displayed text joins the units with no separator.
            grams.add(new Ngram(size, i + 1, String.join("", key.units()), type,
                    tokens ? token : null));
        }
        int n = grams.size();
        // The means divide by the number of positions; when the target is shorter than size, n is
        // 0 and both means are null.
        return new NgramSummary(List.copyOf(grams), summedType, n == 0 ? null : (double) summedType / n,
                tokens ? summedToken : null, tokens && n > 0 ? summedToken / n : null);
    }
}
