package com.solvetra.o2o.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.AdviceOneAdapter;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.TcpNoticesBean;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffOnLineBean;
import com.solvetra.o2o.business.bean.TcpOnOffLineBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.bean.TcpSystemsBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.database.NoticeManager;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AdviceOneFragment extends Fragment implements View.OnClickListener{

	private View view;
	private ListView list;
	private AdviceOneAdapter adapter;
	private boolean isReceiver = true;
	private List<TcpUsersBean> userList = new ArrayList<TcpUsersBean>();
	private String TAG = "AdviceOneFragment";
	private MainTabActivity maintab;
	private LinkmanManager manager;
	
	private String[] types = new String[]{"","用户下单","已发货","交易完成","用户取消订单","商家取消订单","交易自动关闭",
			"用户催单","交易关闭","等待交易完成"};
	
	private String typeName(int id)
	{
		return (id >= 0 && id < types.length) ? types[id] : "";
	}
	public ProgressBar progressbar ;
	public TextView foottext;
	
	public View listBottom;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.advice_tab_one, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		maintab=(MainTabActivity) getActivity();
		RegReceiver();
		manager = new LinkmanManager(getActivity());
		
		init();
	}
	
	private void init()
	{
		list = (ListView)view.findViewById(R.id.advice_list);
		listBottom = LayoutInflater.from(getActivity()).inflate(R.layout.listview_bottom, null);
		list.addFooterView(listBottom);
		foottext = (TextView)listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar)listBottom.findViewById(R.id.bottom_progress);
		SetFoot(FIRST);
		
		adapter=new AdviceOneAdapter(getActivity());
		list.setAdapter(adapter);
		
		new InitTask().execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
			
		}
	}
	
	
	class InitTask extends AsyncTask<Void, Void, List<TcpUsersBean>>
	{
		@Override
		protected void onPostExecute(List<TcpUsersBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			adapter.SetList(result);
			maintab.setNum(Config.ADVICE_NUM);
			SetFoot(2);
		}
		@Override
		protected List<TcpUsersBean> doInBackground(Void... params) 
		{
			userList = manager.query();
			Config.ADVICE_NUM = 0;
			//提醒数目获取
			if(userList!=null && userList.size()>0)
				for(TcpUsersBean bean:userList)
					Config.ADVICE_NUM += bean._userId.number + bean._userId.offnumber;
			
			return userList; 
		}
		
	}
	
	class AdviceOrderZeroTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result="+result);
			TcpUsersBean mbean = null;
			for(TcpUsersBean userBean :userList)
			{
				if(userBean._userId._id.equals(Config.TcpNotice))
				{
					Config.ADVICE_NUM--;
					maintab.setNum(Config.ADVICE_NUM);
					userBean._userId.number--;
					if("-1".equals(result))
					{
						adapter.notifyDataSetChanged();
					}
					else
					{
						mbean = new TcpUsersBean();//删除数据需要用
						mbean = userBean;
					}
					break;
				}
			}
			
			if(mbean!=null)
			{
				userList.remove(mbean);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String noticeId = "-1";
			
			//判断Notice表是否有值，如果有，不操作，如果没有，删除联系人表中的通知记录
			NoticeManager manager = new NoticeManager(getActivity());
			if(manager.queryNew()==null)
			{
				LinkmanManager lmanager = new LinkmanManager(getActivity());
				lmanager.deleteMsg(Config.TcpNotice, Config.userId);
				noticeId = params[0];
			}
			
			return noticeId;
		}
	}
	
	//新消息广播接收
		protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String action = intent.getAction();
				System.out.println("聊天通知="+action);
				if(action.equals(Config.ONLINE))//单个用户上线
				{
					TcpOffOnLineBean bean = (TcpOffOnLineBean) intent.getSerializableExtra(Config.ONLINE);
					for(TcpUsersBean mbean : userList)
					{
						if(mbean._userId._id.equals(bean.from))
						{
							mbean._userId.onOffLine = bean.status;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				else if(action.equals(Config.LINKMAN))
				{
					new InitTask().execute();
				}
				else if(action.equals(Config.SOCKET_EXIT))//socket异常退回
				{
					new InitTask().execute();
				}
				else if(action.equals(Config.SAY))
				{
					TcpSayBean bean = (TcpSayBean) intent.getSerializableExtra(Config.SAY);
					boolean found = false;
					TcpUsersBean mbean = new TcpUsersBean();
					for(TcpUsersBean userBean :userList)
					{
						if(userBean._userId._id.equals(bean.from))//如果之前存在此人
						{
							userBean._userId.number++;
							Config.ADVICE_NUM++;
							maintab.setNum(Config.ADVICE_NUM);
							userBean._userId.signature = bean.msg;
							userBean.chatDate = bean.respDate;
							found = true;
							break;
						}
					}
					
					if(!found)//如果没存在此人
					{
						//从数据库查此人，如果存在
						TcpUsersBean storedBean = manager.queryOne(bean.from, bean.to);
						if(storedBean!=null)
						{
							storedBean._userId.signature = bean.msg;
							storedBean.chatDate = bean.respDate;
							storedBean._userId.number = 1;
							userList.add(0, storedBean);
							Config.ADVICE_NUM++;
							maintab.setNum(Config.ADVICE_NUM);
						}
					}
					
					Collections.sort(userList, new ComparatorValues());
					adapter.notifyDataSetChanged();
				}
				else if(action.equals(Config.ADVICE_ORDER_ZERO))//通知条目清零
				{
					String noticeId = intent.getStringExtra(Config.ADVICE_ORDER_ZERO);
					new AdviceOrderZeroTask().execute(noticeId);
				}
				else if(action.equals(Config.ORDER))//订单消息
				{
					Config.ADVICE_NUM++;
					maintab.setNum(Config.ADVICE_NUM);
					TcpNotifyBean bean = (TcpNotifyBean) intent.getSerializableExtra(Config.ORDER);
					boolean isNew = true;
					TcpUsersBean mbean = new TcpUsersBean();
					for(TcpUsersBean userBean :userList)
					{
						if(userBean._userId._id.equals(Config.TcpNotice))//提醒消息（各种通知）
						{
							isNew = false;
							userBean._userId.number++;
							System.out.println("Order="+JsonUtil.toJSON(bean)+" bean.data.status._id="+types[1]);
							userBean._userId.signature = "通知："+typeName(bean.data.status._id);
							userBean.chatDate = bean.data.createTime;
							mbean = userBean;
							break;
						}
					}
					
					if(isNew)//如果没存在此人
					{
						TcpUsersBean usersBean= new TcpUsersBean();
						TcpUserIdBean useridBean = new TcpUserIdBean();
						if(bean!=null)
						{
							usersBean.chatDate = bean.data.createTime;
							useridBean.signature = "通知："+typeName(bean.data.status._id);
							useridBean.number = 1;
						}
						else
						{
							useridBean.signature = "还没有通知哦！";
							useridBean.number = 0;
						}
						
						usersBean.isFollow = "off";
						usersBean.page = 2;
						useridBean.nick = "订单提醒";
						useridBean.onOffLine = "on";
						useridBean._id = "订单提醒";
						usersBean._userId = useridBean;
						
						adapter.addTopBean(usersBean);
					}
					else 
					{
						userList.remove(mbean);
						userList.add(0, mbean);
						adapter.notifyDataSetChanged();
					}
				}
				else if(action.equals(Config.NOTICE_OFFORDERMSG))//离线订单消息
				{
					TcpNoticesBean bean = (TcpNoticesBean) intent.getSerializableExtra(Config.NOTICE_OFFORDERMSG);
					boolean isNew = true;
					
					Config.adviceNum+=bean.msgs.size();
					int number = bean.msgs.size();//离线消息数目
					Config.ADVICE_NUM += number;
					maintab.setNum(Config.ADVICE_NUM);
					TcpUsersBean mbean = new TcpUsersBean();
					for(TcpUsersBean userBean :userList)
					{
						System.out.println("JsonUtil="+JsonUtil.toJSON(bean));
						if(userBean._userId._id.equals(Config.TcpNotice))//提醒消息（各种通知）
						{
							isNew = false;
							userBean._userId.number = userBean._userId.number+number;
							userBean._userId.signature = "通知："+typeName(bean.msgs.get(bean.msgs.size()-1).status._id);
							userBean.chatDate = bean.msgs.get(number-1).createTime;
							mbean = userBean;
							adapter.notifyDataSetChanged();
							
							break;
						}
					}
					
					if(isNew)//如果没存在此人
					{
						
						TcpUsersBean usersBean= new TcpUsersBean();
						TcpUserIdBean useridBean = new TcpUserIdBean();
						if(bean!=null)
						{
							usersBean.chatDate = bean.msgs.get(number-1).createTime;
							useridBean.signature = "通知："+typeName(bean.msgs.get(bean.msgs.size()-1 ).status._id);
							useridBean.number = number;
						}
						else
						{
							useridBean.signature = "还没有通知哦！";
							useridBean.number = 0;
						}
						
						usersBean.isFollow = "off";
						usersBean.page = 2;
						useridBean.nick = "订单提醒";
						useridBean.onOffLine = "on";
						useridBean._id = "订单提醒";
						usersBean._userId = useridBean;
						
						adapter.addTopBean(usersBean);
					}
					else 
					{
						userList.remove(mbean);
						userList.add(0, mbean);
						adapter.notifyDataSetChanged();
					}
				}
				else if(action.equals(Config.ANNOUNCE_NOTIFY))//系统公告消息
				{
					Config.ADVICE_NUM++;
					maintab.setNum(Config.ADVICE_NUM);
					//系统公告消息
					TcpSystemBean bean = (TcpSystemBean) intent.getSerializableExtra(Config.ANNOUNCE_NOTIFY);
					boolean isNew = true;
					TcpUsersBean mbean = new TcpUsersBean();
					for(TcpUsersBean userBean :userList)
					{
						if(userBean._userId._id.equals("平台公告"))//提醒消息（各种通知）
						{
							isNew = false;
							userBean._userId.number++;
							userBean._userId.signature = bean.msg;
							userBean.chatDate = bean.createTime;
							mbean = userBean;
							break;
						}
					}
					
					if(isNew)//如果没存在此人
					{
						TcpUsersBean usersBean= new TcpUsersBean();
						TcpUserIdBean useridBean = new TcpUserIdBean();
						if(bean!=null)
						{
							usersBean.chatDate = bean.createTime;
							useridBean.signature = bean.msg;
							useridBean.number = 1;
						}
						else
						{
							useridBean.signature = "还没有通知哦！";
							useridBean.number = 0;
						}
						
						usersBean.isFollow = "off";
						usersBean.page = 3;
						useridBean.nick = "平台公告";
						useridBean.onOffLine = "on";
						useridBean._id = "平台公告";
						usersBean._userId = useridBean;
						
						adapter.addTopBean(usersBean);
					}
					else 
					{
						userList.remove(mbean);
						userList.add(0, mbean);
						adapter.notifyDataSetChanged();
					}
				}
				else if(action.equals(Config.NOTICE_OFFANNOUNCEMSG))//离线系统公告消息
				{
					TcpSystemsBean bean = (TcpSystemsBean) intent.getSerializableExtra(Config.NOTICE_OFFANNOUNCEMSG);
					boolean isNew = true;
					int number = bean.msgs.size();//离线消息数目
					Config.ADVICE_NUM += number;
					maintab.setNum(Config.ADVICE_NUM);
					TcpUsersBean mbean = new TcpUsersBean();
					for(TcpUsersBean userBean :userList)
					{
						if(userBean._userId._id.equals("平台公告"))//提醒消息（各种通知）
						{
							isNew = false;
							userBean._userId.number = userBean._userId.number+bean.msgs.size();
							userBean._userId.signature = bean.msgs.get(number-1).msg;
							userBean.chatDate = bean.msgs.get(number-1).createTime;
							mbean = userBean;
							break;
						}
					}
					
					if(isNew)//如果没存在此人
					{
						TcpUsersBean usersBean= new TcpUsersBean();
						TcpUserIdBean useridBean = new TcpUserIdBean();
						if(bean!=null)
						{
							usersBean.chatDate = bean.msgs.get(number-1).createTime;
							useridBean.signature = bean.msgs.get(number-1).msg;
							useridBean.number = number;
						}
						else
						{
							useridBean.signature = "还没有通知哦！";
							useridBean.number = 0;
						}
						
						usersBean.isFollow = "off";
						usersBean.page = 3;
						useridBean.nick = "平台公告";
						useridBean.onOffLine = "on";
						useridBean._id = "平台公告";
						usersBean._userId = useridBean;
						
						adapter.addTopBean(usersBean);
					}
					else 
					{
						userList.remove(mbean);
						userList.add(0, mbean);
						adapter.notifyDataSetChanged();
					}
				}
				else if(action.equals(Config.OFFLINE))//单个用户下线
				{
					TcpOnOffLineBean bean = (TcpOnOffLineBean) intent.getSerializableExtra(Config.OFFLINE);
					for(TcpUsersBean mbean : userList)
					{
						if(mbean._userId._id.equals(bean.from))
						{
							mbean._userId.onOffLine = bean.status;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				else if(action.equals(Config.OFFLINEMSG))//离线消息
				{
					TcpOffLineMsgBean serializableExtra = (TcpOffLineMsgBean) intent.getSerializableExtra(Config.OFFLINEMSG);
					new InitTask().execute();
				}
				else if(action.equals(Config.LINKMAN_ADD))//添加联系人
				{
					TcpUsersBean bean = (TcpUsersBean) intent.getSerializableExtra(Config.LINKMAN_ADD);
					boolean isNew = true;
					if(adapter!=null)
					{
						if(userList!=null)
						{
							for(TcpUsersBean uBean:userList)
							{
								if(uBean._userId._id==bean._userId._id
										|| (uBean._userId._id!=null && uBean._userId._id.equals(bean._userId._id)))
								{
									isNew = false;
								}
							}
						}
						if(isNew)
						{
							adapter.addBean(bean);
						}
					}
					
				}
				else if(action.equals(Config.OFFSETTINGSMSG))//必设项消息
				{
					NewOrderPointeBean bean = (NewOrderPointeBean) intent.getSerializableExtra(Config.OFFSETTINGSMSG);
					System.out.println("AdviceOneFragment必设项检查");
					boolean isNew = true;
					int setnum = 0;
					String sign = "";
					if(bean.noProduct==1)
					{
						setnum++;
						sign = "您货柜上还没有产品, 赶紧去添加产品吧！";
					}
					
					if(bean.imgUrl==1)
					{
						setnum++;
						sign = "您的店铺图片未设置, 顾客搜索不到你的店铺！快去设置吧！";
					}
					
					if(bean.shopCate==1)
					{
						setnum++;
						sign = "您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";
					}
					
					if(bean.delivery==1)
					{
						setnum++;
						sign = "您的外送时间段未设置，顾客不能下订单！快去设置吧！";
					}
					
					if(bean.traffic==1)
					{
						setnum++;
						sign = "您的营业时间段未设置，顾客看不到店铺！快去设置吧！";
					}
					
					if(bean.address==1)
					{
						setnum++;
						sign = "您的店铺地址未设置，顾客看不到店铺！快去设置吧！";
					}
					
					//店铺认证通知,店铺是否审核中
					if(bean.vetStatus==1 || bean.vetStatus==2)
					{
						TcpUsersBean mbean = new TcpUsersBean();
						for(TcpUsersBean userBean :userList)
						{
							if(userBean._userId._id.equals("审核提醒"))//提醒消息（各种通知）
							{
								isNew = false;
								userBean._userId.number = 0;
								if(bean.vetStatus==1)
								{
									userBean._userId.signature = "您的店铺正在审核中！";
								}
								else if(bean.vetStatus==2)
								{
									userBean._userId.signature = "您的店铺审核失败！去看看详情吧！";
								}
								userBean.chatDate = bean.createTime;
								mbean = userBean;
								break;
							}
						}
						
						if(isNew)//如果没存在此人
						{
							TcpUsersBean usersBean= new TcpUsersBean();
							TcpUserIdBean useridBean = new TcpUserIdBean();
							if(bean!=null)
							{
								usersBean.chatDate = bean.createTime;
								if(bean.vetStatus==1)
								{
									useridBean.signature = "您的店铺正在审核中！";
								}
								else if(bean.vetStatus==2)
								{
									useridBean.signature = "您的店铺审核失败！去看看详情吧！";
								}
								useridBean.number = 0;
							}
							
							usersBean.isFollow = "off";
							usersBean.page = 5;
							useridBean.nick = "审核提醒";
							useridBean.onOffLine = "on";
							useridBean._id = "审核提醒";
							usersBean._userId = useridBean;
							
							adapter.addTopBean(usersBean);
						}
						else 
						{
							userList.remove(mbean);
							userList.add(0, mbean);
							adapter.notifyDataSetChanged();
						}
					}
					if(setnum!=0)
					{
						TcpUsersBean mbean = new TcpUsersBean();
						isNew = true;
						for(TcpUsersBean userBean :userList)
						{
							if(userBean._userId._id.equals("设置提醒"))//提醒消息（各种通知）
							{
								isNew = false;
								userBean._userId.number = 0;
								userBean._userId.signature = sign;
								userBean.chatDate = bean.createTime;
								mbean = userBean;
								break;
							}
						}
						
						if(isNew)//如果没存在此人
						{
							TcpUsersBean usersBean= new TcpUsersBean();
							TcpUserIdBean useridBean = new TcpUserIdBean();
							if(bean!=null)
							{
								usersBean.chatDate = bean.createTime;
								useridBean.signature = sign;
								useridBean.number = 0;
							}
							else
							{
								useridBean.signature = "还没有通知哦！";
								useridBean.number = 0;
							}
							
							usersBean.isFollow = "off";
							usersBean.page = 4;
							useridBean.nick = "设置提醒";
							useridBean.onOffLine = "on";
							useridBean._id = "设置提醒";
							usersBean._userId = useridBean;
							
							adapter.addTopBean(usersBean);
						}
						else 
						{
							userList.remove(mbean);
							userList.add(0, mbean);
							adapter.notifyDataSetChanged();
						}
						
					}
				}
				else if(action.equals(Config.SHOPVETNOTIFY)){//商家审核通知
					NewOrderPointeBean bean = (NewOrderPointeBean) intent.getSerializableExtra(Config.SHOPVETNOTIFY);
					System.out.println("SHOP="+JsonUtil.toJSON(bean));
					TcpUsersBean mbean = new TcpUsersBean();
					boolean toRemove = false;
					for(TcpUsersBean userBean :userList)
					{
						System.out.println("userBean="+userBean.page);
						if(userBean.page==5){
							if (bean.vetStatus == 2) {
								System.out.println("22222222222222222222222222");
								userBean.chatDate = bean.createTime;
								userBean._userId.signature = "您的店铺审核失败！去看看详情吧！";
								Collections.sort(userList, new ComparatorValues());
								
							} else if (bean.vetStatus == 3) {
								System.out.println("333333333333333333333333333333");
								toRemove=true;
								mbean = userBean;
							}
							break;
						}
					}
					
					if(toRemove){
						System.out.println("审核陈宫 删除");
						userList.remove(mbean);
					}
					
					System.out.println("审核失败    重新显示 ");
					adapter. notifyDataSetChanged();
				}
				else if(action.equals(Config.OFFSETTINGSMSG_DELETE))//必设项消息删除
				{
					String setStr = intent.getStringExtra(Config.OFFSETTINGSMSG_DELETE);
					System.out.println("毕设项销毁  setStr="+setStr);
					TcpUsersBean mbean = new TcpUsersBean();
					boolean toRemove = false;
					for(TcpUsersBean userBean :userList)
					{
						if(userBean.page==4)
						{
							if(setStr!=null && setStr.length()>0)
							{
								userBean._userId.signature = setStr;
							}
							else
							{
								toRemove = true;
								mbean = userBean;
							}
							break;
						}
					}
					
					if(toRemove)
						userList.remove(mbean);
					adapter. notifyDataSetChanged();
				}
				
				SetFoot(2);
			}
		};
	
		
		void RegReceiver()
		{
			IntentFilter filter = new IntentFilter();   
			filter.addAction(Config.ONLINE);
			filter.addAction(Config.LINKMAN);
			filter.addAction(Config.SAY);
			filter.addAction(Config.OFFLINE);
			filter.addAction(Config.OFFLINEMSG);
			filter.addAction(Config.LINKMAN_ADD);
			filter.addAction(Config.ORDER);
			filter.addAction(Config.NOTICE_OFFORDERMSG);
			filter.addAction(Config.ANNOUNCE_NOTIFY);
			filter.addAction(Config.NOTICE_OFFANNOUNCEMSG);
			filter.addAction(Config.SOCKET_EXIT);
			filter.addAction(Config.OFFSETTINGSMSG);
			filter.addAction(Config.ADVICE_ORDER_ZERO);
			filter.addAction(Config.SHOPVETNOTIFY);
			filter.addAction(Config.OFFSETTINGSMSG_DELETE);
			if(isReceiver)
			{
				Log.e(TAG, "注册广播");
				getActivity().registerReceiver(broadcastReceiver, filter); 
				isReceiver = false;
			}
		}
		
		void UnRegReceiver()
		{
			if(!isReceiver)
			{
				getActivity().unregisterReceiver(broadcastReceiver); 
				isReceiver = true;
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			UnRegReceiver();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(getActivity());
		}
		
		@Override
		public void onPause(){
			super.onPause();
			MobclickAgent.onPause(getActivity());
		}
		
		//底部进度条处理
		//value 0表示无，1表示正在加载，2表示加载完成，3表示异常
		private static final int FIRST = 0x01;
		private int bottom = 0;
		public void SetFoot(int value)
		{
			listBottom.setVisibility(View.VISIBLE);
			bottom = value;
			if(bottom==0)
			{
				progressbar.setVisibility(View.GONE);
				foottext.setText("");
			}else if(bottom==1)
			{
				progressbar.setVisibility(View.VISIBLE);
				foottext.setText("正在加载");
			}else if(bottom==2)
			{
				progressbar.setVisibility(View.GONE);
				if(adapter.getCount()==0)
				{
					foottext.setText("暂无消息");
				}else
				{
					listBottom.setVisibility(View.GONE);
				}
			}else if(bottom==3)
			{
				progressbar.setVisibility(View.GONE);
				foottext.setText("网络或服务器异常");
			}
		}
		
		//按聊天时间倒序排列
		public static final class ComparatorValues implements Comparator<TcpUsersBean>{

			@Override
			public int compare(TcpUsersBean object1, TcpUsersBean object2) {
				int result = 0;
				long m1 = object1.chatDate;
				long m2 = object2.chatDate;
				if (m1 < m2)
					result = 1;
				if (m1 > m2)
					result = -1;
				return result;
			}
		}
}
