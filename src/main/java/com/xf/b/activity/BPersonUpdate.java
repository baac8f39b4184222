/*
 * Edits one profile field of the signed-in user, chosen by the "update" intent extra: name, email,
 * pwd, gender, mobile or selfSign. initUser reads the "user" and "update" extras, sets the layout
 * for that mode and binds only that layout's widgets, so fields for other modes stay null. initBar
 * adds a right-hand title button whose click goes through widgetClick and doSave to the save
 * method for the mode. Each save validates the input, calls napi with App.bUser's uid, and on
 * success leaves through onBackPressed. Every request shows lDialog in onTimeArrived and dismisses
 * it in onFinish; the email and mobile modes also request verification codes through TimeButton
 * countdowns.
 */
package com.xf.b.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.api.BNApiString;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.miratra.custom.ClearEditText;
import com.miratra.custom.TimeButton;

public class BPersonUpdate extends NewBaseAct {

	/**
	 * Mode key from the "update" extra. It selects the layout, the title and the save method
	 * doSave calls, and it stays null until initUser runs.
	 */
	private String update;
	/**
	 * Profile passed in the "user" extra. It supplies the starting values and, in email mode, the
	 * address and verification status the typed text is compared with; the requests themselves use
	 * App.bUser's uid.
	 */
	private BUser user;
	private TextView btnRight;
	private RelativeLayout rlMale, rlFaMale;
	private ImageView imgRightF, imgRightM;
	/**
	 * True selects the option sent as "1"; initUser sets it from user.getSexy() == 1.
	 */
	private boolean isFaMale = false;

