/*
 * Shows a list holding at most one notice code, derived from the server's vetting status. Every
 * onStart shows a loading dialog and runs NoticeTask. The task fetches the status off the UI
 * thread, then back on it dismisses the dialog and hands the code list to the adapter. The close
 * image finishes the activity.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.SetNoticeAdapter;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

public class AdviceSignActivity extends MyActivity implements View.OnClickListener
{
    private Context context;

    private ImageView exit;
    private ListView list;
    private SetNoticeAdapter adapter;
    private List<Integer> noticeList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.set_notice);
        context = this;
        init();
    }
    
    private void init()
    {
        exit = (ImageView)findViewById(R.id.notice_exit);
        exit.setOnClickListener(this);
        list = (ListView)findViewById(R.id.notice_list);
        adapter = new SetNoticeAdapter(this);
        list.setAdapter(adapter);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // onPostExecute dismisses this dialog on every outcome, so each start shows it and clears
        // it once.
        LoadDialog.getInstance().showDialog(context);
        // A new task is made on each start because an AsyncTask instance can be executed only
        // once.
        new NoticeTask().execute();
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.notice_exit:
                AdviceSignActivity.this.finish();
                break;
                
            default:
                break;
        }
    }
    
    class NoticeTask extends AsyncTask<Void, Void, InvokeResult<NewOrderPointeBean>>
    {
        
        @Override
        protected void onPostExecute(InvokeResult<NewOrderPointeBean> result)
        {
            super.onPostExecute(result);
            LoadDialog.getInstance().cancelDialog();
            // A null result shows the msg0 toast. A non-null result other than SUCCESS leaves the
            // adapter's list as it was.
            if (result == null)
            {
                MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
            }
            else if ("SUCCESS".equals(result.result))
            {
                // Rebuilt from scratch so that a status change between starts does not keep an old
                // code.
                noticeList = new ArrayList<Integer>();
                // Status 1 maps to code 0 and status 2 to code 1. Any other status leaves the list
                // empty, so the adapter gets no codes. For example, vetStatus=2 gives [1].
                if (1 == result.data.vetStatus)
                {
                    noticeList.add(0);
                }
                else if (2 == result.data.vetStatus)
                {
                    noticeList.add(1);
                }

                adapter.SetList(noticeList);
            }
        }
        
        @Override
        protected InvokeResult<NewOrderPointeBean> doInBackground(Void... params)
        {
            // Its result is read only on the UI thread in onPostExecute.
            return HttpPara.HttpNewOrderPointe();
        }
        
    }
}
