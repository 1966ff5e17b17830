/*
 * Lets the user page through the images of the shared product bean, delete some, and then confirm
 * or leave. Edits go to a private copy made by a JSON round trip, so leaving with exit keeps the
 * shared list as it was. ok writes a new copy back. Deleting the only remaining image is the one
 * case that changes the shared list directly, by clearing it before closing.
 */
package com.solvetra.o2o.business.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.PagerImageAdapter;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.List;

public class ShopAddPhotoActivity extends MyInitActivity implements View.OnClickListener
{
	private ViewPager pager;
	private PagerImageAdapter adapter;
	private List<String> list;
	private Button exit, delete, ok;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_add_activity_photo);
		init();
	}

	private void init()
	{
		pager = (ViewPager) findViewById(R.id.photo_pager);
		delete = (Button) findViewById(R.id.photo_delete);
		delete.setOnClickListener(this);
		exit = (Button) findViewById(R.id.photo_exit);
		exit.setOnClickListener(this);
		ok = (Button) findViewById(R.id.photo_ok);
		ok.setOnClickListener(this);
		// Serializing and parsing back gives a separate list, so removals here don't touch
		// bean.imgUrls until ok is pressed.
		list = JsonUtil.paraseObject(JsonUtil.toJSON(ProductAddActivity.bean.imgUrls),
				new TypeToken<List<String>>()
				{
				}.getType());
		adapter = new PagerImageAdapter(this, list);
		pager.setAdapter(adapter);
		pager.getCurrentItem();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.photo_exit:
			finish();
			break;
		case R.id.photo_delete:
			// The image at the shown page is removed only while two or more remain. For the last
			// image, the shared list is cleared right away, bypassing ok.
			if (list.size() > 1)
			{
				list.remove(pager.getCurrentItem());
				adapter.notifyDataSetChanged();
				System.out.println("当前页数" + pager.getCurrentItem());
			} else
			{
				ProductAddActivity.bean.imgUrls.clear();
				finish();
			}
			break;
		case R.id.photo_ok:
			ProductAddActivity.bean.imgUrls = JsonUtil.paraseObject(JsonUtil.toJSON(list),
					new TypeToken<List<String>>()
					{
					}.getType());
			finish();
			break;
		}
	}
}
