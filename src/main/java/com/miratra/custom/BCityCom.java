package com.miratra.custom;

import com.xf.b.entity.json.BArea;

import java.util.Comparator;

public class BCityCom implements Comparator<BArea> {

	public int compare(BArea o1, BArea o2) {
		if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			return -1;
		} else if (!o1.getSortLetters().equals("#")
				&& o2.getSortLetters().equals("#")) {
			return 1;
		} else {
			// "#" comes first; otherwise entries are ordered by String.compareTo, so uppercase
			// letters sort before lowercase.
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
