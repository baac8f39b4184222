// Stand-in for EaseUI's com.easemob.easeui.controller.EaseUI: holds the notifier and the user profile
// provider, and knows whether any of the app's activities is in the foreground (counted through the
// Application's activity lifecycle callbacks).
package com.easemob.easeui.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.EaseNotifier;

public class EaseUI {
	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	private static final EaseUI instance = new EaseUI();
	private EaseNotifier notifier;
	private EaseUserProfileProvider userProvider;
	private int resumed;

	public static EaseUI getInstance() {
		return instance;
	}

	/**
	 * Unlike EaseUI's own init, this one does not start the chat SDK; it only makes the notifier
	 * and counts resumed activities.
	 */
	public synchronized boolean init(Context context) {
		notifier = new EaseNotifier(context);
		resumed = 0;
		((Application) context.getApplicationContext())
				.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					public void onActivityResumed(Activity activity) {
						resumed++;
					}

					public void onActivityPaused(Activity activity) {
						resumed--;
					}

					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					}

					public void onActivityStarted(Activity activity) {
					}

					public void onActivityStopped(Activity activity) {
					}

					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					}

					public void onActivityDestroyed(Activity activity) {
					}
				});
		return true;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}

	public boolean hasForegroundActivies() {
		return resumed > 0;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		userProvider = provider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}
}
