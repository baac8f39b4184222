/*
 * Stand-in for the image picker's PicSelActivity (com.mark.imageloader), which no registry serves.
 * Shows the device's images (MediaStore), newest first; a tap ticks or unticks one, at most 8 (the
 * slots of BPubPickImgView). The paths already chosen come in the extra "RESULT_PICS_ARRAY" and start
 * ticked; "完成" returns the ticked paths in the same extra with result code 202.
 */
package com.mark.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mark.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the device's image paths, newest modified first, in a three-column grid of square cells a
 * third of the screen wide. The picked list starts from the incoming extra; a tap toggles a path
 * while keeping at most MAX, tints its cell and updates the button's count, and the button returns
 * the picked list with result code 202.
 */
public class PicSelActivity extends Activity {
	private static final int MAX = 8;
	private static final int TICK = 0xff45c01a;
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> picked = new ArrayList<String>();
	private Button btnDone;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> chosen = (ArrayList<String>) getIntent().getSerializableExtra("RESULT_PICS_ARRAY");
		if (chosen != null)
			picked.addAll(chosen);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c != null) {
			while (c.moveToNext())
				paths.add(c.getString(0));
			c.close();
		}
		final int side = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(PicSelActivity.this);
					iv.setLayoutParams(new AbsListView.LayoutParams(side, side));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setPadding(8, 8, 8, 8);
				}
				iv.setBackgroundColor(picked.contains(paths.get(position)) ? TICK : 0);
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(paths.get(position), iv);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (picked.contains(path))
					picked.remove(path);
				else if (picked.size() < MAX)
					picked.add(path);
				else
					Toast.makeText(PicSelActivity.this, "最多选择" + MAX + "张", Toast.LENGTH_SHORT).show();
				view.setBackgroundColor(picked.contains(path) ? TICK : 0);
				showCount();
			}
		});
		btnDone = new Button(this);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(202, new Intent().putExtra("RESULT_PICS_ARRAY", picked));
				finish();
			}
		});
		showCount();
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		ll.addView(btnDone);
		setContentView(ll);
	}

	private void showCount() {
		btnDone.setText("完成(" + picked.size() + "/" + MAX + ")");
	}
}
