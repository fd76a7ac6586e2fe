/*
 * Turns SubRip or WebVTT text into cleaned cue strings. The read loop groups the lines after each
 * timing line into one cue until a blank line or the next timing line. The WebVTT header and any
 * NOTE, STYLE or REGION block are skipped up to the next blank line. Each finished cue goes
 * through emit, which strips markup, entities, sound notes, speaker labels and music-only lines,
 * and passes only non-blank text to the sink. Cancellation, per-line progress and throttled
 * preview refreshes run inside the loop, and a file with text but no timings fails at the end.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts cue text from SubRip and WebVTT files.
 */
final class SubtitleText {
    /**
     * Matches a whole timing line, with an optional cue number before it, optional hours, a comma
     * or dot before 1–3 fraction digits and optional trailing settings. Both "00:01:02,500 -->
     * 00:01:04,000" and "1 01:02.5 --> 01:03.0 align:start" match.
     */
    private static final Pattern TIMING = Pattern.compile(
            "^\\s*(?:\\d+\\s+)?(?:\\d{1,}:)?\\d{2}:\\d{2}[.,]\\d{1,3}\\s*-->\\s*"
                    + "(?:\\d{1,}:)?\\d{2}:\\d{2}[.,]\\d{1,3}(?:\\s+.*)?\\s*$"
    );
    /**
     * Case-insensitive and spanning lines; the lazy ".*?" removes each <rt>…</rt> pair on its own,
     * with its annotation text, before TAG would leave that text behind.
     */
    private static final Pattern RUBY_ANNOTATION =
            Pattern.compile("(?is)<rt(?:\\s+[^>]*)?>.*?</rt\\s*>");
    private static final Pattern LINE_BREAK = Pattern.compile("(?i)<br\\s*/?>");
    /**
     * Removes tags that begin with a letter or slash, and WebVTT inline timestamps such as
     * "<00:01.500>". Text like "<3" stays because a digit starts only the timestamp form.
     */
    private static final Pattern TAG = Pattern.compile("(?s)<(?:/?[a-zA-Z][^>]*|\\d{2}:\\d{2}(?::\\d{2})?\\.\\d{3})>");
    /**
     * Removes ASS override blocks such as "{\an8}".
     */
    private static final Pattern ASS_STYLE = Pattern.compile("\\{\\\\[^}]*}");
    /**
     * Drops any bracketed span, even across lines, whatever it says; emit puts a space in its
     * place.
     */
    private static final Pattern BRACKETED = Pattern.compile("\\[[^\\]]*]", Pattern.DOTALL);
    /**
     * Captures only innermost parentheses, so "(a (door opens) b)" is tested on "door opens"
     * alone.
     */
    private static final Pattern PARENTHETICAL = Pattern.compile("\\(([^()]*)\\)");
    private static final Pattern SOUND = Pattern.compile(
            "(?iuU)\\b(?:music|musical|song|singing|humming|instrumental|orchestra|applause|applaud(?:s|ing)?|clapping|"
                    + "cheer(?:s|ing)?|laughter|laugh(?:s|ing)?|chuckl(?:e|es|ing)|giggl(?:e|es|ing)|sigh(?:s|ing)?|"
                    + "gasp(?:s|ing)?|cough(?:s|ing)?|sneez(?:e|es|ing)|sniff(?:s|ing)?|sob(?:s|bing)?|crying|"
                    + "scream(?:s|ing)?|shout(?:s|ing)?|whisper(?:s|ing)?|inaudible|indistinct|silence|silent|noise|sound(?:s)?|"
                    + "bell(?:s)?|ring(?:s|ing)?|buzz(?:es|ing)?|beep(?:s|ing)?|footsteps|thunder|rain|wind|explosion|"
                    + "gunshot(?:s)?|(?:a |the )?door(?:s)? (?:opens?|opening|closes?|closing|shuts?|shutting)|"
                    + "engine(?:s)? (?:starts?|starting|runs?|running|revving|stops?|stopping)|siren(?:s)?|horn(?:s)?|honking|"
                    + "groan(?:s|ing)?|snor(?:e|es|ing)|mumbling|bark(?:s|ing)?|meow(?:s|ing)?|howl(?:s|ing)?|"
                    + "slam(?:s|ming)?|creak(?:s|ing)?|knock(?:s|ing)?|rattle(?:s|d|ing)?|clatter(?:s|ing)?|"
                    + "crash(?:es|ing)?|rustl(?:e|es|ing)|static|breath(?:es|ing)?|pant(?:s|ing)?|speaking (?:in |a |an )?\\w+|"
                    + "музык\\p{L}*|аплодисмент\\p{L}*|шум\\p{L}*|смех|звуки?|грохот|"
                    + "música|aplausos|risas|ruido|musique|applaudissements|rires|musik|applaus|lachen|"
                    + "μουσική|χειροκροτήματα)\\b"
    );
    /**
     * A label of up to 40 uppercase letters, digits, spaces or ".'’-" after an optional dash,
     * ending in a colon. "- DR. O'NEIL: Hi" becomes "Hi", but "Doctor: Hi" is kept because
     * lowercase letters break the class.
     */
    private static final Pattern SPEAKER = Pattern.compile(
            "(?m)^[\\t ]*(?:[-–—][\\t ]*)?[\\p{Lu}][\\p{Lu}\\p{M}0-9 .'’-]{0,39}:[\\t ]*"
    );
    /**
     * Needs whitespace after the dash, so "-Hi" is left alone while "- Hi" loses its dash.
     */
    private static final Pattern SPEAKER_DASH = Pattern.compile("(?m)^[\\t ]*[-–—][\\t ]+");
    // A whole subtitle line that is nothing but a musical cue; words such as
    // "musical" or "no music in this scene" do not match.
    private static final Pattern MUSIC_DESCRIPTION = Pattern.compile(
            "(?imu)^[\\t ]*(?:(?:soft|loud|quiet|dramatic|gentle|upbeat|slow|fast|background|orchestral|instrumental|"
                    + "suspenseful|ominous|happy|sad)[\\t ]+){0,4}(?:music|instrumental|музыка|música|musique|musik|"
                    + "μουσική)(?:[\\t ]+(?:plays|playing|starts|continues|fades|stops|ends))?[.!…]*[\\t ]*$"
    );
    /**
     * A music note glyph together with an optional emoji variation selector, so the selector is
     * not left behind on its own.
     */
    private static final Pattern MUSIC_MARKER = Pattern.compile("[♪♫♬♩]\\uFE0F?");
    private static final Pattern ENTITY = Pattern.compile("&(#(?:[xX][0-9a-fA-F]+|[0-9]+)|[a-zA-Z]+);");

