package com.xf.b.entity.json;

import java.io.Serializable;

public class BBack implements Serializable {
	public int backId;
	public String backCode;
	public double money;
	public String why;
	public String note;

	public int type;// 仅退款0 退货退款1
	/**
	 * Nothing here checks the range, so any int outside 0 to 6 is kept unchanged.
	 */
	public int backState;// 退货状态 0待填写物流 1待审核退货 2拒绝退货 3卖家待收货 4待处理退款 5已退款 6已完成
	public String backTime;
	public String createTime;
	public String PartformTime;
	public String sailHandTime;
	public String finishTime;

	public String backPostName;// 退货物流

	public int orderStateOld;// 退款之前状态
	public int orderId;

	public String history = "";// 留言历史
}
