/*
 * Builds a person's index page as a two-row list: row 0 is a header with the followed person's
 * avatar, self-signature and three rating counts, and row 1 holds a grid of that person's goods.
 * The outer adapter picks the row type, inflates or reuses the matching holder, and for row 1
 * installs an inner grid adapter over the same goods list, then sizes the grid to the height of
 * all its rows. The header and every grid card take name and avatar from the shared carePerson,
 * while card content comes from each goods entry. Clicking a rating block opens the rating screen,
 * and clicking a card opens the goods detail screen.
 */
package com.xf.b.activity.personpub;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbDateUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.sk.jujiao.R;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.activity.BMyRate;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BCarePersons;
import com.xf.b.entity.json.BGoods;
import com.xf.b.entity.json.BUser;
import com.xf.b.napi.listener.BUserListener;
import com.miratra.custom.TextMoney;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 描述：ListView Demo 
 */
public class DemoAdapter extends BaseAdapter{
    /**
     * Downloader reused for the header avatar only; grid cards create their own downloaders.
     */
    private AbImageDownloader down = null;
    /**
     * Goods shown in the grid; the inner adapter reads both its own copy of this reference and
     * this field directly.
     */
    private ArrayList<BGoods> list;
    private BaseActivity mContext;
    /**
     * Person whose header is drawn; a null value leaves the header row unfilled.
     */
    private BCarePersons.CarePerson carePerson;
	/**
	 * Counts written into the three rating blocks of the header; the blocks map to rating types 1,
	 * 2 and 3 in goRate.
	 */
	private int hao, zhong, cha;

    /**
     * Set after the first header bind, so the self-signature request is sent once per adapter, not
     * on every redraw of row 0.
     */
    private boolean isLoadSign = false;

    public DemoAdapter(BPersonIndex context, ArrayList<BGoods> listTotal, BCarePersons.CarePerson carePerson,
					   int hao, int zhong, int cha) {
    	down = new AbImageDownloader(context);
		this.list = listTotal;
		this.mContext = context;
		this.carePerson = carePerson;
		this.hao = hao;
		this.zhong = zhong;
		this.cha = cha;
	}

    /**
     * The list always has exactly two rows, header and grid, however many goods there are.
     */
    public int getCount() {
		return 2;
    }

