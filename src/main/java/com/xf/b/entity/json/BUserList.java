/*
 * Wraps a list of BUser objects in the field named list.
 */
package com.xf.b.entity.json;

import java.util.ArrayList;

public class BUserList {
	public ArrayList<BUser> list;
}
