/*
 * Models a user account with profile fields plus two lists kept on the client: collected goods ids
 * and followed persons. Collects are seeded by setCollects and then changed by addCollect and
 * removeCollect; follows are replaced as a whole by setCarePerson and edited by addCarePerson and
 * removeCarePersonId, all matching on userId. getUsername reads the follow list of the user held
 * in App.bUser, so the name returned for any BUser depends on that global object's state.
 */
package com.xf.b.entity.json;

import android.graphics.Bitmap;

import com.ab.util.AbStrUtil;
import com.xf.b.entity.json.BCarePersons.CarePerson;
import com.xf.b.global.App;

import java.io.Serializable;
import java.util.ArrayList;

public class BUser implements Serializable {
	private int uid;
	private String username = "";
	private double money;
	private String password = "";
	private String status = "";
	private String emailstatus = "";
	private String avatarstatus = "";
	private String regdate = "";
	private String email = "";
	private int sexy;
	private String phone = "";
	public String goodsIds;
	private String headUrl = "";
	/**
	 * Public and also reachable through getCareQuan and setCareQuan; the setter swaps the list
	 * reference instead of copying entries.
	 */
	public ArrayList<BQuanList.BQuan> listCareQuan = new ArrayList<BQuanList.BQuan>();// 关注商品对应的圈子

	private String selfSign = "'";// 个性签名

	public String getSelfSign() {
		return selfSign;
	}

	public void setSelfSign(String selfSign) {
		this.selfSign = selfSign;
	}

	/**
	 * Goods ids; addCollect keeps them unique, but setCollects appends without checking.
	 */
	private ArrayList<Integer> collects = new ArrayList<Integer>();

	/**
	 * Searched linearly by userId, so the first entry with a given id wins.
	 */
	private ArrayList<BCarePersons.CarePerson> listCares = new ArrayList<BCarePersons.CarePerson>();

	public double getMoney() {
		return money;
	}

	private Bitmap bmpHead;

	public void setMoney(double money) {
		this.money = money;
	}

	public int getSexy() {
		return sexy;
	}

	public void setSexy(int sex) {
		this.sexy = sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	// 已关注且设置了备注名时返回备注名
	public String getUsername() {
		// Example: raw name "u1", uid 7, and App.bUser follows 7 with nickname "N" gives "N"; with
		// no follow or an empty nickname the raw name is returned.
		String confirmUsername = username;

		if (App.bUser != null
				&& App.bUser.getCarePerson(this.getUid()) != null
				&& !AbStrUtil.isEmpty(App.bUser.getCarePerson(this.getUid()).nickname)) {
			confirmUsername = App.bUser.getCarePerson(this.getUid()).nickname;
		}

		return confirmUsername;
	}

	/**
	 * Always the stored name, ignoring any nickname from the follow list.
	 */
	public String getRealName() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEmailstatus() {
		return emailstatus;
	}

	public void setEmailstatus(String emailstatus) {
		this.emailstatus = emailstatus;
	}

	public String getAvatarstatus() {
		return avatarstatus;
	}

	public void setAvatarstatus(String avatarstatus) {
		this.avatarstatus = avatarstatus;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		// One field per line; password, money, headUrl and the lists are left out.
		return "username:" + username + "\nuid:" + uid + "\nphone:" + phone + "\nemail:" + email + "\nsex:" + sexy + "\nemailstatus:" + emailstatus + "\navatarstatus:"
				+ avatarstatus + "\nregdate:" + regdate + "\n";
	}

	/**
	 * Appends each parsed id; a non-numeric entry makes Integer.parseInt throw, and calling twice
	 * adds the ids twice.
	 */
	public void setCollects(String[] co) {
		for (int i = 0; i < co.length; i++) {
			collects.add(Integer.parseInt(co[i]));
		}
	}

	// 判断该商品是否被收藏
	public boolean isCollect(int goodsId) {
		for (int i = 0; i < collects.size(); i++) {
			// The Integer is unboxed against the int argument, so values are compared, not
			// references.
			if (collects.get(i) == goodsId) {
				return true;
			}
		}
		return false;
	}

	public void setCarePerson(ArrayList<CarePerson> listCarePerson) {
		this.listCares = listCarePerson;
	}

	public CarePerson getCarePerson(int careId) {
		CarePerson one = null;
		int len = listCares.size();
		for (int i = 0; i < len; i++) {
			if (listCares.get(i).userId == careId) {
				one = listCares.get(i);
				break;
			}
		}
		return one;
	}

	public boolean isCareById(int cUserId) {
		return (null != getCarePerson(cUserId));
	}

	// 取消收藏
	public void removeCollect(int gid) {
		if (collects.contains(gid)) {
			// Boxing picks remove(Object), which deletes the value gid; a plain int would pick
			// remove(int) and delete the element at index gid.
			collects.remove(new Integer(gid));
		}
	}

	// 添加收藏
	public void addCollect(int gid) {
		if (!collects.contains(gid)) {
			collects.add(gid);
		}
	}

	// 取消关注
	public void removeCarePersonId(int cUserId) {
		// The lookup skips the removal loop when the id is not followed.
		if (null != getCarePerson(cUserId)) {
			removeCarePerson(cUserId);
		}
	}

	private void removeCarePerson(int cUserId) {
		int len = listCares.size();
		for (int i = 0; i < len; i++) {
			if (listCares.get(i).userId == cUserId) {
				// Breaking right after removing stops the loop before the stale len could push the
				// index past the shrunken list.
				listCares.remove(i);
				break;
			}
		}
	}

	// 添加关注
	public void addCarePerson(CarePerson one) {
		// If the userId is already present, the existing entry stays and the new one, nickname
		// included, is dropped.
		boolean hasExist = false;
		int len = listCares.size();
		for (int i = 0; i < len; i++) {
			if (listCares.get(i).userId == one.userId) {
				hasExist = true;
				break;
			}
		}

		if (!hasExist) {
			listCares.add(one);
		}
	}

	public Bitmap getBmpHead() {
		return bmpHead;
	}

	public void setBmpHead(Bitmap bmpHead) {
		this.bmpHead = bmpHead;
	}

	public ArrayList<BQuanList.BQuan> getCareQuan() {
		return listCareQuan;
	}

	public void setCareQuan(ArrayList<BQuanList.BQuan> listCareQuan) {
		this.listCareQuan = listCareQuan;
	}

	public String getHuanxinUsername() {
		// Example: uid 42 gives "42".
		return "" + uid;
	}

}
