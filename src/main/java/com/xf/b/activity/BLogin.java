/*
 * Login screen that pre-fills the phone and a masked saved password, then runs a chain of requests
 * once the button is pressed. The chain goes through the account login, the collect id list, the
 * followed-person list and finally the chat SDK login, registering the chat account when that
 * login fails. Each step starts the next from its success callback and stores its result on the
 * shared App.bUser, and any failure dismisses the loading dialog and shows a toast. Only a
 * successful chat login reaches goHome, which refreshes app-wide user state and closes the screen.
 * The isRegHuanxin flag decides whether a failed chat login retries through registration or ends
 * with an error.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoodsIds;
import com.xf.b.entity.json.BLocInfo;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BCareListener;
import com.xf.b.napi.listener.BGoodsIdsListener;
import com.xf.b.napi.listener.BLoginListener;
import com.miratra.custom.ClearEditText;
import com.miratra.test.TestAndroid;
import com.miratra.utils.L;

import java.util.ArrayList;

/**
 * 登陆页面
 */
public class BLogin extends NewBaseAct {
    /**
     * Values sent as the "opera" extra to BRegFirst: RES_REG from goReg and RES_FORGET from
     * goForgot.
     */
    public static final int RES_REG = 1;
    public static final int RES_FORGET = 2;// 找回密码
    private ClearEditText etMobile;
    private ClearEditText etPwd;
    private Button btnLogin;
    private TextView tvNewUser;
    private TextView tvForgot;
    private ImageView icMobile;
    private ImageView icPwd;
    private TextView tvZebra;
    private ImageView imgBack;
    private LinearLayout llInput;
    /**
     * True while the password field holds exactly the "******" placeholder, which means tempPwd
     * already holds the saved MD5 hash and is sent unchanged.
     */
    private boolean havePwd = false;
    /**
     * MD5 hash sent to the server: either the saved one or the hash of what the user typed.
     */
    private String tempPwd = "";
	private String pwd = "";
	/**
	 * Set true before each chat login and set false when registration throws; after that, a failed
	 * chat login no longer leads to another registration.
	 */
	private boolean isRegHuanxin = true;

