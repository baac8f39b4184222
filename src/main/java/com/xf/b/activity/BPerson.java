/*
 * Shows the signed-in user's profile screen: name, a shortened signature, gender and avatar.
 * Tapping a text row opens BPersonUpdate to edit that field; tapping the avatar row opens a bottom
 * dialog with camera, gallery and cancel buttons. Camera and gallery results are sent to BClip
 * with a "path" extra, and BClip's returned path is scaled and shown as a rounded avatar.
 * initWidget reads the shared App.bUser, and onResume fetches the user again and reruns
 * initWidget. takePhoto depends on photoSavePath and photoSaveName, which initPhoto sets at the
 * end of initWidget.
 */
package com.xf.b.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageCache;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.dao.BUserStateDao;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BUserListener;
import com.miratra.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 个人设置主界面
 * 
 */
 @SuppressLint("NewApi")
public class BPerson extends NewBaseAct {
	
	/** 拍照 */
	public final static int PHOTOTAKE = 1;
	/** 剪切图片 */
	public final static int IMAGE_COMPLETE = 2;
	/** 从相册中选择 */
	public final static int PHOTOZOOM_4_4UP = 3;
	/** 从相册中选择 */
	public final static int PHOTOZOOM_4_4DOWN = 4;
	
	private RelativeLayout rlPhoto;
	private RelativeLayout rlName;
	private RelativeLayout rlGender;
	private RelativeLayout rlSign;
	private TextView tvName;
	private TextView tvSign;
	private TextView tvGender;
	private ImageView imgPhoto;
	
	private Button btnTakePhoto;
	private Button btnGallery;
	private Button btnCannel;
	
	private String photoSavePath;
	private String photoSaveName;
	private String path;//图片全路径
	
	private Dialog dialog;
	
	/** 用户实例 */
	private BUser user;

	@Override
	public void initWidget() {
		setAbContentView(R.layout.b_act_person);
		initUser();
		rlPhoto=(RelativeLayout)this.findViewById(R.id.rlPhoto);
		rlName=(RelativeLayout)this.findViewById(R.id.rlName);
		rlGender=(RelativeLayout)this.findViewById(R.id.rlGender);
		rlSign=(RelativeLayout)this.findViewById(R.id.rlSign);
		imgPhoto=(ImageView)this.findViewById(R.id.imgPhoto);
		rlPhoto.setOnClickListener(this);
		rlName.setOnClickListener(this);
		rlGender.setOnClickListener(this);
		rlSign.setOnClickListener(this);
		tvName=(TextView)this.findViewById(R.id.tvName);
		tvSign=(TextView)this.findViewById(R.id.tvSign);
		tvGender=(TextView)this.findViewById(R.id.tvGender);
		// Because setTvValue skips empty values, a blank field keeps whatever text the layout or
		// an earlier pass gave it.
		setTvValue(user.getUsername(), tvName); 
		String s=user.getSelfSign();
		if(!AbStrUtil.isEmpty(s)){
			// Signatures over 9 characters become the first 8 plus "...", so the 12-character
			// "abcdefghijkl" shows as "abcdefgh...". A 9-character signature is shown whole.
			if(s.length()>9) s=s.substring(0, 8)+"...";
			setTvValue(s, tvSign); 
		}
		// A sexy value of 0 shows male; every other value shows female.
		if(user.getSexy()==0){
			tvGender.setText(R.string.b_person_sex_male);
		}else{
			tvGender.setText(R.string.b_person_sex_famale);
		}
		
		initPhoto();
	}
	
	private void setTvValue(String value,TextView tv){
		// Empty values are judged by AbStrUtil.isEmptyJsonStr, not by isEmpty as for the signature
		// above.
		if(!AbStrUtil.isEmptyJsonStr(value)){
			tv.setText(value);
		}
	}

	/**
	 * 初始化user
	 */
	private void initUser() {
		// user refers to the shared App.bUser object. onResume replaces that object, so initWidget
		// calls this again to pick up the new one.
		user=App.bUser;
	}

