/*
 * Holds one address entry: id, name, phone, location and default flag.
 */
package com.xf.b.entity.json;

import java.io.Serializable;

public class BAdressItem implements Serializable {
	public int addressId;
	public String name = "";
	public String phone = "";
	public String where = "";
	public boolean isDefault = false;
}
