/*
 * Reply envelope with numeric Code, State text and List carried as a string.
 */
package com.xf.b.entity.json;

public class BResponse {
	public int Code = 0;
	public String State = "";
	public String List = "";
}
