/*
 * Wraps a list of BQuan entries, each with an id, name, care and goods counts and goods image
 * URLs.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BQuanList implements Serializable {
	public ArrayList<BQuan> listQuans;

	public static class BQuan implements Serializable {
		public int quanId;
		public int careNum;
		public int goodsNum;
		public String quanName;
		public String[] goodsImgUrls;
	}
}
