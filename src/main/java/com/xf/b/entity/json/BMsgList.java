/*
 * Wraps a list of BMsg entries under the field name listmessage.
 */
package com.xf.b.entity.json;

import java.util.ArrayList;

public class BMsgList {
	public ArrayList<BMsg> listmessage;
}
