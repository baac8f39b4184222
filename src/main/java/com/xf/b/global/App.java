/*
 * Holds process-wide state in static fields: server address parts, device identity, per-user file
 * paths, city names, push switches and a small cache of BUser objects. The cache list is created
 * only by the constructor, so getInstance must have run before any static user method is called.
 * Each later new App() would replace that list with an empty one.
 */
package com.xf.b.global;

import android.app.Activity;

import com.xf.b.entity.json.BUser;

import java.util.LinkedList;
import java.util.Map;

public class App {
	public LinkedList<Activity> allActivitys;
	public static Map<String, Long>  mapForTimeButton;

	private static App instance = null;
	private static LinkedList<BUser> listUser;
	public static BUser bUser = null;
	public static String PROJ_FULL = "";
	public static String IP = "";
	public static String PORT = "";
	public static String PROJ = "";
	public static String BASEURL = "";
	public static boolean isShowOrginCodeTip = false;
	public static String IMEI = "";
	public static String deviceName = "";
	public static String User_agent = "";

	public static String doc_user  = "";
	public static String file_mapKeywords =  "";
	public static String file_userState =  "";
	public static String file_local_info = "";
	public static String doc_usercache = "";
	public static String currentCity = "";
	public static String locCity = "";
	
	public static boolean pushNoTime;
	public static boolean pushNoTrade;
	public static boolean pushNoNote;
	public static boolean pushNoSay;
	//默认
	public static int  PICMODE = 0;

	public App() {
		allActivitys = new LinkedList<Activity>();
		listUser = new LinkedList<BUser>();
	}

	public static App getInstance() {
		if (instance == null)
			instance = new App();
		return instance;
	}
	
	/**
	 * Scans the list in order and returns the first user whose uid equals id, or null when none
	 * matches or the list is empty.
	 */
	public static BUser getUserById(int id){
		int len = listUser.size();
		for (int i = 0; i < len; i++) {
			BUser b = listUser.get(i);
			if (id == b.getUid()){
				return b;
			}
		}
		return null;
	}
	
	/**
	 * Any cached user with the same uid is removed first, so the list holds at most one entry per
	 * uid, and the new object goes to the end.
	 */
	public static void setUser(BUser b){
		BUser old = getUserById(b.getUid());
		if(old != null){
			listUser.remove(old);
		}
		listUser.add(b);
	}

	/**
	 * Drops this cached entry, so that the next lookup of its uid misses.
	 */
	public static void removeUser(BUser b){
		listUser.remove(b);
	}
	
	/**
	 * Clears only login-related state; IP, PORT, BASEURL, device fields, push switches and the
	 * per-user paths keep their values.
	 */
	public static void reset(){
		currentCity = "";
		locCity = "";
		bUser = null;
		listUser.clear();
	}
}
