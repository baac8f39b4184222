/*
 * Startup screen that checks the network, makes sure the goods-class dictionary is cached, then
 * either goes to BHome or first logs in a stored user. Auto-login is a chain of callbacks: server
 * login, collected goods IDs, followed users, then the chat-service login, which may register the
 * chat account once if that login fails. Each step starts the next only from its success callback,
 * and App.bUser carries the user through all of them. Most failures open the exit-only dialog from
 * error(), but a rejected server login clears the user and goes home signed out.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ab.util.AbAppUtil;
import com.ab.util.AbStrUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.sk.jujiao.R;
import com.xf.b.base.BaseActivity;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BGoodsIds;
import com.xf.b.entity.json.BLocInfo;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BCareListener;
import com.xf.b.napi.listener.BGoodsClassListListener;
import com.xf.b.napi.listener.BGoodsIdsListener;
import com.xf.b.napi.listener.BLoginListener;
import com.miratra.custom.IOSDialog;
import com.miratra.utils.L;

import java.util.ArrayList;
import java.util.LinkedList;

public class BWelcome extends BaseActivity {

	@Override
	public void initBar() {
		super.initBar();
		mAbTitleBar.setVisibility(View.GONE);
	}
	@Override
	public void initWidget() {
		setAbContentView(R.layout.b_act_wel);
		if (!AbAppUtil.isNetworkAvailable(this)) {
			IOSDialog.Builder builder = new IOSDialog.Builder(this);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setMessage("没有网络");
			builder.create().show();
		} else {// 没有数据字典，就从网上重新获取
			// A null list means the dictionary is not stored yet; it is fetched first, and the
			// user check runs in the fetch callback.
			LinkedList<BGoodsClassDao> listClass1 = BClassFyDao.getInstance(this).getListClass1();
			if (listClass1 == null) {
				doGetGoodsClassList();
			} else {
				// checkUser also sets App.bUser when a stored phone and password exist, and
				// doAutoLogin then sends that user.
				if (!checkUser()) {// 用户不存在,就
					goHomeLater();
				} else {// 自动登陆
					doAutoLogin();
				}
			}
		}
	}
	@Override
	public void widgetClick(View v) {
		
	}

	private void doGetGoodsClassList() {
		napi.getGoodsClassList(new BGoodsClassListListener() {
			@Override
			public void onList(LinkedList<BGoodsClassDao> list) {
				super.onList(list);
				BClassFyDao.getInstance(BWelcome.this).setListClass1(list);
				if (!checkUser()) {// 用户不存在,就
					goHomeLater();
				} else {// 自动登陆
					doAutoLogin();
				}
			}

			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				// A non-200 reply only shows a toast, and startup goes no further.
				showToast(result.State);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				error();
			}
		});
	}

	protected void doAutoLogin() {
		BLocInfo loc = appliation.getLocInfo();
		BUser b = loc.getUser();
		// The stored password is kept here and put back on the user the server returns, because
		// that object replaces App.bUser.
		final String tempPwd = b.getPassword();
		napi.login(App.bUser, new BLoginListener(100) {
			@Override
			public void onLoginSuc(BUser bUser) {
				super.onLoginSuc(bUser);
				App.bUser = bUser;
				bUser.setPassword(tempPwd);
				doGetCollects();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				error();
			}
			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				// A rejected login drops the user and goes straight to BHome without the
				// one-second delay, skipping the remaining steps.
				App.bUser = null;
				goHome();
			}
		});
	}

	protected void doGetCollects() {
		napi.getCollectsIds(App.bUser.getUid(), new BGoodsIdsListener(100) {
			@Override
			public void onGoodsIds(BGoodsIds one) {
				if (one != null) {
					if (one.goodsIds != null && !AbStrUtil.isEmpty(one.goodsIds)) {
						// The IDs arrive comma-separated, so "12,34" becomes {"12","34"}; the
						// chain goes on to doGetCarePerson even when no IDs are set.
						String[] collects = one.goodsIds.split(",");
						if (collects.length > 0) {
							App.bUser.setCollects(collects);
						}
					}
				}
				doGetCarePerson();
			}
			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				error();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				error();
			}
		});
	}

	protected void doGetCarePerson() {
		napi.getCarePerson(App.bUser.getUid(), new BCareListener() {
			@Override
			public void onCare(BCarePersons cares) {
				if (cares != null && cares.listCarePerson != null) {
					ArrayList<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < cares.listCarePerson.size(); i++) {
						list.add(cares.listCarePerson.get(i).userId);
					}
					// The list is stored only when present, but doLoginHuanxin runs in either
					// case.
					App.bUser.setCarePerson(cares.listCarePerson);
				}
				doLoginHuanxin();
			}
			@Override
			public void onNot200(BResponse result) {
				super.onNot200(result);
				error();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				error();
			}
		});

	}

	protected void doLoginHuanxin() {
		EMChatManager.getInstance().login(App.bUser.getHuanxinUsername(), "123", new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功,获取数据
				BWelcome.this.runOnUiThread(new Runnable() {
					public void run() {
						// 获取群组列表
						EMGroupManager.getInstance().loadAllGroups();
						// 获取所有会话
						EMChatManager.getInstance().loadAllConversations();
						Log.d("main", "登陆聊天服务器成功！");
						goHomeLater();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// isRegHuanxin starts true, so the first failed login tries registration; after a
				// registration error it is false, and a further failure ends in error().
				if (!isRegHuanxin) {// 注册已失败(或用户已存在)仍登录失败,不再重试
					error();
					return;
				}
				L.d("注册新环信用户");
				doRegHuanxin();
			}

		});
	}

	/**
	 * Stays true until a registration attempt throws; it decides whether a failed chat login may
	 * try to register.
	 */
	private boolean isRegHuanxin = true;

	protected void doRegHuanxin() {
		// createAccountOnServer is called on a new thread; any UI from this path goes through
		// error(), which posts to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					L.d("开始准此环信");
					EMChatManager.getInstance().createAccountOnServer(App.bUser.getHuanxinUsername(), "123");
				} catch (EaseMobException e) {
					// Cleared before branching, so that if the retried login for code -1015
					// (logged as an existing user) fails, it does not register again.
					isRegHuanxin = false;
					int errorCode = e.getErrorCode();
					if (errorCode == -1001) {
						L.e("环信,网络异常");
						error();
					} else if (errorCode == -1015) {
						L.d("huanxin用户已存在,直接登录");
						doLoginHuanxin();
					} else if (errorCode == -1021) {
						L.d("huanxin注册失败，无权限！");
						error();
					} else {
						L.d(e.getErrorCode() + ":huanxin注册失败啊:\n" + e.getMessage());
						error();
					}
				} finally {
					// The flag is still true here only when creation did not throw, so the new
					// account is logged into; after an exception the catch block has already
					// chosen the next step.
					if (isRegHuanxin) {
						L.d("注册完成新的环信用户,开始登录");
						doLoginHuanxin();
					}
				}

			};
		}).start();
	}

	private void goHomeLater() {
		// 延迟1秒，进入首页
		Handler mHandler = new Handler();
		// Waits one second (1 * 1000 ms) before moving to BHome.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goHome();
			}
		}, 1 * 1000); // 1秒后执行Runnable中的run方法
	}

	protected boolean checkUser() {
		boolean f = false;
		BLocInfo loc = appliation.getLocInfo();
		BUser b = loc.getUser();
		if (b != null) {
			String tempPhone = b.getPhone();
			String tempPwd = b.getPassword();
			// Both phone and password must be non-empty; otherwise App.bUser is left unchanged and
			// the user counts as absent.
			if (b != null && !AbStrUtil.isEmpty(tempPhone) && !AbStrUtil.isEmpty(tempPwd)) {
				App.bUser = b;
				f = true;
			}
		}
		return f;
	}

	protected void error() {
		// Posted to the UI thread because error() is also called from the registration thread.
		runOnUiThread(new Runnable() {
			public void run() {
				IOSDialog.Builder builder = new IOSDialog.Builder(BWelcome.this);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setMessage("网络错误");
				builder.create().show();
			}
		});
	}

	protected void goHome() {
		// User setup and saving of local info run only when a user is signed in; finish() keeps
		// this screen out of the back stack.
		if (App.bUser != null) {
			appliation.initUserVariable();
			appliation.updateLocInfo();
		}
		Intent it = new Intent(this, BHome.class);
		startActivity(it);
		finish();
	}

}
