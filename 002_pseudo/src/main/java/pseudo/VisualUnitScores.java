/*
 * Caches model similarity scores for pairs of text units, keyed by model, font, score method and
 * the pair built by VisualLexicalStatistics.Pair.of. On a cache miss it renders the pair's first
 * and second strings into 240 by 150 tiles, asks the backend for a score, checks the score lies
 * between 1 and 7, and stores it. Cancellation is checked before any work and again after the
 * backend returns.
 */
package pseudo;

import java.awt.Font;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BooleanSupplier;

final class VisualUnitScores {
    private record Key(String model, Font font, VisualScoreMethod method, VisualLexicalStatistics.Pair pair) {}
    private final ConcurrentMap<Key, Double> cache = new ConcurrentHashMap<>();

    double score(UnitSimilarityBackend backend, String model, Font font, VisualScoreMethod method,
            String a, String b, BooleanSupplier cancelled) throws Exception {
        // Checks the caller's flag and the thread interrupt before any lookup or rendering.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) throw new CancellationException();
        Key key = new Key(model, font, method, VisualLexicalStatistics.Pair.of(a, b));
        Double cached = cache.get(key);
        if (cached != null) return cached;
        final VisualTextImages.Images images;
        try {
            images = VisualTextImages.render(key.pair().first(), key.pair().second(),
                    font, 240, 150);
        } catch (IllegalArgumentException e) {
            // Adds the code points of both inputs to the message, keeping the original error as
            // its cause.
            throw new IllegalArgumentException("Unable to render unit pair "
                    + GlyphFonts.codePoints(a) + " and " + GlyphFonts.codePoints(b), e);
        }
        double score = backend.compare(model, images.first(), images.second(), method);
        // A score that arrives after cancellation is discarded and never cached.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) throw new CancellationException();
        // Rejects NaN, infinities and anything outside 1 to 7, so only valid scores reach the
        // cache.
        if (!Double.isFinite(score) || score < 1 || score > 7) {
            throw new IllegalArgumentException("The model returned an invalid unit similarity score");
        }
        // Concurrent misses on the same key may each call the backend; the first stored score
        // stays, but each caller returns its own result.
        cache.putIfAbsent(key, score);
        return score;
    }
}
