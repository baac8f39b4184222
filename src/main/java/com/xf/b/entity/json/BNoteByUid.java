/*
 * Wraps a list of BNoteList entries, also under the field listmessage.
 */
package com.xf.b.entity.json;

import java.util.ArrayList;

public class BNoteByUid {
	public ArrayList<BNoteList> listmessage;
}
