/*
 * Shows the goods of one category as a pull-to-refresh list nested in a BQuanNei parent, fetched
 * page by page for the logged-in user (App.bUser) and the category's second-level classes. Pulls
 * go through loadMore's 400 ms delay to doGetGoodsList, and first visibility goes there directly
 * or through setRefreshing. Results are merged by updateViewMore, and finishLoad redraws the list
 * and closes the indicator. A pull-down also asks the parent to reload via doGetNearQuan(true).
 * Touch moves on the inner ListView become vertical deltas passed to the parent's hideTop, and
 * release or cancel calls finishTop.
 */
package com.xf.b.activity.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BGoodsListAda;
import com.xf.b.base.BaseFragment;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.global.App;
import com.xf.b.napi.listener.BGoodsListListener;
import com.miratra.utils.L;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class BGoodsListFra extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ViewTreeObserver.OnGlobalLayoutListener,
        View.OnTouchListener {

    private PullToRefreshListView lvGoods;

    /**
     * Parent fragment, cast in onCreateView; it receives reload requests and scroll deltas from
     * this list.
     */
    private BQuanNei bQuanNei;

    private BGoodsClassDao bclass;// 该Fragment是哪个分类的

    private ArrayList<BGoodsClassDao> listClass2;// 二级分类

    private ArrayList<BGoods> listTotal = new ArrayList<BGoods>();// 总共商品

    private ArrayList<BGoods> listOnce = new ArrayList<BGoods>();// 一次加载的商品

    private BGoodsListAda ada = null;

    /**
     * Set on the first fetch attempt whatever its outcome, so setUserVisibleHint starts the
     * automatic refresh at most once.
     */
    private boolean isLoad = false;// 是否已经加载了数据

    /**
     * Paging cursor: 0 means the first page; after each non-empty page it holds the goods id of
     * the last item in listTotal.
     */
    private int startId = 0;

    /**
     * Created with no looper argument, so loadMore's delayed requests run on the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void onResume() {
        super.onResume();
        if (lvGoods == null) {

        }
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b_fra_goodslist, null, false);
        // The parent is cast directly, so this fragment must be nested inside a BQuanNei.
        bQuanNei = (BQuanNei) getParentFragment();
        // 初始化相关数据
        if (getArguments() != null) {
            bclass = (BGoodsClassDao) getArguments()
                    .getSerializable("classfy");
            // A class name containing "最新" takes every second-level class; any other name takes
            // only the classes under bclass.
            if (bclass.className.contains("最新")) {
                listClass2 = BClassFyDao.getInstance(mActivity).getAllClass2();
            } else {
                listClass2 = BClassFyDao.getInstance(mActivity)
                        .getClass2ByClass1(bclass);
            }
        }

        // 初始化控件
        initWidget(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change before the view exists, hence the null check; setRefreshing fires
        // onPullDownToRefresh through the refresh listener, which also reloads the parent.
        if (isVisibleToUser && lvGoods != null && !isLoad) {
            lvGoods.setRefreshing();
        }
    }

    private void doGetGoodsList(final boolean isMoreOrPre) {
        isLoad = true;
        // With no second-level classes no request is made, but finishLoad still runs so the
        // indicator closes.
        if (listClass2.size() == 0) {
            showToast("没有二级分类");
            finishLoad();
        } else {
            if (!isMoreOrPre) {
                startId = 0;

            }
            // Without a logged-in user nothing is requested: the list is cleared, and finishLoad
            // shows it empty and closes the indicator.
            if (App.bUser != null) {
                napi.getGoodsListByQuanNei(App.bUser.getUid(), startId,
                        listClass2, new BGoodsListListener() {

                            @Override
                            public void onGoodsList(BGoodsList bGoodsList) {
                                updateViewMore(bGoodsList, isMoreOrPre);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // The adapter is notified here, because updateViewMore only
                                // changes the lists.
                                finishLoad();
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  String content, Throwable error) {
                                super.onFailure(statusCode, content, error);
                                showToast("网络错误");
                            }

                        });
            } else {
                listTotal.clear();
                finishLoad();
            }
        }

    }

    // 更新
    protected void updateViewMore(BGoodsList bGoodsList, boolean isMoreOrPre) {
        if (bGoodsList == null) {
            L.e("没有数据bGoodsList==null");
            return;
        }
        if (bGoodsList.listGoods == null) {
            L.e("没有数据bGoodsList.listGoods==null");
            return;
        }

        // 没东西
        if (bGoodsList.listGoods.size() == 0) {
            // An empty page on pull-up leaves the list as it is and tells the user; an empty
            // refresh empties the list.
            if (isMoreOrPre) {
                showToast("没有宝贝发布");
            } else {
                listTotal.clear();
            }

            return;
        }

        // 有东西
        listOnce = bGoodsList.listGoods;

        // 更新
        if (!isMoreOrPre) {
            // A refresh replaces the list and a pull-up appends; either way, if the last item now
            // has goodsId 77, the next pull-up requests from 77.
            listTotal.clear();
        }
        listTotal.addAll(listOnce);
        // 下次加载的起始id
        startId = listTotal.get(listTotal.size() - 1).getGoodsId();
    }

    // 加载完毕
    private void finishLoad() {
        ada.notifyDataSetChanged();
        // FinishRefresh's onPostExecute calls onRefreshComplete on the main thread after the
        // current call returns, not from inside the listener chain.
        new FinishRefresh().execute();
    }

    @Override
    public void initWidget(View view) {
        lvGoods = (PullToRefreshListView) view.findViewById(R.id.lvGoods);
        // 模式
        lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        // 刷新监听
        lvGoods.setOnRefreshListener(this);

        // 适配器
        ada = new BGoodsListAda(mActivity, listTotal, true);
        // listTotal is mutated in place and never reassigned after this, so notifyDataSetChanged
        // is enough to show new pages.
        lvGoods.setAdapter(ada);

        // 监听
        lvGoods.setOnItemClickListener(this);

        // 滚动
        initScroll();
        // 数据更新
        if (getUserVisibleHint()) {
            // A fragment already visible when its view is built loads at once, without loadMore's
            // delay.
            doGetGoodsList(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        goDetail();
    }

    private void goDetail() {
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lvGoods.onRefreshComplete();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore(false);
        // The two reloads run independently; this list's request starts 400 ms later.
        bQuanNei.doGetNearQuan(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        loadMore(true);
    }

    // 延迟加载数据
    private void loadMore(final boolean isMoreOrPre) {
        listOnce.clear();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                doGetGoodsList(isMoreOrPre);
            }
        }, 400);
    }

    // 滚动处理相关
    private ListView listView;

    private void initScroll() {
        // The touch listener goes on the inner ListView from getRefreshableView, not on the
        // wrapper, so it sees the list's own move events.
        listView = lvGoods.getRefreshableView();
        listView.setOnTouchListener(this);
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // y is getY scaled by (1 + yPrecision); e.g. precision 1 and getY 150 give 300, and a next
        // move at getY 140 gives 280, so dis is -20.
        float y = event.getYPrecision() * event.getY() + event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:
                // isDown is true after a release, so the first move of a gesture only seeds tempY
                // and reports a delta of 0; later moves report the change since the previous move.
                if (isDown) {
                    tempY = y;
                    isDown = false;
                }
                float dis = y - tempY;
                // 有改变
                bQuanNei.hideTop(dis);
                tempY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, or when the refresh wrapper takes the gesture, the tracking resets
                // and the parent settles its top area.
                isDown = true;
                tempY = 0;
                bQuanNei.finishTop();
                break;
        }
        // Returning false leaves the event to the ListView, so scrolling and pull-to-refresh keep
        // working while the parent is told about the movement.
        return false;
    }

    /**
     * Tracking state for onTouch: tempY is the y of the last move, and isDown marks that the next
     * move starts a new gesture.
     */
    float tempY = 0;
    boolean isDown = true;

    // 去掉提示
    private void hideTip() {
        // Removes the top layout's icon and its pull and release labels, leaving only a refreshing
        // label.
        lvGoods.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
        lvGoods.getLoadingLayoutProxy(true, false).setPullLabel("");
        lvGoods.getLoadingLayoutProxy(true, false).setRefreshingLabel("重新加载...");
        lvGoods.getLoadingLayoutProxy(true, false).setReleaseLabel("");
    }

    // 恢复提示
    private void restTip() {
        // Puts back only the rotate drawable; the labels that hideTip cleared stay as they are.
        lvGoods.getLoadingLayoutProxy(true, false).setLoadingDrawable(
                getResources().getDrawable(
                        R.drawable.default_ptr_rotate));
    }

}
