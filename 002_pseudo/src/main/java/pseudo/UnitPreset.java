/*
 * Holds the built-in named unit sets. They are loaded once, when the class is initialised, from
 * two bundled tab-separated resources, then checked and sorted by name regardless of case. Each
 * row gives a name, a direction, a description, a partial/standard flag and the units separated by
 * spaces. The compact constructor accepts a preset only if its units survive a one-unit-per-line
 * parse exactly unchanged. The static helpers offer name lists for selection, with a "Custom /
 * imported units" entry first, and look presets up by exact name.
 */
package pseudo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

record UnitPreset(
        String name,
        boolean rightToLeft,
        String description,
        boolean partial,
        List<String> units) {
    /**
     * Copies units into an immutable list, then re-parses them joined one per line. The
     * constructor throws if the parse yields a different list or order, or reports any invalid,
     * excluded or duplicate unit. It also throws if the name or description is blank or the list
     * is empty.
     */
    UnitPreset {
        units = List.copyOf(units);
        var report = UnitImport.parse(String.join("\n", units), UnitImport.Format.ONE_UNIT_PER_LINE, false);
        if (name.isBlank()
                || description.isBlank()
                || units.isEmpty()
                || !report.units().equals(units)
                || report.invalid() != 0
                || report.excluded() != 0
                || report.duplicates() != 0) {
            throw new IllegalArgumentException("Invalid unit preset: " + name);
        }
    }

    static final String KOREAN_LANGUAGE = "Korean Hangul";
    static final String KOREAN_HANGUL = KOREAN_LANGUAGE + " (modern blocks)";
    static final String CHINESE_MAINLAND_CORE =
            "Chinese Han (mainland Unihan Core 2020)";
    static final String CHINESE_TAIWAN_CORE =
            "Chinese Han (Taiwan Unihan Core 2020)";
    /**
     * Loaded during class initialisation. A missing resource or a malformed row becomes
     * ExceptionInInitializerError, leaving the class unusable.
     */
    private static final List<UnitPreset> PRESETS = load();

    static List<UnitPreset> presets() {
        return PRESETS;
    }

    /**
     * Index 0 is the "Custom / imported units" entry, not a preset. The preset names follow in
     * PRESETS' sorted order.
     */
    static String[] names() {
        return Stream.concat(
                        Stream.of("Custom / imported units"),
                        PRESETS.stream().map(UnitPreset::name))
                .toArray(String[]::new);
    }

    /**
     * The same list without the KOREAN_HANGUL preset.
     */
    static String[] nonAlphabeticNames() {
        return Stream.concat(
                        Stream.of("Custom / imported units"),
                        PRESETS.stream()
                                .filter(preset -> !preset.name().equals(KOREAN_HANGUL))
                                .map(UnitPreset::name))
                .toArray(String[]::new);
    }

    /**
     * Returns null for any name that no preset has, including the leading "Custom / imported
     * units" entry unless a preset shares that name.
     */
    static UnitPreset named(String name) {
        return PRESETS.stream()
                .filter(preset -> preset.name().equals(name))
                .findFirst()
                .orElse(null);
    }

    boolean chinese() {
        return name.equals(CHINESE_MAINLAND_CORE) || name.equals(CHINESE_TAIWAN_CORE);
    }

    private static List<UnitPreset> load() {
        var result = new ArrayList<UnitPreset>();
        var names = new HashSet<String>();
        // Both resources are resolved relative to this class's package. The shared names set
        // rejects a name repeated within one file or across the two files.
        for (var resource : List.of("script-units.txt", "unihan-core-units.txt")) {
            try (var input = UnitPreset.class.getResourceAsStream(resource)) {
                if (input == null) {
                    throw new IOException("Missing " + resource);
                }
                for (var line : new String(input.readAllBytes(), StandardCharsets.UTF_8)
                        .split("\\R")) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    // A limit of -1 keeps trailing empty fields, so a row with an empty last
                    // column still counts as five parts.
                    var parts = line.split("\t", -1);
                    if (parts.length != 5
                            || !names.add(parts[0])
                            || !List.of("LTR", "RTL").contains(parts[1])
                            || !List.of("partial", "standard").contains(parts[3])) {
                        throw new IOException("Invalid unit preset row");
                    }
                    result.add(new UnitPreset(
                            parts[0],
                            parts[1].equals("RTL"),
                            parts[2],
                            parts[3].equals("partial"),
                            List.of(parts[4].split(" ", -1))));
                }
            } catch (IOException error) {
                throw new ExceptionInInitializerError(error);
            }
        }
        if (result.isEmpty()) {
            throw new IllegalStateException("No unit presets supplied");
        }
        // The sort is by name and ignores case, so the two resources' entries are interleaved
        // rather than kept file by file.
        result.sort(Comparator.comparing(UnitPreset::name, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(result);
    }
}
