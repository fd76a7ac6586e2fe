/*
 * Translates between stored export-encoding settings, menu labels and Charset objects. A setting
 * is empty to follow the input encoding, the UTF8_BOM marker for UTF-8 with a byte-order mark, or
 * a charset name; label and setting convert between these and the entries listed by choices.
 */
package pseudo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/** Text-export charset choices; a blank setting mirrors the input-file encoding. */
final class ExportEncoding {
    static final String UTF8_BOM = "UTF-8-BOM";
    static final String AUTO_LABEL = "Auto (same as input files)";
    static final String BOM_LABEL = "UTF-8 (BOM)";
    static final String NO_BOM_LABEL = "UTF-8 (no BOM)";
    private ExportEncoding() {}

    static String defaultSetting() { return defaultSetting(System.getProperty("os.name", "")); }

    static String defaultSetting(String operatingSystem) {
        // Lower-cases with the root locale so names such as "Windows 11" or "Mac OS X" match under
        // any default locale.
        String os = operatingSystem.toLowerCase(Locale.ROOT);
        // Windows and macOS default to UTF-8 with a byte-order mark; other systems without.
        return os.startsWith("windows") || os.startsWith("mac") || os.equals("darwin")
                ? UTF8_BOM : StandardCharsets.UTF_8.name();
    }

    static void validate(String setting) {
        // Charset.forName throws for an illegal or unsupported name, which rejects a bad setting;
        // the empty and BOM settings need no lookup.
        if (!setting.isEmpty() && !setting.equals(UTF8_BOM)) Charset.forName(setting);
    }

    /** An empty setting uses the charset of the input encoding. */
    static Charset charset(String setting, InputEncoding inputEncoding) {
        return setting.isEmpty() ? inputEncoding.charset()
                : setting.equals(UTF8_BOM) ? StandardCharsets.UTF_8 : Charset.forName(setting);
    }

    static String label(String setting) {
        if (setting.isEmpty()) return AUTO_LABEL;
        if (setting.equals(UTF8_BOM)) return BOM_LABEL;
        // Aliases that resolve to UTF-8, such as "utf8", are shown with the no-BOM label.
        return Charset.forName(setting).equals(StandardCharsets.UTF_8) ? NO_BOM_LABEL
                : TextEncoding.label(setting);
    }

    static String setting(String label) {
        return switch (label) {
            case AUTO_LABEL -> "";
            case BOM_LABEL -> UTF8_BOM;
            case NO_BOM_LABEL -> StandardCharsets.UTF_8.name();
            // Any other label is returned unchanged as the setting.
            default -> label;
        };
    }

    static String[] choices() {
        var choices = new ArrayList<String>();
        choices.add(AUTO_LABEL);
        choices.add(BOM_LABEL);
        choices.add(NO_BOM_LABEL);
        for (String choice : TextEncoding.choices()) {
            // TextEncoding's automatic and plain UTF-8 entries are dropped because the three
            // leading labels already cover them.
            if (!choice.equals(DisplayText.AUTOMATIC) && !choice.equals(StandardCharsets.UTF_8.name())) {
                choices.add(choice);
            }
        }
        return choices.toArray(String[]::new);
    }
}
