/*
 * Holds one order's state, goods, contact, address, times, amounts and delivery details as public
 * fields; only the three time strings default to empty rather than null.
 */
package com.xf.b.entity.json;

import java.io.Serializable;

public class BOrder implements Serializable {
	public int orderState;// 1已收货，2待发货,3待收货,4待评价,5待退货,6已完成,7被卖家拒绝，8被买家取消(退款完成)
	// 9取消，10进入延期,11已延期收货，12已完成（延期，快递自动收货）,13已完成（自动评价）

	public int goodsId;
	/**
	 * For 100.0 paid, 8.0 shipping and 2.0 other charges, money is 90.0 while oldMoney stays
	 * 100.0.
	 */
	public double money;// 卖家获得的钱 = 支付钱-快递费-消费
	public int orderId;
	public String name;
	public String imgUrl;
	public String title;
	public String phone;
	public String place;
	public String address;
	public String orderTime = "";
	public String autoTime = "";
	public String receivedTime = "";
	public int userId;

	public String noteMessage;
	public boolean isDelay;// true 代表延期收货
	public double oldMoney;// 支付钱(卖家手里)
	public int sailUserId;
	public String orderNum;
	public boolean isExpress;// 是否是快递送货（false 到店自取）

	public String expressName;// 快递名字
	public String expressCode;// 快递运单号
}