	private ClearEditText etName;
	private ClearEditText etEmail;
	private ClearEditText etPwdOld;
	private ClearEditText etPwd1;
	private ClearEditText etPwd2;
	private ClearEditText etPwdMobile;
	private ClearEditText etMobile;
	private ClearEditText etCodeMobile;
	private ClearEditText etCodeEmail;
	private TimeButton btnCodeMobile;
	private TimeButton btnCodeEmail;
	/**
	 * Kept so initUser can pass it to TimeButton.onCreate for the code buttons.
	 */
	private Bundle savedInstanceState;
	private ImageView imgRightEmail;

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// btnRight comes from initBar, while the rows and code buttons exist only in their own
		// mode, so comparisons against another mode's widgets are with null and never match.
		if (v == btnRight) {
			doSave();
		} else if (v == rlMale) {
			isFaMale = false;
			updateUISex();
		} else if (v == rlFaMale) {
			isFaMale = true;
			updateUISex();
		} else if (v == btnCodeEmail) {
			doSendCodeEmail();
		} else if (v == btnCodeMobile) {
			doSendCodeMobile();
		}
	}

	/**
	 * Uses the same mode strings as initUser; an unknown mode does nothing on save.
	 */
	private void doSave() {
		if (update.equals("name")) {
			saveName();
		} else if (update.equals("email")) {
			saveEmail();
		} else if (update.equals("pwd")) {
			savePwd();
		} else if (update.equals("gender")) {
			saveGender();
		} else if (update.equals("mobile")) {
			saveMobile();
		} else if (update.equals("selfSign")) {
			saveSgin();
		}

	}

	/**
	 * Signature mode reuses the name layout, so the text is read from etName, which initUser
	 * limits to 24 characters.
	 */
	private void saveSgin() {
		String name = etName.getText().toString();
		napi.updateUserSign(App.bUser.getUid(), name, new AbStringHttpResponseListener() {

			@Override
			public void on200(BResponse result) {
				super.on200(result);
				// Leaves the screen only on a 200 result, without a success toast.
				onBackPressed();
			}

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("网络错误");
			}

		});
	}

	private void doSendCodeMobile() {
		String mobile = etMobile.getText().toString();
		if (AbStrUtil.isEmptyJsonStr(mobile)) {
			showIOSDialog(R.string.hint_login);
		} else {
			// Requests an SMS code; on success the TimeButton starts its countdown, so it cannot
			// be pressed again until the countdown ends.
			napi.getRegCode(mobile, new AbStringHttpResponseListener() {

				@Override
				public void onTimeArrived() {
					super.onTimeArrived();
					lDialog.show();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					showToast(getString(R.string.b_varify_sendok), 4000);
					btnCodeMobile.startDisable();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					lDialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					showToast(BNApiString.getCode(statusCode, content, BPersonUpdate.this));
				}
			});
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, each with its own dialog: account
	 * password present, mobile present, mobile format valid, code present.
	 */
	private void saveMobile() {
		String pwd = etPwdMobile.getText().toString();
		if (AbStrUtil.isEmptyJsonStr(pwd)) {
			showIOSDialog(R.string.input_pwd);
		} else {
			String mobile = etMobile.getText().toString();
			if (AbStrUtil.isEmptyJsonStr(mobile)) {
				showIOSDialog(R.string.hint_login);
			} else {
				if (!AbStrUtil.isMobileNo(mobile)) {
					showIOSDialog(R.string.b_login_input_mobile);
				} else {
					String code = etCodeMobile.getText().toString();
					if (AbStrUtil.isEmptyJsonStr(code)) {
						showIOSDialog(R.string.b_person_code);
					}
				}
			}
		}

	}

	private void saveGender() {
		// "1" when the female row is selected, "0" otherwise; sent as field "sex".
		final String s = isFaMale ? "1" : "0";
		napi.updateBUser(App.bUser.getUid(), "sex", s, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				showToast(R.string.updateuser_suc);
				onBackPressed();
			}

			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showIOSDialog(BNApiString.updateUser(statusCode, content, BPersonUpdate.this));
			}

		});
	}

	private boolean checkLen() {
		String pwd1 = etPwd1.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		// Both new entries need at least 6 characters; "abc12" (5) fails even when it matches the
		// other entry.
		return pwd1.length() >= 6 && pwd2.length() >= 6;
	}

	/**
	 * Checks run in this order, each stopping with its own message: old password filled, old
	 * password matches the stored hash, all three fields filled, length at least 6, new entries
	 * equal. Only then is the request sent.
	 */
	private void savePwd() {
		String pwd = etPwdOld.getText().toString();
		if (AbStrUtil.isEmpty(pwd)) {
			showIOSDialog(R.string.b_person_pwd_old);
		} else {
			// The stored password is an MD5 hash, so the typed old password is hashed before the
			// comparison and is sent in hashed form.
			final String old = AbMd5.MD5(pwd);
			if (!App.bUser.getPassword().equals(old)) {
				showIOSDialog(R.string.b_person_pwd_old_error);
			} else {
				if (!checkEmpty()) {
					showIOSDialog(R.string.b_pwd_input_check);
				} else {

					if (!checkLen()) {
						showToast("密码至少6位");
					} else {
						if (!checkNewPwd()) {
							showIOSDialog(R.string.b_pwd_input_mismatch);
						} else {
							// The new password is hashed the same way before it is sent.
							final String newPwd = AbMd5.MD5(etPwd1.getText().toString());
							napi.updatePwd(App.bUser.getUid(), old, newPwd, new AbStringHttpResponseListener() {
								@Override
								public void on200(BResponse result) {
									super.on200(result);
									showToast(R.string.updateuser_suc);
									onBackPressed();
									// The local hash is replaced only after a 200 result, so a
									// later old-password check in savePwd compares against the new
									// password; updateLocInfo is then called on the application
									// object.
									App.bUser.setPassword(AbMd5.MD5(etPwd1.getText().toString()));
									appliation.updateLocInfo();
								}

								@Override
								public void onNot200(BResponse result) {
									super.onNot200(result);
									// A non-200 result shows the server's State text as given.
									showToast(result.State);
								}

								@Override
								public void onTimeArrived() {
									super.onTimeArrived();
									lDialog.show();
								}

								@Override
								public void onFinish() {
									super.onFinish();
									lDialog.dismiss();
								}

								@Override
								public void onFailure(int statusCode, String content, Throwable error) {
									super.onFailure(statusCode, content, error);
									showToast("网络错误");
								}

							});
						}

					}
				}

			}
		}
	}

	/**
	 * Keeps the email screen in step with typing. The code row shows only when the text equals the
	 * stored address and that address is unverified (status not "1"); any other text hides it. The
	 * right button stays hidden while the text equals the stored address.
	 */
	private TextWatcher twEmail = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (etEmail.getText().toString().equals(user.getEmail())) {
				if (AbStrUtil.isEmptyJsonStr(etEmail.getText().toString())) {
					// Empty text that matches an empty stored address returns at once, leaving the
					// code row and the right button as they are.
					return;
				} else {
					if (user.getEmailstatus().equals("1")) {
						rlCodeEmaill.setVisibility(View.INVISIBLE);
					} else {
						rlCodeEmaill.setVisibility(View.VISIBLE);
					}
				}
			} else {
				rlCodeEmaill.setVisibility(View.INVISIBLE);
			}

			// btnRight is null until initBar creates it, and the setText call in initUser fires
			// this watcher, so the check avoids touching it early.
			if (btnRight != null) {
				if (etEmail.getText().toString().equals(user.getEmail())) {
					btnRight.setVisibility(View.INVISIBLE);
				} else {
					btnRight.setVisibility(View.VISIBLE);
				}
				updateUIEmail();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Row holding the email code field; bound only in email mode.
	 */
	private RelativeLayout rlCodeEmaill;

	private void doSendCodeEmail() {
		String email = etEmail.getText().toString();
		if (AbStrUtil.isEmptyJsonStr(email)) {
			showIOSDialog(R.string.b_person_input_unemail);
		} else {
			if (!AbStrUtil.isEmail(email)) {
				showIOSDialog(R.string.b_person_input_unemailok);
			} else {
				// On success the address field is greyed, disabled and its clear control hidden,
				// so the code stays tied to that address. Focus moves to the code field, and the
				// right button appears with its confirmation label.
				napi.getCodeEmail(App.bUser.getUid(), email, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						btnCodeEmail.startDisable();
						btnRight.setVisibility(View.VISIBLE);
						etEmail.setTextColor(getResources().getColor(R.color.grey));
						etEmail.setEnabled(false);
						etEmail.setVisiable(false);
						etCodeEmail.requestFocus();
						btnRight.setText(R.string.b_person_btn_right);
					}

					@Override
					public void onTimeArrived() {
						super.onTimeArrived();
						lDialog.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						showIOSDialog(BNApiString.sendCodeEmail(statusCode, content, BPersonUpdate.this));
					}

				});
			}

		}
	}

	private void saveEmail() {
		final String email = etEmail.getText().toString();
		if (AbStrUtil.isEmptyJsonStr(email)) {
			showIOSDialog(R.string.b_person_input_unemail);
		} else {
			if (!AbStrUtil.isEmail(email)) {
				showIOSDialog(R.string.b_person_input_unemailok);
			} else {
				// Sends field "email"; on a 200 result the address is also written to App.bUser
				// before the screen closes.
				napi.updateBUser(App.bUser.getUid(), "email", email, new AbStringHttpResponseListener() {
					@Override
					public void on200(BResponse result) {
						super.on200(result);
						App.bUser.setEmail(email);
						onBackPressed();
						showToast(R.string.email_saved);
					}

					@Override
					public void onNot200(BResponse result) {
						super.onNot200(result);
						showToast(result.State);
					}

					@Override
					public void onTimeArrived() {
						super.onTimeArrived();
						lDialog.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("网络错误");
					}

				});
			}

		}
	}

	/**
	 * 保存名字信息
	 */
	private void saveName() {
		final String name = etName.getText().toString();
		if (AbStrUtil.isEmptyJsonStr(name)) {
			showIOSDialog(R.string.b_person_input_unname);
		} else {
			// Sends field "userName" and closes the screen in onSuccess rather than in on200, as
			// the other modes do.
			napi.updateBUser(App.bUser.getUid(), "userName", name, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					onBackPressed();
				}

				@Override
				public void onTimeArrived() {
					super.onTimeArrived();
					lDialog.show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					lDialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					showIOSDialog(BNApiString.updateUser(statusCode, content, BPersonUpdate.this));
				}

			});
		}

	}

	private void updateUISex() {
		// Check marks: imgRightM shows when isFaMale is true, imgRightF otherwise.
		if (isFaMale) {
			imgRightF.setVisibility(View.INVISIBLE);
			imgRightM.setVisibility(View.VISIBLE);
		} else {
			imgRightF.setVisibility(View.VISIBLE);
			imgRightM.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void initWidget() {
		initUser();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate so it is already set if the base class builds the widgets
		// during that call.
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	private void initUser() {
		// Both extras are required; a missing user or mode shows a stop dialog, and this method
		// sets no layout.
		user = (BUser) getIntent().getExtras().get("user");
		if (user == null) {
			showIOSDialog(R.string.b_person_stop);
		} else {
			update = getIntent().getStringExtra("update");
			if (AbStrUtil.isEmpty(update)) {
				showIOSDialog(R.string.b_person_stop);
			} else {
				// Each branch sets its own layout and binds only that layout's widgets.
				if (update.equals("name")) {
					setAbContentView(R.layout.b_act_person_update_name);
					etName = (ClearEditText) findViewById(R.id.etName);
					String name = user.getUsername();
					if (!AbStrUtil.isEmptyJsonStr(name)) {
						etName.setText(name);
						etName.setSelection(name.length());
					}
				} else if (update.equals("email")) {
					setAbContentView(R.layout.b_act_person_update_email);

					etEmail = (ClearEditText) findViewById(R.id.etEmail);
					btnCodeEmail = (TimeButton) findViewById(R.id.btnCodeEmail);
					btnCodeEmail.onCreate(savedInstanceState);
					btnCodeEmail.setOnClickListener(this);
					// The listener is added before the stored address is filled in, so setText
					// below runs the watcher once.
					etEmail.addTextChangedListener(twEmail);

					etCodeEmail = (ClearEditText) findViewById(R.id.etCodeEmail);
					rlCodeEmaill = (RelativeLayout) findViewById(R.id.rlCodeEmail);
					// The code row starts hidden, is shown when a stored address exists, and is
					// hidden again when that address is already verified (status "1").
					rlCodeEmaill.setVisibility(View.INVISIBLE);

					String email = user.getEmail();
					if (!AbStrUtil.isEmptyJsonStr(email)) {
						etEmail.setText(email);
						etEmail.setSelection(email.length());
						rlCodeEmaill.setVisibility(View.VISIBLE);
					}

					if (user.getEmailstatus().equals("1")) {
						rlCodeEmaill.setVisibility(View.INVISIBLE);
					}

					imgRightEmail = (ImageView) findViewById(R.id.imgRightEmail);

					updateUIEmail();
				} else if (update.equals("mobile")) {
					setAbContentView(R.layout.b_act_person_update_mobile);

					etPwdMobile = (ClearEditText) findViewById(R.id.etPwdMobile);
					etMobile = (ClearEditText) findViewById(R.id.etMobile);
					etCodeMobile = (ClearEditText) findViewById(R.id.etCodeMobile);
					btnCodeMobile = (TimeButton) findViewById(R.id.btnCodeMobile);
					btnCodeMobile.onCreate(savedInstanceState);
					btnCodeMobile.setOnClickListener(this);
				} else if (update.equals("pwd")) {
					setAbContentView(R.layout.b_act_person_update_pwd);
					etPwdOld = (ClearEditText) findViewById(R.id.etPwdOld);
					etPwd1 = (ClearEditText) findViewById(R.id.etPwd1);
					etPwd2 = (ClearEditText) findViewById(R.id.etPwd2);
				} else if (update.equals("gender")) {
					setAbContentView(R.layout.b_act_person_update_gender);
					rlMale = (RelativeLayout) findViewById(R.id.rlMale);
					rlFaMale = (RelativeLayout) findViewById(R.id.rlFaMale);
					rlMale.setOnClickListener(this);
					rlFaMale.setOnClickListener(this);
					imgRightF = (ImageView) findViewById(R.id.imgRightF);
					imgRightM = (ImageView) findViewById(R.id.imgRightM);
					int sex = user.getSexy();
					// Only 1 selects the female option; any other value keeps the default false.
					if (sex == 1) {
						isFaMale = true;
					}
					updateUISex();
				} else if (update.equals("selfSign")) {
					setAbContentView(R.layout.b_act_person_update_name);
					etName = (ClearEditText) findViewById(R.id.etName);
					etName.setHint("输入您的个性签名");
					// Limits the signature to 24 characters.
					etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
					String name = user.getSelfSign();
					if (!AbStrUtil.isEmptyJsonStr(name)) {
						etName.setText(name);
						etName.setSelection(name.length());
					}
				}
			}
		}
	}

	private void updateUIEmail() {
	}

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		// Reads update, so initUser must already have set it.
		if (update.equals("name")) {
			mAbTitleBar.setTitleText(R.string.b_title_name);
		} else if (update.equals("email")) {
			mAbTitleBar.setTitleText(R.string.b_title_email);
		} else if (update.equals("mobile")) {
			mAbTitleBar.setTitleText(R.string.b_title_mobile);
		} else if (update.equals("pwd")) {
			mAbTitleBar.setTitleText(R.string.b_title_pwd);
		} else if (update.equals("gender")) {
			mAbTitleBar.setTitleText(R.string.b_title_sex);
		} else if (update.equals("selfSign")) {
			mAbTitleBar.setTitleText("我的签名");
		}

		View rightViewMore = LayoutInflater.from(this).inflate(R.layout.b_right_text, null);
		// This button is the save trigger for every mode.
		btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);

		initRight();

		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	private void initRight() {
		// In email mode with a pre-filled address, the save button starts hidden; the watcher
		// shows it once the text differs.
		if (etEmail != null) {
			if (!AbStrUtil.isEmpty(etEmail.getText().toString())) {
				if (update.equals("email")) {
					btnRight.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() runs after the default back handling; the save callbacks use this to leave the
		// screen.
		this.finish();
	}

	/**
	 * 检查是否为空
	 */
	private boolean checkEmpty() {
		String pwdold = etPwdOld.getText().toString();
		String pwd1 = etPwd1.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		boolean flag = true;
		// Any empty field among the old and the two new passwords gives false.
		if (AbStrUtil.isEmpty(pwdold) || AbStrUtil.isEmpty(pwd1) || AbStrUtil.isEmpty(pwd2)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 检查新密码是否匹配
	 */
	private boolean checkNewPwd() {
		boolean flag = false;
		String pwd1 = etPwd1.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		// Exact, case-sensitive match.
		if (pwd1.equals(pwd2)) {
			flag = true;
		}
		return flag;
	}

}
