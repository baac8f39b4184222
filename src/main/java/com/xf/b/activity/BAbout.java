/*
 * The about screen shows the installed version name and rows that open help, rules, the service
 * protocol web page, feedback or a version check. Clicks arrive in widgetClick and are matched by
 * view identity. The version check asks napi for the latest version and compares it with the
 * installed one part by part. A newer version brings up a dialog whose download button opens the
 * returned URL in another app.
 */
package com.xf.b.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BVersonLis;
import com.miratra.custom.IOSDialog;

public class BAbout extends NewBaseAct {
    private RelativeLayout rlCheckV;
    private TextView tvV1;
    private RelativeLayout rlProl;
    private RelativeLayout rlFb;
    private RelativeLayout rlGuize;
    private RelativeLayout rlHelp;

    @Override
    public void initBar() {
        super.initBar();
        mAbTitleBar.setTitleText("关于我们");
        mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setAbContentView(R.layout.b_act_about);
        // The installed version name fills the top label; the same value is read again in onOk for
        // the comparison.
        tvV1 = (TextView) findViewById(R.id.tvV1);
        tvV1.setText(AbAppUtil.getVersionName(this));
        rlCheckV = (RelativeLayout) findViewById(R.id.rlCheckV);
        rlCheckV.setOnClickListener(this);
        rlProl = (RelativeLayout) findViewById(R.id.rlProl);
        rlProl.setOnClickListener(this);
        rlFb = (RelativeLayout) findViewById(R.id.rlFb);
        rlFb.setOnClickListener(this);
        rlGuize = (RelativeLayout) findViewById(R.id.rlGuize);
        rlGuize.setOnClickListener(this);
        rlHelp = (RelativeLayout) findViewById(R.id.rlHelp);
        rlHelp.setOnClickListener(this);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v == rlCheckV) {
            doCheck();
        } else if (v == rlFb) {
            // Feedback opens only when showLogin() returns false; goFb repeats the same check
            // before it starts the activity.
            if (!showLogin()) {
                goFb();
            }

        } else if (v == rlProl) {
            goProl();

        } else if (v == rlGuize) {
            goGuize();

        } else if (v == rlHelp) {
            goHelp();
        }

    }

    private void goHelp() {
        Intent it = new Intent(BAbout.this, BHelp.class);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    private void goGuize() {
        Intent it = new Intent(BAbout.this, BGuize.class);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void goProl() {
        Intent it = new Intent(BAbout.this, BWeb.class);
        // The page address is App.BASEURL plus "/User/protocols"; BWeb reads it and the title from
        // the "url" and "title" extras.
        String url = App.BASEURL + "/User/protocols";
        it.putExtra("title", "服务协议");
        it.putExtra("url", url);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void goFb() {
        if (!showLogin()) {
            Intent it = new Intent(BAbout.this, BFeekback.class);
            startActivity(it);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    private void doCheck() {
        // onTimeArrived shows the loading dialog and onFinish dismisses it, so the dialog covers
        // the request while it is in progress.
        napi.checkNewV(new BVersonLis() {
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
            public void onOk(String des, String url, String version) {
                try {
                    String cu = AbAppUtil.getVersionName(BAbout.this);
                    // Versions are compared part by part as whole numbers: "1.9" against "1.10"
                    // offers the update, and a missing part counts as 0. A part that is not a
                    // number lands in the catch, which shows the comparison-error toast.
                    String[] cs = cu.split("\\."), ns = version.split("\\.");
                    int r = 0;
                    // The loop stops at the first unequal part. For example, with "1.2.3"
                    // installed against "1.3", the first parts are 1 and 1 (r = 0), then 2 against
                    // 3 gives r = -1, and the update is offered.
                    for (int i = 0; r == 0 && i < Math.max(cs.length, ns.length); i++) {
                        r = Integer.valueOf(i < cs.length ? cs[i] : "0").compareTo(Integer.valueOf(i < ns.length ? ns[i] : "0"));
                    }
                    if (r < 0) {
                        showNewV(version, url, des);
                    } else if (r == 0) {
                        showToast("已是最新版本");
                    } else if (r > 0) {
                        showToast("已是最新版本");
                    }

                } catch (Exception e) {
                    showToast("版本比较错误");
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The message is "新版本:" and the version, then a newline and the description. The negative
     * button has a null listener, so it only closes the dialog.
     */
    protected void showNewV(String versionName, final String url, String des) {
        IOSDialog.Builder builder = new IOSDialog.Builder(this);
        builder.setTitle("提示");

        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                download(url);

            }
        });

        builder.setMessage("新版本:" + versionName + "\n" + des);
        builder.setNegativeButton("知道了", null);
        builder.create().show();

    }

    protected void download(final String url) {
        // Concatenating with "" turns a null url into the text "null" before parsing. ACTION_VIEW
        // then passes the URI to whichever app handles it, such as a browser.
        Uri uri = Uri.parse("" + url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);

    }
}
