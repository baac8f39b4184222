/*
 * Application subclass whose startup runs only in the process named Constant.PackName. There it
 * reads server settings from an asset JSON into App's static fields, creates storage directories
 * and loads push switches from preferences. It then starts the chat helper and prepares a Baidu
 * location client that later calls to locOnece use for a single fix, stored in bgps by
 * MyLocationListener. initUserVariable and appReset read App.bUser, so a user must be set before
 * either runs. logout blanks the password, calls BLocDao.updateUser, resets App and then logs out
 * of the chat server.
 */
package com.xf.b.global;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ab.util.AbAppUtil;
import com.ab.util.AbFileUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.sk.b.server.BJJPushService;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.dao.BLocDao;
import com.xf.b.dao.BUserStateDao;
import com.xf.b.entity.BVarConstant;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BLocInfo;
import com.xf.b.global.GlobalConstants.Constant;
import com.xf.b.global.GlobalConstants.UrlConstants;
import com.miratra.test.Installation;
import com.miratra.utils.L;

import java.io.File;
import java.util.List;

public class BApplication extends Application {

	private App app;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Asset name that initVariable reads as UTF-8 JSON holding the server settings.
	 */
	private final String constantFile = "c.b";
	
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix replaces bgps with a new object: x holds latitude and y holds longitude. A
			// failure leaves bgps as it was, null when no fix came yet.
			BGoods.BGPS gps = new BGoods.BGPS();
			// The text built here only goes to L.d; it does not decide any result.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			gps.x = location.getLatitude();
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			gps.y = location.getLongitude();
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// The branches below add log text; only the three fix types set bgps.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
				bgps = gps;
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());// 单位：公里每小时
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\nheight : ");
				sb.append(location.getAltitude());// 单位：米
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append("\ndescribe : ");
				sb.append("gps定位成功");

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				bgps = gps;
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers : ");
				sb.append("\ndescribe : ");
				sb.append("网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
				bgps = gps;
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			L.d(sb.toString());
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public BGoods.BGPS bgps = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Every process of the app runs onCreate, so the name check keeps startup to the one
		// process named Constant.PackName. A null name, when the pid is not found, skips startup
		// as well.
		String procName = getProcessName(this, android.os.Process.myPid());
		boolean bIsPackage = false;
		if (null != procName) {
			bIsPackage = procName.equals(Constant.PackName);
			if (bIsPackage) {
				initApp();
				initHuanxin();
				initLocation();
			}
		}
	}

	private void initHuanxin() {
		L.d("初始化环信");
		DemoHelper.getInstance().init(this);
	}

	/**
	 * 初始化app的一些信息
	 */
	private void initApp() {

		// getInstance here also creates App's static user list that the user methods depend on.
		app = App.getInstance();
		L.ts();
		L.d("----------------BApplication 初始化---------------");
		L.d("初始化系统变量");
		initVariable();		
		initFy();
		L.te();
	}
	

	/**
	 * 启动推送消息服务BService
	 */
	private void startBService() {
		// The service is started only when the name in Constant.service_BJJService is not already
		// running, so repeated calls do not start it twice.
		if (!AbAppUtil.isServiceRunning(this, Constant.service_BJJService)) {
			L.d("启动线程 service_BJJService");
			Intent intent = new Intent(this, BJJPushService.class);
			startService(intent);
		}		
	}

	/**
	 * 初始化分类树组
	 */
	private void initFy() {
		// Called for the side effect of creating the DAO instance; the returned object is dropped.
		BClassFyDao.getInstance(this);
	
	}

	public App getApp() {
		return app;
	}

	/**
	 * 初始化系统的一些常量
	 */
	public void initVariable() {

		Gson gson = new Gson();

		String text = AbFileUtil.readAssetsByName(this, constantFile, "UTF-8");
		// Gson returns null for empty text, so an empty asset makes the next line throw and stops
		// startup.
		BVarConstant bVar = gson.fromJson(text, BVarConstant.class);
		App.IP = bVar.getIP();
		App.PORT = bVar.getPORT();
		App.PROJ_FULL = bVar.getPROJ_FULL();
		App.PROJ = bVar.getPROJ();
		App.isShowOrginCodeTip = bVar.isShowOrginCodeTip();

		App.BASEURL = UrlConstants.FORMAT_HTTP + App.IP + UrlConstants.FORMAT_MAO
				+ App.PORT;

		App.deviceName = AbAppUtil.getDeviceModel();
		App.IMEI = AbAppUtil.getIMEI(this);
		// The agent string is the device model, a comma, then the installation id, for example
		// "ModelX,<id>".
		App.User_agent = App.deviceName + "," + Installation.id(this);
		// 存储根目录
		AbFileUtil.createDir(FileConfig.projPath);
		AbFileUtil.createDir(FileConfig.dir_upload);
		AbFileUtil.createDir(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + AbFileUtil.downPathImageDir);
		AbFileUtil.createDir(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + AbFileUtil.downPathFileDir);
		App.file_local_info = FileConfig.projPath + File.separator
                + FileConfig.file_loc_info;
		
		BLocDao sloc = new BLocDao(this);
		sloc.initFile();

		// When nothing is saved yet, pushNoTime defaults to false and the other three switches
		// default to true.
		SharedPreferences abSharedPreferences = this.
				getSharedPreferences("app_share", Context.MODE_PRIVATE);
		App.pushNoTime = abSharedPreferences.getBoolean("pushNoTime", false);
		App.pushNoTrade = abSharedPreferences.getBoolean("pushNoTrade", true);
		App.pushNoNote = abSharedPreferences.getBoolean("pushNoNote", true);
		App.pushNoSay = abSharedPreferences.getBoolean("pushNoSay", true);
		

	}

	/**
	 * 用户变量
	 */
	public void initUserVariable() {
		// App.bUser must be set or this throws NullPointerException. With phone "123" the user dir
		// is projPath/123, and the cache dir is projPath/123/cache.
		String doc_user = FileConfig.projPath + File.separator
				+ App.bUser.getPhone();
		App.doc_user = doc_user;
		App.file_userState = doc_user + File.separator + FileConfig.file_user_state;
		App.doc_usercache = doc_user + File.separator + "cache";
		AbFileUtil.createDir(App.doc_usercache);
		// 初始化文件
		BUserStateDao dao = new BUserStateDao(this);
		dao.initFile();
	}

	/**
	 * 更新用户位置
	 */
	public void updateLocInfo() {
		BLocDao sloc = new BLocDao(this);
		sloc.updateUser();
	}

	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns null when the system gives no list or no entry has the given pid.
		List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	/**
	 * 注销
	 */
	public void logout(){
		// The steps run in order and any exception is only logged. A throw in appReset therefore
		// skips the chat logout.
		try {
			appReset();//app参数重置
			resetInstance();
			EMChatManager.getInstance().logout();// 登出环信服务器
		} catch (Exception e) {
			L.e("注销错误");
			e.printStackTrace();
		}
	}
	
	private void resetInstance(){
	}
	private void appReset(){
		// App.bUser must be non-null here. updateLocInfo runs before App.reset, because reset sets
		// bUser to null.
		App.bUser.setPassword("");
		updateLocInfo();
		App.reset();
	}
	
	
	//////////////////////位置信息start////////////////////////
	/**
	 * 初始化定位实例
	 */
	public void initLocation(){
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		// Coordinates are requested in bd09ll, and a scan span of 0 asks for no periodic updates,
		// so each locOnece gives one request.
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 每次开启定位单次
	 */
	public void locOnece(){
		// initLocation must have run first, and it runs only in the main process; otherwise
		// mLocationClient is null.
		mLocationClient.start();//启动
		mLocationClient.requestLocation();//请求定位
	}
	//////////////////////位置信息end////////////////////////
	
	/**
	 * 获取用户位置信息
	 * @return 位置信息
	 */
	public BLocInfo  getLocInfo(){
		// A new DAO is created on each call and the stored location is read back from its file.
		BLocDao sloc = new BLocDao(this);
		return sloc.readFile();
	}

}
