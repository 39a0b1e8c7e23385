/*
 * Process-wide state and helpers held in static fields: the logged-in user, the session string,
 * the last typed phone number, a single shared Toast and a WeChat API handle. Screens read and
 * write these through the static accessors. onCreate turns on Loger debug output and configures
 * the ImageLoader singleton once for the process.
 */
package com.melnoro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.Toast;

import com.melnoro.model.pojo.User;
import com.melnoro.util.Loger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    /**
     * Cached by getInstance from the application context on first call; the cast assumes the
     * process's Application is this class.
     */
    private static MyApplication instance = null;
    private static String TAG = MyApplication.class.getName();
    public static boolean loginFailedFlag = false;

    /**
     * At most one toast is kept, and showToast cancels it before showing the next, so quick
     * messages replace each other rather than queue.
     */
    private static Toast toast = null;
    // 用户对象，在登录成功后不为空
    private static User user = null;
    // sessionID
    private static String yuntuSession = null;
    // 微信接口
    private static IWXAPI wxAPI = null;

    private static String inputPhoneNum=null;
    
    public static MyApplication getInstance(Context context) {
        if (instance == null) {
            instance = (MyApplication)context.getApplicationContext();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Loger.setDebug(true);
        Loger.i(TAG, "-------------Application Create-------------------");
        // Disk cache names are MD5 hashes, capped at 100 files and 100 * 1024 * 1024 = 104,857,600
        // bytes. Loads run one priority step below normal, newest request first, with one cached
        // size per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheFileCount(100).discCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging().build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Loger.i(TAG, "-------------Application LowMemory-------------------");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Loger.i(TAG, "-------------Application Terminate-------------------");
    }

    /**
     * Returns whatever setUser last stored; LoginActivity sets it after a successful login.
     */
    public static User getUser_2() {
        return user;
    }

    public static void setUser(User user) {
        MyApplication.user = user;
    }

    public static String getYuntuSession() {
        return yuntuSession;
    }

    public static void setYuntuSession(String yuntuSession) {
        MyApplication.yuntuSession = yuntuSession;
    }

    /**
     * 弹出提示信息
     */
    @SuppressLint("ShowToast")
    public static void showToast(final Context context, final String msg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setText(msg);
                toast.show();
            }
        });
    }

    @SuppressLint("ShowToast")
    public static void showToast(Context context, int msgId) {
        // Resolves the string resource, then delegates to the String overload.
        showToast(context, context.getString(msgId));
    }

    public static IWXAPI getWxAPI(Context context) {
        // Created and registered once, on the application instance rather than the passed context,
        // then reused for the life of the process.
        if (wxAPI == null) {
            wxAPI = WXAPIFactory.createWXAPI(MyApplication.getInstance(context), "YOUR_WX_APP_ID", false);
            wxAPI.registerApp("YOUR_WX_APP_ID");
        }
        return wxAPI;
    }

	/**
	 * Kept only in memory; LoginActivity falls back to it when no saved user JSON exists.
	 */
	public static String getInputPhoneNum() {
		return inputPhoneNum;
	}

	public static void setInputPhoneNum(String inputPhoneNum) {
		MyApplication.inputPhoneNum = inputPhoneNum;
	}
}
