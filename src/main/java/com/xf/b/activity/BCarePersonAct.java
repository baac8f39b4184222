/*
 * Shows the profile of another user or of the current user, along with up to three images from
 * that user's posted goods. initWidget takes the person from the intent. If only an id is given,
 * it builds a provisional entry and refreshes it against the current user's follow list before
 * requesting the goods list. When that request finishes, the follow icon and avatar are set. From
 * this screen the user can toggle following, edit a remark name in an input dialog, open a chat,
 * or open the person's page. When the screen was opened for a result, back() hands the shared
 * carePerson, position and isRemove back to the caller.
 */
package com.xf.b.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.personpub.BPersonIndex;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.entity.json.BResponse;
import com.xf.b.entity.json.BUser;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BCareListener;
import com.xf.b.napi.listener.BGoodsListListener;
import com.xf.b.napi.listener.BUserListener;
import com.miratra.custom.IOSInput;

import java.util.ArrayList;

/**
 * 关注界面
 */
public class BCarePersonAct extends NewBaseAct {


    private ImageView imgPhoto;
    private ImageView img1, img2, img3;
    private Button btnMsg;
    private TextView tvName, tvBeizhu, tvNickname;
    private LinearLayout llHis, llRight;
    /**
     * The person shown. doGetCarePersons may replace it with the matching follow-list entry, a
     * remark update changes its nickname, and back() returns it to the caller.
     */
    private BCarePersons.CarePerson carePerson;

    /**
     * Whether the current user follows the person, which decides what the right title-bar area
     * does. It starts true and keeps that value if initCare skips its check because the user id is
     * 0 or there is no current user.
     */
    private boolean isCare = true;
    /**
     * Overwritten in initWidget from the intent, where it defaults to false; when true, back()
     * sends a result instead of plain back navigation.
     */
    private boolean isActivityResult = true;
    /**
     * List position passed in by the caller and echoed back unchanged by back(); it is -1 when the
     * intent has none.
     */
    private int position;
    /**
     * Set after a successful unfollow and cleared after a successful follow, so back() reports
     * only the last state.
     */
    private boolean isRemove = false;

    private RelativeLayout rlSetNickname;

    private IOSInput iosInput;
    private EditText etInput;

    /**
     * The three thumbnail slots, in order. updateHis fills them by index from hisList, which is
     * why initHis caps hisList at three.
     */
    private ArrayList<ImageView> listImg = new ArrayList<ImageView>();

    @Override
    public void initWidget() {
        super.initWidget();
        setAbContentView(R.layout.b_act_carepersonone);
        tvBeizhu = (TextView) findViewById(R.id.tvBeizhu);
        tvBeizhu.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tvName);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        llHis = (LinearLayout) findViewById(R.id.llHis);
        llHis.setOnClickListener(this);

        rlSetNickname = (RelativeLayout) findViewById(R.id.rlSetNickname);
        rlSetNickname.setOnClickListener(this);

