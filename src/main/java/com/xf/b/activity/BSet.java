/*
 * Settings screen with rows that open the about, account, push and picture-mode screens, log out,
 * or clear the image cache. The cache size is measured on a background thread and posted to the
 * handler, which writes it into tvCache on the main thread. The logout row is shown only while
 * App.bUser is set; this is checked in initWidget and again in each onResume. Clearing the cache
 * asks first in an IOSDialog, then deletes the image directory and recreates the download
 * directories.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbFileCache;
import com.ab.util.AbFileUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.global.App;
import com.xf.b.global.BApplication;
import com.miratra.custom.IOSDialog;
import com.miratra.utils.FileUtil;

import java.io.File;

public class BSet extends NewBaseAct {
	private RelativeLayout rlAbout,rlAcount,rlPush,rlLogout,rlPic,rlCache;
	private TextView tvCache;
	/**
	 * Holds the most recently built confirm dialog so that its positive button can dismiss it.
	 */
	private IOSDialog delDialog;
	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setTitleText("设置");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	
	/*
     * 接受子线程发送的数据
     */
    private Handler handler = new Handler(){
        // msg.obj is the boxed Double posted by getCacheSize; a failed cast is only logged. The
        // label is the raw double plus "MB", so 1.5 becomes "1.5MB".
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	try {
            		double size=(Double) msg.obj;
            		tvCache.setText(size+"MB");
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// rlLogout is null until initWidget has run. Checking again on resume lets the row follow
    	// changes to App.bUser made while this screen was in the background.
    	if (rlLogout!=null) {
    		if (App.bUser==null) {
    			rlLogout.setVisibility(View.GONE);
    		}else {
    			rlLogout.setVisibility(View.VISIBLE);
    		}
		}
    }
    
	@Override
	public void initWidget() {
		super.initWidget();
		setAbContentView(R.layout.b_act_set);
		rlAbout=(RelativeLayout) findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(this);
		rlAcount=(RelativeLayout) findViewById(R.id.rlAcount);
		rlAcount.setOnClickListener(this);
		rlPush=(RelativeLayout) findViewById(R.id.rlPush);
		rlPush.setOnClickListener(this);
		rlLogout=(RelativeLayout) findViewById(R.id.rlLogout);
		rlLogout.setOnClickListener(this);
		if (App.bUser==null) {
			rlLogout.setVisibility(View.GONE);
		}else {
			rlLogout.setVisibility(View.VISIBLE);
		}
		rlPic=(RelativeLayout) findViewById(R.id.rlPic);
		rlPic.setOnClickListener(this);
		rlCache=(RelativeLayout) findViewById(R.id.rlCache);
		rlCache.setOnClickListener(this);
		tvCache=(TextView) findViewById(R.id.tvCache);
		try {
			// Returns at once; tvCache is filled in later, when the handler receives message 0.
			getCacheSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getCacheSize() throws Exception {
		// Walking the directory tree runs off the main thread; the result goes through handler
		// because tvCache may only be changed on the main thread.
		new Thread(){
			public void run() {
				File path=Environment.getExternalStorageDirectory();
				// 3: size in MB
				double size=FileUtil.getFileOrFilesSize(path.getAbsolutePath()+AbFileUtil.downPathImageDir,3);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = size;
                handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v==rlAbout) {
			goAbout();
		}else if (v==rlAcount) {
			goAcount();
		}else if (v==rlPush) {
			goPush();
		}else if (v==rlLogout) {
			goLogout();
		}else if (v==rlPic) {
			goPicMode();
		}else if (v==rlCache) {
			// A new dialog is built on each tap, and delDialog is replaced by it.
			IOSDialog.Builder builder=new IOSDialog.Builder(this);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.dialog_ok, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (delDialog!=null) {
						delDialog.dismiss();
					}
					deleteCache();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.setMessage("清空缓存");
			delDialog=builder.create();
			delDialog.show();
		}
	}
	
	/**
	 * Runs on the main thread. The label is set to "0MB" directly rather than measured again.
	 */
	protected void deleteCache() {
		File path=Environment.getExternalStorageDirectory();
		String cachePath=path.getAbsolutePath()+AbFileUtil.downPathImageDir;
		File cache=new File(cachePath);
		AbFileUtil.deleteFile(cache);
		tvCache.setText("0MB");
		// 删除缓存文件
		AbFileCache.removeAllFileFromCache();
		// 创建默认的下载库
		AbFileUtil.createDir(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + AbFileUtil.downPathImageDir);
		// Both directories are recreated after the delete, so later image and file downloads still
		// have a place to write.
		AbFileUtil.createDir(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + AbFileUtil.downPathFileDir);
	}

	private void goPicMode() {
		Intent it=new Intent(this, BPicMode.class);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void goLogout() {
		((BApplication)getApplication()).logout();
		Intent it=new Intent(this, BLogin.class);
		startActivity(it);
		finish();
	}

	private void goPush() {
		Intent it=new Intent(this, BPush.class);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void goAcount() {
		// BAcount opens only when showLogin returns false.
		if (!showLogin()) {
			Intent it=new Intent(this, BAcount.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	private void goAbout() {
		Intent it=new Intent(this, BAbout.class);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
