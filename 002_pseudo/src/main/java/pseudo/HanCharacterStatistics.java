/*
 * Flattens a list of Unihan character records into table rows, one per component of each
 * character's stroke breakdown. A character with no components gets a single "Unavailable" row
 * instead.
 */
package pseudo;

import java.util.ArrayList;
import java.util.List;

final class HanCharacterStatistics {
    record Detail(
            int characterNumber,
            String character,
            String characterStrokes,
            Integer componentNumber,
            String component,
            String position,
            Integer componentStrokes) {
    }

    private HanCharacterStatistics() {
    }

    static List<Detail> details(List<Unihan.CharacterInfo> characters) {
        var rows = new ArrayList<Detail>();
        for (var i = 0; i < characters.size(); i++) {
            var character = characters.get(i);
            // Only strings of exactly one code point are broken down; longer strings get an empty
            // breakdown and so a single "Unavailable" row.
            var breakdown = character.character().codePointCount(0, character.character().length()) == 1
                    ? HanComponents.strokeBreakdown(character.character())
                    : new HanComponents.StrokeBreakdown(null, List.of());
            // The breakdown's own stroke total is preferred, then the Unihan total, then a dash.
            var total = breakdown.strokes() != null
                    ? breakdown.strokes().toString()
                    : character.totalStrokes() == null ? "—" : character.totalStrokes();
            if (breakdown.components().isEmpty()) {
                rows.add(new Detail(i + 1, character.character(), total, null, "Unavailable", "—", null));
                continue;
            }
            // Component numbers restart at 1 for each character, while characterNumber is the
            // 1-based index in the input, so a two-component third character yields rows (3, 1)
            // and (3, 2).
            var number = 0;
            for (var component : breakdown.components()) {
                rows.add(new Detail(
                        i + 1,
                        character.character(),
                        total,
                        ++number,
                        component.component(),
                        component.position(),
                        component.strokes()));
            }
        }
        return List.copyOf(rows);
    }
}
