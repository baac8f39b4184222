/*
 * Wraps a list of BAdressItem entries in the field listaddress.
 */
package com.xf.b.entity.json;

import java.util.ArrayList;

public class BaddressList {
	public ArrayList<BAdressItem> listaddress;
}
