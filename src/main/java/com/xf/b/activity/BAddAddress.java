/*
 * A form for adding a new delivery address or editing one passed in the "address" extra. The right
 * title-bar button "保存" triggers save(). save() checks the name, the phone and the address text in
 * turn, and stops at the first problem with a toast. With no incoming address it sends a create
 * request. Otherwise it writes the edited values into that object, sends an update, and when the
 * address is marked default it makes a second call to set it as default before the screen closes.
 */
package com.xf.b.activity;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BAdressItem;
import com.xf.b.entity.json.BResponse;
import com.xf.b.global.App;

public class BAddAddress extends NewBaseAct {
    private TextView btnRight;
    private EditText etName;
    private EditText etPhone;
    private EditText etWhere;
    private CheckBox cbDefualt;
    private BAdressItem address;

    @Override
    public void initBar() {
        super.initBar();
        mAbTitleBar.setTitleText("我的地址");
        mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

        View rightViewMore = LayoutInflater.from(this).inflate(
                R.layout.b_right_text, null);
        // A text button inflated into the title bar; its clicks reach widgetClick through this
        // activity's listener.
        btnRight = (TextView) rightViewMore.findViewById(R.id.btnRight);
        btnRight.setText("保存");
        btnRight.setOnClickListener(this);

        mAbTitleBar.addRightView(rightViewMore);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        setAbContentView(R.layout.b_act_addaddress);
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etWhere = (EditText) findViewById(R.id.etWhere);
        cbDefualt = (CheckBox) findViewById(R.id.cbDefualt);
        // With no extras, or with no "address" key, address stays null, which puts save() into
        // create mode.
        if (getIntent().getExtras() != null) {
            address = (BAdressItem) getIntent().getExtras().get("address");
            if (address != null) {
                etName.setText(address.name);
                etPhone.setText(address.phone);
                etWhere.setText(address.where);
                cbDefualt.setChecked(address.isDefault);
            }
        }

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v == btnRight) {
            save();
        }

    }

    /**
     * Checks stop at the first failure, so an empty name with a bad phone shows only "输入名字".
     */
    private void save() {
        String name = etName.getText().toString();
        if (AbStrUtil.isEmpty(name)) {

            showToast("输入名字");
        } else {
            String phone = etPhone.getText().toString();
            if (AbStrUtil.isEmpty(phone)) {

                showToast("输入手机号");
            } else {
                // The format check runs only once the phone is non-empty, so an empty field gets
                // the "输入手机号" prompt and not the format one.
                if (!AbStrUtil.isMobileNo(phone)) {

                    showToast("输入正确的手机号");
                } else {
                    String where = etWhere.getText().toString();
                    if (AbStrUtil.isEmpty(where)) {

                        showToast("输入收货地址");
                    } else {
                        // 可以提交了
                        if (address == null) {
                            // Creating sends the default flag with the request itself, so no
                            // follow-up call is needed. App.bUser.getUid() is called directly, so
                            // this path expects a logged-in user.
                            napi.saveAddress(App.bUser.getUid(), name, phone, where, cbDefualt.isChecked(), new AbStringHttpResponseListener() {
                                @Override
                                public void on200(BResponse result) {
                                    super.on200(result);
                                    finish();

                                }

                                @Override
                                public void onFailure(int statusCode, String content, Throwable error) {
                                    super.onFailure(statusCode, content, error);
                                    // On failure the form stays open with its input, so the user
                                    // can retry.
                                    showToast("网络错误");
                                }

                            });

                        } else {
                            // The edits are written into the incoming object before the request,
                            // so if the request fails that object already holds the new values.
                            address.isDefault = cbDefualt.isChecked();
                            address.name = name;
                            address.phone = phone;
                            address.where = where;

                            napi.updateAddress(App.bUser.getUid(), address, new AbStringHttpResponseListener() {
                                @Override
                                public void on200(BResponse result) {
                                    super.on200(result);
                                    // A non-default address closes at once. A default one needs a
                                    // second request, because it is sent only through
                                    // setDefaultAddress.
                                    if (!address.isDefault) {
                                        finish();
                                    } else {
                                        // This listener overrides only onFinish, so the screen
                                        // closes when the request ends, with no separate success
                                        // or failure handling.
                                        napi.setDefaultAddress(App.bUser.getUid(), address.addressId, true, new AbStringHttpResponseListener() {
                                            @Override
                                            public void onFinish() {
                                                finish();
                                            }
                                        });

                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, String content, Throwable error) {
                                    super.onFailure(statusCode, content, error);
                                    // The same network-error toast as in the create path; the
                                    // edited values stay in the form for another try.
                                    showToast("网络错误");
                                }

                            });
                        }

                    }

                }

            }

        }

    }

}
