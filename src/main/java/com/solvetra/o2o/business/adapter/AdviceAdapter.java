/*
 * Renders conversation entries in a message list. Each `TcpUsersBean`'s `page` picks the icon and
 * the screen a tap opens: 1 for a user chat (avatar, AdviceSocketActivity), 2 for orders and 3 for
 * system notices. Each row shows the nick, the signature run through message and emoji parsing,
 * online status, last chat date, distance and an unread badge. `SetList` swaps in a new list.
 * `addBean` and `addTopBean` change the current list in place. The constructors also obtain the
 * `BasicSocket` instance for the context.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.ui.AdviceOrderActivity;
import com.solvetra.o2o.business.ui.AdviceSocketActivity;
import com.solvetra.o2o.business.ui.AdviceSystemActivity;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.EmojiParser;
import com.solvetra.o2o.business.util.MathUtil;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.solvetra.o2o.business.util.ParseMsgUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdviceAdapter extends BaseAdapter{
	
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	ViewHolder holder;
	Context context;
	List<TcpUsersBean> list = new ArrayList<TcpUsersBean>();
	public int num =0;
	int count = 0;
	long firClick = 0;
	long secClick = 0;
	BasicSocket basicExample;
	
	public AdviceAdapter(Context context){
		this.context = context;
		basicExample = BasicSocket.getInstance(context);
	}

	/**
	 * The list is kept by reference, so `addBean` and `addTopBean` also change the caller's list.
	 * A null list is tolerated by `getCount`, but the add methods would throw on it.
	 */
	public AdviceAdapter(Context context, List<TcpUsersBean> list){
		this.context = context;
		this.list = list;
		basicExample = BasicSocket.getInstance(context);
	}
	
	public void SetList(List<TcpUsersBean> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	public void addBean(TcpUsersBean bean){
		list.add(bean);
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts at index 0, shifting every existing entry down one position.
	 */
	public void addTopBean(TcpUsersBean bean){
		list.add(0,bean);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list !=null?list.size():0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_advice, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			this.holder = (ViewHolder)convertView.getTag();
		}
		TcpUsersBean bean = list.get(position);
		// Only `page` values 1, 2 and 3 set the icon; any other value leaves whatever image the
		// recycled view held.
		if(bean.page==1){
			if(bean._userId.imgUrl != null && bean._userId.imgUrl.length() > 0){
				// reuse an already loaded bitmap when it is cached
				if(AnimateFirstDisplayListener.map.containsKey(Config.ImgServer + bean._userId.imgUrl + Config.ImgLast)){
					holder.img.setImageBitmap(AnimateFirstDisplayListener.map.get(Config.ImgServer + bean._userId.imgUrl + Config.ImgLast));
				}else{
					ImageLoader.getInstance().displayImage(Config.ImgServer + bean._userId.imgUrl + Config.ImgLast, holder.img, OptionsUtil.getOptionsAdvice(), animateFirstListener);
				}
			}else{
				ImageLoader.getInstance().displayImage("", holder.img, OptionsUtil.getOptionsAdvice(), animateFirstListener);
			}
		}else if(list.get(position).page==3){
			holder.img.setImageResource(R.drawable.icon_advice_notice);
		}else if(list.get(position).page==2){
			holder.img.setImageResource(R.drawable.icon_advice_order);
		}
		
		holder.name.setText(bean._userId.nick);
		// The signature is converted by ParseMsgUtil, then emoji-parsed, then turned into HTML. A
		// null signature clears the text so a recycled row does not keep the old one.
		if(bean!=null&&bean._userId.signature!=null){
			String	senStr=ParseMsgUtil.convertToMsg(bean._userId.signature, context);
			System.out.println("啊="+senStr);
			senStr=EmojiParser.getInstance(context).parseEmoji(senStr);
			holder.record.setText(ParseMsgUtil.convetToHtml(senStr, context));
		}else{
			holder.record.setText("");
		}
		
		// `onOffLine` is dereferenced directly, so it must be non-null. "on" hides the `text`
		// view; anything else shows it.
		if(bean._userId.onOffLine.equals("on")){
			holder.line.setText("在线");
			holder.text.setVisibility(View.GONE);
		}else{
			holder.line.setText("离线");
			holder.text.setVisibility(View.VISIBLE);
		}
		
		// The `line` view ends up showing the formatted `chatDate`, replacing the status text set
		// just above, or is hidden when `chatDate` is 0.
		if(bean.chatDate != 0){
			holder.line.setText(MathUtil.getDate(bean.chatDate));
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}
		
		// `distance` is in kilometres. 0 leaves the text empty. 0.05 becomes 50.00 metres, which
		// is under 100, so "少于100米". 0.4567 gives "457米". 2.5 gives "2.50公里".
		String distance = "";
		if(bean.distance != 0){
			if(bean.distance<1){
				String metres = new DecimalFormat("0.00").format(new BigDecimal(bean.distance*1000)).toString(); 
				if(new Double(metres)<100){
					distance = "少于100米";
				}else{
					distance = new DecimalFormat("0").format(new BigDecimal(bean.distance*1000)).toString() + "米";
				}
			}else{
				distance = new DecimalFormat("0.00").format(new BigDecimal(bean.distance)).toString() + "公里";
			}
		}
		holder.distance.setText(distance);
			
		// The badge shows `number` plus `offnumber`, e.g. 2 + 3 shows "5". A total under 1 makes
		// it INVISIBLE, which keeps its layout space.
		if((bean._userId.number+bean._userId.offnumber)<1){
		    holder.number.setVisibility(View.INVISIBLE);
		}else{
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(""+(bean._userId.number+bean._userId.offnumber));
		}
		holder.layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The whole bean is passed as a Serializable extra under "socket" for chats. Order
				// and system rows start their activity with no extras.
				if(list.get(position).page==1){
					Intent intent = new Intent(context, AdviceSocketActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("socket",list.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else if(list.get(position).page == 2){
					Intent intent = new Intent(context, AdviceOrderActivity.class);
					context.startActivity(intent);
				}else if(list.get(position).page == 3){
					Intent intent = new Intent(context, AdviceSystemActivity.class);
					context.startActivity(intent);
				}

			}
		});
		
		return convertView;
	}

	class ViewHolder{
		AsyncImageView img;
		TextView name;
		TextView record;
		TextView text;
		TextView line;
		TextView number;
		TextView distance;
		LinearLayout layout;
		ViewHolder(View view){
			img = (AsyncImageView) view.findViewById(R.id.advice_img);
			name = (TextView) view.findViewById(R.id.advice_name);
			distance = (TextView)view.findViewById(R.id.advice_distance);
			record = (TextView) view.findViewById(R.id.advice_record);
			layout = (LinearLayout) view.findViewById(R.id.advice_layout);
			number = (TextView) view.findViewById(R.id.advice_number);
			text = (TextView) view.findViewById(R.id.advice_text);
			line = (TextView) view.findViewById(R.id.advice_line);
		}
	}
}
