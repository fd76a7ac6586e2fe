package pseudo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/** The number of decimal places shown for non-integer results, shared by every window. */
final class DisplayNumbers {
    private volatile int decimalPlaces = 3;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    int decimalPlaces() { return decimalPlaces; }

    /** Accepts 0 to 10 places; listeners are told on the event thread when the value changes. */
    void setDecimalPlaces(int places) {
        if (places < 0 || places > 10) {
            throw new IllegalArgumentException("Decimal places must be between 0 and 10");
        }
        if (decimalPlaces == places) return;
        decimalPlaces = places;
        Runnable notify = () -> listeners.forEach(Runnable::run);
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }

    /**
     * Whole-number types are shown as they are; other numbers are rounded half up to the current
     * places, so 2.5 with 0 places gives "3" and 1/3 with 2 places gives "0.33".
     */
    String format(Number value) {
        if (value == null) return "";
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte || value instanceof BigInteger) {
            return value.toString();
        }
        BigDecimal decimal;
        if (value instanceof BigDecimal big) {
            decimal = big;
        } else {
            double number = value.doubleValue();
            if (!Double.isFinite(number)) return Double.toString(number);
            decimal = new BigDecimal(Double.toString(number));
        }
        return decimal.setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString();
    }

    void addListener(Runnable listener) { listeners.add(listener); }

    void removeListener(Runnable listener) { listeners.remove(listener); }
}
