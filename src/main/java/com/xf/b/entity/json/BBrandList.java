/*
 * Wraps a list of brands, each a serializable pair of numeric id and name.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BBrandList implements Serializable {
	public ArrayList<BBrand> listBrands;

	public static class BBrand implements Serializable {
		public int brandId;
		public String brandName;
	}
}
