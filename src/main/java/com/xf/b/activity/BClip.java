/*
 * Loads the photo named by the "path" extra, scaled to 600×600, into a crop view and deletes the
 * cached take_photo.png. When the user confirms, a worker thread crops the image, saves it as a
 * new PNG and records its path in BUserStateDao. It then posts the path back to the main thread,
 * where the file is uploaded and the returned URL is written to the user's "headUrl". Both a
 * successful update and a failed upload end in back(), which closes the screen with RESULT_OK and
 * the local file path.
 */
package com.xf.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.util.AbFileUtil;
import com.byl.clipheadphoto.clip.ClipImageLayout;
import com.byl.clipheadphoto.clip.ImageTools;
import com.sk.jujiao.R;
import com.xf.b.api.BNetAPI;
import com.xf.b.dao.BUserStateDao;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BUploadImgListener;
import com.miratra.custom.LoadingDialog;
import com.miratra.custom.Toast2;

import java.io.File;

/**
 * 裁剪图片窗口
 */
public class BClip extends Activity implements View.OnClickListener {

	private ClipImageLayout mClipImageLayout;
	private Button btnCancel;
	private String photoPath;

	private LoadingDialog lDialog;

	/**
	 * Created while the activity is constructed on the main thread, so message 0 from the worker
	 * runs the upload on the main thread with the saved file path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateImg((String) msg.obj);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.b_act_clip);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

		lDialog = new LoadingDialog(this);
		lDialog.setTitle("处理中");

		photoPath = getIntent().getStringExtra("path");

		// May be null after a toast if the path is empty, missing or fails to decode.
		Bitmap bitmap = initFromTakePhoto();
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

		mClipImageLayout.setBitmap(bitmap);
		// Runs after decoding, so the bitmap is already in memory when its cached source file is
		// removed.
		AbFileUtil.deleteFile(new File(App.doc_usercache + File.separator
				+ "take_photo.png"));

		Button mBtn = (Button) findViewById(R.id.id_action_clip);
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lDialog.show();
				// Cropping and writing the file run off the main thread; the loading dialog stays
				// up until back() dismisses it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Bitmap bitmap = mClipImageLayout.clip();

						// The file name is "head", then a timestamp, then "_.png" under the user
						// cache folder, so each crop writes a new file.
						String path = App.doc_usercache + File.separator
								+ "head"
								+ AbDateUtil
										.getCurrentDate(AbDateUtil.dateFormatYMDHMS2)
								+ "_" + ".png";
						ImageTools.savePhotoToSDCard(bitmap, path);

						// The local path is recorded before any upload, so it is kept even if the
						// upload later fails.
						saveHeadPath(path);

						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = path;
						handler.sendMessage(msg);
						
					}

					private void saveHeadPath(String path) {
						BUserStateDao stateDao = new BUserStateDao(BClip.this);
						stateDao.updateHeadImg(path);
					}
				}).start();

			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

	}

	/**
	 * 从拍摄的照片中生成位图 压缩600*600
	 */
	private Bitmap initFromTakePhoto() {

		Bitmap bitmap = null;
		if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
			Toast.makeText(this, "图片路径不存在", Toast.LENGTH_SHORT).show();
		} else {
			bitmap = ImageTools.convertToBitmap(photoPath, 600, 600);
			if (bitmap == null) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}
		}

		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void updateImg(final String filePath) {
		BNetAPI.getInstance(this).uploadImg(new File(filePath),
				new BUploadImgListener() {

					@Override
					public void onImgFinish(String imgUrl) {
						doUpdateUser(imgUrl, filePath);
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// On upload failure the user-record update is skipped, but the screen
						// still closes with the local path.
						showToast("修改失败");
						back(filePath);
					}
				});
	}

	protected void doUpdateUser(String imgUrl, final String filePath) {
		BNetAPI.getInstance(this).updateBUser(App.bUser.getUid(),
				"headUrl", imgUrl, new AbStringHttpResponseListener() {

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("网络错误");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure of the update, so the screen
						// always closes here, even after the "网络错误" toast.
						back(filePath);
					}

				});
	}

	/**
	 * Returns RESULT_OK whether or not the server update succeeded; the caller gets only the local
	 * file path.
	 */
	private void back(String filePath) {
		lDialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("path", filePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void showToast(String t) {
		Toast2.showToast(this, t, 3000);
	}

	public void showToast(String t, int duration) {
		Toast2.showToast(this, t, duration);
	}
}
