package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.util.MathUtil;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat messages, oldest first. isComMeg true is the shop's own message (right row), false a
 * message from the other side (left row, with the contact's avatar). An own message with load
 * true is still waiting for its say_stats answer.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	Context context;
	List<TcpSayBean> list = new ArrayList<TcpSayBean>();
	/** the contact's avatar, for messages that carry no imgUrl */
	String userImg;
	/** whether the contact is online */
	boolean online;

	public ChatMsgViewAdapter(Context context) {
		this.context = context;
	}

	public void SetLine(boolean online) {
		this.online = online;
	}

	/**
	 * Keeps the caller's list, so messages it adds to that list show after notifyDataSetChanged.
	 */
	public void setList(List<TcpSayBean> list) {
		this.list = list == null ? new ArrayList<TcpSayBean>() : list;
		notifyDataSetChanged();
	}

	/**
	 * Older messages go before the ones shown.
	 */
	public void addList(List<TcpSayBean> beans) {
		list.addAll(0, beans);
		notifyDataSetChanged();
	}

	public void addListBottom(List<TcpSayBean> beans) {
		list.addAll(beans);
		notifyDataSetChanged();
	}

	public void addChatMsgEntity(TcpSayBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	public void setUserImg(String url) {
		this.userImg = url;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).isComMeg ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TcpSayBean bean = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					bean.isComMeg ? R.layout.adapter_chat_right : R.layout.adapter_chat_left, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A message not yet answered by the server has no respDate; its send time is msgId.
		holder.time.setText(MathUtil.getDate(bean.respDate != 0 ? bean.respDate : bean.msgId));
		holder.msg.setText(bean.msg != null ? MathUtil.getMsg(bean.msg, context) : "");
		if (bean.isComMeg) {
			// sending: a spinner while the contact is online, else "未送达"
			holder.progress.setVisibility(bean.load && online ? View.VISIBLE : View.GONE);
			holder.state.setVisibility(bean.load && !online ? View.VISIBLE : View.GONE);
		} else {
			String img = bean.imgUrl != null && bean.imgUrl.length() > 0 ? bean.imgUrl : userImg;
			ImageLoader.getInstance().displayImage(
					img != null && img.length() > 0 ? Config.ImgServer + img + Config.ImgLast : "",
					holder.img, OptionsUtil.getOptionsAdvice());
		}
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView msg;
		ImageView img;
		ProgressBar progress;
		TextView state;

		ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.chat_time);
			msg = (TextView) view.findViewById(R.id.chat_msg);
			img = (ImageView) view.findViewById(R.id.chat_img);
			progress = (ProgressBar) view.findViewById(R.id.chat_progress);
			state = (TextView) view.findViewById(R.id.chat_state);
		}
	}
}
