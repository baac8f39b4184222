package com.xf.b.activity.map.city;

/**
 * One entry of a letter-sorted list: the shown name, its section letter and the id it came from.
 */
public class SortModel {

	private String name;
	private String sortLetters;
	private int oldId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getOldId() {
		return oldId;
	}

	public void setOldId(int oldId) {
		this.oldId = oldId;
	}
}
