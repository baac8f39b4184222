package com.xf.b.activity.map.city;

import java.util.Comparator;

/**
 * Orders entries by their sort letters; getSortLetters() must be non-null on both sides.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			return -1;
		} else if (!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return 1;
		} else {
			// "#" comes first, as on the letter bar; otherwise plain String order, e.g. "A" before "B".
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
