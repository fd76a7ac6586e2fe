package pseudo;

import java.util.Comparator;

/** Orders n-grams by falling token frequency, then falling type frequency, then by string. */
final class MyStrElementComparator implements Comparator<StrElement> {
    @Override
    public int compare(StrElement a, StrElement b) {
        int order = Double.compare(b.getFrequency(), a.getFrequency());
        if (order == 0) order = Integer.compare(b.getCounter(), a.getCounter());
        return order != 0 ? order : a.getStr().compareTo(b.getStr());
    }
}
