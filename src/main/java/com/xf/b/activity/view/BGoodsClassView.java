package com.xf.b.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.jujiao.R;
import com.xf.b.dao.BClassFyDao;
import com.xf.b.entity.json.BGoodsClassDao;

import java.util.ArrayList;

/**
 * 选择宝贝分类: the class-1 names on the left, the class-2 names of the chosen one on the right.
 * Picking a class-2 entry reports both levels. Unless hideTotalChoice is called, the right side
 * starts with a "全部" entry for the whole class 1, reported with class-2 id -1.
 */
public class BGoodsClassView extends LinearLayout {
	private RelativeLayout rlTop;
	private ClassAda ada1, ada2;
	private boolean isShowTotal = true;
	private OnItemChoice onItemChoice;

	public BGoodsClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.b_view_goods_class, this, true);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		ListView lvClass1 = (ListView) findViewById(R.id.lvClass1);
		GridView gvClass2 = (GridView) findViewById(R.id.gvClass2);
		ada1 = new ClassAda(getNames1());
		ada2 = new ClassAda(new ArrayList<String>());
		lvClass1.setAdapter(ada1);
		gvClass2.setAdapter(ada2);
		lvClass1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setMainClick(position);
			}
		});
		gvClass2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choice(ada1.list.get(ada1.selected), isShowTotal ? position - 1 : position);
			}
		});
		if (ada1.list.size() > 0) {
			setMainClick(0);
		}
	}

	protected ArrayList<String> getNames1() {
		return BClassFyDao.getInstance(getContext()).getClass1Name();
	}

	protected ArrayList<String> getNames2(String name1) {
		return BClassFyDao.getInstance(getContext()).getClass2Name(name1);
	}

	/**
	 * Reports entry index of class 1 name1's list, or the whole class when index is -1.
	 */
	protected void choice(String name1, int index) {
		BGoodsClassDao one = BClassFyDao.getInstance(getContext()).findClass1ByName(name1);
		if (index < 0) {
			onItemChoice.onChoice(one.classId, name1, -1, "全部" + name1);
		} else {
			BGoodsClassDao two = one.listClass.get(index);
			onItemChoice.onChoice(one.classId, name1, two.classId, two.className);
		}
	}

	/**
	 * Chooses the left entry at position and shows its sub-entries.
	 */
	public void setMainClick(int position) {
		ada1.selected = position;
		String name1 = ada1.list.get(position);
		ada2.list = getNames2(name1);
		if (isShowTotal) {
			ada2.list.add(0, "全部" + name1);
		}
		ada1.notifyDataSetChanged();
		ada2.notifyDataSetChanged();
	}

	public void hideTotalChoice() {
		isShowTotal = false;
		if (ada1.selected >= 0) {
			setMainClick(ada1.selected);
		}
	}

	public RelativeLayout getRlTop() {
		return rlTop;
	}

	public void setOnitemChoice(OnItemChoice onItemChoice) {
		this.onItemChoice = onItemChoice;
	}

	public interface OnItemChoice {
		void onChoice(int c1, String c1Name, int c2, String c2Name);
	}

	private class ClassAda extends BaseAdapter {
		ArrayList<String> list;
		int selected = -1;

		ClassAda(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.b_item_class, null);
			}
			TextView tv = (TextView) view;
			tv.setText(list.get(position));
			// The chosen class 1 stands out in white against the grey list.
			tv.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
			return view;
		}
	}
}
