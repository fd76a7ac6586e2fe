package module.impl;

import java.util.Comparator;

// Sorts module names longest first, then alphabetically
public class ModuleComparator implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		int byLength = b.length() - a.length();
		return byLength != 0 ? byLength : a.compareTo(b);
	}
}
