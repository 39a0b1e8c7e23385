/*
 * A phone-number login screen on a two-page ViewAnimator. onClickGetAuthCode checks the number and
 * calls register, which stores the server's User reply in user and starts a 60-second resend
 * countdown on handler. onClickLogin checks the code and calls login, which sends the stored
 * number with the typed code. On success it saves the user to MyApplication and shared preferences
 * and opens MainActivity. When the launching intent carried a token, saveDocument posts it first,
 * and MainActivity is started from its callbacks through tempIntent. register and login share
 * asyncTaskHandler and one ProgressDialog, so each cancels any running task and resets the dialog
 * message before starting.
 */
package com.melnoro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.google.gson.Gson;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.model.pojo.QiyeAccountList;
import com.melnoro.model.pojo.User;
import com.melnoro.model.pojo.YuntuSession;
import com.melnoro.util.Cons;
import com.melnoro.util.ErrorCodeUtil;
import com.melnoro.util.MySharePreferences;
import com.melnoro.util.ShareOperations;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.httputil.AsyncTaskHandler;
import com.melnoro.util.httputil.HttpTaskHelperImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发送短信等待页面
 * 
 */
public class LoginActivity extends BaseListViewActivity {
    /**
     * Child 1 is the code-entry page, reached after the first code request; the back key returns
     * to child 0, and the countdown only keeps ticking while child 1 is shown.
     */
    private ViewAnimator viewAnimator;
    private EditText et_phone, et_auth_code;
    private Button btn_get_auth_code_again;
    private GestureDetector gestureDetector;
    private int height;
    private ProgressDialog pd;
    // 上一次单击返回键时间
    private long lastTime = 0;
    // 保存的用户对象，以便登录时用
    private User user;
    
    /**
     * dataJson, thumb and title come from the launching intent; the first two are forwarded to
     * MainActivity, and title is sent by saveDocument.
     */
    private String dataJson;
    private Bitmap thumb;
	private String title;

    //延时启动的intent
    private Intent tempIntent = null;
    
