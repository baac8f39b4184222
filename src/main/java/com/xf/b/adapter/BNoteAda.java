/*
 * Shows note threads, one row per key in listKey, where map gives that key's list of notes: the
 * first entry starts the thread and later entries are replies. Each row shows the first author's
 * name, swapped for the logged-in user's saved nickname when one exists, along with the first
 * note's time, all messages joined into one HTML block, and the first author's avatar. The tvFb
 * view is shown only to the logged-in user whose uid equals goodsUid, and tapping it asks a
 * BGoodsDetail host to open note input for that thread's first author. Tapping the avatar opens
 * BPersonIndex for that author unless the host activity's showLogin returns true.
 */
package com.xf.b.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbDateUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.easemob.util.DateUtils;
import com.sk.jujiao.R;
import com.xf.b.activity.BGoodsDetail;
import com.xf.b.activity.personpub.BPersonIndex;
import com.xf.b.base.BaseActivity;
import com.xf.b.entity.json.BCarePersons.CarePerson;
import com.xf.b.entity.json.BNoteForByUidAda;
import com.xf.b.entity.json.BNoteList;
import com.xf.b.entity.json.BNoteList.BNoteOne;
import com.xf.b.global.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BNoteAda extends BaseAdapter {

	private BaseActivity mContext;	
	/**
	 * Notes grouped by thread key; every key in listKey must map to a non-empty list, because rows
	 * read element 0 with no check.
	 */
	private HashMap<String, ArrayList<BNoteList.BNoteOne>> map;
	/**
	 * Gives the row order and row count; position n shows the thread stored under listKey.get(n).
	 */
	private ArrayList<String> listKey;
	private ArrayList<BNoteForByUidAda> list = null;
	/**
	 * Owner uid of the goods being viewed; 0 keeps the tvFb view hidden for every user.
	 */
	private int goodsUid = 0;
	
	public BNoteAda(BaseActivity mContext,HashMap<String, ArrayList<BNoteList.BNoteOne>> map,ArrayList<String> listKey, int goodsUid) {
		this.mContext = mContext;
		this.map = map;
		this.listKey = listKey;
		this.goodsUid = goodsUid;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.b_item_notes, null);
			
			viewHolder=new ViewHolder();					

			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);	
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);	
			viewHolder.tvWords = (TextView) convertView.findViewById(R.id.tvWords);	
			
			viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);								
			viewHolder.tvFb = (TextView) convertView.findViewById(R.id.tvFb);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Runs on every bind so a recycled view gets this thread's text, tvFb visibility and
		// listeners instead of those of the previous thread.
		initOnePersonNode(viewHolder,position);
		
		isHideFb(viewHolder,position);
		
		initClick(viewHolder,position);		
		
		return convertView;
	}

	private void initClick(ViewHolder viewHolder,final int position) {
		
		viewHolder.imgPhoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The profile opens only when showLogin returns false; a true result means the
				// host activity handled the tap.
				if(!mContext.showLogin()){
					BNoteOne one = map.get(listKey.get(position)).get(0);	
					Intent it = new Intent(mContext, BPersonIndex.class);													
					
					CarePerson carePerson= new CarePerson();
					carePerson.username =one.username;
					// The nickname field is filled only if the logged-in user has a non-empty
					// saved nickname for this uid; otherwise only the username is set.
					if(App.bUser !=null){
						CarePerson caT = App.bUser.getCarePerson(one.uid);
						if(caT !=null &&!AbStrUtil.isEmpty(caT.nickname)){
							carePerson.nickname =caT.nickname;
						}
					}
					
					carePerson.userId = one.uid;
					carePerson.headUrl = one.headUrl;
					it.putExtra("carePerson", carePerson);													
					mContext.startActivity(it);												
				}
			}
		});
		
	}

	/**
	 * Shows tvFb only when a user is logged in, goodsUid is non-zero, and the two uids match; in
	 * every other case it is hidden.
	 */
	private void isHideFb(ViewHolder viewHolder,final int position) {
		if(App.bUser!=null && goodsUid != 0){
			if( App.bUser.getUid() == this.goodsUid){
				viewHolder.tvFb.setVisibility(View.VISIBLE);
				viewHolder.tvFb.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(mContext instanceof BGoodsDetail){
							// Looks up the thread when tapped, so the reply goes to the current
							// first author of map's list for this position.
							int toUserId = map.get(listKey.get(position)).get(0).uid;
							((BGoodsDetail)mContext).showInputNote(toUserId);
						}
					}
				});
			}else{
				// INVISIBLE rather than GONE, so the row keeps the same layout whether or not tvFb
				// shows.
				viewHolder.tvFb.setVisibility(View.INVISIBLE);
			}
		}else{
			viewHolder.tvFb.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Builds the row text. Each name is replaced by the logged-in user's non-empty saved nickname
	 * for that uid when one exists, and user text is HTML-escaped before markup is added.
	 */
	private void initOnePersonNode(ViewHolder viewHolder,int position){
		
		// Throws if the key is missing from map or its list is empty.
		ArrayList<BNoteOne> tempList= map.get(listKey.get(position));
		String firstman =tempList.get(0).username;
		
		if(App.bUser !=null){
			CarePerson ca = App.bUser.getCarePerson(tempList.get(0).uid);
			if(ca !=null &&!AbStrUtil.isEmpty(ca.nickname)){
				firstman =ca.nickname;
			}
		}
		
		viewHolder.tvUserName.setText(firstman);
		
		Date d0 = AbDateUtil.getDateByFormat(tempList.get(0).creattime,AbDateUtil.dateFormatYMDHMS);
		String t =  DateUtils.getTimestampString(d0);
		
				
		viewHolder.tvTime.setText(t);
		
		String message = "";	
		
		// Example: notes [A:"hi", A to B:"ok"] give "hi<br>" and then "<font
		// color='#00a9e9'>A</font>回复<font color='#00a9e9'>B</font>:ok<br>", so only replies get
		// the colored "sender 回复 receiver:" prefix.
		for(int i=0,len= tempList.size();i<len;i++){
			
			if(i==0){
				// Escaping comes first, so a message such as "<b>x" shows as literal text and does
				// not change the markup built around it.
				String oneStr = TextUtils.htmlEncode(tempList.get(i).message)+"<br>";
				message+=oneStr;
			}else{
				
				DateUtils.getTimestampString(AbDateUtil.getDateByFormat(tempList.get(i).creattime,AbDateUtil.dateFormatYMDHMS));
				
				String nameF = tempList.get(i).username;
				String nameT = tempList.get(i).toUsername;	
				
				if(App.bUser !=null){
					CarePerson caF = App.bUser.getCarePerson(tempList.get(i).uid);
					CarePerson caT = App.bUser.getCarePerson(tempList.get(i).toUId);
					
					if(caF !=null &&!AbStrUtil.isEmpty(caF.nickname)){
						nameF =caF.nickname;
					}
					
					if(caT !=null &&!AbStrUtil.isEmpty(caT.nickname)){
						nameT =caT.nickname;
					}
				}
				
				String oneStr="<font color='#00a9e9'>"+TextUtils.htmlEncode(nameF)+"</font>回复<font color='#00a9e9'>"+TextUtils.htmlEncode(nameT)+"</font>:"+TextUtils.htmlEncode(tempList.get(i).message)+"<br>";			
				message+=oneStr;
			}
			
		}
		
		
		// Html.fromHtml turns the font tags into colored spans and each <br> into a line break.
		viewHolder.tvWords.setText(Html.fromHtml(message));
		
		initHead(viewHolder.imgPhoto,tempList.get(0).headUrl);
		
	}
	
	/**
	 * Loads an avatar from url; it falls back to the placeholder when the URL or the cache key
	 * taken from its file name is empty.
	 */
	private void initHead(ImageView imgHead,String url) {
		
		if(AbStrUtil.isEmpty(url)){						
			
			setDefaltHead(imgHead);
		}else {
			
			String keyCache = AbFileUtil.getFileNameWithoutSuff(url);						
			if(AbStrUtil.isEmpty(keyCache)){							
				
				setDefaltHead(imgHead);
			}else{
					AbImageDownloader down =new AbImageDownloader(mContext);
					down.setType(1);
					
					AbViewUtil.measureView(imgHead);								
					
					down.setWidth(imgHead.getMeasuredWidth());
					down.setHeight(imgHead.getMeasuredHeight());
										
					// No loading or error images are set on this downloader, unlike in the order
					// adapter.
					down.display(imgHead,url,keyCache,true);						
			}
		}
		
	}

	protected void setDefaltHead(ImageView imgHead) {
		Drawable d = mContext.getResources().getDrawable(R.drawable.b_user_head);						
		imgHead.setImageBitmap(AbImageUtil.toRoundCorner(AbImageUtil.drawableToBitmap(d), 10));
	}
	
	/**
	 * Replaces list and refreshes the view, but rows are still drawn from map and listKey, so this
	 * call does not change what is displayed.
	 */
	public void setData(ArrayList<BNoteForByUidAda> list){
		this.list =list;
		
		notifyDataSetChanged();
	}

	static class ViewHolder{
		
		
		private TextView tvUserName;
		private TextView tvTime;
		private TextView tvWords;
		
		private TextView tvFb;
		
		private ImageView imgPhoto;
			
	}
		

	@Override
	public Object getItem(int arg0) {
		
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	@Override
	public int getCount() {
		// A null listKey gives zero rows.
		return listKey == null?0:listKey.size();
		
	}

	

}
