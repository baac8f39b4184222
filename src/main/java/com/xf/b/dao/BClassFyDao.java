/*
 * Keeps a process-wide two-level goods classification. setListClass1 stores the first-level list
 * and reorders it. The other methods read that list to return first-level entries or names, the
 * children of one entry, or all children flattened. The list starts null, so setListClass1 must
 * run before any reader.
 */
package com.xf.b.dao;

import android.content.Context;

import com.xf.b.entity.json.BGoodsClassDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class BClassFyDao {

	private Context context;
	private static BClassFyDao dao;

	private LinkedList<BGoodsClassDao> listClass1 = null; 
	
	public BClassFyDao(Context context) {
		this.context = context;
	}
	
	/**
	 * 单例懒加载
	 */
	public static BClassFyDao getInstance(Context context) {
		if (dao == null) {
			dao = new BClassFyDao(context);
		}
		return dao;
	}

	public LinkedList<BGoodsClassDao> getListClass1() {
		return listClass1;
	}

	public void setListClass1(LinkedList<BGoodsClassDao> listClass1) {
		this.listClass1 = listClass1;
		// Entries whose name contains "最新" are pulled toward the front, and any other pair
		// compares equal. Because Collections.sort is stable, those other entries keep their
		// incoming order. The sort runs on the object just stored, so listClass1 ends up sorted.
		Collections.sort(listClass1, new Comparator<BGoodsClassDao>() {
			@Override public int compare(BGoodsClassDao lhs, BGoodsClassDao rhs) {
				if (lhs.className.contains("最新")){
					return -1;
				} else if (rhs.className.contains("最新")){
					return 1;
				} else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * 获取一级列表
	 * @return
	 */
	public ArrayList<BGoodsClassDao> getClass1(){
		ArrayList<BGoodsClassDao> list=new ArrayList<>();
		// Builds a new list holding the same element objects, so reordering the result leaves
		// listClass1 untouched.
		for(BGoodsClassDao one:this.listClass1){
			list.add(one);
		}
		return list;
	}
	
	/**
	 * 获取一级列表的名字
	 * @return
	 */
	public ArrayList<String> getClass1Name(){
		ArrayList<String> listClass1Name=new ArrayList<>();
		for(BGoodsClassDao one:this.listClass1){
			listClass1Name.add(one.className);
		}
		return listClass1Name;
	}
	
	public ArrayList<String> getClass2Name(String calss1Name){
		ArrayList<String> listClass2Name=new ArrayList<String>();
		BGoodsClassDao one=findClass1ByName(calss1Name);
		if(one!=null){
			for(BGoodsClassDao one2:one.listClass){
				listClass2Name.add(one2.className);
			}
		}else{
			return listClass2Name;
		}
		return listClass2Name;
	}
	/**
	 * 通用的一级分类
	 * @param calss1Name
	 * @return
	 */
	public BGoodsClassDao findClass1ByName(String calss1Name){
		// The first entry whose name matches exactly wins; the result is null when none does.
		for(BGoodsClassDao one:this.listClass1){
			if(one.className.equals(calss1Name)){
				return one;
			}
		}
		return null;
	}
	
	/**
	 * 通用的二级分类
	 * @param one 根据一级分类获取二级分类
	 * @return
	 */
	public ArrayList<BGoodsClassDao> getClass2ByClass1(BGoodsClassDao one){
		ArrayList<BGoodsClassDao> list=new ArrayList<>();
		if(one!=null){
			for(BGoodsClassDao one2:one.listClass){
				list.add(one2);
			}
		}else{
			return list;
		}
		return list;
	}

	/**
	 * 获取所有二级分类
	 * @return
	 */
	public ArrayList<BGoodsClassDao> getAllClass2(){
		ArrayList<BGoodsClassDao> list=new ArrayList<>();
		ArrayList<BGoodsClassDao> l1=this.getClass1();
		int l=l1.size();
		// Children are appended one first-level entry at a time, so the result follows the sorted
		// order of listClass1.
		for(int i=0;i<l;i++){
			ArrayList<BGoodsClassDao> l2=this.getClass2ByClass1(l1.get(i));
			list.addAll(l2);
		}
		return list;
	}
}
