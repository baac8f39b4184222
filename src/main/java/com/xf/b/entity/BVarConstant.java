/*
 * Plain holder for a server address split into IP, port and project paths, plus a flag for showing
 * the server's verification code. It only stores and returns values, with no checks.
 */
package com.xf.b.entity;

/**
 * 项目地址文件
 */
public class BVarConstant {
	/**
	 * All string fields default to "" rather than null, so callers can concatenate them before any
	 * setter runs.
	 */
	private String IP="";
	private String test="";
	private String PORT="";
	private String PROJ="";
	private String PROJ_FULL="";
	private boolean isShowOrginCodeTip=false;//显示服务器验证码
	
	
	
	
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getTest() {
		return test;
	}
	public void setTest(String test) {
		this.test = test;
	}
	public String getPORT() {
		return PORT;
	}
	public void setPORT(String pORT) {
		PORT = pORT;
	}
	public String getPROJ() {
		return PROJ;
	}
	public void setPROJ(String pROJ) {
		PROJ = pROJ;
	}
	public String getPROJ_FULL() {
		return PROJ_FULL;
	}
	public void setPROJ_FULL(String pROJ_FULL) {
		PROJ_FULL = pROJ_FULL;
	}
	public boolean isShowOrginCodeTip() {
		return isShowOrginCodeTip;
	}
	public void setShowOrginCodeTip(boolean isShowOrginCodeTip) {
		this.isShowOrginCodeTip = isShowOrginCodeTip;
	}
	
	
	
}
