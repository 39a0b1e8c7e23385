/*
 * Runs a BasicTaskHelper's blocking work on an AsyncTask and reports through an AsyncTaskCallback
 * on the UI thread. onPreExecute signals OnTaskBegin, and doInBackground runs the helper and
 * parses its reply as a User. If that reply carries Cons.ERROR_CODE_1020, it logs in again and
 * retries the request once with the new session. onPostExecute maps the Task_Done or Task_Failed
 * marker to OnTaskComplete or OnTaskFailed. A new session is written to MyApplication and the user
 * saved to preferences, and loginSession carries the session from loginAgain back to
 * doInBackground.
 */
package com.melnoro.util.httputil;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnoro.MyApplication;
import com.melnoro.R;
import com.melnoro.http.impl.HttpDefaultImpl;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.model.pojo.User;
import com.melnoro.model.pojo.YuntuSession;
import com.melnoro.util.Cons;
import com.melnoro.util.ErrorCodeUtil;
import com.melnoro.util.MySharePreferences;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.asynctask.BasicTaskHelper;

public class AsyncTaskHandler extends AsyncTask<Object, Integer, String> {

	/**
	 * The two markers doInBackground returns; onPostExecute compares against them to choose which
	 * callback runs.
	 */
	private final String Task_Done = "Task_Done";
	private final String Task_Failed = "Task_Failed";

	private AsyncTaskCallback _taskCallBack = null;
	private BasicTaskHelper _taskHelper = null;
	private Context _taskContext = null;
	private boolean showMsg = true; // 正常请求时显示网络故障提示
	/** The session of the latest re-login reply. */
	private YuntuSession loginSession;

	public AsyncTaskHandler(Context ctx, AsyncTaskCallback callBack) {
		super();
		setContext(ctx);
		setCallBack(callBack);
	}

	public AsyncTaskHandler(Context ctx, AsyncTaskCallback callBack, BasicTaskHelper taskHelper) {
		super();
		setContext(ctx);
		setCallBack(callBack);
		setTaskHelper(taskHelper);

	}

	/**
	 * Passing false for showMsg suppresses the network-error toast; the other constructors keep it
	 * on.
	 */
	public AsyncTaskHandler(Context ctx, AsyncTaskCallback callBack, BasicTaskHelper taskHelper, boolean showMsg) {
		super();
		setContext(ctx);
		setCallBack(callBack);
		setTaskHelper(taskHelper);
		this.showMsg = showMsg;
	}

	public void setContext(Context context) {
		_taskContext = context;
	}

	public Context getContext() {
		return _taskContext;
	}

	public void setCallBack(AsyncTaskCallback callBack) {
		_taskCallBack = callBack;
	}

	public void setTaskHelper(BasicTaskHelper taskHelper) {
		_taskHelper = taskHelper;
	}

	public BasicTaskHelper getTaskHelper() {
		return _taskHelper;
	}

	/**
	 * 任务开始之前
	 */
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground; exceptions from the callback are printed
		// rather than propagated.
		try {
			if (_taskCallBack != null) {
				_taskCallBack.OnTaskBegin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPreExecute();
	}

	/**
	 * 执行任务部分
	 */
	@Override
	protected String doInBackground(Object... params) {
		boolean done = false;
		if (_taskHelper != null) {
			// done only reflects whether the helper threw; an error reply from the server still
			// counts as done.
			done = _taskHelper.doTask(params);
		}

		// The reply is parsed as a user to read the error code; a re-login keeps its new session.
		// A reply that is no JSON, such as a network-error marker, has no error code.
		User tempUser = null;
		try {
			// A reply that fails to parse leaves tempUser null, which skips the re-login.
			tempUser = new Gson().fromJson(String.valueOf(_taskHelper.getResult()), User.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (tempUser != null && Cons.ERROR_CODE_1020.equals(tempUser.getErrorCode())) {
			Boolean loginSuccessflag = false;
			// At most 20 login attempts; after each attempt that is neither a credential error nor
			// a success the thread sleeps 100 ms, so up to about 2 seconds of waiting plus the
			// login calls.
			int times = 20;
			while (times-- > 0) {
				try {
					tempUser = loginAgain(); // 再登陆
					if (tempUser != null && ErrorCodeUtil.TEMP_ERROR_CODE_2004.equals(tempUser.getErrorCode())) {
						// 账号名或密码错误
						MyApplication.showToast(_taskContext, ErrorCodeUtil.getErrorMsg(tempUser.getErrorCode() + Cons.ERROR_CODE_SUB_2004_01));
						break;
					} else if (tempUser != null && tempUser.getUserID() != null) {
						// loginSession was set by the same loginAgain call, so the stored session
						// belongs to the reply just checked.
						MyApplication.setYuntuSession(loginSession.getYuntuSession());
						// 保存用户信息
						MySharePreferences sp = new MySharePreferences(_taskContext);
						sp.setUserJson(new Gson().toJson(MyApplication.getUser_2()));
						loginSuccessflag = true;
					} // 返回值为空，继续尝试
					if (loginSuccessflag) {
						break;
					}
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					// The loop keeps going; with the flag set, each later sleep throws at once, so
					// the remaining attempts run back to back.
					Thread.currentThread().interrupt();
				}

			}
			if (loginSuccessflag) {
				// The retry takes params[0] as a BaseHttpRequest, updates its session in place,
				// and the second reply overwrites the helper's result.
				BaseHttpRequest request = (BaseHttpRequest) params[0];
				request.setYuntuSession(MyApplication.getYuntuSession());
				done = _taskHelper.doTask(request); // 再执行一次
			}
		}

		return done ? Task_Done : Task_Failed;
	}

	/**
	 * 任务取消
	 */
	@Override
	protected void onCancelled() {

		try {
			if (_taskCallBack != null) {
				// AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the
				// callback gets either OnTaskCancle or one of the other two endings.
				_taskCallBack.OnTaskCancle();
			}
			if (_taskHelper != null) {
				_taskHelper.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCancelled();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {

		try {
			if (result.equals(Task_Failed)) {
				if (_taskCallBack != null) {
					_taskCallBack.OnTaskFailed();
				}
			} else {
				if (_taskCallBack != null && _taskHelper != null) {
					// Network-error markers still go to OnTaskComplete as the result after the
					// optional toast, so the callback receives them and has to handle them.
					if (_taskHelper.getResult().equals("NetWork error!") || _taskHelper.getResult().equals("IOException")) {
						if (showMsg) {
							MyApplication.showToast(_taskContext, R.string.toast_network_err);
						}
					}
					// Both callback and helper are required; with either one null nothing is
					// reported.
					_taskCallBack.OnTaskComplete(_taskHelper.getResult());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	private User loginAgain() {
		User tempUser;
		BaseHttpRequest request = new BaseHttpRequest();
		// Logs in again with the credentials held in MyApplication's user, synchronously on the
		// background thread.
		request.setUserNumber(MyApplication.getUser_2().getUserNumber());
		request.setPassword(MyApplication.getUser_2().getPassword());

		String loginResult = HttpDefaultImpl.getInstance().login(request);
		// The same reply is parsed twice: as a User for the error code and user ID, and as a
		// YuntuSession kept in loginSession for the new session.
		tempUser = new Gson().fromJson(loginResult, User.class);
		loginSession = new Gson().fromJson(loginResult, YuntuSession.class);
		return tempUser;
	}

}
