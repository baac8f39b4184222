/*
 * Holds a single process-wide list of BArea entries, each tagged with an upper-case sort letter
 * and ordered by BCityCom, and answers name lookups against it. Callers get the shared instance
 * through getInstance and pass the data in with setListArea. Only after that should they call
 * getClass1, getBArea or findClass1ByName, because those read listArea, which starts null.
 */
package com.xf.b.dao;

import android.content.Context;

import com.ab.util.AbStrUtil;
import com.xf.b.activity.map.city.CharacterParser;
import com.xf.b.entity.json.BArea;
import com.miratra.custom.BCityCom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * 省份
 * */
public class BAreaDao {

	private Context context;
	private static BAreaDao dao;

	private LinkedList<BArea> listArea = null;

	public BAreaDao(Context context) {
		this.context = context;
	}

	/**
	 * 单例懒加载
	 */
	public static BAreaDao getInstance(Context context) {
		// The first caller's Context is kept; later calls return the same object and ignore the
		// Context they pass.
		if (dao == null) {
			dao = new BAreaDao(context);
		}
		return dao;
	}

	public LinkedList<BArea> getListArea() {
		return listArea;
	}

	//按照字母顺序排列
	BCityCom pinyinComparator;
	CharacterParser characterParser;
	/**
	 * Sorts the passed list in place and keeps that same reference, so the caller's list and
	 * listArea are one object.
	 */
	public void setListArea(LinkedList<BArea> listArea) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new BCityCom();
		for(int i=0;i<listArea.size();i++){
			BArea one=listArea.get(i);
			String city=one.areaName;
			// Entries with an empty name, or with an empty parser result, are skipped and keep
			// whatever sort letter they already had.
			if(!AbStrUtil.isEmpty(city)){
				String sortString;
				// This name's letter is fixed to "C" rather than taken from the parser.
				if(city.equals("重庆")){
					sortString="C";
				}else{
					String pinyin = characterParser.getSelling(city);
					if(AbStrUtil.isEmpty(pinyin)){
						continue;
					}
					// Takes the first letter of the pinyin, e.g. "beijing" gives "B".
					sortString = pinyin.substring(0, 1).toUpperCase();
				}
				one.setSortLetters(sortString.toUpperCase());

			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(listArea, pinyinComparator);
		this.listArea = listArea;
	}

	/**
	 * 获取一级列表的名字
	 * @return
	 */
	public ArrayList<String> getClass1(){
		ArrayList<String> listClass1Name=new ArrayList<>();
		for(BArea one:this.listArea){
			listClass1Name.add(one.areaName);
		}
		return listClass1Name;
	}

	public ArrayList<String> getBArea(String calss1Name){
		ArrayList<String> listBAreaName=new ArrayList<>();
		BArea one=findClass1ByName(calss1Name);
		if(one!=null&&one.listArea!=null){
			for(BArea one2:one.listArea){
				listBAreaName.add(one2.areaName);
			}
		}
		return listBAreaName;
	}
	public BArea findClass1ByName(String calss1Name){
		for(BArea one:this.listArea){
			if(one.areaName.equals(calss1Name)){
				return one;
			}
		}
		return null;
	}
}
