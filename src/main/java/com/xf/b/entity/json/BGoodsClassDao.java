/*
 * Recursive class node: id, name, and child nodes of the same type.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BGoodsClassDao implements Serializable{
	public int classId;
	public ArrayList<BGoodsClassDao> listClass;
	public String className;
}