	@Override
	public void widgetClick(View v) {
		// The single | evaluates both comparisons, but the result is the same as with ||.
		if(v==rlName|(v==rlGender)){//修改昵称或性别
			goUpdatePerson(v);
		}else if(v==rlSign){
			goUpdatePerson(v);
		}else if(v==rlPhoto){//修改头像
			showChoice();
		}else if(v==btnCannel){
			disDialog();
		}else if(v==btnTakePhoto){
			// The camera intent is started before the dialog is dismissed; the gallery branch
			// dismisses first.
			takePhoto();
			disDialog();
		}else if(v==btnGallery){
			disDialog();
			gallery();
		}
	}



	/**
	 * 跳转到个人修改界面
	 * @param v
	 */
	private void goUpdatePerson(View v){
		Intent it=new Intent(this,BPersonUpdate.class);
		   // With FLAG_ACTIVITY_CLEAR_TOP, an existing BPersonUpdate on the back stack is reused
		   // and the activities above it are cleared.
		   it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("user",user);
		// Only the three text rows reach here. Any other view would start BPersonUpdate with no
		// "update" extra.
		if(v==rlName){//修改昵称
			it.putExtra("update", "name");
		}else if(v==rlGender){//修改性别
			it.putExtra("update", "gender");
		}else if(v==rlSign){//修改签名
			it.putExtra("update", "selfSign");
		}
		startActivity(it);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);// 切换动画展示和消失
		
	}
	
	@Override
	public void initBar() {
		super.initBar();
		this.mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleText(R.string.b_title_person);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// uid and password are captured before the request and copied onto the fetched user, which
		// then replaces App.bUser.
		final int uid=App.bUser.getUid();
		final String pwd=App.bUser.getPassword();
		napi.getBUser(uid,new BUserListener() {
			@Override
			public void onUser(BUser u) {
				App.bUser=u;
				App.bUser.setUid(uid);
				App.bUser.setPassword(pwd);
				// This reruns initWidget, which sets the content view again and rebinds every view
				// and listener.
				updateUI();
			}
			
			@Override
			public void onUserNone() {
			}
		});
		
	}
	private void updateUI() {
		initWidget();
	}
	
	
	
	/**
	 * 从相册选择图片
	 */
	private void gallery() {
		 // 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// 开启一个带有返回值的Activity，请求码为PHOTOZOOM
		intent.setType("image/jpeg"); 
		// The API level picks the request code. Only the 19+ code checks for document URIs when
		// the result comes back.
		if(Build.VERSION.SDK_INT >= 19){
			startActivityForResult(intent, PHOTOZOOM_4_4UP); 
		}else{
			startActivityForResult(intent, PHOTOZOOM_4_4DOWN); 
		}
	}
	
	/**
	 * 取消弹出窗
	 */
	private void disDialog() {
		// dialog stays null until showChoice runs the first time.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * 启动相机
	 */
	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full image to this file. photoSavePath already ends in "/" from
		// initPhoto.
		Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
		openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, PHOTOTAKE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return at once, without reaching super.
		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
		case PHOTOTAKE:
			
			//初始化图片路径
			path=this.photoSavePath+this.photoSaveName;
			Uri uri = Uri.fromFile(new File(path));
			
			Intent intent = new Intent(BPerson.this, BClip.class);
			intent.putExtra("path",path);
			
			startActivityForResult(intent, IMAGE_COMPLETE);
			break;
		case IMAGE_COMPLETE:
			// BClip returns the path of the clipped image in its "path" extra.
			String temppath = data.getStringExtra("path");
			
			updatePhoto(temppath);
			break;
		case PHOTOZOOM_4_4UP:
			// 从相册返回的数据
			if (data != null) {
				Uri pickedUri=data.getData();
				//获取图片绝对路径
				if(DocumentsContract.isDocumentUri(this,pickedUri)){
					//生成图片路径
					path=AbImageUtil.getPath(this, pickedUri);
				}else{
					//通过数据得到绝对路径
					path=AbImageUtil.selectImage(this, data);
				}
				L.d("选择图片:"+path);
				//打开图片裁剪界面
				Intent clipIntent = new Intent(BPerson.this, BClip.class);
				clipIntent.putExtra("path",path);
				startActivityForResult(clipIntent, IMAGE_COMPLETE);
				break;
			}
			return;
		case PHOTOZOOM_4_4DOWN:
			// 从相册返回的数据
			if (data != null) {	
				//获取图片绝对路径
				path=AbImageUtil.selectImage(this, data);
				Uri mImageCaptureUri=data.getData();
				//打开图片裁剪界面
				Intent clipIntent = new Intent(BPerson.this, BClip.class);
				clipIntent.putExtra("path",path);
				startActivityForResult(clipIntent, IMAGE_COMPLETE);
				break;
			}
			return;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Returns null when the file does not exist. Otherwise it returns whatever decodeStream gives,
	 * which can also be null for data that cannot be decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
    	
    	Bitmap bitmap = null;
          try {
               FileInputStream fis = new FileInputStream(url);
               bitmap  = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
          } catch (FileNotFoundException e) {
               e.printStackTrace();
               return null;
          }
          return bitmap;

    }
	
	
	/**
	 * Returns the MediaStore DATA column of the first row, or null when the query returns no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {  
	    String res = null;  
	    String[] proj = { MediaStore.Images.Media.DATA };  
	    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);//管理查询指定的内容
	    if(cursor.moveToFirst()){  
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);     
	        res = cursor.getString(column_index);  
	    }  
	    cursor.close();  
	    return res;  
	}  
	
	/**
	 * 初始化头像
	 */
	private void initPhoto() {
		
		// Creates the user cache directory so the camera has a folder to write take_photo.png
		// into.
		File f=new File(App.doc_usercache);
		if(!f.exists()) f.mkdirs();
		photoSavePath = App.doc_usercache+"/";
		photoSaveName = "take_photo.png";
		
		if(App.bUser!=null){
			String url=App.bUser.getHeadUrl();
			// An empty head URL returns here, so the saved local head path below is then never
			// tried.
			if(AbStrUtil.isEmpty(url)) return;
			//从内存中读取图片并显示
			String keyCache=AbFileUtil.getFileNameWithoutSuff(url);
			Bitmap bmp=AbImageCache.getBitmapFromCache(keyCache);
			if(bmp!=null){
				imgPhoto.setImageBitmap(AbImageUtil.toRoundCorner(bmp, 10));
				return;
			}	
		}
		
		
		// This fallback runs when App.bUser is null or the cached bitmap is missing. It shows the
		// head image path stored by BUserStateDao if that file exists.
		BUserStateDao s=new BUserStateDao(this);
		path=s.readFile().getHeadPath();
		
		if(!AbStrUtil.isEmpty(path)){
			File f2=new File(path);
			if(f2.exists()){
				updatePhoto(path);	
			}
		}
	}
	
	/**
	 * 显示Sheet
	 */
	private void showChoice() {
		
			// Each tap builds a new dialog and new buttons, replacing the fields. widgetClick
			// compares clicks against these latest instances.
			View view = mInflater.inflate(R.layout.b_pop_photo_select, null);
			btnCannel = (Button) view.findViewById(R.id.btnCannel);
			btnCannel.setOnClickListener(BPerson.this);
			btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
			btnTakePhoto.setOnClickListener(BPerson.this);
			btnGallery = (Button) view.findViewById(R.id.btnGallery);
			btnGallery.setOnClickListener(BPerson.this);
			dialog = new Dialog(BPerson.this,
					R.style.qq_transparentFrameWindowStyle);
			dialog.setContentView(view, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.qq_menu_anim);
			WindowManager.LayoutParams wl = window.getAttributes();
			// x 0 and a y offset equal to the display height, together with full width and
			// wrap-content height, are applied through onWindowAttributesChanged.
			wl.x = 0;
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			// 设置显示位置
			wl.width = LayoutParams.MATCH_PARENT;
			wl.height = LayoutParams.WRAP_CONTENT;
			dialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

		}
	
	
	private void updatePhoto(String temppath){
		// The image is scaled to fit 128 by 128 and then given rounded corners with radius 10, the
		// same radius initPhoto uses.
		Bitmap bitmap = AbImageUtil.scaleImg(new File(temppath), 128,128);
		imgPhoto.setImageBitmap(AbImageUtil.toRoundCorner(bitmap, 10));
		
	}

}
