package com.solvetra.o2o.business.library.jar;

import android.view.View;
import android.widget.AdapterView;

/**
 * ListView的长按点击事件
 */
public interface OnItemLongClickListener {

   /**
    * ListView每行对应的子view长按事件
    * 
    * @param parent ListView自身
    * @param view 哪一行
    * @param position 哪一行对应的索引
    * @param id 行id
    * @return true表示处理掉本次长按事件，false表示不处理
    */
   boolean onItemLongClick(AdapterView<?> parent, View view,
         int position, long id);
}
