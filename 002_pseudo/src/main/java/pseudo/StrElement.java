package pseudo;

/**
 * A string with its type frequency (the number of times it was counted) and its token frequency
 * (the summed frequencies of the words it came from). Two elements are equal when their strings
 * are, so a list can be searched with {@code indexOf(new StrElement(s, 0.0))}.
 */
final class StrElement {
    private final String str;
    private int counter = 1;
    private double frequency;

    StrElement(String str, double frequency) {
        this.str = str;
        this.frequency = frequency;
    }

    String getStr() { return str; }

    int getCounter() { return counter; }

    double getFrequency() { return frequency; }

    void addFrequency(double value) { frequency += value; }

    void inc() { counter++; }

    @Override
    public boolean equals(Object other) {
        return other instanceof StrElement element && str.equals(element.str);
    }

    @Override
    public int hashCode() { return str.hashCode(); }

    /** One export row: the string, its type frequency and its token frequency, tab-separated. */
    @Override
    public String toString() { return str + "\t" + counter + "\t" + frequency; }
}
