/*
 * One wallet record: amount, description, time, from and to ids, type and id.
 */
package com.xf.b.entity.json;

import java.io.Serializable;

public class BWallet implements Serializable {
	public double money;
	public String des;
	public String createtime;
	public int fromId;
	public int toId;
	public int type;
	public int wId;
}
