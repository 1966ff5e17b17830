/*
 * Lets the user set a whole-yuan price on a SeekArc and sends it to SetTakesActivity through
 * setPrice. On creation the arc is set to the current tier's stored price, read from the
 * activity's adapter at index getPage. It depends on being hosted by SetTakesActivity.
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
public class TakeTwoFragment extends Fragment implements View.OnClickListener {

	private View view;
	private SetTakesActivity activity;

	public SeekArc seekarc;
	private TextView number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_takes_two, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is cast after super and before init, because init reads activity.adapter.
		activity = (SetTakesActivity) getActivity();
		init();
	}

	private void init() {
		seekarc = (SeekArc) view.findViewById(R.id.take_one_seekarc);
		number = (TextView) view.findViewById(R.id.take_one_number);
		seekarc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress,
					boolean fromUser) {
				// Each 100 units of progress is one yuan, rounded down; for example, progress 2550
				// shows 25 and sends 25.
				number.setText(String.valueOf(progress / 100) + "元");
				activity.setPrice(progress/100);
			}
		});
		if(activity.adapter.getList() != null && activity.adapter.getList().size()>0){
			int position = activity.adapter.getPage();
			if(activity.adapter.getList().size()>0){
				SetTackItemBean bean = new SetTackItemBean();
				if(position>0){
					 bean =	activity.adapter.getList().get(position-1);
				}else{
					bean.price = 0;
					bean.radius = 0;
				}
				// The inverse of the progress-to-price mapping: a price of 25 gives progress 2500,
				// which maps back to 25.
				seekarc.setProgress(activity.adapter.getList().get(position).price*10000/100);
				seekarc.invalidate();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	/**
	 * Turns 3.6 degrees per unit of price, plus a 180-degree offset; a price of 50 gives (180 +
	 * 180) % 360 = 0.
	 */
	public void setArcRotation(int price) {
		seekarc.setArcRotation((price * 36 / 10 + 180) % 360);
		seekarc.invalidate();
	}

}