        btnMsg = (Button) findViewById(R.id.btnMsg);
        btnMsg.setOnClickListener(this);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        listImg.add(img1);
        listImg.add(img2);
        listImg.add(img3);
        // A follow-list entry passed by the caller takes the first branch; without one, the screen
        // is built from a bare user id, username and avatar URL.
        carePerson = (BCarePersons.CarePerson) getIntent().getExtras().get("carePerson");
        position = getIntent().getIntExtra("position", -1);
        isActivityResult = getIntent().getBooleanExtra("isActivityResult", false);
        if (carePerson != null) {
            // With a remark set, the big label shows the remark and the small label shows 昵称: plus
            // the account username; for example, remark X gives name X.
            if (!AbStrUtil.isEmpty(carePerson.nickname)) {
                tvNickname.setText("昵称:" + carePerson.username);
                tvNickname.setVisibility(View.VISIBLE);
                tvName.setText(carePerson.nickname);
            } else {
                tvName.setText(carePerson.username);
            }
            // When the entry is the current user's own, the chat button is hidden.
            if (App.bUser.getUid() == carePerson.userId) {
                btnMsg.setVisibility(View.INVISIBLE);
            }
            updateBeizhu();
            doGetPub();

        } else {
            // Only this path reads isFromChat, so goMsg closes this screen after opening a chat
            // only when the caller set it.
            isFromChat = getIntent().getBooleanExtra("isFromChat", false);
            int userId = getIntent().getIntExtra("userId", -1);
            String username = getIntent().getStringExtra("username");
            String headUrl = getIntent().getStringExtra("headUrl");
            // The user's own id switches to the self view, which skips the follow-list lookup and
            // loads only the user's own goods.
            if (userId == App.bUser.getUid()) {
                isMy = true;
                updateUiMy();
            } else {
                // A provisional entry built from the intent values. doGetCarePersons replaces it
                // if the id appears in the follow list; otherwise it is kept with no nickname.
                carePerson = new BCarePersons.CarePerson();
                carePerson.userId = userId;
                carePerson.username = username;
                carePerson.headUrl = headUrl;
                doGetCarePersons(userId);
            }
        }
    }

    /**
     * 显示自己的资料
     */
    private void updateUiMy() {
        // The remark button, chat button and remark row are hidden because they act on another
        // user.
        tvBeizhu.setVisibility(View.GONE);
        btnMsg.setVisibility(View.INVISIBLE);
        rlSetNickname.setVisibility(View.GONE);
        tvName.setText(App.bUser.getUsername());
        tvNickname.setText("(我自己)");
        updateUserHead(imgPhoto, App.bUser.getHeadUrl(), true);
        doGetMyPub();
    }

    /**
     * Same goods request as doGetPub but for the current user. Its onFinish only closes the
     * loading dialog, since there is no follow state to set.
     */
    private void doGetMyPub() {
        napi.getGoodsListByUserId(App.bUser.getUid(), 0, null, new BGoodsListListener() {
            @Override
            public void onTimeArrived() {
                super.onTimeArrived();
                showLoading();
            }

            @Override
            public void onGoodsList(BGoodsList bGoodsList) {
                // A null list hides all three thumbnails; a non-null list fills the slots from the
                // first image URLs.
                if (bGoodsList == null) {
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.GONE);
                } else {
                    initHis(bGoodsList.listGoods);
                    updateHis();
                }
            }

            @Override
            public void onNot200(BResponse result) {
                super.onNot200(result);
                showToast("网络错误");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                showToast("网络错误");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                disLoading();
            }
        });
    }


    private boolean isMy = false;
    private boolean isFromChat = false;

    @Override
    public void initBar() {
        super.initBar();
        // When isMy is set, no follow toggle is added and btnCare and llRight stay null. initCare
        // is reached only through doGetPub, which the self view does not call.
        if (!isMy){
            View rightViewMore = LayoutInflater.from(this).inflate(R.layout.b_right_cancelcare, null);
            llRight = (LinearLayout) rightViewMore.findViewById(R.id.llRight);
            llRight.setOnClickListener(this);
            btnCare = (ImageButton) rightViewMore.findViewById(R.id.btnCare);
            mAbTitleBar.addRightView(rightViewMore);
        }


        mAbTitleBar.setTitleText("");
        // Both the small title text and the hardware back key go through back(), so a result is
        // sent either way.
        mAbTitleBar.getTitleSmallTextButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                back();
            }
        });
        mAbTitleBar.getLogoView().setVisibility(View.GONE);
        mAbTitleBar.setTitleSmallTextAsBack(" ＜详细资料");

        mAbTitleBar.getTitleSmallTextButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                back();
            }
        });
        mAbTitleBar.setTitleBarGravity(Gravity.LEFT, Gravity.CENTER);

    }

    /**
     * Image URLs for the thumbnails, at most three, rebuilt by initHis on each goods response.
     */
    private ArrayList<String> hisList = new ArrayList<String>();

    private void doGetPub() {
        // Once the request ends, this also refreshes the follow state and the avatar, and initHead
        // closes the loading dialog.
        napi.getGoodsListByUserId(carePerson.userId, 0, null, new BGoodsListListener() {
            @Override
            public void onTimeArrived() {
                super.onTimeArrived();
                showLoading();
            }

            @Override
            public void onGoodsList(BGoodsList bGoodsList) {
                if (bGoodsList == null) {
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.GONE);
                } else {
                    initHis(bGoodsList.listGoods);
                    updateHis();
                }
            }

            @Override
            public void onNot200(BResponse result) {
                super.onNot200(result);
                showToast("网络错误");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                showToast("网络错误");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                initCare();
                initHead();
            }
        });
    }

    /**
     * The avatar uses rounded corners, unlike the goods thumbnails drawn by updateHis.
     */
    protected void initHead() {
        updateOneImg(imgPhoto, carePerson.headUrl, true);
        disLoading();
    }

    protected void updateHis() {
        // Iterates hisList, not listImg, so with fewer than three URLs the remaining slots keep
        // their current image.
        for (int i = 0; i < hisList.size(); i++) {
            updateOneImg(listImg.get(i), hisList.get(i), false);
        }
    }

    private void updateOneImg(ImageView imgHead, String url, boolean isYuanjiao) {
        if (!AbStrUtil.isEmpty(url)) {
            // Only URLs ending in png or jpg are downloaded. A URL ending in gif, for example, or
            // an empty one, gets the default head image instead.
            if (url.endsWith("png") || url.endsWith("jpg")) {
                updateUserHead(imgHead, url, isYuanjiao);
            } else {
                setDefaltHead(imgHead);
            }
        } else {
            setDefaltHead(imgHead);
        }
    }

    /**
     * 显示用户头像 并缓存
     *
     * @param url
     */
    private void updateUserHead(ImageView imgHead, String url, boolean isYuanjiao) {
        // The file name without its extension serves as the cache key, so two URLs with the same
        // file name share a cached bitmap. An empty key skips the load and leaves the view
        // unchanged.
        String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
        if (!AbStrUtil.isEmpty(keyCache)) {
            AbImageDownloader mAbImageDownloader = new AbImageDownloader(this);
            mAbImageDownloader.setType(3);
            // The view is measured first so the downloader is given the view's measured width and
            // height as the target size.
            AbViewUtil.measureView(imgHead);
            mAbImageDownloader.setWidth(imgHead.getMeasuredWidth());
            mAbImageDownloader.setHeight(imgHead.getMeasuredHeight());
            mAbImageDownloader.display(imgHead, url, keyCache, isYuanjiao);
        }
    }

    protected void setDefaltHead(ImageView imgHead) {
        Drawable d = getResources().getDrawable(R.drawable.b_user_head);
        // Converts the drawable to a bitmap and rounds its corners with radius 10.
        imgHead.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));
    }

    /**
     * Collects image URLs in goods order and stops once three are held; for example, goods A with
     * two images and goods B with two give A1, A2, B1. Clearing first keeps earlier responses from
     * adding to the list.
     */
    protected void initHis(ArrayList<BGoods> listGoods) {
        hisList.clear();
        for (BGoods bGoods : listGoods) {
            String[] urls = bGoods.getImgUrl();
            for (int i = 0; i < urls.length; i++) {
                if (hisList.size() >= 3) {
                    return;
                }
                hisList.add(urls[i]);
            }
        }
    }

    private void doGetCarePersons(final int userId) {
        // Loads the current user's whole follow list, both to find this person's entry and to
        // refresh the cached list in App.bUser.
        napi.getCarePerson(App.bUser.getUid(), new BCareListener() {
            @Override
            public void onCare(BCarePersons cares) {
                if (cares != null && cares.listCarePerson != null) {
                    for (int i = 0; i < cares.listCarePerson.size(); i++) {
                        // Scans the whole list, so if an id occurred twice the last entry would
                        // win; no match keeps the entry built from the intent.
                        if (cares.listCarePerson.get(i).userId == userId) {
                            carePerson = cares.listCarePerson.get(i);
                        }
                    }
                    App.bUser.setCarePerson(cares.listCarePerson);
                }
                // Runs even when the list is null, so the screen still loads goods for the
                // provisional entry.
                updateUiInfo();
                doGetPub();
            }

            private void updateUiInfo() {
                // Here the small label shows the remark with the 备注: prefix, rather than the 昵称:
                // username label used when the entry came from the intent.
                if (carePerson.username != null) {
                    tvName.setText(carePerson.username);
                }
                if (carePerson.nickname != null) {
                    tvNickname.setText("备注:" + carePerson.nickname);
                }
            }
        });
    }


    private ImageButton btnCare;

    private void initCare() {
        // Follow state is read from the follow list cached in App.bUser, which doCare,
        // doDeleteCare and doGetCarePersons update. An id of 0 leaves the icon and isCare
        // unchanged.
        if (App.bUser != null && carePerson.userId != 0) {
            if (App.bUser.isCareById(carePerson.userId)) {
                btnCare.setImageResource(R.drawable.b_jj_care_p);
                isCare = true;
            } else {
                btnCare.setImageResource(R.drawable.b_jj_care_n);
                isCare = false;
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // The right title-bar area toggles following based on isCare, as last set by initCare or
        // by a successful request.
        if (v == llRight) {
            if (isCare) {
                doDeleteCare();
            } else {
                doCare();
            }
        } else if (v == rlSetNickname) {
            // 不做处理
        } else if (v == llHis) {
            goHisPub();
        } else if (v == btnMsg) {
            doGetUser();
        } else if (v == tvBeizhu) {
            showIOSInput();
        }

    }

    /**
     * Opens the chat with the remote avatar taken from the fetched BUser, the current user's
     * avatar, and the title currently shown in tvName, which is the remark when one is set.
     */
    private void goMsg(BUser bUser) {
        Intent it = new Intent(this, ChatActivity.class);
        it.putExtra("userHead", bUser.getHeadUrl());
        it.putExtra("myHead", App.bUser.getHeadUrl());
        String title = tvName.getText().toString();
        it.putExtra("userTitle", title);
        // The chat's userId extra carries the value of getHuanxinUsername, not the numeric user
        // id.
        it.putExtra("userId", bUser.getHuanxinUsername());
        startActivity(it);
        // When reached from a chat, this screen is finished after starting the new chat, so it
        // does not stay in the back stack.
        if (isFromChat) {
            finish();
        }
    }

    protected void doGetUser() {
        // The user's profile is fetched first because the chat needs getHuanxinUsername and the
        // avatar; if no user is returned, nothing happens.
        napi.getBUser(carePerson.userId, new BUserListener() {

            @Override
            public void onUser(BUser bUser) {
                goMsg(bUser);
            }

            @Override
            public void onUserNone() {
            }
        });
    }

    private void goHisPub() {
        Intent it = new Intent(this, BPersonIndex.class);
        // Passes the current entry, including any remark changed on this screen.
        it.putExtra("carePerson", carePerson);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void showIOSInput() {
        IOSInput.Builder builder = new IOSInput.Builder(this);
        builder.setTitle("备注昵称");
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons hide the soft keyboard, using the input field's window
                        // token, before acting.
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                        doUpdateNickeName();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                        disIos();
                    }
                }
        );
        builder.setMessage("");
        iosInput = builder.create();
        // etInput is taken from the builder after create(), and both button handlers and
        // doUpdateNickeName read it.
        etInput = builder.getEt();
        // Remarks are limited to 10 characters on a single line.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        etInput.setSingleLine();
        etInput.requestFocus();
        iosInput.show();
    }

    protected void doUpdateNickeName() {
        if (etInput != null) {
            final String text = etInput.getText().toString();
            // Text that fails AbStrUtil.isPassfuhao is rejected locally with a toast, and no
            // request is sent.
            if (!AbStrUtil.isPassfuhao(text)) {
                showToast("输入了非法符号");
            } else {
                napi.updateCareNickname(App.bUser.getUid(), carePerson.userId, text, new AbStringHttpResponseListener() {
                    @Override
                    public void on200(BResponse result) {
                        super.on200(result);
                        disIos();
                        // An empty remark clears it: the name falls back to the username and the
                        // small label is hidden. Otherwise the remark becomes the name and the
                        // username moves to the small label.
                        if (!AbStrUtil.isEmpty(text)) {
                            tvNickname.setText("昵称:" + carePerson.username);
                            tvNickname.setVisibility(View.VISIBLE);
                            tvName.setText(text);
                        } else {
                            tvName.setText(carePerson.username);
                            tvNickname.setVisibility(View.GONE);
                        }
                        // Storing the text on carePerson lets updateBeizhu, goHisPub and back()
                        // see the new remark.
                        carePerson.nickname = text;
                        updateBeizhu();
                    }

                    @Override
                    public void onNot200(BResponse result) {
                        super.onNot200(result);
                        showToast("设置失败");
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
     * The label reads 设置备注 when no remark exists and 修改备注 when one does; nothing changes while
     * carePerson is null.
     */
    protected void updateBeizhu() {
        if (carePerson != null) {
            if (AbStrUtil.isEmpty(carePerson.nickname)) {
                tvBeizhu.setText("设置备注");
            } else {
                tvBeizhu.setText("修改备注");
            }
        }
    }

    protected void disIos() {
        if (iosInput != null) {
            iosInput.dismiss();
        }
    }

    private void doDeleteCare() {
        // A user id of 0 means no request is made.
        if (carePerson.userId != 0) {
            napi.deleteCarePerson(App.bUser.getUid(), carePerson.userId, new AbStringHttpResponseListener() {
                @Override
                public void onTimeArrived() {
                    super.onTimeArrived();
                    showLoading();
                }

                @Override
                public void on200(BResponse result) {
                    super.on200(result);
                    showToast("取消关注");
                    btnCare.setImageResource(R.drawable.b_jj_care_n);
                    isCare = false;
                    // The cached follow list is updated too, so a later initCare reads the new
                    // state.
                    App.bUser.removeCarePersonId(carePerson.userId);
                    isRemove = true;
                }


                @Override
                public void onFinish() {
                    super.onFinish();
                    disLoading();
                }
            });
        }
    }

    private void doCare() {
        if (carePerson.userId != 0) {
            // Following oneself is refused locally before any request is made.
            if (carePerson.userId == App.bUser.getUid()) {
                showToast("不能关注自己");
            } else {
                napi.carePerson(App.bUser.getUid(), carePerson.userId, new AbStringHttpResponseListener() {
                    @Override
                    public void onTimeArrived() {
                        super.onTimeArrived();
                        showLoading();
                    }

                    @Override
                    public void on200(BResponse result) {
                        super.on200(result);
                        showToast("已关注");
                        btnCare.setImageResource(R.drawable.b_jj_care_p);
                        isCare = true;
                        // Adds the full entry to the cached follow list and clears isRemove, so
                        // unfollowing and then following again reports no removal.
                        App.bUser.addCarePerson(carePerson);
                        isRemove = false;
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();
                        disLoading();
                    }
                });
            }
        }
    }


    private void showLoading() {
        // The user cannot cancel the dialog while a request runs; onFinish or initHead closes it.
        lDialog.setCancelable(false);
        lDialog.show();
    }

    private void disLoading() {
        lDialog.dismiss();
    }

    /**
     * Result code set by back() for callers that started this screen for a result.
     */
    public static final int RES_DETAIL_CARE = 100;

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        if (isActivityResult) {
            Intent it = new Intent();
            it.putExtra("carePerson", carePerson);
            it.putExtra("position", position);
            // isRemove is added only when true, so the caller must treat a missing extra as not
            // removed.
            if (isRemove) {
                it.putExtra("isRemove", isRemove);
            }
            setResult(RES_DETAIL_CARE, it);
            finish();
        } else {
            // Without a result request, this falls back to the default back handling.
            super.onBackPressed();
        }
    }
}