    private SubtitleText() {}

    static void read(
            BufferedReader input,
            boolean webVtt,
            Consumer<String> sink,
            LongConsumer progress,
            Runnable updatePreview,
            BooleanSupplier cancelled
    ) throws IOException {
        // Holds the lines of the current cue; emit empties it, so the same builder serves every
        // cue.
        var cue = new StringBuilder();
        boolean inCue = false;
        boolean inBlock = false;
        // header and inBlock mark lines that are skipped until a blank line; the saw* flags feed
        // only the final validity check.
        boolean header = false;
        boolean first = true;
        boolean sawContent = false;
        boolean sawTiming = false;
        boolean sawHeader = false;
        boolean sawOrphanText = false;
        long lastPreview = System.nanoTime();

        String line;
        while ((line = input.readLine()) != null) {
            checkCancelled(cancelled);
            progress.accept(1L);
            long now = System.nanoTime();
            // 100,000,000 ns is 100 ms, so the preview refreshes at most about ten times a second
            // however fast lines arrive.
            if (now - lastPreview >= 100_000_000L) {
                updatePreview.run();
                lastPreview = now;
            }

            // A byte-order mark is stripped only from the first line; anywhere else it stays as
            // text.
            if (first && line.startsWith("\uFEFF")) line = line.substring(1);
            // A single NUL anywhere rejects the whole file instead of producing broken cues.
            if (line.indexOf('\0') >= 0) {
                throw new IOException("Contains NUL characters; check the file encoding.");
            }
            // The header is recognised only on the first line of a WebVTT read; "WEBVTTX" does not
            // count.
            if (first && webVtt && (line.equals("WEBVTT") ||
                    line.startsWith("WEBVTT ") || line.startsWith("WEBVTT\t"))) {
                header = true;
                sawHeader = true;
            }
            first = false;
            if (!line.isBlank()) sawContent = true;

            // Inside the header or a skipped block every line is ignored, timing lines included,
            // until the first blank line.
            if (header || inBlock) {
                if (line.isBlank()) {
                    header = false;
                    inBlock = false;
                }
            } else if (line.isBlank()) {
                if (inCue) emit(cue, sink, cancelled);
                inCue = false;
            } else if (TIMING.matcher(line).matches()) {
                // A timing line with no blank line before it still closes the previous cue, so two
                // adjacent cues are not merged.
                if (inCue) emit(cue, sink, cancelled);
                inCue = true;
                sawTiming = true;
            } else if (!inCue) {
                if (webVtt && (line.equals("NOTE") || line.startsWith("NOTE ") ||
                        line.startsWith("NOTE\t") || line.equals("STYLE") || line.equals("REGION"))) {
                    inBlock = true;
                } else {
                    sawOrphanText = true;
                }
            } else {
                if (cue.length() != 0) cue.append('\n');
                cue.append(line);
            }
        }
        checkCancelled(cancelled);
        // A last cue that is not followed by a blank line is still emitted.
        if (inCue) emit(cue, sink, cancelled);
        // Fails only when non-blank content exists and no timing line was seen, unless this is a
        // WebVTT read whose header was found and which has no orphan text. A WebVTT file holding
        // only "WEBVTT" and a NOTE block yields no cues and no error, while an SRT file of bare
        // text throws.
        if (sawContent && !sawTiming && (!webVtt || !sawHeader || sawOrphanText)) {
            throw new IOException("No valid subtitle cue timings found");
        }
    }