    /**
     * Indexes the goods list by row position, so it is not the data behind a row.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    static class ViewHolder {
    	private TextView tvName;
    	public ImageView imgPhoto;
    	public TextView tvHao;
    	public TextView tvZhong;
    	public TextView tvCha;
    	public LinearLayout llHao;
        public LinearLayout llZhong;
        public LinearLayout llCha;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header type; every other position, which with a count of 2 means only
        // position 1, is the grid type.
        return position == 0 ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two view types make the list recycle views per type, so a convertView given back for a
        // position always carries the holder class cast below.
        return 2;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
    	
        ViewHolder viewHolder = null;
        ViewHolder3 viewHolder3 = null;
        
		// A new row inflates its layout and caches looked-up child views in a holder set as the
		// tag; a recycled row only reads the tag back.
		if (convertView == null) {
            switch(type)
			{
			case 0:
				viewHolder = new ViewHolder();
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.b_item_personindex_top_view,null);
	            viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
	            viewHolder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
	            viewHolder.tvHao = (TextView)convertView.findViewById(R.id.tvHao);
	            viewHolder.tvZhong = (TextView)convertView.findViewById(R.id.tvZhong);
	            viewHolder.tvCha = (TextView)convertView.findViewById(R.id.tvCha);
	            viewHolder.llHao = (LinearLayout) convertView.findViewById(R.id.llHao);
		        viewHolder.llZhong = (LinearLayout) convertView.findViewById(R.id.llZhong);
		        viewHolder.llCha = (LinearLayout) convertView.findViewById(R.id.llCha);
		        
	            convertView.setTag(viewHolder);
				break;
			case 1:
				viewHolder3 = new ViewHolder3();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.b_item_personindex_bottom_view,null);
				viewHolder3.gridView = (MyGridView)convertView.findViewById(R.id.gridview);
	            viewHolder3.tvNoItem = (TextView)convertView.findViewById(R.id.tvNoItem);
	            convertView.setTag(viewHolder3);
				break;
				
			default:
				break;
			}
        }else{
            switch(type)
			{
			case 0:
                viewHolder = (ViewHolder)convertView.getTag();
				break;
			case 1:
				viewHolder3 = (ViewHolder3)convertView.getTag();
			break;
				
			default:
				break;
			}
		}

        switch(type)
		{
		case 0:
			updateUserInfo(viewHolder);
			break;
		case 1:
			// The grid is bound only if the layout supplied a view with that id.
			if(viewHolder3.gridView != null){
			    // A fresh grid adapter is attached on every bind; the empty view shows when the
			    // adapter reports zero goods.
			    viewHolder3.gridView.setAdapter(new PullGridAdapter(mContext, list));
	            viewHolder3.gridView.setEmptyView(viewHolder3.tvNoItem);
                // Must run after setAdapter, because the height is computed from the adapter now
                // attached.
                setGridViewHeightBasedOnChildren(viewHolder3.gridView);
	        }
		break;
			
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Fills the header from carePerson and the stored counts, loads the avatar when its URL yields
	 * a cache key, and wires the three rating blocks to goRate.
	 */
	private void updateUserInfo(ViewHolder viewHolder) {
		if (carePerson != null) {
            if (!isLoadSign) {
                updateUiSign(viewHolder.tvName, carePerson.userId);
                isLoadSign = true;
            }

			viewHolder.tvHao.setText(hao + "");
			viewHolder.tvZhong.setText(zhong + "");
			viewHolder.tvCha.setText(cha + "");
			
			String url = carePerson.headUrl;
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
	        // An empty cache key (derived from the URL's file name without suffix) skips loading,
	        // leaving the image view as it was.
	        if(!AbStrUtil.isEmpty(keyCache)){
				down.setType(1);
				//先测量view的大小，防止OOM
		        AbViewUtil.measureView(viewHolder.imgPhoto);
				down.setWidth(viewHolder.imgPhoto.getMeasuredWidth());
				down.setHeight(viewHolder.imgPhoto.getMeasuredHeight());
				down.display(viewHolder.imgPhoto,url,keyCache,true);
	        }
	        
	        // Listeners are replaced on each bind; each opens the rating screen for the same user
	        // with type 1, 2 or 3.
	        viewHolder.llHao.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               goRate(1, carePerson.userId);
	            }
	        });

	        viewHolder.llZhong.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                goRate(2, carePerson.userId);
	            }
	        });
	        
	        viewHolder.llCha.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	goRate(3, carePerson.userId);
	            }
	        });
		}
	}

	/**
	 * Requests the user record for uid and, when it arrives through onUser with a non-empty
	 * self-signature, writes it into tv; onUserNone and an empty signature leave the text
	 * untouched.
	 */
	private void updateUiSign(final TextView tv, int uid) {
        BUserListener listener = new BUserListener() {
            @Override
            public void onUser(BUser bUser) {
                if (!AbStrUtil.isEmpty(bUser.getSelfSign()))
                    tv.setText(bUser.getSelfSign());
            }

            @Override
            public void onUserNone() {

            }
        };
        mContext.napi.getBUser(uid, listener);
    }
	
	/**
	 * Opens the rating screen, passing the rating type under "rateValue" and the person's id under
	 * "sailUserId", with a left-push transition.
	 */
	private void goRate(int rateType, int sailUserId){
		Intent it = new Intent(mContext, BMyRate.class);
        it.putExtra("rateValue", rateType);
        it.putExtra("sailUserId", sailUserId);
        mContext.startActivity(it);
        mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 根据GridView的元素个数，重新计算Height，使得Gridview全部显示
	 * @param gridView
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取 GridView对应的 Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		// Without an adapter the layout params are left unchanged.
		if (listAdapter != null) {
			// These defaults stay in effect if reflection fails, so the grid is then sized as one
			// column with no spacing.
			int numColumns = 1;
			int horizontalBorderHeight = 0;
			Class<?> clazz = GridView.class;
			try {
				// 利用反射，取得每列的空间
				Field column = clazz.getDeclaredField("mRequestedNumColumns");
				column.setAccessible(true);
				numColumns = (Integer) column.get(gridView);
				Field horizontalSpacing = clazz
						.getDeclaredField("mRequestedHorizontalSpacing");
				horizontalSpacing.setAccessible(true);
				horizontalBorderHeight = (Integer) horizontalSpacing
						.get(gridView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int rowNum;
			// Rounds the row count up: 7 goods in 3 columns gives 7 % 3 = 1 > 0, so 7 / 3 + 1 = 3
			// rows.
			if (listAdapter.getCount() % numColumns > 0) {
				rowNum = listAdapter.getCount() / numColumns + 1;
			} else {
				rowNum = listAdapter.getCount() / numColumns;
			}
			int totalHeight = 0;
			// Measures the first rowNum items, one per row, taking each as that row's height; with
			// 3 rows items 0, 1 and 2 are measured.
			for (int i = 0; i < rowNum; i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// Adds the spacing once between each pair of rows: 3 rows with spacing 10 add 20 to
			// the summed item heights.
			params.height = totalHeight + horizontalBorderHeight * (rowNum - 1);
			gridView.setLayoutParams(params);
		}
	}
	

	/**
	 * Grid adapter whose item count comes from listTotal, while each card's data and click target
	 * are read from the outer list, which getView passes in as listTotal.
	 */
	class PullGridAdapter extends BaseAdapter {
	    private ArrayList<BGoods> listTotal;
	    private Context mContext;
	
	    public PullGridAdapter(BaseActivity context, ArrayList<BGoods> listTotal) {
	        this.listTotal = listTotal;
	        mContext = context;
	    }
	
	    public int getCount() {
	        // A null goods list yields an empty grid, so the empty view set by the outer adapter
	        // is shown.
	        return (listTotal == null) ? 0 : listTotal.size();
	    }
	
	    public Object getItem(int position) {
	        return (listTotal == null) ? null : listTotal.get(position);
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    /**
	     * Reuses a card view through its tag holder or inflates a new one, then refills every
	     * field and the click listener, because a recycled card still holds the previous goods.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder4 viewHolder = null;
	    	if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.b_item_person_index_item,null);
	            viewHolder = new ViewHolder4();
	            viewHolder.tvMoneyNow = (TextMoney) convertView.findViewById(R.id.tvMoneyNow);
	            viewHolder.tvMoneyOld = (TextMoney) convertView.findViewById(R.id.tvMoneyOld);
	            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
	            viewHolder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
	            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
	            viewHolder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
	            viewHolder.tvCol = (TextView) convertView.findViewById(R.id.tvCol);
	            viewHolder.tvNeirong = (TextView) convertView.findViewById(R.id.tvNeirong);

	            viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
	            viewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
	            viewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
	            viewHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);
	            viewHolder.imgLoc = (ImageView) convertView.findViewById(R.id.imgLoc);
	            viewHolder.llShare = (LinearLayout) convertView.findViewById(R.id.llShare);
	            viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);

	            convertView.setTag(viewHolder);
	    	}else{
                viewHolder = (ViewHolder4)convertView.getTag();
            }
	    	
	    	initOneGoods(viewHolder, position);
	    	itemClick(viewHolder, position);
	
	        return convertView;
	    }
	
	    /**
	     * Fills one card: owner avatar and name from carePerson, prices, relative time, title plus
	     * description, place, note and collect counts from the goods entry, then up to three
	     * product images.
	     */
	    private void initOneGoods(ViewHolder4 viewHolder, int position) {
            BGoods one = list.get(position);

            String url = carePerson.headUrl;
            if(!AbStrUtil.isEmpty(url)){
                updateUserHead(viewHolder.imgHead, url);
            }else{
                setDefaltHead(viewHolder.imgHead);
            }
            // Falls back to the username when the nickname is empty.
            if (!AbStrUtil.isEmpty(carePerson.nickname)) {
                viewHolder.tvName.setText(carePerson.nickname);
            } else {
                viewHolder.tvName.setText(carePerson.username);
            }

            viewHolder.tvMoneyOld.setVisibility(View.VISIBLE);
            viewHolder.tvMoneyNow.setMoney(one.getMoney());
            viewHolder.tvMoneyOld.setMoney(one.getOldMoney());

            viewHolder.tvTime.setText(AbDateUtil.getRelativeBefore(one.getCreateTime()));
            String neirong = one.getTitle() + "\n" + one.getDes();
            viewHolder.tvNeirong.setText(neirong);
            viewHolder.imgLoc.setVisibility(View.VISIBLE);
            // Commas in the place become spaces, so "a,b" displays as "a b".
            viewHolder.tvPlace.setText(one.getPlace().replaceAll(",", " "));
            viewHolder.tvNote.setText(one.getNoteNum() + "");
            viewHolder.tvCol.setText(one.getCollectNum() + "");

            String[] urls = one.getImgUrl();
            ArrayList<ImageView> imgs = new ArrayList<ImageView>();
            imgs.add(viewHolder.img1);
            imgs.add(viewHolder.img2);
            imgs.add(viewHolder.img3);
            // All three images are hidden first so a recycled card never shows pictures of other
            // goods; INVISIBLE keeps their space in the layout.
            for (int j = 0; j < imgs.size(); j++) {
                imgs.get(j).setVisibility(View.INVISIBLE);
            }
            if (urls == null || urls.length == 0) {
                return;
            }
            // One downloader, sized from the measured img1, serves all three images with shared
            // loading and error placeholders.
            AbImageDownloader down = new AbImageDownloader(mContext);
            down.setType(1);
            // 先测量view的大小，防止OOM
            AbViewUtil.measureView(viewHolder.img1);
            down.setWidth(viewHolder.img1.getMeasuredWidth());
            down.setHeight(viewHolder.img1.getMeasuredHeight());
            down.setLoadingImage(R.drawable.b_jj_findding);
            down.setErrorImage(R.drawable.b_jj_finderror); // 加载图片空的时候

            // Caps shown images at three: 5 URLs show img1 to img3, 2 URLs show img1 and img2 and
            // leave img3 hidden.
            int count = (urls.length > 3) ? 3 : urls.length;
            for (int index = 0; index < count; index++) {
                ImageView img = imgs.get(index);
                initGoodsImg(down, img, urls[index]);
            }
        }
	    
	    /**
	     * Makes the image visible even when the URL gives no cache key, in which case no download
	     * starts.
	     */
	    private void initGoodsImg(AbImageDownloader down, ImageView img, String url) {
            img.setVisibility(View.VISIBLE);
            String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
            if (!AbStrUtil.isEmpty(keyCache)) {
                down.display(img, url, keyCache);
            }
        }
	    
	    /**
	     * Loads the avatar sized to the measured view, or draws the default head when the URL
	     * gives no cache key.
	     */
	    private void updateUserHead(ImageView imgHead, String url) {
	        String keyCache = AbFileUtil.getFileNameWithoutSuff(url);
	        if (AbStrUtil.isEmpty(keyCache)) {
	        	setDefaltHead(imgHead);
	        } else {
	            AbImageDownloader down = new AbImageDownloader(mContext);
	            down.setType(1);
	            // 先测量view的大小，防止OOM
	            AbViewUtil.measureView(imgHead);
	            down.setWidth(imgHead.getMeasuredWidth());
	            down.setHeight(imgHead.getMeasuredHeight());
	            down.display(imgHead, url, keyCache, true);
	        }
	    }
	    
	    /**
	     * 设置默认头像
	     * @param imgHead
	     */
	    protected void setDefaltHead(ImageView imgHead) {
            // Converts the default head drawable to a bitmap and rounds its corners with radius 10
            // before showing it.
            Drawable d = mContext.getResources().getDrawable(R.drawable.b_user_head);
            imgHead.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));
        }
	
	    /**
	     * The listener captures position, so a recycled card opens the goods it currently shows.
	     */
	    private void itemClick(ViewHolder4 viewHolder, final int position) {
	        viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                goDetail(list.get(position).getGoodsId());
	            }
	        });
	    }
	
	    /**
	     * Opens goods detail for gid, flagging under "isFromQuan" that the request did not come
	     * from that source.
	     */
	    protected void goDetail(int gid) {
	        Intent it = new Intent(mContext, BGoodsDetail.class);
	        it.putExtra("gid", gid);
	        it.putExtra("isFromQuan", false);
	        mContext.startActivity(it);
	    }
	    
	    /**
	     * Cached child views of one goods card, filled once on inflation.
	     */
	    private class ViewHolder4 {
	        private TextView tvName, tvNote, tvCol, tvPlace, tvTime, tvNeirong;
	        private ImageView img1, img2, img3, imgLoc, imgHead;
	        private LinearLayout llItem, llShare;
	        private TextMoney tvMoneyNow, tvMoneyOld;
	    }
	    
	}
	
	/**
	 * Cached grid and its empty-state text for the grid row.
	 */
	static class ViewHolder3 {
    	private MyGridView gridView;
    	private TextView tvNoItem;
    }
    
}
