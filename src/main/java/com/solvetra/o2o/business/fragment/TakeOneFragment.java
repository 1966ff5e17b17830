/*
 * Lets the user set a distance on a SeekArc and sends the chosen value to the hosting
 * SetTakesActivity. The arc's rotation and sweep begin at the previous tier's radius, so one tier
 * cannot go below the one before it. Arc progress maps to a whole number of kilometres, from the
 * adapter's start value up to 16. The fragment works only inside SetTakesActivity, because it
 * reads the activity's adapter.
 */
package com.solvetra.o2o.business.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.SetTackItemBean;
import com.solvetra.o2o.business.ui.SetTakesActivity;
import com.solvetra.o2o.business.uictrl.SeekArc;

/**
 * 外卖配置
 * 
 * */
public class TakeOneFragment extends Fragment implements View.OnClickListener {

	private View view;
	public SetTakesActivity activity;

	public SeekArc seekarc;
	private TextView number;

	public int start = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("TakeOneFragment  开始onCreateView");
		view = inflater.inflate(R.layout.set_takes_one, null);
		System.out.println("TakeOneFragment 结束onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("TakeOneFragment 开始onActivityCreated");
		// The activity must be cast before init, because init and the arc listener read
		// activity.adapter.
		activity = (SetTakesActivity) getActivity();
		init();
		System.out.println("TakeOneFragment 结束onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		seekarc = (SeekArc) view.findViewById(R.id.take_one_seekarc);
		number = (TextView) view.findViewById(R.id.take_one_number);
		seekarc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				System.out.println("停止监听");
				activity.adapter.onStopTrackingTouch(seekArc);
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
				System.out.println("开始监听");
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				// Maps progress to km: (16 - start) * progress / 10000 + start, using integer
				// division. With start 4 and progress 5000, 12 * 5000 / 10000 + 4 gives 10. The
				// same value goes to setRodiu.
				number.setText(String.valueOf((16 - activity.adapter.getOneStart())
						* progress / 10000 + activity.adapter.getOneStart())
						+ "公里");
				activity.setRodiu((16 - activity.adapter.getOneStart())
						* progress / 10000 + activity.adapter.getOneStart());
			}
		});
		if(activity.adapter.getList() != null && activity.adapter.getList().size()>0){
			// getPage is the index of the current tier; tier 0 uses a zeroed bean as its previous
			// tier.
			int position = activity.adapter.getPage();
			if(activity.adapter.getList().size()>0){
				SetTackItemBean bean = new SetTackItemBean();
				if(position>0){
					 bean =	activity.adapter.getList().get(position-1);
				}else{
					bean.price = 0;
					bean.radius = 0;
				}
				// One km is 22.5 degrees of the 16-km circle, and the +180 sets where zero km
				// sits. With a previous radius of 4 the rotation is 270 and the sweep is 270.
				seekarc.setArcRotation((bean.radius*360/16 + 180)%360);
				seekarc.setSweepAngle((360-bean.radius*360/16)%361);
				// Places the thumb between the previous radius and 16. With a previous radius of 4
				// and a current radius of 8, (8 - 4 + 1) * 9999 / 12 gives 4166.
				seekarc.setProgress((activity.adapter.getList().get(position).radius - bean.radius+1)*9999/(16-bean.radius));
				seekarc.invalidate();
			}
		}
	}

	/**
	 * 设置滑动角度
	 * */
	public void setArcRotation(int progress){
		// Uses the same radius-to-angle mapping as init, so a radius of 8 gives (180 + 180) % 360
		// = 0.
		seekarc.setArcRotation((progress*360/16 + 180)%360);
		seekarc.invalidate();
	}

	@Override
	public void onStart() {
		System.out.println("TakeOneFragment 开始onStart");
		super.onStart();
		System.out.println("TakeOneFragment 结束onStart");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}


}
