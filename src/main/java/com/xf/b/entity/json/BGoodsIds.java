/*
 * Single-field holder for a string of goods ids, empty rather than null.
 */
package com.xf.b.entity.json;

public class BGoodsIds {
	public String goodsIds = "";
	//逗号拼接的商品ID
}
