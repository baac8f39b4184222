/*
 * Keeps a BLocInfo record in the file named by App.file_local_info, stored as Gson JSON passed
 * through a DesUtils built from App.PROJ_FULL. Each update reads the whole record, replaces its
 * user and writes it all back through updateFile.
 */
package com.xf.b.dao;

import android.content.Context;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xf.b.entity.json.BLocInfo;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.miratra.utils.L;

/**
 * 本地文件
 * */
public class BLocDao {


	private Context context;
	
	public BLocDao(Context context) {
		this.context = context;
	}
	
	/**
	 * 创建本地文件
	 */
	public void initFile() {
		L.d("创建本地文件:"+App.file_local_info);
		AbFileUtil.createFile(App.file_local_info);
	}
	
	/**
	 * 修改登录
	 */
	public void updateUser() {
		BLocInfo one=readFile();
		BUser u=App.bUser;
		one.setUser(u);
		updateFile(one);
	}
	
	public void clearUserLogin() {
		BLocInfo one=readFile();
		// Logging out stores a blank BUser rather than null.
		BUser user=new BUser();
		one.setUser(user);
		updateFile(one);
	}
	
	
	/**
	 * 读取本地文件
	 */
	public BLocInfo readFile() {
		// Returns null when no file name is set. A missing file or unparsable content gives a
		// fresh BLocInfo instead.
		BLocInfo one=null;
		
		if(AbStrUtil.isEmpty(App.file_local_info)){
			
		}else{
			byte[] b=AbFileUtil.getByteArrayFromSD(App.file_local_info);
			
			if(b==null){
				one=new BLocInfo();
			}else{
				String values=new String(b);
				try {
					DesUtils des=new DesUtils(App.PROJ_FULL);
					values=des.decrypt(values);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Gson gson=new Gson();
				try {
					one=gson.fromJson(values, BLocInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if(one==null){
					one=new BLocInfo();
				}
			}
		}
		return one;
	}

	/**
	 * 更新本地文件
	 * @param one
	 */
	private void updateFile(BLocInfo one){
		Gson gson=new Gson();
		String json=gson.toJson(one);
		try {
			DesUtils des=new DesUtils(App.PROJ_FULL);
			json=des.encrypt(json);
		} catch (Exception e) {
			// If encryption throws, the plain JSON is written instead.
			e.printStackTrace();
		}
		AbFileUtil.writeByteArrayToSD(App.file_local_info, json.getBytes(), true,false);
	}
	
	/**
	 * Decrypts lastPwd with the same DesUtils key; returns "" when that throws.
	 */
	public static String getPwdMD5(String lastPwd){
		String pwd="";
		try {
			DesUtils des=new DesUtils(App.PROJ_FULL);
			pwd=des.decrypt(lastPwd);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pwd;
	}
}
