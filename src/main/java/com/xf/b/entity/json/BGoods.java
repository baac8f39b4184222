/*
 * Carries one goods item as JSON fields and is Serializable, so it can travel whole in intents or
 * be stored. Most fields have a getter and a setter. classId and gps can only be set, and state,
 * auditState, noteNum, collectNum and createTime can only be read, so outside this class those
 * five get values only through field-based parsing such as a JSON library's.
 */
package com.xf.b.entity.json;

import java.io.Serializable;

/**
 * 物品(发布、列表、详情共用), 字段名即json的key
 */
public class BGoods implements Serializable {
	private int goodsId;
	private int userId;
	private String title;
	private String des;
	private double money;// 价格(含邮费)
	private double oldMoney;// 原价
	private boolean isNew;// 是否全新
	private boolean isNoPay;// 是否免费
	private String noPayStr;// 免费时的说明
	private String place;// "城市,区域"
	private String[] imgUrl;// 图片地址,第一张为封面
	/**
	 * There is no getter; the value leaves the object only through serialization.
	 */
	private int classId;// 发布时选的二级分类
	private int class1Id;
	private String class1Name;
	private int class2Id;
	private String class2Name;
	/**
	 * quanId and quanName are kept apart from the class ids; the class ids are set separately.
	 */
	private int quanId;
	private String quanName;
	private int brandId;
	private String brandName;
	private int areaId;
	private int state;// 1、2在售,3删除,4交易中,5交易完成
	private int auditState;// 0审核中,1通过,2未通过
	private int noteNum;
	private int collectNum;
	private String createTime;
	/**
	 * Write-only like classId: set through setGps and read only through serialization.
	 */
	private BGPS gps;

	/**
	 * 位置, x纬度 y经度
	 */
	public static class BGPS implements Serializable {
		public double x;
		public double y;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getOldMoney() {
		return oldMoney;
	}

	public void setOldMoney(double oldMoney) {
		this.oldMoney = oldMoney;
	}

	public String getNoPayStr() {
		return noPayStr;
	}

	public void setNoPayStr(String noPayStr) {
		this.noPayStr = noPayStr;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String[] getImgUrl() {
		// Returns the stored array itself, so a caller's changes show in this object.
		return imgUrl;
	}

	public void setImgUrl(String[] imgUrl) {
		// Keeps the caller's array rather than a copy.
		this.imgUrl = imgUrl;
	}

	public int getClass1Id() {
		return class1Id;
	}

	public void setClass1Id(int class1Id) {
		this.class1Id = class1Id;
	}

	public String getClass1Name() {
		return class1Name;
	}

	public void setClass1Name(String class1Name) {
		this.class1Name = class1Name;
	}

	public int getClass2Id() {
		return class2Id;
	}

	public void setClass2Id(int class2Id) {
		this.class2Id = class2Id;
	}

	public String getClass2Name() {
		return class2Name;
	}

	public void setClass2Name(String class2Name) {
		this.class2Name = class2Name;
	}

	public int getQuanId() {
		return quanId;
	}

	public void setQuanId(int quanId) {
		this.quanId = quanId;
	}

	public String getQuanName() {
		return quanName;
	}

	public void setQuanName(String quanName) {
		this.quanName = quanName;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	/**
	 * Bean naming for a boolean: bean-based tools see a property called "new", while field-based
	 * JSON mapping uses the key isNew.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * The same split as isNew: the bean property is "noPay", the JSON key is isNoPay.
	 */
	public boolean isNoPay() {
		return isNoPay;
	}

	public void setNoPay(boolean isNoPay) {
		this.isNoPay = isNoPay;
	}

	/**
	 * Sets the class chosen when publishing; class1Id and class2Id are separate fields that this
	 * does not touch.
	 */
	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getState() {
		return state;
	}

	public int getAuditState() {
		return auditState;
	}

	public int getNoteNum() {
		return noteNum;
	}

	public int getCollectNum() {
		return collectNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Stores the given object, not a copy, so later changes to it show here.
	 */
	public void setGps(BGPS gps) {
		this.gps = gps;
	}
}
