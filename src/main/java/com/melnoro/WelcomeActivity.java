/*
 * Shows a splash screen, then opens MainActivity, forwarding the token, thumbnail and sharer ID
 * from the launch intent. On first run, a ViewFlipper of swipeable pages replaces the splash, and
 * navigation waits for onClickStart. On later runs, judgeIfOpenLogin either requests system info
 * straight away or first logs in with the saved user. Every branch except the first-run one ends
 * in sendSystemInfo, which posts the delayed message to the handler that performs the navigation.
 * The system-info response fills the static sample_token list and the prompt-message statics,
 * which outlive this activity.
 */
package com.melnoro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.model.pojo.User;
import com.melnoro.model.pojo.YuntuSession;
import com.melnoro.util.Cons;
import com.melnoro.util.MySharePreferences;
import com.melnoro.util.Utils;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.httputil.AsyncTaskHandler;
import com.melnoro.util.httputil.HttpTaskHelperImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WelcomeActivity extends Activity implements OnGestureListener {

	/**
	 * This is static, so it is shared by all instances. Once judgeIfOpenLogin sets it to 0, it
	 * stays 0 for the rest of the process.
	 */
	private static int DELAY_MILLIS = 1000;
	/**
	 * This is cleared at the start of every system-info result, so it holds only the latest
	 * response's sampleDocuments entries.
	 */
	public static final Collection<String> sample_token = new ArrayList<String>();
	/**
	 * 页面刷新时间
	 */
	public static int refreshTime = 0;
	/**
	 * 页面消息内容
	 */
	public static String messageContent = null;
	/**
	 * 页面消息标识
	 */
	public static int messageCode = 0;
	/**
	 * Holds the time of the back press that last showed the quit toast; 0 means there has been
	 * none yet.
	 */
	private long lastTime = 0;
	private ViewAnimator viewAnimator;
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	private AsyncTaskHandler asyncTaskHandler;

	/**
	 * These are read from the launch intent in onCreate and passed on unchanged to MainActivity by
	 * the handler.
	 */
	private String token = null;
	private Bitmap thumb = null;
	private String sharedFromUserID = null;

	/**
	 * Every message, whatever its content, finishes this activity and starts MainActivity.
	 * Messages are handled on this thread only after onCreate returns, so the extras fields are
	 * already set by then.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			WelcomeActivity.this.finish();
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("token", token);
			intent.putExtra("thumb", thumb);
			intent.putExtra("sharedFromUserID", sharedFromUserID);
			WelcomeActivity.this.startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundResource(R.drawable.welcome_bg);
		// The plain background view is what the user sees until navigation, unless the first-run
		// branch swaps in the flipper layout.
		setContentView(view);

		MySharePreferences sp = new MySharePreferences(WelcomeActivity.this);
		if (sp.isFirstLoading() == 0) {
			// 第一次初始化启动
			sendSystemInfo();
			setContentView(R.layout.flipper_layout);
			updateDots();
		} else {
			// 不是第一次载入页面
			judgeIfOpenLogin();
		}
		// token is overwritten below when the activity was opened from a URL.
		token = getIntent().getStringExtra("token");
		thumb = (Bitmap) getIntent().getParcelableExtra("thumb");
		sharedFromUserID = getIntent().getStringExtra("sharedFromUserID");
		String scheme = getIntent().getScheme();
		String url = getIntent().getDataString();
		// For a launch URL such as "a?tokenId=abc&b=1", token becomes "abc". A URL without tokenId
		// gives the empty string, replacing any token extra.
		if (scheme != null && url != null) {
			token = getTokenIdValue(url);
		}
	}

	/**
	 * This runs again after every fling, so it repeats the view lookups and builds a fresh
	 * GestureDetector each time.
	 */
	private void updateDots() {
		viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		gestureDetector = new GestureDetector(this);
	}

	public void onClickStart(View view) {
		handler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe from x=400 to x=200 gives 200 > 120 and shows the next page. A swipe from 200 to
		// 400 gives -200 and shows the previous one. Smaller moves are ignored.
		if (e1.getX() - e2.getX() > 120) {
			viewFlipper.showNext();
			updateDots();
		} else if (e1.getX() - e2.getX() < -120) {
			viewFlipper.showPrevious();
			updateDots();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the gesture detector only exists once the flipper layout is shown
		if (gestureDetector == null) {
			return super.onTouchEvent(event);
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When the animator is on its second child, Back slides it back to the first instead
			// of counting toward quitting.
			if (viewAnimator != null && viewAnimator.getDisplayedChild() == 1) {
				viewAnimator.setInAnimation(WelcomeActivity.this,
						R.anim.slide_in_left);
				viewAnimator.setOutAnimation(WelcomeActivity.this,
						R.anim.slide_out_right);
				viewAnimator.setDisplayedChild(0);
			} else {
				long nowTime = System.currentTimeMillis();
				// With a first press at t and a second at t+2000, the gap of 2000 is not over
				// 2500, so the second press falls through to default Back handling. A second press
				// at t+3000 just shows the toast again.
				if (lastTime == 0 || nowTime - lastTime > 2500) {
					MyApplication.showToast(WelcomeActivity.this,
							R.string.toast_quit);
					lastTime = nowTime;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
			// Returning true consumes the press, so the activity stays open.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the text after the first "tokenId=" up to the next "&". A URL ending in "tokenId="
	 * yields "", because split drops the trailing empty piece.
	 */
	private String getTokenIdValue(String url) {
		String token = "";
		String[] array = url.split("tokenId=");
		if (array.length > 1) {
			String[] strArray = array[1].split("&");
			if (strArray.length > 0) {
				token = strArray[0];
			}
		}
		return token;
	}

	private void sendSystemInfo() {
		MySharePreferences sp = new MySharePreferences(WelcomeActivity.this);
		// On first run, no navigation is scheduled here; it waits for onClickStart.
		if (sp.isFirstLoading() != 0) {
			handler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
		}
		HttpTaskHelperImpl httpTaskHelperImpl = new HttpTaskHelperImpl(
				WelcomeActivity.this);
		httpTaskHelperImpl.setTaskType(Cons.TYPE_GET_SYSTEMINFO);
		// Any earlier request is cancelled before the field is pointed at the new one.
		if (asyncTaskHandler != null && !asyncTaskHandler.isCancelled()) {
			asyncTaskHandler.cancel(true);
		}

		BaseHttpRequest bhr = new BaseHttpRequest();
		// The user ID is sent only when a user is already known.
		if (MyApplication.getUser_2() != null) {
			bhr.setUserID(MyApplication.getUser_2().getUserID());
		}
		bhr.setInfo(genertorSystemInfoJson());
		asyncTaskHandler = new AsyncTaskHandler(WelcomeActivity.this,
				new AsyncTaskCallback() {

					@Override
					public void OnTaskComplete(Object result) {
						sample_token.clear();
						try {
							if (result != null) {
								JSONObject jsonobj = new JSONObject(String
										.valueOf(result));

								// getJSONObject and getJSONArray throw when a key is absent, which
								// ends parsing in the catch. Tokens already added stay in the
								// list.
								JSONObject jsonobj_info = jsonobj
										.getJSONObject("info");
								if (jsonobj_info != null) {
									JSONArray jsonArray = jsonobj_info
											.getJSONArray("sampleDocuments");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											sample_token.add(jsonArray
													.getString(i));
										}
									}
									//接收消息类型
									JSONObject promptMessage = jsonobj_info.getJSONObject("promptMessage");
									// An empty promptMessage object leaves the three statics at
									// their previous values.
									if (promptMessage != null && !promptMessage.toString().equals("{}")) {
										WelcomeActivity.messageContent = promptMessage.getString("content");
										WelcomeActivity.messageCode = promptMessage.getInt("code");
										WelcomeActivity.refreshTime = promptMessage.getInt("refreshTime");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On cancel or failure, the statics keep whatever an earlier response set.
					@Override
					public void OnTaskCancle() {

					}

					@Override
					public void OnTaskFailed() {

					}

					@Override
					public void OnTaskBegin() {

					}
				}, httpTaskHelperImpl);
		asyncTaskHandler.execute(bhr);
	}

	/**
	 * Builds an object holding the app_versionName string resource.
	 */
	private JSONObject getVersionInfo() {
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("app_versionName",
					getString(R.string.app_versionName));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsobj;
	}

	/**
	 * The result is {"systemInfo":{"versionInfo":{"app_versionName":...}}}, passed through
	 * Utils.strEncoder before it is used as the request's info.
	 */
	private String genertorSystemInfoJson() {
		JSONObject jsobj = new JSONObject();
		JSONStringer jsonstr = new JSONStringer();
		try {

			jsobj.put("versionInfo", getVersionInfo());
			jsonstr.object().key("systemInfo").value(jsobj).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return Utils.strEncoder(jsonstr.toString());
	}

	/**
	 * With no saved user JSON (null or blank), this only fetches system info. Otherwise it logs in
	 * with the saved credentials first.
	 */
	public void judgeIfOpenLogin() {
		MySharePreferences sp = new MySharePreferences(WelcomeActivity.this);
		if (sp.getUserJson() == null || sp.getUserJson().trim().equals("")) {
			sendSystemInfo();
		} else {
			// With delay 0, the navigation posted by sendSystemInfo runs as soon as the login task
			// calls back.
			DELAY_MILLIS = 0;
			Gson gson = new Gson();
			// The saved JSON is parsed into a User, whose number and password drive the login
			// request.
			User tempUser = gson.fromJson(sp.getUserJson(), User.class);
			MyApplication.setInputPhoneNum(tempUser.getUserNumber());

			HttpTaskHelperImpl httpTaskHelperImpl = new HttpTaskHelperImpl(
					WelcomeActivity.this);
			httpTaskHelperImpl.setTaskType(Cons.TYPE_LOGIN);
			if (asyncTaskHandler != null && !asyncTaskHandler.isCancelled()) {
				asyncTaskHandler.cancel(true);
			}
			BaseHttpRequest bhr = new BaseHttpRequest();
			bhr.setUserNumber(tempUser.getUserNumber());
			bhr.setPassword(tempUser.getPassword());
			asyncTaskHandler = new AsyncTaskHandler(WelcomeActivity.this,
					new AsyncTaskCallback() {

						@Override
						public void OnTaskCancle() {
							// Cancellation and failure still call sendSystemInfo, so the app moves
							// on to MainActivity without a session.
							sendSystemInfo();
						}

						@Override
						public void OnTaskComplete(Object ret) {

							// Navigation and the system-info request are started before the login
							// result below is applied.
							sendSystemInfo();
							String httpResult = String.valueOf(ret);

							Gson gson = new Gson();
							YuntuSession tempSession = gson.fromJson(
									httpResult, YuntuSession.class);

							if (tempSession != null) {
								// A non-null error code clears the saved user JSON and the session
								// and sets loginFailedFlag, so the next launch takes the
								// no-saved-user path.
								if (tempSession.getErrorCode() != null) {
									MySharePreferences sp = new MySharePreferences(
											WelcomeActivity.this);
									sp.setUserJson(null);
									MyApplication.setYuntuSession(null);
									MyApplication.loginFailedFlag = true;
								} else {
									// On success, the returned session and the saved user become
									// the application's current ones.
									MyApplication
											.setYuntuSession(tempSession
													.getYuntuSession());
									MyApplication.setUser(tempUser);
								}
							}
						}

						@Override
						public void OnTaskBegin() {

						}

						@Override
						public void OnTaskFailed() {
							sendSystemInfo();
						}
					}, httpTaskHelperImpl);
			asyncTaskHandler.execute(bhr);
		}
	}

}
