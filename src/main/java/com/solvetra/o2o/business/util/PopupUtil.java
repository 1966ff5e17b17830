/*
 * Builds, but does not show, a dropdown PopupWindow for an anchor view. The anchor is measured for
 * its natural size. The window takes the anchor's width and a height derived from the item count.
 * A SpinnerAdapter, given the list, the anchor and the window, fills its list.
 */
package com.solvetra.o2o.business.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.SpinnerAdapter;

import java.util.List;

/**
 * 加载下拉列表
 */
public class PopupUtil{
	
	PopupWindow mPopupWindow;
	SpinnerAdapter adapter;
	public PopupUtil(Context context,List<String> list, View view){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		initPopupWindow(context,list,view);
	}

	@SuppressWarnings("deprecation")
	private void initPopupWindow(Context context,List<String> list,  View spinner) {  
		// UNSPECIFIED specs let the anchor report its wrap-content size even before it has been
		// laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
				View.MeasureSpec.UNSPECIFIED);  
		spinner.measure(w, h);  
		int sHeight =spinner.getMeasuredHeight();
		int sWidth =spinner.getMeasuredWidth(); 

		
		Log.e("aaa", "sHeight="+sHeight+"  sWidth="+sWidth);
		
		View view= LinearLayout.inflate(context, R.layout.spinner_popup, null);
		int height;
		// Shows up to 8 rows with a floor of 200 px: with 40 px rows, 3 items give 200 and 12
		// items give 320.
		if(list.size()>8){
			height=8*sHeight;
		}else{
			height=list.size()*sHeight;
		}
		if(height<200){
			height=200;
		}
		mPopupWindow = new PopupWindow(view,sWidth,height);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);  
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		ListView pageListView=(ListView) view.findViewById(R.id.pagelist);
		adapter =new SpinnerAdapter(context,list,spinner,mPopupWindow);
		pageListView.setAdapter(adapter);
	}
	
	
	public PopupWindow getPopupWindow(){
		return mPopupWindow;
	}
	
}
