/*
 * Plain record of per-user device and sync state that BUserStateDao writes to and reads from its
 * JSON file.
 */
package com.xf.b.entity;

public class BUserState {
	/**
	 * Fields start as "" and 0, so a fresh record, or one read from JSON that lacks a field, has
	 * no null strings.
	 */
	private String mac="";//骑行设备的mac地址
	private String headPath="";//用户头像路径
	private String lastSysnRideTime="";//最后一次同步骑行数据的时间
	private long lastRideDataTime=0;//最后一次骑行数据的时间戳

	public BUserState() {
		super();
	}


	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getHeadPath() {
		return headPath;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public String getLastSysnRideTime() {
		return lastSysnRideTime;
	}
	public void setLastSysnRideTime(String lastSysnRideTime) {
		this.lastSysnRideTime = lastSysnRideTime;
	}
	public long getLastRideDataTime() {
		return lastRideDataTime;
	}
	public void setLastRideDataTime(long lastRideDataTime) {
		this.lastRideDataTime = lastRideDataTime;
	}
	
	
}
