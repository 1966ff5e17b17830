/*
 * Runs as a broadcast receiver driven by AlarmManager. startSocketServer sets a repeating wake-up
 * alarm whose broadcasts come back to onReceive, and each one starts an UpdateSocketTask that
 * calls BasicSocket.connect() in the background when BasicSocket.socket is null. stopSocketServer
 * cancels the alarm through a matching PendingIntent.
 */
package com.solvetra.o2o.business.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.solvetra.o2o.business.core.MyApplication;

public class SocketServer extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateSocketTask updateSocketTask = new UpdateSocketTask();
        updateSocketTask.execute();
    }

    public void startSocketServer(Context context) {
        this.context = context;
        Intent intent = new Intent(context, SocketServer.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // With RTC_WAKEUP, a trigger time of 1000 is milliseconds since the epoch and already
        // past, so the first alarm fires at once. After that it repeats every 5*1000 = 5000 ms,
        // though the system may stretch short repeat intervals.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, 1000,
                5 * 1000, sender);
        context.startService(intent);
    }

    public void stopSocketServer(Context context) {
        Intent intent = new Intent(context, SocketServer.class);
        // Cancelling matches an equal intent (same component, request code 0), so the flags need
        // not equal FLAG_UPDATE_CURRENT from startSocketServer.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                0);
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
    }

    class UpdateSocketTask extends AsyncTask<Void, Integer, Void> {
        // Got on the receiver's main thread: a BasicSocket first made here binds its handler to this looper.
        BasicSocket basic = BasicSocket.getInstance(MyApplication.getInstance().getApplicationContext());

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The check runs on the worker thread. A non-null socket is left as it is, so repeated
            // alarms reconnect only while BasicSocket.socket is null.
            if (BasicSocket.socket == null) {
                basic.connect();
            }
            return null;
        }

    }
}
