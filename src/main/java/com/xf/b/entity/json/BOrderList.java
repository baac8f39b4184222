/*
 * Serializable wrapper holding a list of BOrder entries in listorder.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BOrderList implements Serializable {
	public ArrayList<BOrder> listorder;
}
