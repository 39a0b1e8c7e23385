/*
 * Base for list screens that load remote images with the universal image loader. onCreate builds
 * the shared display options. onResume attaches a listener that pauses loading while the list
 * moves, and the two pause flags survive recreation through saved state. saveDocument sends one
 * save request carrying the pending token and optional sharer ID, and on completion clears both
 * and broadcasts a list refresh. genertorPhoneInfoJson packs device details and the first-loading
 * flag into an encoded JSON string, then sets that flag to 1.
 */
package com.melnoro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.AbsListView;

import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.util.Cons;
import com.melnoro.util.Loger;
import com.melnoro.util.MySharePreferences;
import com.melnoro.util.Utils;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.httputil.AsyncTaskHandler;
import com.melnoro.util.httputil.HttpTaskHelperImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseListViewActivity extends Activity {
	private static final String TAG = BaseListViewActivity.class.getName();
	/**
	 * Process-wide singleton, so the stop() in onDestroy affects every screen that uses the
	 * loader, not only this one.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Defaults keep loading during slow scrolls and pause it during flings; onRestoreInstanceState
	 * falls back to the same values when a key is absent.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	protected AsyncTaskHandler asyncTaskHandler;
	/**
	 * A subclass must assign this before onResume; while it is null, applyScrollListener installs
	 * nothing.
	 */
	protected AbsListView listView;
	
	/**
	 * Both values are read by saveDocument and reset to null only when the save task completes.
	 */
	protected String token;
	protected String sharedFromUserID;

	public DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Images are cached in memory only and decoded as RGB_565 (2 bytes per pixel instead of 4
		// for ARGB_8888), with a zero corner radius; the loading drawable covers both the
		// in-progress and empty-URI cases, and default_thumb covers failures.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(0))
		.showStubImage(R.drawable.ic_loading)
		.showImageForEmptyUri(R.drawable.ic_loading)
		.showImageOnFail(R.drawable.default_thumb)
		.build();

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The platform calls this only when there is saved state, so the bundle is non-null here.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume so that flags restored after recreation take effect.
		applyScrollListener();
	}

	private void applyScrollListener() {
		if (listView != null) {
			// A fresh listener replaces whatever scroll listener the list had before.
			listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones read back in onRestoreInstanceState.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	/**
	 * Uses AnimateFirstDisplayListener, whose static displayedImages set is emptied in onDestroy.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Loger.i(TAG, "----------onDestroy-----------");
		//清空内存中的bitmap
		AnimateFirstDisplayListener.displayedImages.clear();
		//停止加载线程
		imageLoader.stop();
	}
	
	public ImageLoader getImageLoader(){
		return imageLoader;
	}
	
	/**
	 * 把标注后的图形直接保存，不需要标注直接保存那就传NULL进来
	 */
	protected void saveDocument(String title){
				
		// One request is built from the current token and application session, tagged with
		// TYPE_SAVEDOCUMENT.
		HttpTaskHelperImpl httpTask = new HttpTaskHelperImpl(this);
		BaseHttpRequest request = new BaseHttpRequest();
		httpTask.setTaskType(Cons.TYPE_SAVEDOCUMENT);
		request.setToken(token);
		request.setYuntuSession(MyApplication.getYuntuSession());
		
		// A null or empty title is left unset; otherwise it is URL-encoded as UTF-8, so "a b"
		// becomes "a+b", and since UTF-8 is always supported the catch is not expected to run.
		if(title!=null&&!title.equals("")){
			try {
				
				request.setTitle(URLEncoder.encode(title, "UTF-8"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
		}
		// The user ID is sent only when one is pending.
		if(sharedFromUserID!=null)request.setUserID(sharedFromUserID);
		
		// The failure, cancel and begin callbacks do nothing, so token and sharedFromUserID stay
		// set unless the task completes.
		new AsyncTaskHandler(this, new AsyncTaskCallback(){

			@Override
			public void OnTaskFailed() {
			}

			@Override
			public void OnTaskCancle() {
			}

			@Override
			public void OnTaskBegin() {
			}

			@Override
			public void OnTaskComplete(Object result) {
				// Clearing both means a later call does not resend them; the broadcast lets any
				// registered receiver reload its list.
				token = null;
				sharedFromUserID = null;
				sendBroadcast(new Intent(Cons.ACTION_REFRESH_LIST));
			}
			
		}, httpTask).execute(request);
		
	}
	
	
	protected String genertorPhoneInfoJson() {
		JSONObject jsonObject = new JSONObject();
		MySharePreferences sp = new MySharePreferences(this);

		try {
			jsonObject.put("phoneInfo", getPhoneInfo());
			// The stored value is read before setFirstLoading(1) overwrites it, so later calls
			// report the updated value.
			jsonObject.put("firstOpenFlag", sp.isFirstLoading());
			sp.setFirstLoading(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The JSON text passes through Utils.strEncoder; if a put throws, the keys added before it
		// are still returned.
		return Utils.strEncoder(jsonObject.toString());
	}
	
	
	protected JSONObject getPhoneInfo() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "android");
			jsonObject.put("model", Build.MODEL);
			// SDK is the API level in string form.
			jsonObject.put("sdk", Build.VERSION.SDK);
			jsonObject.put("versionRelease", Build.VERSION.RELEASE);
			jsonObject.put("versionID", Build.ID);
			// Language comes from the default locale and country from the resources configuration,
			// giving e.g. "en-US"; the two parts can come from different locales.
			jsonObject.put("language", Locale.getDefault().getLanguage() + "-" + 
					getResources().getConfiguration().locale.getCountry());

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return jsonObject;
	}
}
