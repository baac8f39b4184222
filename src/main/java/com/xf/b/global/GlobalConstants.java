/*
 * Groups compile-time constants in nested holder classes. They cover URL fragments for building
 * server addresses, the package and service names checked at startup, timing values, step, thread
 * and message codes, and download states. A last set holds command tokens and '^'-prefixed start
 * strings built from separator characters.
 */
package com.xf.b.global;

/**
 * app系统级常量
 * 
 */
public class GlobalConstants {

	/**
	 * 无内容常量持有类
	 */
	public static final class EmptyHolder{
	}
	
	/**
	 * WEB服务常量持有类
	 */
	public static final class UrlConstants{
		public static final String WebService ="/WebService"; 
		/**
		 * BApplication joins FORMAT_HTTP, IP, FORMAT_MAO and PORT into App.BASEURL.
		 */
		public static final String FORMAT_HTTP = "http://";
		public static final String FORMAT_DIV = "/";
		public static final String FORMAT_MAO = ":";
		public static final String FORMAT_WEN = "?";
	}
	
	/**
	 * 常量持有类
	 */
	public static final class Constant{
		/**
		 * Must equal the fully qualified name of BJJPushService, because startBService checks
		 * whether a service of this name is running.
		 */
		public static final String service_BJJService = "com.sk.b.server.BJJPushService";
		/**
		 * BApplication.onCreate compares the running process name with this value, and startup
		 * runs only on an exact match.
		 */
		public static final String PackName = "com.sk.jujiao";
		public static final String CONFIG_ALL = "全部";
		public static final String CONFIG_NEW = "最新";
		/**
		 * 1000 × 60 × 5 = 300000 ms.
		 */
		public static final int TIME_REP_BATTERY = (1000 * 60 * 5);//5分钟
		public static final String A_RECIEVE_HUANXIN = "com.action.huanxin.msg";
		public static final int TIME_DELAYED_SEARCH = 1000;
		public static final int TIME_DELAYED_TIMEOUT = 10000;

		/**
		 * Step codes fall into groups by thousands: 1xxx for end place, 2xxx for click place and
		 * 3xxx for Bluetooth.
		 */
		public static final int STEP_GO_CHOICE_ENDPLACE= 1000;
		public static final int STEP_FROM_ENDPLACE = 1001;
		public static final int STEP_FROM_ENDPLACE_CLICKPALCE = 1002;
		public static final int STEP_GO_CHOICE_CLICKPLACE = 2000;
		public static final int STEP_FROM_CLICKPALCE = 2001;
		public static final int STEP_GO_ENABLE_BLUETOOTH = 3001;

		/**
		 * These values repeat STEP_FROM_ENDPLACE and its neighbours (1001 and up), so the two sets
		 * cannot be told apart in one switch.
		 */
		public static final int THREAD_TYPE_INFO = 1001;
		public static final int THREAD_TYPE_SENSOR = 1002;
		public static final int THREAD_TYPE_NAVI = 1003;
		public static final int THREAD_TYPE_CTRL = 1004;

		/**
		 * Message codes run from 10001 to 10007 and stay clear of the step and thread codes.
		 */
		public static final int MSG_START = 10001;
		public static final int MSG_SUCCESS = 10002;
		public static final int MSG_TIPTIME = 10003;
		public static final int MSG_FAIL = 10004;
		public static final int MSG_FINISH= 10005;
		public static final int MSG_TIMEOUT= 10006;
		public static final int MSG_VAIL_FAIL= 10007;


		//配置常量
		public  static final int undownLoad = 0;// 未下载
		/**
		 * The four download states 0 to 3 are distinct, so a stored int maps back to exactly one
		 * state.
		 */
		public static final int downloadComplete = 1;// 下载完毕
		public static final int downInProgress = 2;// 下载中
		public static final int downLoadPause = 3;// 暂停下载

		public static final String filename_map_keywords = "mapKeywords.json";


		/**
		 * The zero values cannot be told apart from a real zero.
		 */
		public static final int  NOT_EXISTS_INT = 0;
		public static final float  NOT_EXISTS_FLOAT = 0;
		public static final String NULL = "NULL";

		/**
		 * Equals STEP_GO_CHOICE_ENDPLACE and TIME_DELAYED_SEARCH (1000), so the error must be read
		 * in its own context.
		 */
		public static final int  ERROR_USER_NONE = 1000;
	}
	
	public static final class CommandConstants{
		public static final char CMD_FORMAT_DOLLAR = '$';
		public static final char CMD_FORMAT_COMMA = ',';
		public static final char CMD_FORMAT_UP = '^';
		public static final char CMD_FORMAT_I = '|';

		public static final String CMD_INFO = "info";
		public static final String CMD_NAVI  = "navi";
		public static final String CMD_NAVI_LEFT  = "left";
		public static final String CMD_NAVI_RIGHT  = "right";
		/**
		 * This value and CMD_NAVI_FORWARD start with a tab character, so exact comparisons must
		 * include it.
		 */
		public static final String CMD_NAVI_BACKWARD  = "	backward";
		public static final String CMD_NAVI_FORWARD   = "	forward";
		public static final String CMD_CTRL   = "ctrl";
		public static final String CMD_SENSOR   = "sensor";
		public static final String CMD_CTRL_UNLOCK   = "unlock";
		public static final String CMD_CTRL_LOCK   = "lock";
		public static final String CMD_CTRL_GRID   = "grid";
		/**
		 * Adding a char to a String yields a String, so this gives "^info", and the next three
		 * give "^navi", "^ctrl" and "^sensor".
		 */
		public static final String CMD_START_INFO   = CMD_FORMAT_UP+CMD_INFO;
		public static final String CMD_START_NAVI   = CMD_FORMAT_UP+CMD_NAVI;
		public static final String CMD_START_CTRL   = CMD_FORMAT_UP+CMD_CTRL;
		public static final String CMD_START_SENSOR   = CMD_FORMAT_UP+CMD_SENSOR;
	}

}
