/*
 * Serializable wrapper holding a list of BGoods entries in listGoods.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BGoodsList implements Serializable{
	public ArrayList<BGoods> listGoods;
}
