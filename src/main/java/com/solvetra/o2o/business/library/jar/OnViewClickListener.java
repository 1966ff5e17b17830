package com.solvetra.o2o.business.library.jar;

/**
 * 自定义点击事件
 */
public interface OnViewClickListener {
   //点击回调
   void onViewClick();
}
