/*
 * Wraps a list of CarePerson entries, each with user id, username, goods ids, avatar URL and
 * nickname; BUser looks entries up by userId.
 */
package com.xf.b.entity.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BCarePersons {
	public ArrayList<CarePerson> listCarePerson;

	public static class CarePerson implements Serializable{
		public int userId;
		public String username = "";
		public String goodsIds = "";
		public String headUrl = "";
		public String nickname = "";
	}
}
