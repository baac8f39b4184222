/*
 * Shows the goods of one category in a pull-to-refresh grid, fetched page by page from the server
 * for that category's second-level classes. A pull-down, or the fragment first becoming visible,
 * reloads from startId 0. A pull-up asks for the next page, starting at the last loaded goods id.
 * Both pulls wait 400 ms through the handler before calling doGetGoodsList, whose listener merges
 * results into listTotal via updateViewMore and then, in onFinish, calls finishLoad to redraw the
 * adapter and close the refresh indicator.
 */
package com.xf.b.activity.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sk.jujiao.R;
import com.xf.b.adapter.BGoodsGridAda;
import com.xf.b.base.BaseFragment;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BGoodsClassDao;
import com.xf.b.entity.json.BGoodsList;
import com.xf.b.napi.listener.BGoodsListListener;
import com.miratra.utils.L;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class BGoodsGridFra extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private PullToRefreshGridView gvGoods;// 下拉刷新的GridView

    /**
     * Set on the first fetch attempt whatever its outcome, so setUserVisibleHint starts the
     * automatic refresh at most once.
     */
    private boolean isLoad=false;//是否已经加载了数据

    private BGoodsClassDao bclass;// 该Fragment是哪个分类的

    private BGoodsGridAda ada;// 适配器

    /**
     * Paging cursor: 0 means the first page; after each non-empty page it holds the goods id of
     * the last item in listTotal.
     */
    private int startId = 0;

    /**
     * Mutated in place and never reassigned after being handed to the adapter in initWidget, so
     * changes appear once notifyDataSetChanged runs.
     */
    private ArrayList<BGoods> listTotal = new ArrayList<BGoods>();// 总共商品

    private ArrayList<BGoods> listOnce = new ArrayList<BGoods>();// 一次加载的商品

    private ArrayList<BGoodsClassDao> listClass2;// 二级分类

    /**
     * Created with no looper argument, so loadMore's delayed requests run on the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void initActionBar() {

    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.b_fra_goodsgrid, null, false);
        // 初始化数据
        try {
            // A class name containing "最新" takes every second-level class; any other name takes
            // only the classes under bclass.
            if (getArguments() != null) {
                bclass = (BGoodsClassDao) getArguments()
                        .getSerializable("classfy");
                if (bclass.className.contains("最新")) {
                    listClass2 = BClassFyDao.getInstance(mActivity)
                            .getAllClass2();
                } else {
                    listClass2 = BClassFyDao.getInstance(mActivity)
                            .getClass2ByClass1(bclass);
                }

            }
        } catch (Exception e) {
            // Any failure reading the arguments or the class lists is printed and ends with
            // mActivity.finishAll().
            e.printStackTrace();
            mActivity.finishAll();
        }

        // 初始化控件
        initWidget(view);
        return view;
    }

    @Override
    public void initWidget(View view) {
        // 下拉刷新的GridView
        gvGoods = (PullToRefreshGridView) view.findViewById(R.id.gvGoods);
        // BOTH enables pull-down (refresh) and pull-up (next page); the two proxies below label
        // the top and bottom loading layouts separately.
        gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        gvGoods.setOnRefreshListener(this);
        ILoadingLayout startLabels = gvGoods.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新");
        ILoadingLayout endLabels = gvGoods.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("释放加载");
        // 适配器
        ada = new BGoodsGridAda(listTotal, mActivity);
        gvGoods.setAdapter(ada);
        // 数据更新
        if (getUserVisibleHint()){
            // A fragment already visible when its view is built loads at once, without loadMore's
            // delay.
            doGetGoodsList(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change before the view exists, hence the null check; setRefreshing shows
        // the header and fires onPullDownToRefresh through the refresh listener, which gives the
        // first load.
        if(isVisibleToUser&&gvGoods!=null&&!isLoad){
            gvGoods.setRefreshing();
        }
    }

    private void doGetGoodsList(final boolean isMoreOrPre) {
        isLoad=true;
        // With no second-level classes no request is made, but finishLoad still runs so the
        // indicator closes.
        if(listClass2.size()==0){
            showToast("没有二级分类");
            finishLoad();
        }else{
            // A refresh resets the cursor; a pull-up keeps the startId left by the previous page.
            if (!isMoreOrPre) {
                startId = 0;

            }
            napi.getGoodsListByClassIds(listClass2, startId,
                    new BGoodsListListener() {

                        @Override
                        public void onGoodsList(BGoodsList bGoodsList) {
                            updateViewMore(bGoodsList, isMoreOrPre);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The adapter is notified here, because updateViewMore only changes
                            // the lists.
                            finishLoad();
                        }

                        @Override
                        public void onFailure(int statusCode, String content,
                                              Throwable error) {
                            super.onFailure(statusCode, content, error);
                            showToast("网络错误");
                        }

                    });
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
            // An empty page on pull-up leaves the grid as it is and tells the user; an empty
            // refresh empties the grid.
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
        // FinishRefresh does nothing in the background; its onPostExecute calls onRefreshComplete
        // on the main thread after the current call returns, not from inside the listener or the
        // setRefreshing chain.
        new FinishRefresh().execute();
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            gvGoods.onRefreshComplete();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        loadMore(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        loadMore(true);
    }

    // 延迟加载数据
    private void loadMore(final boolean isMoreOrPre) {
        // The request itself runs 400 ms later; listOnce is replaced by the next non-empty page
        // anyway.
        listOnce.clear();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                doGetGoodsList(isMoreOrPre);
            }
        }, 400);
    }

}
