/*
 * Lists store setup reminders, each row an integer code from 0 to 7 that indexes the parallel
 * arrays `notice` (row text) and `activity` (target screen). Tapping a row opens that code's
 * settings screen, or for the two registration-review codes shows a toast, and code 1 also opens
 * the login/register screen. Code 7 additionally rewrites the pending-settings JSON kept in
 * SharedPreferences, broadcasts a new summary text and updates or removes the system entry with
 * page 4 in `LinkmanManager`. `SetList` must be called before rows can appear, and every code in
 * it must be within 0..7.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.ui.LoginRegisterOkActivity;
import com.solvetra.o2o.business.ui.ManagerProductActivity;
import com.solvetra.o2o.business.ui.SetAccountActivity;
import com.solvetra.o2o.business.ui.SetAddressActivity;
import com.solvetra.o2o.business.ui.SetBusinessActivity;
import com.solvetra.o2o.business.ui.SetTakesActivity;
import com.solvetra.o2o.business.ui.SetTypeActivity;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.List;

public class SetNoticeAdapter extends BaseAdapter {
	
	/**
	 * Row texts indexed by code: 0 and 1 describe the registration review state, 2 to 7 each
	 * prompt for one unfinished store setting.
	 */
	private String[] notice = {"审核商铺信息[审核中]",
                               "审核商铺信息[注册失败！重新提交注册信息？]",
                               "你还没有设置店铺类别，快去设置吧",
                               "你还没有设置营业状态，快去设置吧",
                               "你还没有设置外送信息，快去设置吧",
                               "你还没有设置店铺位置，快去设置吧",
                               "你还没有设置头像，快去设置吧",
                               "你还没有上架的产品，快去添加吧"
                               };
	/**
	 * Same indexing as `notice`; the null entries for codes 0 and 1 are never read, because the
	 * click handler only looks up codes greater than 1.
	 */
	private Class[] activity = {null,null,SetTypeActivity.class,SetBusinessActivity.class,SetTakesActivity.class,SetAddressActivity.class,
				SetAccountActivity.class,ManagerProductActivity.class};
	/**
	 * Stays null until `SetList`, in which case `getCount` reports 0 rows.
	 */
	List<Integer> list;
	Context context;
	/**
	 * A single holder field is overwritten on every `getView` call, so it only points at the row
	 * currently being bound.
	 */
	ViewHolder holder;
	public SetNoticeAdapter( Context context) {
		this.context = context;
	}
	/**
	 * Keeps the caller's list by reference and redraws at once; later changes to that list show
	 * only after another refresh.
	 */
	public void SetList(List<Integer> list){
		this.list=list;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_set_notice, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);						
		}else{			
			holder = (ViewHolder) convertView.getTag();
		}
		// A code outside 0..7 throws `ArrayIndexOutOfBoundsException` here.
		int number = list.get(position);
		holder.name.setText(notice[number]);
		// The arrow is hidden for the two review codes.
		if(list.get(position) == 0 || list.get(position) == 1){
			holder.right.setVisibility(View.GONE);
		}else{
			holder.right.setVisibility(View.VISIBLE);
		}
		
		
		// A new listener is attached on each bind; it re-reads `list` at click time, so it acts on
		// whatever list is current then.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 7 first clears the `noProduct` flag in the stored JSON, then rebuilds the
				// reminder summary from the remaining flags.
				if(list.get(position) == 7){
					SharedPreferences spf = context.getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
					String resultStr = spf.getString(Config.OFFSETTINGSMSG, "");
					// The empty-string default means nothing is stored, and the whole bookkeeping
					// is skipped.
					if(resultStr != null && resultStr.length() > 0){
							NewOrderPointeBean bean = JsonUtil.paraseObject(resultStr, new TypeToken<NewOrderPointeBean>(){}.getType());
							if(bean != null && bean.noProduct == 1 ){
								bean.noProduct = 0;
								SharedPreferences.Editor edit = spf.edit();
								edit.putString(Config.OFFSETTINGSMSG, JsonUtil.toJSON(bean));
								edit.commit();
							}
							// Each set flag overwrites `sign`, so the last one checked wins while
							// `setnum` counts them all; with `imgUrl` and `address` both 1, `sign`
							// ends as the address text and `setnum` is 2.
							if(bean != null){
								LinkmanManager manager = new LinkmanManager(context);
								String sign = "";
								int setnum = 0;
								if(bean.noProduct == 1){
									sign = "您还没有上架的产品,赶快去添加吧!";
									setnum++;
								}
								if(bean.imgUrl == 1){
									sign = "您还没有设置店铺头像,赶快去设置吧!";
									setnum++;
								}
								if(bean.shopCate == 1){
									sign = "您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";
									setnum++;
								}
								if(bean.delivery == 1){
									sign = "您的外送时间段未设置，顾客不能下订单！快去设置吧！";
									setnum++;
								}
								if(bean.traffic == 1){
									sign = "您的营业时间段未设置，顾客看不到店铺！快去设置吧！";
									setnum++;
								}
								if(bean.address == 1){
									sign = "您的店铺地址未设置，顾客看不到店铺！快去设置吧！";
									setnum++;
								}
								// The same intents go to both global and local receivers, so
								// listeners registered either way get the new summary and the
								// image-removal signal.
								Intent intent1 = new Intent();
								intent1.setAction(Config.OFFSETTINGSMSG_DELETE);
								intent1.putExtra(Config.OFFSETTINGSMSG_DELETE, sign);
								context.sendBroadcast(intent1);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
								Intent intent2 = new Intent();
								intent2.setAction(Config.OFFSETTINGSMSG_DELETE_IMG);				
								context.sendBroadcast(intent2);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
								
								// With at least one flag still set, the page 4 system entry is
								// rewritten with `sign` and the stored `createTime`; with none,
								// that entry is removed.
								if(setnum > 0){
									TcpUsersBean bean1 = new TcpUsersBean();
									TcpUserIdBean userIdBean = new TcpUserIdBean();
									if(bean != null){
										bean1.chatDate = bean.createTime;
										userIdBean.signature = sign;
										userIdBean.number = 0;
									}else{
										userIdBean.signature = "还没有通知哦！";
										userIdBean.number = 0;
									}
									bean1.isFollow = "off";
									bean1.page = 4;
									userIdBean.nick = "设置提醒";
									userIdBean.onOffLine = "on";
									userIdBean._id = "设置提醒";
									bean1._userId = userIdBean;
									manager.addSystem(bean1);
								}else{
									manager.remove(4);
								}
								
							}
					}
				}

				// Codes 2 to 7 open their screen; code 7 gets there after the bookkeeping above.
				if(list.get(position) > 1){
					Intent intent = new Intent(context, activity[list.get(position)]);
					context.startActivity(intent);
				}else if(list.get(position) == 0){
					MyToast.makeText(context, "正在审核，请耐心等待，我们将在你提交注册信息后的1-2天内审核完毕！", Toast.LENGTH_LONG).show();
				}else if(list.get(position) == 1){
					MyToast.makeText(context, "审核完毕，注册失败，如有疑问，可以拨打客服电话咨询我们！", Toast.LENGTH_LONG).show();
					// The extra `registerok` = `two` is handed to `LoginRegisterOkActivity`.
					Intent intent = new Intent(context, LoginRegisterOkActivity.class);
					intent.putExtra("registerok", "two");
					context.startActivity(intent);
				}
			}
		});
		
		
		
		return convertView;
	}

	class ViewHolder{
		TextView name;
		ImageView right;
		LinearLayout layout;
		
		ViewHolder(View convertView){
			name = (TextView) convertView.findViewById(R.id.notice_name);
			right = (ImageView) convertView.findViewById(R.id.notice_right);
			layout = (LinearLayout) convertView.findViewById(R.id.notice_layout);
		}
	}
}
