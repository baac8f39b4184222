/*
 * Password step of registration: it receives a mobile number, a code and an opera value through
 * the Intent. It sends the user back to login when the mobile number or code is empty. The user
 * enters a password twice. doPwd checks both fields in order, and when opera is 1 it sends the
 * mobile number and the MD5 of the password to napi.regUser. On success it opens BLogin carrying
 * the mobile number. Text watchers and focus changes keep the lock icons and etPwd2's clear button
 * in sync with the input. The back key, back logo and title button all go through a confirm dialog
 * first.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.sk.jujiao.R;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.IOSDialog;
import com.miratra.utils.L;

public class BPwd extends BaseActivity implements View.OnFocusChangeListener {
	private Button titleTextBtn;

	private ClearEditText etPwd1, etPwd2;
	private Button btnOk;

	private ImageView imgBack,icPwd1,icPwd2;
	private String mobile,code;
	private int opera;
	

	@Override
	public void initWidget() {
		// Defaults to -1 when the extra is missing, and only the value 1 leads to registration in
		// doPwd.
		opera = getIntent().getIntExtra("opera", -1);
		
		initPreValue();

		setAbContentView(R.layout.b_act_pwd);
		etPwd1 = (ClearEditText) findViewById(R.id.etPwd1);
		etPwd1.setOnFocusChangeListener(this);
		etPwd1.addTextChangedListener(twPwd1);
		etPwd2 = (ClearEditText) findViewById(R.id.etPwd2);
		etPwd2.setOnFocusChangeListener(this);
		etPwd2.addTextChangedListener(twPwd2);
		
		icPwd1 = (ImageView) findViewById(R.id.icPwd1);
		icPwd2 = (ImageView) findViewById(R.id.icPwd2);

		btnOk = (Button) findViewById(R.id.btnOk);

		btnOk.setOnClickListener(this);
	}
	
	private void initPreValue() {
			mobile = getIntent().getExtras().getString("mobile");
		// An empty mobile sends the user straight back to login, and the code is read and checked
		// only when a mobile is present.
		if(AbStrUtil.isEmpty(mobile))
			back();
		else
		{
				code = getIntent().getExtras().getString("code");
			if(AbStrUtil.isEmpty(code))
				back();
			
		}
	}
	
	@Override
	public void widgetClick(View v) {
		if (v == btnOk) {
			doPwd();
		}
		else if (v == imgBack || v == titleTextBtn) {
			cancel();
		}
	}

	@Override
	public void initBar() {
		super.initBar();
			tintManager.setTintColor(getResources().getColor(R.color.b_title_bg_white));
		mAbTitleBar.setTitleText(R.string.b_titile_reg_first);
		mAbTitleBar.setVisibility(View.VISIBLE);
		
		// The title bar's logo and title button act as back controls. widgetClick routes both to
		// cancel.
		imgBack = mAbTitleBar.getLogoView();
		imgBack.setOnClickListener(this);
		titleTextBtn = mAbTitleBar.getTitleTextButton();
		titleTextBtn.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The system back key asks for confirmation too, instead of finishing at once.
		cancel();
	}

	private void cancel() {
		IOSDialog.Builder builder = new IOSDialog.Builder(this);
		builder.setTitle(R.string.dialog_title);
		builder.setMessage(R.string.b_reg_cannel);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only the positive button leaves. The negative button has no listener, so
						// it just closes the dialog.
						back();
					}
				});
		builder.setNegativeButton(R.string.dialog_cannel, null);
		builder.create().show();
	}

	// 注册取消
	private void back() {
		// Finishes with a slide-out animation and then opens login. goLogin calls finish again.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		goLogin();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == etPwd1) {
			ClearEditText et = (ClearEditText) v;
			et.onFocusChange(et, hasFocus);
			// The lock icon turns to its pressed image when the field holds text and back to
			// normal when it is empty, whatever the focus state.
			updateLightPwd1(et.getText().length() > 0 ? true : false);
		}
		else if (v == etPwd2) {
			ClearEditText et = (ClearEditText) v;
			et.onFocusChange(et, hasFocus);
			updateLightPwd2(et.getText().length() > 0 ? true : false);
		}
	}
	
	private void updateLightPwd1(boolean b) {
		if(b)
			icPwd1.setImageResource(R.drawable.b_login_icon_lock_press);
		else
			icPwd1.setImageResource(R.drawable.b_login_icon_lock_normal);
	}
	
	private void updateLightPwd2(boolean b) {
		if(b)
			icPwd2.setImageResource(R.drawable.b_login_icon_lock_press);
		else
			icPwd2.setImageResource(R.drawable.b_login_icon_lock_normal);
	}
	
	private void doPwd() {
		// The checks run in order and only the first failure shows its toast. For example, "abc"
		// in both fields passes the empty check and stops at "密码至少6位". "abcdef" against "abcdeg"
		// stops at the mismatch toast.
		if (!checkEmpty()) {
			showToast(R.string.b_pwd_input_check);
		}
		else if (!checkLen()) {
			showToast("密码至少6位");
		}
		else if (!checkNewPwd()) {
			showToast(R.string.b_pwd_input_mismatch);
		}
		else if (opera == 1) {
			doRegUser();
		}
	}
	
	private boolean checkLen() {
		String pwd1 = etPwd1.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		// Both fields must be at least 6 characters, so "123456" and "12345" fails here before the
		// match check runs.
		return pwd1.length()>=6&&pwd2.length()>=6;
	}

	
	// 去登录的方法
	@Override
	public void goLogin() {
		Intent intent = new Intent(this, BLogin.class);
		intent.putExtra("mobile", mobile);
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing BLogin instance, so the
		// user lands back on that login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void doRegUser() {
		String pwd1 = etPwd1.getText().toString();
		// Only etPwd1 is hashed. By this point checkNewPwd has confirmed that etPwd2 is equal to
		// it.
		napi.regUser(mobile, AbMd5.MD5(pwd1), new AbStringHttpResponseListener() {
			
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				// The loading dialog shown here is dismissed in every outcome below: success,
				// non-200 and network failure.
				lDialog.show();
			}

			@Override
			public void on200(BResponse result) {
				super.on200(result);
				showToast("注册成功");
				lDialog.dismiss();
				goLogin();
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				// The server's State string is shown to the user as is.
				showToast(result.State);
				lDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
				lDialog.dismiss();
			}
		});
	}

	/**
	 * createAccountOnServer is a blocking network call, so it runs on its own thread. Error code
	 * -1001 is ignored silently. -1015 and -1021 each log their own message, and any other code
	 * logs the exception message.
	 */
	protected void doRegHuanxin(final String mobile,final String pwd1) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// 调用sdk注册方法
						EMChatManager.getInstance().createAccountOnServer(App.bUser.getHuanxinUsername(), "123");
					}
					catch (final EaseMobException e) {
						int errorCode = e.getErrorCode();
						if (errorCode != -1001) {
							if (errorCode == -1015) {
								L.e("huanxin用户已存在");
							}
							else if (errorCode == -1021) {
								L.e("huanxin注册失败，无权限！");
							}
							else {
								L.e("huanxin:\n" + e.getMessage());
							}
						}
					}
				}
			}).start();

	}

	private boolean checkEmpty() {
		boolean flag = false;
		String pwd1 = etPwd1.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		// Both fields must be non-empty by AbStrUtil.isEmpty for this to return true.
		if (!AbStrUtil.isEmpty(pwd1) && !AbStrUtil.isEmpty(pwd2)) {
			flag = true;
		}
		return flag;
	}

	private boolean checkNewPwd() {
		boolean flag = false;
		String pwd1 = etPwd1.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		// The comparison is an exact, case-sensitive String.equals.
		if (pwd1.equals(pwd2))
			flag = true;
		return flag;
	}

	// 监听新密码
	private TextWatcher twPwd1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The same match test runs in both watchers, so the etPwd2 indicator updates whichever
			// field is edited. A match calls changeClearImg(true) and disables clearing, and a
			// mismatch does the reverse.
			if (etPwd2.getText().toString()
					.equals(etPwd1.getText().toString())) {
				etPwd2.changeClearImg(true);
				etPwd2.setClearEnable(false);
			}
			else {
				etPwd2.setClearEnable(true);
				etPwd2.changeClearImg(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable ms) {
			// The lock icon is updated here only while the field has focus. When focus moves,
			// onFocusChange refreshes it instead.
			if (etPwd1.hasFocus())
				updateLightPwd1(etPwd1.getText().length() > 0 ? true : false);
		}
	};

	// 监听重复密码
	private TextWatcher twPwd2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (etPwd2.getText().toString()
					.equals(etPwd1.getText().toString())) {
				etPwd2.changeClearImg(true);
				etPwd2.setClearEnable(false);
			}
			else {
				etPwd2.setClearEnable(true);
				etPwd2.changeClearImg(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable ms) {
			// This mirrors twPwd1's afterTextChanged for the second field and its icon.
			if (etPwd2.hasFocus())
				updateLightPwd2(etPwd2.getText().length() > 0 ? true : false);
		}
	};
}
