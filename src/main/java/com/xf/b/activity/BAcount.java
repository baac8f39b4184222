/*
 * The account security screen shows the current user's email and phone and opens BPersonUpdate to
 * change the email or the password. Both rows pass App.bUser and an "update" extra, "email" or
 * "pwd", that selects what to edit. Values are loaded in initWidget and loaded again in onResume,
 * so a change made on the edit screen shows on return.
 */
package com.xf.b.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.global.App;

public class BAcount extends NewBaseAct {

    private RelativeLayout rlEmail;
    private RelativeLayout rlPwd;
    private TextView tvEmail;
    private TextView tvPhone;

    @Override
    public void initBar() {
        super.initBar();
        mAbTitleBar.setTitleText("帐号安全");
        mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setAbContentView(R.layout.b_act_acount);
        rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);
        rlEmail.setOnClickListener(this);
        rlPwd = (RelativeLayout) findViewById(R.id.rlPwd);
        rlPwd.setOnClickListener(this);

        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        initValue();
    }

    /**
     * With no user, or with an empty email or phone, the matching label keeps whatever text it
     * already had.
     */
    private void initValue() {
        if (App.bUser != null) {
            String e = App.bUser.getEmail();
            if (!AbStrUtil.isEmpty(e)) {
                tvEmail.setText(App.bUser.getEmail());
            }

            String m = App.bUser.getPhone();
            if (!AbStrUtil.isEmpty(m)) {
                tvPhone.setText(m);
            }

        }

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v == rlEmail) {
            Intent it = new Intent(BAcount.this, BPersonUpdate.class);
            // CLEAR_TOP reuses an existing BPersonUpdate in the task and clears the activities
            // above it, so repeated taps do not stack copies.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("user", App.bUser);
            it.putExtra("update", "email");
            startActivity(it);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        } else if (v == rlPwd) {
            goUpdatePwd();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels after returning from BPersonUpdate.
        initValue();
    }

    private void goUpdatePwd() {
        Intent it = new Intent(BAcount.this, BPersonUpdate.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("user", App.bUser);
        it.putExtra("update", "pwd");
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
