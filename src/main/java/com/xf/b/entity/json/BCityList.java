/*
 * Serializable holder for a list of BArea entries in listArea.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BCityList implements Serializable{
	public ArrayList<BArea> listArea;
}
