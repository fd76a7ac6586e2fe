/*
 * Keeps one display text setting (font family, optional custom point size and a right-to-left
 * flag) and applies it to Swing components registered with it. Components are held weakly, and
 * dead references are pruned before each pass over them. register records a target, adds document
 * or list-model listeners so fonts follow content changes, and calls refresh, which sets
 * orientation, font and row or cell sizes. update changes the shared state inside SwingTasks.run,
 * refreshes each live target, grows each shown owner window once, and saves family and size to the
 * Preferences node given to restorePreferences.
 */
package pseudo;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.font.TextAttribute;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

/** User-chosen font family, size and text direction shared by registered components. */
final class DisplayText {
    /**
     * The enlarged flag is fixed at registration and adds two points to this component's font on
     * every refresh.
     */
    private record Target(WeakReference<JComponent> component, boolean enlarged) {}

    static final int MIN_SIZE = 10, MAX_SIZE = 28;
    static final String AUTOMATIC = "Automatic";
    /**
     * An empty family means the logical sans-serif font is used.
     */
    private String family = "";
    /**
     * Null means the size follows platformDefaultSize instead of a stored number.
     */
    private Integer customSize;
    private boolean rightToLeft;
    private Preferences preferences;
    private final List<Target> targets = new ArrayList<>();

    String family() { return family; }
    int size() { return customSize == null ? platformDefaultSize() : customSize; }
    boolean usesPlatformSize() { return customSize == null; }

