/*
 * Hosts the order screen: a three-page ViewPager of OrderOneFragment, OrderTwoFragment and
 * OrderThreeFragment, with three tab labels and an underline indicator bound to the pager. Tapping
 * a tab moves the pager through the indicator. Each page change then updates the highlighted label
 * and writes the page index into Config.OrderPage, which OrderOneFragment reads before reacting to
 * its broadcast. A separate button opens OrderFindActivity. All wiring happens in init, which
 * needs the view stored by onCreateView.
 */
package com.solvetra.o2o.business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.OrderTabFragmentAdapter;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.library.viewpagerindicator.PageIndicator;
import com.solvetra.o2o.business.library.viewpagerindicator.UnderlinePageIndicator;
import com.solvetra.o2o.business.ui.OrderFindActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment implements View.OnClickListener {
	
	private ViewPager mPager;
	private PageIndicator indicator;
	private OrderTabFragmentAdapter mAdapter;
	private List<Fragment> list;
	private View view;
	/**
	 * One label per pager page; index i matches pager position i, which the selection code and
	 * onClick rely on.
	 */
	private TextView[] text = new TextView[3];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_tab, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	private void init(){
		view.findViewById(R.id.order_find).setOnClickListener(this);
		
		text[0] = (TextView) view.findViewById(R.id.order_tab_one);
		text[0].setOnClickListener(this);
		text[1] = (TextView) view.findViewById(R.id.order_tab_two);
		text[1].setOnClickListener(this);
		text[2] = (TextView) view.findViewById(R.id.order_tab_three);
		text[2].setOnClickListener(this);
		list = new ArrayList<Fragment>();
		list.add(new OrderOneFragment());
		list.add(new OrderTwoFragment());
		list.add(new OrderThreeFragment());
		// The child fragment manager is used because the three pages are nested inside this
		// fragment.
		mAdapter = new OrderTabFragmentAdapter(getChildFragmentManager(), list);
		mPager = (ViewPager) view.findViewById(R.id.order_tab_pager);
		// With three pages, a limit of 2 keeps every page alive from any position, so hidden pages
		// keep their lists and registered receivers.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(mAdapter);
		indicator = (UnderlinePageIndicator) view.findViewById(R.id.order_tab_indicator);
		indicator.setViewPager(mPager);
		((UnderlinePageIndicator) indicator).setFades(false);
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Shared state: OrderOneFragment only refreshes on its ORDER_ONE broadcast while
				// this value is 0.
				Config.OrderPage = position;
				if (position == 0) {
					text[0].setSelected(true);
					text[1].setSelected(false);
					text[2].setSelected(false);
				} else if (position == 1) {
					text[0].setSelected(false);
					text[1].setSelected(true);
					text[2].setSelected(false);
				}else if (position == 2) {
					text[0].setSelected(false);
					text[1].setSelected(false);
					text[2].setSelected(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		
		// onPageSelected is not called for the initial page, so the first label is highlighted
		// here to match position 0.
		text[0].setSelected(true);
		text[1].setSelected(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_find:					//查找订单
			Intent intent = new Intent(getActivity(), OrderFindActivity.class);
			startActivity(intent);
			break;
		case R.id.order_tab_one:
			// Only moves the pager; the resulting onPageSelected callback updates the highlight
			// and Config.OrderPage.
			indicator.setCurrentItem(0);
			break;
		case R.id.order_tab_two:
			indicator.setCurrentItem(1);
			break;
		case R.id.order_tab_three:
			indicator.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	
}