    @Override
    public void initBar() {
	super.initBar();
	mAbTitleBar.setVisibility(View.VISIBLE);
	mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
	mAbTitleBar.setTitleText(R.string.b_title_login);
	mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    @Override
    public void initWidget() {
	// 获取屏幕的大小
	AbAppUtil.getDeviceWH(this);
	this.setAbContentView(R.layout.b_act_login);
	// The saved user, if there is one, supplies the phone to pre-fill and the stored password
	// hash.
	BLocInfo loc = appliation.getLocInfo();
	BUser user = loc.getUser();
	String tempPhone = "";
	if (user != null) {
	    tempPhone = user.getPhone();
	    tempPwd = user.getPassword();
	}
	btnLogin = (Button) findViewById(R.id.btnLogin);
	btnLogin.setOnClickListener(this);
	etMobile = (ClearEditText) findViewById(R.id.etMobile);
	if (!AbStrUtil.isEmpty(tempPhone))
	    etMobile.setText(tempPhone);
	etPwd = (ClearEditText) findViewById(R.id.etPwd);
	etPwd.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		// Any edit away from the placeholder clears havePwd, so even one typed character makes
		// doLogin hash the new text instead of reusing the stored hash.
		if (!s.toString().equals("******"))
		    havePwd = false;
		else
		    havePwd = true;
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {

	    }
	});
	// The placeholder stands in for the saved hash; the watcher is attached first, so this setText
	// also passes through onTextChanged.
	if (!AbStrUtil.isEmpty(tempPwd)) {
	    havePwd = true;
	    etPwd.setText("******");
	}
	// A phone number passed by the caller replaces the saved one.
	String mobile = getIntent().getStringExtra("mobile");
	if (!AbStrUtil.isEmpty(mobile))
	    etMobile.setText(mobile);
	// This runs after both possible setText calls, so the cursor lands at the end of whichever
	// phone is shown.
	etMobile.setSelection(etMobile.getText().length());// 将光标移至文字末尾
	icMobile = (ImageView) findViewById(R.id.icMobile);
	icPwd = (ImageView) findViewById(R.id.icPwd);
	tvNewUser = (TextView) findViewById(R.id.tvNewUser);
	tvNewUser.setOnClickListener(this);
	tvForgot = (TextView) findViewById(R.id.tvForgot);
	tvForgot.setOnClickListener(this);
	llInput = (LinearLayout) findViewById(R.id.llInput);
    }

    @Override
    public void widgetClick(View v) {
	if (v == btnLogin) {
	    doLogin();
	} else if (v == tvNewUser) {
	    goReg();
	} else if (v == tvForgot) {
	    goForgot();
	}
    }

    // 仅判断输入的手机号是否正确
    private boolean checkMobile() {
	boolean b = true;
	String mobile = etMobile.getText().toString();
	// Only the phone format is checked here; the empty-password check is in doLogin.
	b = AbStrUtil.isMobileNo(mobile);
	if (!b) {
	    showToast(R.string.b_login_input_mobile);
	}
	return b;
    }

    private void doLogin() {
	final BUser user = new BUser();
	if (checkMobile()) {
	    String mobile = etMobile.getText().toString();
	    String pwd = etPwd.getText().toString();
	    if (AbStrUtil.isEmpty(pwd))
		showToast(R.string.input_pwd);
	    else {
		user.setPhone(mobile);
		// 已保存的密码已是MD5值，无需再次加密
		if (!havePwd) {
		    tempPwd = AbMd5.MD5(pwd);
		}
		user.setPassword(tempPwd);
		napi.login(user, new BLoginListener(100l) {
		    @Override
		    public void onLoginSuc(BUser bUser) {
			super.onLoginSuc(bUser);
			App.bUser = bUser;
			// Puts the hash that was sent onto the logged-in user, so App.bUser carries it from
			// here on.
			bUser.setPassword(tempPwd);
			// 调取收藏列表
			doGetCollects();

		    }

		    @Override
		    public void onNot200(BResponse result) {
			super.onNot200(result);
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

		    @Override
		    public void onTimeArrived() {
			super.onTimeArrived();
			// onTimeArrived shows the loading dialog; the failure handlers of this and later steps
			// dismiss it.
			lDialog.show();
		    }
		});
	    }
	}
    }

    /**
     * 调取收藏列表
     */
    protected void doGetCollects() {
	napi.getCollectsIds(App.bUser.getUid(), new BGoodsIdsListener(100l) {
	    @Override
	    public void onGoodsIds(BGoodsIds bGoodsIds) {
		// A missing or empty id string leaves the collects unset, but the chain still continues.
		if (bGoodsIds != null && bGoodsIds.goodsIds != null
			&& !AbStrUtil.isEmpty(bGoodsIds.goodsIds)) {
		    // Example: "12,34,56" becomes three ids.
		    String[] collects = bGoodsIds.goodsIds
			    .split(",");
		    if (collects.length > 0)
			App.bUser.setCollects(collects);
		}
		// Called even when no ids came back, so an empty collect list does not stop the chain.
		doGetCarePerson();
	    }

	    @Override
	    public void onNot200(BResponse result) {
		super.onNot200(result);
		showToast(result.State);
		lDialog.dismiss();
	    }

	    @Override
	    public void onFailure(int statusCode, String content, Throwable error) {
		super.onFailure(statusCode, content, error);
		showToast("网络错误");
		lDialog.dismiss();
	    }

	    @Override
	    public void onTimeArrived() {
		super.onTimeArrived();
		lDialog.show();
	    }
	});
    }

    /**
     * 调取关注人
     */
    protected void doGetCarePerson() {
	napi.getCarePerson(App.bUser.getUid(), new BCareListener() {

	    @Override
	    public void onCare(BCarePersons cares) {
		if (cares != null && cares.listCarePerson != null) {
		    ArrayList<Integer> list = new ArrayList<Integer>();
		    for (int i = 0; i < cares.listCarePerson.size(); i++) {
			list.add(cares.listCarePerson.get(i).userId);
		    }
		    // The list is stored only when the response and its list are non-null; the chat login
		    // follows either way.
		    App.bUser.setCarePerson(cares.listCarePerson);
		}
		// Resets the flag so that a failed chat login first tries registration.
		isRegHuanxin = true;
		doLoginHuanxin();
	    }
		
	    @Override
	    public void onNot200(BResponse result) {
		super.onNot200(result);
		showToast(result.State);
		lDialog.dismiss();
	    }

	    @Override
	    public void onFailure(int statusCode, String content, Throwable error) {
		super.onFailure(statusCode, content, error);
		showToast("网络错误");
		lDialog.dismiss();
	    }

	    @Override
	    public void onTimeArrived() {
		super.onTimeArrived();
		lDialog.show();
	    }
	});
    }
   
	/**
	 * 判断环信用户是否已注册，未注册则注册
	 */
	private void judyIsRegHuanxin() {
		String token = EMChatManager.getInstance().getAccessToken();
		napi.isRegHuanxin(App.bUser.getHuanxinUsername(),token, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				doLoginHuanxin();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				if (statusCode == 404) { // 请求的资源不存在
					doRegHuanxin();
				}
			}
		});
	}
	
	/**
	 * 环信注册
	 */
	protected void doRegHuanxin() {
		// createAccountOnServer is a blocking call, so it runs on a new worker thread; the
		// follow-ups that touch views go through runOnUiThread.
		new Thread(new Runnable() { 
			public void run() {
				try {
					// 调用sdk注册方法
					L.d("开始准此环信");
					EMChatManager.getInstance().createAccountOnServer(
							App.bUser.getHuanxinUsername(), "123");
				} catch (EaseMobException e) {
					isRegHuanxin = false;//判断是否注册失败
					// 注册失败
					int errorCode = e.getErrorCode();
					// As the log messages say, -1015 (account already exists) goes straight to
					// chat login, while every other code ends with doHuanxinError. Because the
					// flag is now false, a failed login after this ends the chain.
					if (errorCode == -1001) {
						L.e("环信,网络异常");
						doHuanxinError();
					} else if (errorCode == -1015) {
						L.d("huanxin用户已存在,直接登录");
						doLoginHuanxin();
					} else if (errorCode == -1021) {
						L.d("huanxin注册失败，无权限！");
						doHuanxinError();
					} else {
						L.d(e.getErrorCode() + ":huanxin注册失败啊:\n"
								+ e.getMessage());
						doHuanxinError();
					}
				}finally{
					// The login runs here only when registration did not throw, since the catch
					// clears the flag; the -1015 branch has already started its own login.
					if(isRegHuanxin){
						L.d("注册完成新的环信用户,开始登录");
						doLoginHuanxin();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 环信登陆
	 */
	protected void doLoginHuanxin() {
		// Uses the same password string that doRegHuanxin registers with, so a freshly created
		// account can log in.
		EMChatManager.getInstance().login(App.bUser.getHuanxinUsername(), "123",
				new EMCallBack() {
					@Override
					public void onSuccess() {
						// goHome dismisses the dialog and finishes the activity, so this work is
						// posted to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								// Groups and conversations are loaded before the screen closes.
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								Log.d("main", "登陆聊天服务器成功！");
								goHome();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(final int code, final String message) {
						// While the flag is still true, a failed login triggers registration,
						// which logs in again if it succeeds.
						if (!isRegHuanxin) {// 注册已失败(或用户已存在)仍登录失败,不再重试
							doHuanxinError();
							return;
						}
						L.d("注册新环信用户");
						doRegHuanxin();
					}
				});
	}

	/**
	 * 环信登录失败: 关闭加载框并提示
	 */
	private void doHuanxinError() {
		// Posted to the UI thread because it is called from the registration worker thread and
		// from the chat callback.
		runOnUiThread(new Runnable() {
			public void run() {
				lDialog.dismiss();
				showToast("网络错误");
			}
		});
	}
	protected void doGetCareQuan() {
	}

    /**
     * Reached only after the chat login succeeds; it refreshes the application's user variables
     * and location info before closing.
     */
    private void goHome() {
	lDialog.dismiss();
	// 初始化App的用户信息
	appliation.initUserVariable();
	// 登陆成功后更新当前的定位信息
	appliation.updateLocInfo();

	showToast("登录成功");
	finish();
    }

    /**
     * 测试用
     */
    private void goTest() {
	Intent it = new Intent(this, TestAndroid.class);
	startActivity(it);
	finish();
    }

    private void goReg() {
	Intent it = new Intent(this, BRegFirst.class);
	it.putExtra("opera", RES_REG);
	startActivity(it);
    }

    /**
     * Opens the same screen as goReg; the two are told apart only by the "opera" extra.
     */
    private void goForgot() {
	Intent it = new Intent(this, BRegFirst.class);
	it.putExtra("opera", RES_FORGET);
	startActivity(it);
    }
}