    /** Native control text size, clamped to the same range users may choose. */
    static int platformDefaultSize() {
        // Falls back from the text-field font to the label font and then to 12 points; the result
        // is clamped, so a 9-point native font gives 10 and a 32-point one gives 28.
        Font native_ = UIManager.getFont("TextField.font");
        if (native_ == null) native_ = UIManager.getFont("Label.font");
        int points = native_ == null ? 12 : native_.getSize();
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, points));
    }
    boolean rightToLeft() { return rightToLeft; }

    /** Unicode first-strong rule: the first strongly directional character decides. */
    static boolean isRightToLeft(String text) {
        // Weak characters such as digits and spaces are skipped, so "12 abc" is decided by 'a' as
        // left-to-right; empty text or text with no strong character gives false.
        for (int codepoint : text.codePoints().toArray()) {
            byte direction = Character.getDirectionality(codepoint);
            if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) return false;
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) return true;
        }
        return false;
    }

    void setRightToLeft(boolean enabled) {
        SwingTasks.run(() -> {
            // Returns early when the flag is unchanged, so repeated calls do not reorient and
            // repaint every target.
            if (rightToLeft == enabled) return;
            rightToLeft = enabled;
            targets.removeIf(target -> target.component().get() == null);
            for (Target target : targets) {
                JComponent component = target.component().get();
                if (component != null) { orient(component); component.repaint(); }
            }
        });
    }

    private void orient(JComponent component) {
        if (component instanceof JTable) return;
        component.setComponentOrientation(rightToLeft ? ComponentOrientation.RIGHT_TO_LEFT
                : ComponentOrientation.LEFT_TO_RIGHT);
        // Text components also get a run direction on their document, so the base direction of
        // their text follows the flag as well as the component orientation.
        if (component instanceof JTextComponent text) {
            text.getDocument().putProperty(TextAttribute.RUN_DIRECTION,
                    rightToLeft ? TextAttribute.RUN_DIRECTION_RTL : TextAttribute.RUN_DIRECTION_LTR);
        }
    }

    /**
     * With a 12-point size an enlarged target gets 14 points.
     */
    Font font(boolean enlarged) { return new Font(family.isEmpty() ? Font.SANS_SERIF : family,
            Font.PLAIN, size() + (enlarged ? 2 : 0)); }

    void restorePreferences(Preferences value) {
        // A stored family that is not installed becomes the empty default; a missing size (read as
        // -1) or one outside MIN_SIZE to MAX_SIZE becomes null, meaning platform size.
        String storedFamily = value.get("fontFamily", "");
        boolean available = storedFamily.isEmpty() || List.of(GraphicsEnvironment
                .getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains(storedFamily);
        int storedSize = value.getInt("fontSize", -1);
        // preferences stays null during this update, so when SwingTasks.run executes the task
        // before returning, the values just read are not written back; later updates save to
        // value.
        preferences = null;
        update(available ? storedFamily : "", storedSize >= MIN_SIZE && storedSize <= MAX_SIZE
                ? storedSize : null);
        preferences = value;
    }

    void register(JComponent component, boolean enlarged) {
        // Targets are matched by identity, so registering a component twice keeps its first
        // enlarged flag and adds no second listener.
        targets.removeIf(target -> target.component().get() == null);
        if (targets.stream().anyMatch(target -> target.component().get() == component)) return;
        targets.add(new Target(new WeakReference<>(component), enlarged));
        if (component instanceof JList<?> list) installListFonts(list, enlarged);
        if (component instanceof JTextComponent text) {
            // Re-pick a font suited to the current text whenever the document changes.
            text.getDocument().addDocumentListener(new DocumentListener() {
                // Deferred with invokeLater so the text is read after the document change
                // completes; the font is set and the window grown only when the chosen font
                // differs.
                private void changed() { SwingUtilities.invokeLater(() -> {
                    Font updated = GlyphFonts.forText(font(enlarged), text.getText());
                    if (!updated.equals(text.getFont())) {
                        text.setFont(updated);
                        Window dialog = SwingUtilities.getWindowAncestor(text);
                        if (dialog != null && dialog.isDisplayable()) growToPreferredSize(dialog);
                    }
                }); }
                @Override public void insertUpdate(DocumentEvent event) { changed(); }
                @Override public void removeUpdate(DocumentEvent event) { changed(); }
                @Override public void changedUpdate(DocumentEvent event) { changed(); }
            });
        }
        refresh(component, enlarged);
    }

    private <T> void installListFonts(JList<T> list, boolean enlarged) {
        ListCellRenderer<? super T> original = list.getCellRenderer();
        // Wraps the existing renderer so each label cell is passed to GlyphFonts.render with its
        // value's string form; other cell components are returned untouched.
        list.setCellRenderer((source, value, index, selected, focused) -> {
            Component component = original.getListCellRendererComponent(source, value, index, selected, focused);
            if (component instanceof JLabel label) GlyphFonts.render(label, String.valueOf((Object) value));
            return component;
        });
        // Any model change re-measures the list, since refresh sizes cells from the current
        // contents.
        ListDataListener refresh = new ListDataListener() {
            @Override public void intervalAdded(ListDataEvent event) { refresh(list, enlarged); }
            @Override public void intervalRemoved(ListDataEvent event) { refresh(list, enlarged); }
            @Override public void contentsChanged(ListDataEvent event) { refresh(list, enlarged); }
        };
        list.getModel().addListDataListener(refresh);
        // When the list gets a new model, the listener moves from the old model to the new one and
        // the list is re-measured.
        list.addPropertyChangeListener("model", event -> {
            ((ListModel<?>) event.getOldValue()).removeListDataListener(refresh);
            list.getModel().addListDataListener(refresh);
            refresh(list, enlarged);
        });
    }

    void refresh(JComponent component, boolean enlarged) {
        orient(component);
        Font base = font(enlarged);
        // Text components get a font chosen for their current text; others use the base font.
        component.setFont(component instanceof JTextComponent text ? GlyphFonts.forText(base, text.getText()) : base);
        FontMetrics metrics = component.getFontMetrics(component.getFont());
        // Rows get 20 percent more than the font's line height, rounded up: a 15-pixel height
        // gives 18.
        int rowHeight = (int) Math.ceil(metrics.getHeight() * 1.2);
        if (component instanceof JTable table) table.setRowHeight(rowHeight);
        if (component instanceof JList<?> list) {
            int height = rowHeight;
            int width = 100;
            // An Integer client property under this key caps how many leading items are measured;
            // without it, every item is measured.
            Object optionLimit = list.getClientProperty("pseudo.display.measureLimit");
            int visibleChoices = optionLimit instanceof Integer limit
                    ? Math.min(limit, list.getModel().getSize()) : list.getModel().getSize();
            for (int index = 0; index < visibleChoices; index++) {
                String cell = String.valueOf(list.getModel().getElementAt(index));
                // Cells recognised by HanPseudocharacters get at least max(24, size + 6) + 4
                // pixels, so 28 at 12 points and 32 at 22 points.
                if (HanPseudocharacters.contains(cell)) {
                    int slotHeight = Math.max(24, base.getSize() + 6) + 4;
                    height = Math.max(height, slotHeight);
                }
                FontMetrics cellMetrics = component.getFontMetrics(GlyphFonts.forText(base, cell));
                height = Math.max(height, (int) Math.ceil(cellMetrics.getHeight() * 1.2));
                // Width is the widest measured string plus 16 pixels, never below 100.
                width = Math.max(width, cellMetrics.stringWidth(cell) + 16);
            }
            list.setFixedCellHeight(height);
            // Fixed cell width is set only for wrapped layouts; a vertical list keeps its own
            // width.
            if (list.getLayoutOrientation() != JList.VERTICAL) list.setFixedCellWidth(width);
        }
    }

    void set(String family, int size) {
        // Rejects sizes outside 10 to 28 before any state changes; reset returns to the platform
        // size.
        if (size < MIN_SIZE || size > MAX_SIZE) throw new IllegalArgumentException(
                "Text size must be " + MIN_SIZE + "\u2013" + MAX_SIZE + " pt");
        update(family, size);
    }

    /**
     * Keeps the current custom size, or platform sizing when none is set.
     */
    void setFamily(String value) { update(value, customSize); }

    void reset() { update("", null); }

    private void update(String newFamily, Integer newSize) {
        // The null check runs on the caller's thread, so the error is thrown before any task is
        // handed to SwingTasks.run.
        if (newFamily == null) throw new IllegalArgumentException("Font family must not be null");
        SwingTasks.run(() -> {
        family = newFamily;
        customSize = newSize;
        // A font change can alter a window's preferred size, so collect and resize shown owners.
        Set<Window> dialogs = Collections.newSetFromMap(new IdentityHashMap<>());
        targets.removeIf(target -> target.component().get() == null);
        for (Target target : targets) {
            JComponent component = target.component().get();
            if (component == null) continue;
            refresh(component, target.enlarged());
            Window dialog = SwingUtilities.getWindowAncestor(component);
            if (dialog != null && dialog.isDisplayable()) dialogs.add(dialog);
        }
        for (Window dialog : dialogs) growToPreferredSize(dialog);
        if (preferences != null) try {
            preferences.put("fontFamily", family);
            // Removing fontSize for platform sizing makes restorePreferences read -1 and keep
            // following the platform size.
            if (customSize == null) preferences.remove("fontSize"); else preferences.putInt("fontSize", customSize);
            preferences.flush();
        } catch (SecurityException | BackingStoreException error) {
            App.LOGGER.log(Level.WARNING, "Unable to save display preferences", error);
        }
        });
    }

    /** Grows the window toward its preferred size, limited to the screen's usable area. */
    static void growToPreferredSize(Window dialog) {
        // Never shrinks: each side is the larger of current and preferred size, capped at screen
        // bounds minus insets. A 400x300 window preferring 500x250 on a 1920x1080 screen with a
        // 40-pixel bottom inset becomes 500x300; a preferred height of 1200 is cut to 1040.
        Dimension preferred = dialog.getPreferredSize();
        Rectangle bounds = dialog.getGraphicsConfiguration().getBounds();
        Insets screen = Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
        dialog.setSize(
                Math.min(Math.max(dialog.getWidth(), preferred.width), bounds.width - screen.left - screen.right),
                Math.min(Math.max(dialog.getHeight(), preferred.height), bounds.height - screen.top - screen.bottom));
        dialog.validate();
    }
}
