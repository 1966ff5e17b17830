/*
 * Backs a chat list in which each TcpUsersBean row gets an avatar, labels and a tap target chosen
 * by its page value. Page 1 rows load an avatar from the network, and pages 2 to 5 show fixed
 * icons. getView binds each row through a recycled ViewHolder and installs its listeners. A tap
 * opens the activity for that page, and a long press toggles the shared show index, which decides
 * the one row whose delete button is visible. Pressing delete runs DeleteTask, which clears stored
 * data and emits over BasicSocket off the UI thread, then lowers the unread total and removes the
 * row.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.TcpStatEmitBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.database.NoticeManager;
import com.solvetra.o2o.business.database.SystemManager;
import com.solvetra.o2o.business.fragment.MainTabActivity;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.ui.AdviceOrderActivity;
import com.solvetra.o2o.business.ui.AdviceSetActivity;
import com.solvetra.o2o.business.ui.AdviceSignActivity;
import com.solvetra.o2o.business.ui.AdviceSocketActivity;
import com.solvetra.o2o.business.ui.AdviceSystemActivity;
import com.solvetra.o2o.business.util.EmojiParser;
import com.solvetra.o2o.business.util.MathUtil;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.solvetra.o2o.business.util.ParseMsgUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdviceOneAdapter extends BaseAdapter {
	/**
	 * Shared by every row, so its bitmap map acts as an in-memory cache keyed by the full image
	 * URL. Entries are never removed in this class.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    Context context;
    /**
     * Reassigned on every getView call, which is why the listeners capture position rather than
     * reading this field later.
     */
    ViewHolder holder;
    List<TcpUsersBean> list = new ArrayList<TcpUsersBean>();
    public int num = 0;
    int count = 0;
    /**
     * Socket singleton fetched at construction; DeleteTask uses it to send the offlineMsg_stat
     * emit.
     */
    BasicSocket basicExample;
    
    long firClick = 0;
    long secClick = 0;
    // position whose delete button is shown, -1 for none
    int show = -1;
    
    public AdviceOneAdapter(Context context) {
        this.context = context;
        this.basicExample = BasicSocket.getInstance(context);
    }

    public AdviceOneAdapter(Context context, List<TcpUsersBean> list) {
        this.context = context;
        this.list = list;
        this.basicExample = BasicSocket.getInstance(context);
    }

    public void SetList(List<TcpUsersBean> list) {
        // A null list is replaced by an empty one, so getView and the task never index into null.
        this.list = list == null ? new ArrayList<TcpUsersBean>() : list;
        notifyDataSetChanged();
    }

    public void addBean(TcpUsersBean bean) {
        list.add(bean);
        notifyDataSetChanged();
    }
    
	public void addTopBean(TcpUsersBean bean) {
		list.add(0, bean);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_advice, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TcpUsersBean bean = list.get(position);
       
        // page selects the row kind. 1 is a user conversation with a network avatar, 2 to 5 use
        // fixed drawables and matching activities, and any other value sets no image here.
        if(bean.page==1){
        	if(bean !=null && bean._userId!=null && bean._userId.imgUrl!=null && bean._userId.imgUrl.length()>0){
        		// The key is ImgServer + imgUrl + ImgLast. A bitmap already cached under it is set
        		// directly; otherwise ImageLoader fetches it and the listener stores it on
        		// completion.
        		if (!animateFirstListener.map.containsKey(
	                    Config.ImgServer+bean._userId.imgUrl+Config.ImgLast)) {
	                ImageLoader.getInstance().displayImage(Config.ImgServer+bean._userId.imgUrl+Config.ImgLast, holder.img,
	                        OptionsUtil.getOptionsAdvice(), animateFirstListener);
	            } else {
	            	holder.img.setImageBitmap(
	                        animateFirstListener.map.get(Config.ImgServer+bean._userId.imgUrl+Config.ImgLast));
	            }
        	}else{
        		// An empty URI leaves the displayed image to the empty-URI handling of the
        		// getOptionsAdvice options.
        		ImageLoader.getInstance().displayImage("", holder.img,
                        OptionsUtil.getOptionsAdvice(), animateFirstListener);
        	}
            		
        }else if(list.get(position).page==3){
        	holder.img.setImageResource(R.drawable.icon_page_three);
        }else if(list.get(position).page==2){
        	holder.img.setImageResource(R.drawable.icon_page_two);
        }else if(list.get(position).page==4){
        	holder.img.setImageResource(R.drawable.icon_page_four);
        }else if(list.get(position).page==5){
        	holder.img.setImageResource(R.drawable.icon_page_five);
        }
        if(bean !=null && bean._userId!=null){
	        holder.name.setText((bean._userId!=null&&bean._userId.nick!=null)? bean._userId.nick:"");
	        if(bean !=null && bean._userId!=null && bean._userId.signature!=null){
		        // The signature passes through message conversion, then emoji parsing, then HTML
		        // conversion, in that order, before it is shown.
		        String senStr = ParseMsgUtil.convertToMsg(bean._userId.signature, context);
		        String emojiStr = EmojiParser.getInstance(context).parseEmoji(senStr);
		        holder.record.setText(ParseMsgUtil.convetToHtml(emojiStr, context));
	        }else{
	        	holder.record.setText("");
	        }
	        // Online hides the text view and offline shows it. The online/offline label set on
	        // line is replaced below by the chat date whenever chatDate is non-zero.
	        if(bean._userId.onOffLine.equals("on")){
	        	holder.line.setText("在线");
	        	holder.text.setVisibility(View.GONE);
	        }else{
	        	holder.line.setText("离线");
	        	holder.text.setVisibility(View.VISIBLE);
	        }
	        // The badge shows live plus offline unread counts. 0 hides it while keeping its space,
	        // 7 shows "7", and 60 + 50 = 110 shows "99+".
	        if(bean._userId.number+bean._userId.offnumber <1){
	        	holder.number.setVisibility(View.INVISIBLE);
	        }else{
	        	holder.number.setVisibility(View.VISIBLE);
	        	holder.number.setText(bean._userId.number+bean._userId.offnumber >99?"99+":""+(bean._userId.number+bean._userId.offnumber));
	        }
        }
        
        if(bean.chatDate != 0){
        	holder.line.setText(MathUtil.getDate(bean.chatDate));
        	holder.line.setVisibility(View.VISIBLE);
        }else{
        	holder.line.setVisibility(View.GONE);
        }

		// Values under 1 are scaled by 1000 into metres. 0.05 gives 50.00, which is under 100, so
		// the "less than 100 m" text appears; 0.3456 gives 346 metres with no decimals; 2.5 gives
		// "2.50" kilometres. Zero leaves the string empty and the view hidden.
		String distance = "";
		if (bean.distance != 0) {
			if (bean.distance < 1) {
				String metres = new DecimalFormat("0.00").format(
						new BigDecimal(bean.distance * 1000)).toString();
				if (new Double(metres) < 100) {
					distance = "少于100米";
				} else {
					distance = new DecimalFormat("0").format(
							new BigDecimal(bean.distance * 1000)).toString()
							+ "米";
				}
			} else {
				distance = new DecimalFormat("0.00").format(
						new BigDecimal(bean.distance)).toString()
						+ "公里";
			}
		}
		if (distance != null && distance.length() > 0) {
			holder.distance.setText(distance);
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
		}
        
        // Listeners are re-created on every bind and capture position, so they act on whatever row
        // this recycled view currently shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.get(position).page==1){
					Intent intent = new Intent(context,AdviceSocketActivity.class);
					Bundle bundle = new Bundle(); 
					bundle.putSerializable("socket", list.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else if(list.get(position).page==2){
					Intent intent = new Intent(context,AdviceOrderActivity.class);
					context.startActivity(intent);
				}else if(list.get(position).page==3){
					Intent intent = new Intent(context,AdviceSystemActivity.class);
					context.startActivity(intent);
				}else if(list.get(position).page==4){
					Intent intent = new Intent(context,AdviceSetActivity.class);
					context.startActivity(intent);
				}else if(list.get(position).page==5){
					Intent intent = new Intent(context,AdviceSignActivity.class);
					context.startActivity(intent);
				}
			}
		});
        
        // Pressing the row that already shows delete hides the button. Pressing any other row
        // moves the single delete button to it. Returning true consumes the press, so the click
        // listener does not fire.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (show == position) {
					show = -1;
				} else {
					show = position;
				}
				notifyDataSetChanged();
				return true;
			}
		});
        
        if (show == position) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
        
        holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task reads list.get(show) when it is constructed, here on the UI thread, so
				// show must still name a valid row at tap time.
				new DeleteTask().execute();
			}
		});
        
        return convertView;
    }

    /**
     * Keeps the row's subviews in the convertView tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
    	LinearLayout layout,delete;
    	AsyncImageView img;
        TextView distance, record, name, number, text, line;
        ViewHolder(View view) {
        	delete = (LinearLayout) view.findViewById(R.id.advice_delete);
        	img = (AsyncImageView) view.findViewById(R.id.advice_img);
        	name = (TextView) view.findViewById(R.id.advice_name);
            distance = (TextView) view.findViewById(R.id.advice_distance);
            record = (TextView) view.findViewById(R.id.advice_record);
            layout = (LinearLayout) view.findViewById(R.id.advice_layout);
            number = (TextView) view.findViewById(R.id.advice_number);
            text = (TextView) view.findViewById(R.id.advice_text);
            line = (TextView) view.findViewById(R.id.advice_line);
        }
    }
    
    /**
     * Works in two phases: storage and socket work in doInBackground, then list and badge changes
     * in onPostExecute on the UI thread.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {
		// the row shown with its delete button when the task starts
		final TcpUsersBean row = list.get(show);

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The cast requires the adapter's context to be a MainTabActivity; any other context
			// throws ClassCastException here.
			MainTabActivity activity = (MainTabActivity) context;
			// Subtracts this row's unread count from the global total and pushes the result to the
			// tab badge. For example, 12 − (3 + 2) = 7.
			Config.ADVICE_NUM=Config.ADVICE_NUM-(row._userId.number+row._userId.offnumber);
			activity.setNum(Config.ADVICE_NUM);				
			// Removes by object rather than index, so rows inserted above it while the task ran do
			// not shift the target.
			list.remove(row);
			show = -1;
			notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			LinkmanManager manager = new LinkmanManager(context);
			// Deletes the stored messages for this user and Config.userId, then emits
			// offlineMsg_stat with from and to set to that same pair.
			manager.deleteMsg(row._userId._id + "", Config.userId);
			TcpStatEmitBean statEmitBean = new TcpStatEmitBean();
			statEmitBean.from = row._userId._id;
			statEmitBean.to = Config.userId;
			basicExample.sendEmit("offlineMsg_stat", statEmitBean);
			// Page 2 rows also clear all notice records, and page 3 rows clear all system records.
			if (row.page == 2) {
				NoticeManager nmanager = new NoticeManager(context);
				nmanager.deleteAll();
			} else if (row.page == 3) {
				SystemManager smanager = new SystemManager(context);
				smanager.deleteAll();
			}
			return null;
		}
	}
    
    class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());
        public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The fade-in and the caching happen only on the first completion of each URI.
                // displayedImages records the URIs already seen.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                    map.put(imageUri, loadedImage);
                }
            }
        }
    }
}
