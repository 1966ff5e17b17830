/*
 * Handles Xiaomi push callbacks. Each received message opens StartMiActivity in a new task. A
 * successful set-alias command result collects the alias, device ID and app version and posts them
 * to the server through AliasTask, which runs HttpPara.HttpSetAlias in the background and prints
 * the outcome. Other command results are only logged with their result code.
 */
package com.solvetra.o2o.business.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solvetra.o2o.business.StartMiActivity;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.util.JsonUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        Log.v("ATZEqN1LnnKp0JUz38jWVA==",
                "onReceiveMessage is called. " + message.toString());
        System.out.println("\u63a8\u9001\u901a\u77e5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
        String mapStr = "aa";

        System.out.println("MiPushMessage=" + JsonUtil.toJSON(message));
        // msg.obj is set to mapStr only when the message was shown as a notification; otherwise it
        // stays null, which is what the JSON printed at the end shows.
        Message msg = Message.obtain();
        if (message.isNotified()) {//是否通知？
            msg.obj = mapStr;
        }

        Intent intent = new Intent(context,StartMiActivity.class);
        // The context passed to a receiver is not an Activity, and starting an activity from a
        // non-Activity context without FLAG_ACTIVITY_NEW_TASK throws an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        System.out.println("aaa DemoMessageReceiveMessage=" + JsonUtil.toJSON(msg));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v("ATZEqN1LnnKp0JUz38jWVA==",
                "onCommandResult is called. " + message.toString());
        String command = message.getCommand();

        List<String> arguments = message.getCommandArguments();
        // A null or short argument list gives null instead of an index error. For example, a
        // set-alias result with one argument yields cmdArg1 = the alias and cmdArg2 = null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        System.out.println("message.getResultCode()=" + message.getResultCode());
        if ("register".equals(command)) {//注册
            // A result code of 0 marks success; the register branch takes no action even then.
            if (message.getResultCode() == 0L) {

            }
        } else if ("set-alias".equals(command)) {//设置别名？
            if (message.getResultCode() == 0L) {
                System.out.println("小米推送设置成功 别名=" + cmdArg1);
                Map<String,Object> map=new HashMap<String, Object>();
                // The alias sent to the server is rebuilt as Config.Alias followed by
                // Config.userId; cmdArg1 is only printed.
                map.put("alias",Config.Alias+Config.userId);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId requires the READ_PHONE_STATE permission.
                String DEVICE_ID = tm.getDeviceId();
                map.put("devId",DEVICE_ID);
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = null;
                try {
                    packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String version = packInfo.versionName;
                map.put("version",version);
                // An AsyncTask can run only once, so a new one is made for each successful
                // set-alias result. The HTTP call then runs off the receiver's thread.
                AliasTask aliasTask=new AliasTask();
                aliasTask.execute(map);
            }
        } else if ("unset-alias".equals(command)) {//删除别名？

        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {//订阅主题

        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {//取消订阅

        } else if ("accept-time".equals(command)) {//设置接受时间

        }
    }

    /**
     * Returns the current time as two-digit month and day followed by 24-hour time with seconds. A
     * new SimpleDateFormat is made per call because that class is not thread-safe to share.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    /**
     * Takes the one parameter map, calls the server in doInBackground, and reports the
     * InvokeResult on the main thread.
     */
    class AliasTask extends AsyncTask<Map<String,Object>, Void, InvokeResult<String>> {
        @Override
        protected void onPostExecute(InvokeResult<String> result) {
            super.onPostExecute(result);
            if(result!=null){
                // Only "SUCCESS" and "1" are recognized; any other value, or a null result, prints
                // nothing.
                if("SUCCESS".equals(result.result)){
                    System.out.println("成功");
                }else if("1".equals(result.result)){
                    System.out.println("失败");
                }
            }
        }

        @Override
        protected InvokeResult<String> doInBackground(Map<String,Object>... params) {
            // Only the first map is read; the caller above always passes exactly one.
            return HttpPara.HttpSetAlias(params[0]);
        }
    }
}
