/*
 * Shows a menu of three tiles, each of which opens its own activity when tapped. init looks up
 * each tile's container, icon and label; only the containers get click listeners. onClick starts
 * the activity that matches the tapped container's id.
 */
package com.solvetra.o2o.business.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.ui.ActivitiesActivity;
import com.solvetra.o2o.business.ui.LeaningActivity;
import com.solvetra.o2o.business.ui.ManagerActivity;

public class  ShopFragment extends Fragment implements  View.OnClickListener {

	private View view;
	/**
	 * The icon and label views are public, but nothing here reads them.
	 */
	public LinearLayout learning;
	public ImageView learningImg;
	public TextView learningText;
	public LinearLayout activities;
	public ImageView activitiesImg;
	public TextView activitiesText;
	public LinearLayout manager;
	public ImageView managerImg;
	public TextView managerText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_tab_shop, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}



	/**
	 * Must run after onCreateView, because it searches the inflated view for each tile.
	 */
	private void init() {
		manager = (LinearLayout) view.findViewById(R.id.main_manager);
		manager.setOnClickListener(this);
		managerImg = (ImageView) view.findViewById(R.id.main_manager_img);
		managerText = (TextView) view.findViewById(R.id.main_manager_text);
		activities = (LinearLayout) view.findViewById(R.id.main_activities);
		activities.setOnClickListener(this);
		activitiesImg = (ImageView) view.findViewById(R.id.main_activities_img);
		activitiesText = (TextView) view.findViewById(R.id.main_activities_text);
		learning = (LinearLayout) view.findViewById(R.id.main_learning);
		learning.setOnClickListener(this);
		learningImg = (ImageView) view.findViewById(R.id.main_learning_img);
		learningText = (TextView) view.findViewById(R.id.main_learning_text);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three containers start nothing.
		switch (v.getId()) {
			case R.id.main_manager:
				Intent intent2 = new Intent(getActivity(), ManagerActivity.class);
				startActivity(intent2);
				break;
			case R.id.main_activities:
				Intent intent3 = new Intent(getActivity(), ActivitiesActivity.class);
				startActivity(intent3);
				break;
			case R.id.main_learning:
				Intent intent4 = new Intent(getActivity(), LeaningActivity.class);
				startActivity(intent4);
				break;
		}
	}

}
