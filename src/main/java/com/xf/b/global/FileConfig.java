/*
 * Names the app's storage locations: a project directory under external storage, several file
 * names, and an upload-cache path. isStartWith rebases server upload paths onto App.BASEURL.
 */
package com.xf.b.global;

import android.os.Environment;

import com.ab.util.AbStrUtil;

import java.io.File;

public class FileConfig {
	
	public final static String DIR_ZERBRA = "jujiao";
	
	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	public final static String projPath = Environment.getExternalStorageDirectory().getAbsoluteFile()+File.separator+DIR_ZERBRA;

	public final static String db_user = "user.db";
	
	public final static String AIS_About = "about.b";
	
	public final static String AIS_C = "c.b";
	
	public final static String file_user_state = "user_state.json";
	
	public final static String file_loc_info = "locInfo.json";
	
	public final static String file_map_keywords = "mapKeywords.json";
	
	public final static String file_ble_conn_history = "ble_history.txt";//蓝牙链接记录文件
	
	public final static String dir_upload = projPath+File.separator+"cache_upload";

	
	public static String isStartWith(String url){
		
		String retUrl = "";
		if(AbStrUtil.isEmpty(url)){
			retUrl = "";
		}else{		
			if(!url.startsWith(App.BASEURL)&&url.contains("/upload/")){
				retUrl = App.BASEURL+url.substring(url.indexOf("/upload/"), url.length());
			}else{
				retUrl = url;
			}
		}
		return retUrl;
	}	
}