    private static void emit(StringBuilder cue, Consumer<String> sink, BooleanSupplier cancelled) {
        checkCancelled(cancelled);
        var text = RUBY_ANNOTATION.matcher(cue).replaceAll("");
        // The cue text has been copied into text by now, so the buffer can be cleared for the next
        // cue.
        cue.setLength(0);
        // Breaks become newlines before TAG runs, so line structure survives tag stripping and the
        // line-anchored patterns below still see separate lines.
        text = LINE_BREAK.matcher(text).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        text = ASS_STYLE.matcher(text).replaceAll("");
        // Decoding after tag removal keeps "&lt;i&gt;" as visible text.
        text = decodeEntities(text);
        text = BRACKETED.matcher(text).replaceAll(" ");
        var parenthetical = PARENTHETICAL.matcher(text);
        var withoutSoundNotes = new StringBuffer();
        while (parenthetical.find()) {
            checkCancelled(cancelled);
            var note = parenthetical.group(1);
            boolean soundOnly = note.length() <= 120 && SOUND.matcher(note).find() &&
                    !note.matches("(?is).*\\b(?:I|you|we|they|my|your|our)\\b.*");
            // quoteReplacement stops a kept note holding "$" or "\" from being read as a group
            // reference.
            parenthetical.appendReplacement(withoutSoundNotes,
                    Matcher.quoteReplacement(soundOnly ? " " : parenthetical.group()));
        }
        parenthetical.appendTail(withoutSoundNotes);
        // Speaker labels are removed before dashes, so a "- NAME:" prefix goes as a whole rather
        // than leaving "NAME:" behind.
        text = SPEAKER.matcher(withoutSoundNotes).replaceAll("");
        text = SPEAKER_DASH.matcher(text).replaceAll("");
        text = stripMusicMarkers(text);
        if (!text.isBlank()) sink.accept(text);
    }

    /**
     * Replaces music glyphs with spaces and drops marked lines whose remaining
     * text only describes music.
     */
    private static String stripMusicMarkers(String text) {
        var result = new StringBuilder();
        // The limit of -1 keeps trailing empty lines, so blank lines at the end of a cue are not
        // lost.
        for (var line : text.split("\\n", -1)) {
            if (!result.isEmpty()) result.append('\n');
            var marker = MUSIC_MARKER.matcher(line);
            boolean hadMarker = marker.find();
            var withoutMarkers = marker.replaceAll(" ");
            // A line is dropped only if it had a marker and the rest matches MUSIC_DESCRIPTION. "♪
            // soft music playing ♪" is removed, while "♪ la la la ♪" is kept with spaces in place
            // of the glyphs.
            if (!hadMarker || !MUSIC_DESCRIPTION.matcher(withoutMarkers).matches()) {
                result.append(withoutMarkers);
            }
        }
        return result.toString();
    }

    private static String decodeEntities(String text) {
        var matcher = ENTITY.matcher(text);
        var result = new StringBuffer();
        while (matcher.find()) {
            var entity = matcher.group(1);
            // Names match case-insensitively, so "&AMP;" decodes too.
            var replacement = switch (entity.toLowerCase(Locale.ROOT)) {
                case "amp" -> "&";
                case "lt" -> "<";
                case "gt" -> ">";
                case "quot" -> "\"";
                case "apos" -> "'";
                case "nbsp" -> " ";
                // Direction marks decode to nothing; unknown names fall through to numericEntity,
                // which returns null for them, so they stay as written.
                case "lrm", "rlm" -> "";
                default -> numericEntity(entity);
            };
            // quoteReplacement matters because "&#36;" decodes to "$".
            matcher.appendReplacement(result,
                    Matcher.quoteReplacement(replacement == null ? matcher.group() : replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Null means keep the entity literal: for names, zero, surrogates, values past U+10FFFF or too
     * large for an int. "#65" and "#x41" both give "A"; U+00A0 becomes a plain space like &nbsp;.
     */
    private static String numericEntity(String entity) {
        if (!entity.startsWith("#")) return null;
        try {
            // "#x" with no digits makes parseInt fail on an empty string, so the entity stays
            // literal.
            boolean hex = entity.startsWith("#x") || entity.startsWith("#X");
            int codePoint = Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10);
            if (!Character.isValidCodePoint(codePoint) || codePoint == 0 ||
                    (codePoint >= Character.MIN_SURROGATE && codePoint <= Character.MAX_SURROGATE)) {
                return null;
            }
            return codePoint == 0xA0 ? " " : new String(Character.toChars(codePoint));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static void checkCancelled(BooleanSupplier cancelled) {
        // isInterrupted does not clear the interrupt flag, so code further up still sees the
        // interrupt after this exception.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }
}
