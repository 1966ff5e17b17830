package com.solvetra.o2o.business.library.jar;

import android.view.View;
import android.widget.AdapterView;

/**
 * ListView的点击事件
 */
public interface OnItemClickListener {

   /**
    * ListView对应的子view点击事件
    * @param parent ListView自身
    * @param view 哪一行
    * @param position 哪一行对应的索引
    * @param id 行id
    */
   void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
