/*
 * Base AsyncTask that shows a loading dialog while it runs: onPreExecute creates and shows a fresh
 * dialog on the UI thread, and onPostExecute dismisses it when the result arrives.
 */
package com.xf.b.base;

import android.content.Context;
import android.os.AsyncTask;

import com.miratra.custom.LoadingDialog;

public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
	public LoadingDialog lDialog;
	private Context context;

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		lDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		lDialog = new LoadingDialog(context);
		lDialog.show();
	}

	public BaseAsyncTask(Context context) {
		// The context is kept for onPreExecute, which replaces this initial dialog.
		this.context=context;
		lDialog= new LoadingDialog(context);
	}

	@Override
	protected void onProgressUpdate(Object... progresses) {

		/*
		 * 转换成数字
		 */
		int i = ((Integer) progresses[0]).intValue();

	}
	

}
