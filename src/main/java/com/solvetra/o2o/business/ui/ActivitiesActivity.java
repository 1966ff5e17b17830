/*
 * Lists activities under three tab buttons, begin, go and end, which send codes 1, 2 and 3; the
 * code of the selected tab is kept in page. onStart creates a fresh adapter and loads the current
 * tab, and each tab click restyles the buttons and reloads with its code. ActivitiesTask fetches
 * the list through HttpPara.HttpActivities, closes the shared LoadDialog, and then fills the
 * adapter or shows an error toast.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ActivitiesAdapter;
import com.solvetra.o2o.business.bean.ActivitiesRequest;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

public class ActivitiesActivity extends MyActivity implements View.OnClickListener{
    private ImageView exit,add;
    private Button begin,go,end;
    private ListView list;
    /**
     * Starts at 2, so the go tab is loaded first; init colors the go button to match.
     */
    private int page=2;
    private Context context;
    ActivitiesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activities);
        context = this;
        init();
    }

    private void init() {
        exit = (ImageView) findViewById(R.id.activities_exit);
        exit.setOnClickListener(this);
        add = (ImageView) findViewById(R.id.activities_add);
        add.setOnClickListener(this);
        begin = (Button) findViewById(R.id.activities_begin);
        begin.setOnClickListener(this);
        go = (Button) findViewById(R.id.activities_go);
        go.setOnClickListener(this);
        end = (Button) findViewById(R.id.activities_end);
        end.setOnClickListener(this);
        list = (ListView) findViewById(R.id.activities_list);

        // #F36334 marks the selected tab and #555555 the others. Only the text colors are set
        // here, so the backgrounds stay as inflated until a tab is clicked.
        begin.setTextColor(Color.parseColor("#555555"));
        go.setTextColor(Color.parseColor("#F36334"));
        end.setTextColor(Color.parseColor("#555555"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new adapter and a reload on every onStart mean that returning from
        // ActivitiesAddNewActivity refreshes the list for the tab held in page rather than the
        // default one.
        adapter = new ActivitiesAdapter(this);
        list.setAdapter(adapter);

        LoadDialog.getInstance().showDialog(context);
        // The code travels as a string, so page 2 becomes "2".
        new ActivitiesTask().execute(page+"");
    }

    @Override
    public void onClick(View v) {
        Intent intentAdd;
        switch (v.getId()) {
            case R.id.activities_exit:
                finish();
                // Called right after finish() so the closing uses the product_back animations
                // instead of the default transition.
                overridePendingTransition(R.anim.product_back_enter, R.anim.product_back_exit);
                break;
            case R.id.activities_add:
                intentAdd = new Intent(ActivitiesActivity.this,ActivitiesAddNewActivity.class);
                startActivity(intentAdd);
                break;
            case R.id.activities_begin:
                // page is stored so that a later onStart reloads this tab; the request below sends
                // the same code, "1".
                page=1;
                begin.setBackgroundResource(R.drawable.activities_begin_pressed);
                go.setBackgroundResource(R.drawable.activities_begin_normal);
                end.setBackgroundResource(R.drawable.activities_end_normal);
                begin.setTextColor(Color.parseColor("#F36334"));
                go.setTextColor(Color.parseColor("#555555"));
                end.setTextColor(Color.parseColor("#555555"));
                LoadDialog.getInstance().showDialog(context);
                new ActivitiesTask().execute(1+"");
                break;
            case R.id.activities_go:
                // The go tab uses the same pressed drawable as begin; only end has its own pressed
                // and normal backgrounds.
                page=2;
                begin.setBackgroundResource(R.drawable.activities_begin_normal);
                go.setBackgroundResource(R.drawable.activities_begin_pressed);
                end.setBackgroundResource(R.drawable.activities_end_normal);
                begin.setTextColor(Color.parseColor("#555555"));
                go.setTextColor(Color.parseColor("#F36334"));
                end.setTextColor(Color.parseColor("#555555"));
                LoadDialog.getInstance().showDialog(context);
                new ActivitiesTask().execute(2+"");
                break;
            case R.id.activities_end:
                page=3;
                begin.setBackgroundResource(R.drawable.activities_begin_normal);
                go.setBackgroundResource(R.drawable.activities_begin_normal);
                end.setBackgroundResource(R.drawable.activities_end_pressed);
                begin.setTextColor(Color.parseColor("#555555"));
                go.setTextColor(Color.parseColor("#555555"));
                end.setTextColor(Color.parseColor("#F36334"));
                LoadDialog.getInstance().showDialog(context);
                new ActivitiesTask().execute(3+"");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a touch that reaches the activity, meaning no child view consumed it, hides the
        // keyboard. This happens on ACTION_DOWN, and the null checks cover the cases with no
        // focused view or no window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    class ActivitiesTask extends AsyncTask<String, Void, ActivitiesRequest> {
        @Override
        protected void onPostExecute(ActivitiesRequest result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is checked, so it goes away on both success
            // and failure. A null result from HttpActivities shows the msg0 text instead.
            LoadDialog.getInstance().cancelDialog();
            if(result==null){
                MyToast.makeText(ActivitiesActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
            }else{
                adapter.setList(result.activitys);
            }
        }

        @Override
        protected ActivitiesRequest doInBackground(String... params) {
            // Delete controls are enabled in the adapter only for code "1" (the begin tab). Every
            // other code turns them off before the request is sent.
            if("1".equals(params[0])){
                adapter.showDelete(true);
            }else{
                adapter.showDelete(false);
            }
            return HttpPara.HttpActivities(params[0]);
        }
    }
}
