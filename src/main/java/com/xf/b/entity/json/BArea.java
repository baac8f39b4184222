/*
 * One area with its child areas in listArea, forming a tree. sortLetters is not among the public
 * fields and is reached through its accessors.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地区(省/市/区), listArea为下一级
 */
public class BArea implements Serializable {
	public int areaId;// -1 代表全部
	public String areaName;
	public ArrayList<BArea> listArea;
	private String sortLetters;// 拼音首字母,本地排序用

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
