/*
 * Holds one rating: user and seller names, avatar, text, image, time, goods title, amount, score
 * and ids.
 */
package com.xf.b.entity.json;

import java.io.Serializable;

public class BRate implements Serializable {
	public String userName;
	public String sailUserName;
	public String imgHead;
	public String rateContent;
	public String img;
	public String rateTime;
	public String goodsTitle;
	public double money;
	public int rateId;
	public int rateValue;
	
	public int orderId;
}
