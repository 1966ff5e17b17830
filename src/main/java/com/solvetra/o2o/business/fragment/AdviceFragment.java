/*
 * Hosts a two-page pager with two tab labels above it. init builds the child fragments, binds the
 * pager through an underline indicator, and keeps the labels' selected state in step with the
 * page. Setup runs from onActivityCreated, after onCreateView has inflated the layout that init
 * reads its views from. Clicking a label asks the indicator for the matching page.
 */
package com.solvetra.o2o.business.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.MainTabFragmentAdapter;
import com.solvetra.o2o.business.library.viewpagerindicator.PageIndicator;
import com.solvetra.o2o.business.library.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询
 *
 */
public class AdviceFragment extends Fragment implements View.OnClickListener {

	private View view;
	private List<Fragment> list;
	private MainTabFragmentAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * Index 0 and 1 match pager pages 0 and 1, and both onPageSelected and onClick rely on that
	 * pairing.
	 */
	private TextView[] text = new TextView[2];
	private PageIndicator indicator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.advice_tab, null);
		return view;
	}
  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
 
	private void init(){
		
		text[0] = (TextView) view.findViewById(R.id.advice_tab_one);
		text[0].setOnClickListener(this);
		text[1] = (TextView) view.findViewById(R.id.advice_tab_two);
		text[1].setOnClickListener(this);
		
		list = new ArrayList<Fragment>();
		list.add(new AdviceOneFragment());
		list.add(new AdviceTwoFragment());
		
		mAdapter = new MainTabFragmentAdapter(getChildFragmentManager(), list);
		mPager = (ViewPager) view.findViewById(R.id.advice_tab_pager);
		// ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
		mPager.setOffscreenPageLimit(0);
		mPager.setAdapter(mAdapter);

		indicator = (UnderlinePageIndicator) view.findViewById(R.id.advice_tab_indicator);
		indicator.setViewPager(mPager);
		((UnderlinePageIndicator)indicator).setFades(false);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				if (position == 0) {
					text[0].setSelected(true);
					text[1].setSelected(false);
				} else {
					text[0].setSelected(false);
					text[1].setSelected(true);
				}
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		//默认
		text[0].setSelected(true);  
		// Together with the line above, this matches the labels to page 0, which the pager shows
		// first without reporting it through onPageSelected.
		text[1].setSelected(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advice_tab_one: {
			// The label highlight is not set here; it is left to onPageSelected.
			indicator.setCurrentItem(0);
		} break;
		case R.id.advice_tab_two: {
			indicator.setCurrentItem(1);
		} break;
		}
	}
	
}