    /**
     * Shared by the register and login callbacks for parsing replies and serialising the saved
     * user.
     */
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    @SuppressLint("ShowToast")
    private void init() {
        // token and sharedFromUserID are read here and decide later whether login goes through
        // saveDocument before opening MainActivity.
        dataJson = getIntent().getStringExtra("dataJson");
    	thumb = (Bitmap) getIntent().getParcelableExtra("thumb");
    	token = getIntent().getStringExtra("token");
    	title = getIntent().getStringExtra("title");
		sharedFromUserID = getIntent().getStringExtra("sharedFromUserID");
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.pd_registering));

        // Half of the default display height, in pixels.
        height = getWindowManager().getDefaultDisplay().getHeight() / 2;
        viewAnimator = (ViewAnimator)findViewById(R.id.viewAnimator);
        et_phone = (EditText)findViewById(R.id.et_phone);
        
        MySharePreferences sp = new MySharePreferences(LoginActivity.this);
        // A saved user's number takes precedence over the number last typed in this process; blank
        // or whitespace-only saved JSON counts as none.
        if (sp.getUserJson() != null && !sp.getUserJson().trim().equals("")) {
        	Gson gson = new Gson();
			User tempUser = gson.fromJson(sp.getUserJson(), User.class);
			et_phone.setText(tempUser.getUserNumber().trim());
		} else {
			et_phone.setText(MyApplication.getInputPhoneNum());
		}
        
        et_auth_code = (EditText)findViewById(R.id.et_auth_code);
        btn_get_auth_code_again = (Button)findViewById(R.id.btn_get_auth_code_again);
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onClickGetAuthCode(View v) {
        String phone = et_phone.getText().toString().trim();
        // Only the trimmed length is checked: exactly 11 characters is accepted.
        if (phone.length() != 11) {
            MyApplication.showToast(this, R.string.toast_input_right_phone);
        } else {
        	MyApplication.setInputPhoneNum(phone);
            // The primary button passes type 0, which also slides to the code page on success; any
            // other button, such as resend, passes 1 and stays on the current page.
            register(v.getId() == R.id.btn_get_auth_code ? 0 : 1);
        }
    }

    public void onClickLogin(View v) {
        String authCode = et_auth_code.getText().toString().trim();
        // Accepts 4 to 6 characters inclusive, so "12345" logs in and "123" only shows a toast.
        if (authCode.length() < 4 || authCode.length() > 6) {
            MyApplication.showToast(this, R.string.toast_input_right_auth_code);
        } else {
            login();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On the code page, back slides to the phone page and consumes the event instead
                // of closing the screen.
                if (viewAnimator != null && viewAnimator.getDisplayedChild() == 1) {
                    viewAnimator.setInAnimation(this, R.anim.slide_in_left);
                    viewAnimator.setOutAnimation(this, R.anim.slide_out_right);
                    viewAnimator.setDisplayedChild(0);
                    return true;
                } else {
                    // 双击退出程序
                    long nowTime = System.currentTimeMillis();
                    // Presses at 0 ms and 1800 ms break to super and close the screen. Presses at
                    // 0 ms and 3000 ms show the toast again, and lastTime moves to 3000.
                    if (lastTime == 0 || nowTime - lastTime > 2500) {
                        MyApplication.showToast(this, R.string.toast_quit);
                        lastTime = nowTime;
                        return true;
                    } else {
                        break;
                    }
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void register(int type) {
        // Reset on every call because login replaces the message with its own.
        pd.setMessage(getString(R.string.pd_registering));
        // A task still running on the shared handler is cancelled before a new one replaces it.
        if (asyncTaskHandler != null && !asyncTaskHandler.isCancelled()) {
            asyncTaskHandler.cancel(true);
        }

        HttpTaskHelperImpl helper = new HttpTaskHelperImpl(this);
        helper.setTaskType(Cons.TYPE_REGISTER);
        BaseHttpRequest httpRequest = new BaseHttpRequest();
        httpRequest.setUserNumber(et_phone.getText().toString().trim());
        asyncTaskHandler = new AsyncTaskHandler(this, new AsyncTaskCallback() {

            @Override
            public void OnTaskBegin() {
                if (!pd.isShowing()) {
                    pd.show();
                }
            }

            @Override
            public void OnTaskComplete(Object result) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
                // A null reply makes getUserNumber throw; the catch below only prints it, so the
                // dialog closes with no toast.
                String httpResult = String.valueOf(result);
                try {
                    // A reply holding a number is kept in the field user. login() reads its
                    // number, so the code must be requested before login.
                    User reply = gson.fromJson(httpResult, User.class);
                    if (reply.getUserNumber() != null) {
                        user = reply;
                        if (type == 0) {
                            viewAnimator.setInAnimation(LoginActivity.this, R.anim.slide_in_right);
                            viewAnimator.setOutAnimation(LoginActivity.this, R.anim.slide_out_left);
                            viewAnimator.setDisplayedChild(1);
                        }
                        // The countdown restarts at 60 and ticks once a second; a tick still
                        // pending from an earlier countdown is dropped.
                        interval = 60;
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    } else if (reply.getErrorMessage() != null) {
                        MyApplication.showToast(LoginActivity.this, reply.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnTaskCancle() {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }

            @Override
            public void OnTaskFailed() {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }
        }, helper);
        asyncTaskHandler.execute(httpRequest);
    }

    private void login() {
        pd.setMessage(getString(R.string.pd_logining));
        if (asyncTaskHandler != null && !asyncTaskHandler.isCancelled()) {
            asyncTaskHandler.cancel(true);
        }

        HttpTaskHelperImpl helper = new HttpTaskHelperImpl(this);
        helper.setTaskType(Cons.TYPE_LOGIN);
        BaseHttpRequest httpRequest = new BaseHttpRequest();
        // The number comes from the register reply, not the text field, so editing the phone after
        // requesting a code does not change which number logs in.
        httpRequest.setUserNumber(user.getUserNumber());
        httpRequest.setPassword(et_auth_code.getText().toString().trim());
        asyncTaskHandler = new AsyncTaskHandler(this, new AsyncTaskCallback() {

            @Override
            public void OnTaskBegin() {
                if (!pd.isShowing()) {
                    pd.show();
                }
            }

            @Override
            public void OnTaskComplete(Object result) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
                String httpResult = String.valueOf(result);
                // The same body is parsed three ways; the QiyeAccountList result is stored even
                // when the login fails.
                User tempUser = gson.fromJson(httpResult, User.class);
                YuntuSession tempSession = gson.fromJson(httpResult, YuntuSession.class);
                QiyeAccountList qiyeAccount = gson.fromJson(httpResult, QiyeAccountList.class);
                ShareOperations.setQiyeAccountInfo(qiyeAccount);
                

                // Success is decided only by the presence of a userID in the reply.
                if (tempUser.getUserID() != null) {
                    if (tempSession != null)
                        MyApplication.setYuntuSession(tempSession.getYuntuSession());
                    // The saved JSON carries the code as password and the new ID; init reads it
                    // back to prefill the phone next time.
                    user.setPassword(et_auth_code.getText().toString().trim());
                    user.setUserID(tempUser.getUserID());
                    MyApplication.setUser(user);
                    MySharePreferences sp = new MySharePreferences(LoginActivity.this);
                    
                    sp.setUserJson(gson.toJson(user));
                    // 登陆成功跳转页面
                    finish();
                    // CLEAR_TOP removes activities above an existing MainActivity instance, and
                    // isRegister tells it the start came from this screen.
                    Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //如果已经之前创建Activity，则把其前面的清除掉
                    intentMain.putExtra("isRegister", true);
                    intentMain.putExtra("dataJson", dataJson);
                    intentMain.putExtra("thumb", thumb);
                    // When there is a token, MainActivity is only started once saveDocument
                    // has completed, failed or been cancelled.
                    if(token!=null && !token.isEmpty()){
                    	saveDocument(title);
                    	tempIntent=intentMain;
                    }else
                    	startActivity(intentMain);
                } else if (tempUser.getErrorMessage() != null) {
                    // Error 2004 shows a local message looked up by the code plus a suffix; any
                    // other error shows the server's own text.
                    if (ErrorCodeUtil.TEMP_ERROR_CODE_2004.equals(tempUser.getErrorCode()))
                        MyApplication.showToast(LoginActivity.this,
                                ErrorCodeUtil.getErrorMsg(tempUser.getErrorCode() + Cons.ERROR_CODE_SUB_2004_01));
                    else
                        MyApplication.showToast(LoginActivity.this, tempUser.getErrorMessage());
                }
            }

            @Override
            public void OnTaskCancle() {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }

            @Override
            public void OnTaskFailed() {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }
        }, helper);
        asyncTaskHandler.execute(httpRequest);
    }
    
    @Override
    protected void saveDocument(final String title) {
		HttpTaskHelperImpl helper = new HttpTaskHelperImpl(this);
		BaseHttpRequest httpRequest = new BaseHttpRequest();
		helper.setTaskType(Cons.TYPE_SAVEDOCUMENT);
		httpRequest.setToken(token);
		httpRequest.setYuntuSession(MyApplication.getYuntuSession());
		
		if(title!=null && !title.isEmpty()){
			try {
				httpRequest.setTitle(URLEncoder.encode(title,"UTF-8"));
			} catch (final UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		
		if (sharedFromUserID != null) {
			httpRequest.setUserID(sharedFromUserID);
		}
		AsyncTaskHandler taskHandler = new AsyncTaskHandler(this,
				new AsyncTaskCallback() {

					@Override
					public void OnTaskBegin() {

					}

					@Override
					public void OnTaskComplete(final Object result) {
						// Only a completed save clears token and sharedFromUserID; a cancelled or
						// failed one leaves both as they were.
						token=null;
						sharedFromUserID=null;
						startActivity(tempIntent);
					}

					@Override
					public void OnTaskCancle() {
						startActivity(tempIntent);
					}

					@Override
					public void OnTaskFailed() {
						startActivity(tempIntent);
					}

				}, helper);
		taskHandler.execute(httpRequest);

	}

    /**
     * 倒计时
     */
    private int interval = 60;

    /**
     * Each tick with interval above 0 while page 1 shows renders "(n)" plus a suffix, disables
     * resend, decrements and posts the next tick after 1000 ms. From 60, ticks show 60 down to 1,
     * and the 61st tick re-enables the button. Leaving page 1 ends the chain at the next tick and
     * re-enables it at once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (interval > 0 && viewAnimator.getDisplayedChild() == 1) {
                btn_get_auth_code_again.setText("(" + interval + ")"
                        + getString(R.string.login_get_auth_code_after_seconds));
                btn_get_auth_code_again.setEnabled(false);
                interval--;
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                btn_get_auth_code_again.setText(R.string.login_get_auth_code_again);
                btn_get_auth_code_again.setEnabled(true);
            }
        }
    };
}
