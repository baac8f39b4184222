/*
 * Stores one BUserState as plain Gson JSON in the file named by App.file_userState. Each update
 * method reads the whole record, changes one field and rewrites the file, so the other fields keep
 * their stored values.
 */
package com.xf.b.dao;

import android.content.Context;

import com.ab.util.AbFileUtil;
import com.google.gson.Gson;
import com.xf.b.entity.BUserState;
import com.xf.b.global.App;
import com.miratra.utils.L;

/**
 * 本地账户文件
 * */
public class BUserStateDao {

	private Context context;
	
	public BUserStateDao(Context context) {
		this.context = context;
	}
	
	
	/**
	 * 创建用户文件
	 */
	public void initFile() {
		L.d("创建用户文件");
		AbFileUtil.createFile(App.file_userState);
	}
	
	public void updateMac(String value){
		BUserState one=readFile();
		one.setMac(value);
		updateFile(one);
	}
	public void updateHeadImg(String path){
		BUserState one=readFile();
		one.setHeadPath(path);
		updateFile(one);
	}
	public void updateSysnRideTime(String lastSysnRideTime){
		BUserState one=readFile();
		one.setLastSysnRideTime(lastSysnRideTime);
		updateFile(one);
	}
	public void updateLastRideDataTime(long lastTime){
		BUserState one=readFile();
		one.setLastRideDataTime(lastTime);
		updateFile(one);
	}
	
	
	/**
	 * 读取用户文件
	 */
	public BUserState readFile() {
		BUserState one=null;
		byte[] b=AbFileUtil.getByteArrayFromSD(App.file_userState);
		
		// A missing or unreadable file yields a default record. Exceptions from fromJson are not
		// caught here, so malformed content throws to the caller.
		if(b==null){
			one=new BUserState();
		}else{
			String values=new String(b);
			Gson gson=new Gson();
			one=gson.fromJson(values, BUserState.class);
			// Gson returns null for empty content, hence this fallback.
			if(one==null){
				one=new BUserState();
			}
		}
		
		return one;
	}

	/**
	 * 更新本地文件
	 * @param one
	 */
	private void updateFile(BUserState one){
		Gson gson=new Gson();
		String json=gson.toJson(one);
		AbFileUtil.writeByteArrayToSD(App.file_userState, json.getBytes(), true,false);
	}
	
}
