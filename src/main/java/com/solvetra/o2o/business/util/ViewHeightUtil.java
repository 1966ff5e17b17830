/*
 * Sets an explicit layout height on a ListView or GridView equal to the height of all its rows. It
 * finds that height by inflating every adapter item with no recycled view and measuring it
 * unconstrained. Lists add one divider between items. Grids take the first item of each row as
 * that row's height, with the column count read from the grid or passed in.
 */
package com.solvetra.o2o.business.util;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 改变Listview,GridView的高度
 */
public class ViewHeightUtil {

	/**
	 * listView中listItem个数不定的改变高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
		// 获取ListView对应的Adapter 
		ListAdapter listAdapter = listView.getAdapter(); 
		// Without an adapter the view's height is left as it is.
		if (listAdapter == null) {
			// pre-condition 
			return; 
		} 
		
		int totalHeight = 0;
		
		System.out.println("COUNT="+listAdapter.getCount());
		
		int len = listAdapter.getCount(); 
		// measure(0, 0) passes an UNSPECIFIED spec, so each row reports its wrap-content height
		// without the list's width applied.
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目 
			View listItem = listAdapter.getView(i, null, listView); 
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			System.out.println("Height="+listItem.getMeasuredHeight()+"COUNT="+listAdapter.getCount()+"num="+totalHeight);
			// 统计所有子项的总高度 
			totalHeight += listItem.getMeasuredHeight(); 
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		// Four 50 px rows with 2 px dividers give 200 + 2 × 3 = 206.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
		// listView.getDividerHeight()获取子项间分隔符占用的高度 
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	} 

	/**
	 * GridView中计算高度
	 */
	@SuppressLint("NewApi")
	public static void setGridViewHeightBasedOnChildren(GridView gridView) { 
		// 获取GridView对应的Adapter 
		ListAdapter listAdapter = gridView.getAdapter(); 
		if (listAdapter == null) {
			// pre-condition 
			return; 
		} 
		
		int totalHeight = 0;
		int len = listAdapter.getCount(); 
		// Indices 0, cols, 2×cols and so on start rows, so 7 items in 3 columns add items 0, 3 and
		// 6. A single column needs its own check because the remainder is then always 0. A count
		// of -1 is the auto-fit value before layout, where every item counts as a row.
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目 
			View listItem = listAdapter.getView(i, null, gridView); 
			// 计算子项View 的宽高
			listItem.measure(0, 0);  
			System.out.println("count="+listAdapter.getCount()+" columns="+gridView.getNumColumns()+"listItem="+listItem.getMeasuredHeight());  

			//判断是否为每行第一个
			if((i +1)%gridView.getNumColumns() == 1 || gridView.getNumColumns() == 1 || gridView.getNumColumns() == -1)
			//统计每行第一个子项的总高度 
			{totalHeight += listItem.getMeasuredHeight();}
			
		}
		
		ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
		// Adds one vertical spacing between rows: 7 items in 3 columns add 2, 6 items add 1. An
		// auto-fit count (-1) before layout counts one item a row, as above.
		params.height = totalHeight + gridView.getVerticalSpacing() * ((listAdapter.getCount() - 1) / Math.max(gridView.getNumColumns(), 1)); 
		// gridView.getVerticalSpacing()获取行间距 
		// params.height最后得到整个gridView完整显示需要的高度
		System.out.println("para.height="+params.height);
		gridView.setLayoutParams(params);
	} 
	
	/**
	 * 按指定列数计算GridView高度
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView,int number) { 
		// 获取GridView对应的Adapter 
		ListAdapter listAdapter = gridView.getAdapter(); 
		if (listAdapter == null) {
			// pre-condition 
			return; 
		} 
		
		int totalHeight = 0;
		// number must not be 0 once there are items, since it is the divisor below; 9 items with
		// number 4 add rows at indices 0, 4 and 8.
		int len = listAdapter.getCount(); 
		// Every item is inflated fresh and measured unconstrained, as in the overloads above.
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目 
			View listItem = listAdapter.getView(i, null, gridView); 
			listItem.measure(0, 0);
			System.out.println("count="+listAdapter.getCount()+" columns="+number+"listItem="+listItem.getMeasuredHeight());  

			//判断是否为每行第一个
			if((i +1)%number == 1 || number == 1 || number == -1)
			//统计每行第一个子项的总高度 
			{totalHeight += listItem.getMeasuredHeight();}
			
		}
		
		ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
		// Unlike the overload above, no vertical spacing is added, only the row heights.
		params.height = totalHeight ; 
		// params.height最后得到整个gridView完整显示需要的高度
		System.out.println("para.height="+params.height);
		gridView.setLayoutParams(params);
	} 
}
