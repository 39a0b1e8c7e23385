/*
 * Cordova web screen that exposes itself to page script as the "jyt" object. Through it the page
 * can show progress dialogs and toasts, store or clear login credentials, relaunch this screen,
 * share links, scan a QR code and open a PDF. Script calls arrive on a background thread, so
 * showProgressDialog and showToast post to Handlers bound to the main thread. openPdf downloads
 * the file on its own thread under a fixed name and then opens it in the MuPDF viewer, with the pd
 * dialog doubling as the cancel signal. A scan result containing "token=" is handed back to the
 * page by calling its showDetailByToken function.
 */
package com.melnoro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.melnoro.model.pojo.User;
import com.melnoro.util.MySharePreferences;
import com.melnoro.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class LoadActivity extends DroidGap {
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// saveAccount needs these preferences, and page script can call it as soon as the page
    	// loads.
    	sp = new MySharePreferences(this);
    	
    	// pdLoad is created once here and reused by handlerPd for every page-requested progress
    	// dialog.
    	pdLoad = new ProgressDialog(this);
    	pdLoad.setMessage(getString(R.string.pd_loading_page));
    	pdLoad.setCanceledOnTouchOutside(false);
    	
    	// Cordova property naming the drawable used as the splash screen.
    	super.setIntegerProperty("splashscreen", R.drawable.welcome_bg);

    	// Defaults to true; login and logout relaunch this screen with false.
    	isShowWelcome = getIntent().getBooleanExtra("isShowWelcome", true);
    	
    	// JavaScript and file access are enabled for the hosted page and the bridge; password and
    	// form-data saving and zoom are disabled.
    	WebSettings webSettings = this.appView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Registers this activity under the name "jyt", so a page call such as jyt.showToast("hi")
		// reaches the @JavascriptInterface methods below.
		this.appView.addJavascriptInterface(this, "jyt");				
    }
    
    private boolean isShowWelcome;
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int RC_SCAN_TDC = 100;
	private ProgressDialog pdLoad;
	private ProgressDialog pd;
	/**
	 * Every download writes to this same name, so each PDF replaces the previous one.
	 */
	private String fileName = "temp.pdf";
	private MySharePreferences sp;
	
	/**
	 * A no-argument Handler binds to the looper of the thread constructing it, and this activity
	 * is constructed on the main thread, so dialog work runs there.
	 */
	private Handler handlerPd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Boolean b = (Boolean)msg.obj;
			int what = msg.arg1;
			
			// The dialog is shown only when asked and not already showing, and cancelled only when
			// showing, so repeated show or hide requests are ignored; arg1 picks the text (0
			// loading, 1 submitting, 2 deleting), and any other value keeps the previous text.
			if(b && !pdLoad.isShowing()){
				switch (what) {
				case 0:
					pdLoad.setMessage(getString(R.string.pd_loading_page));
					break;
				case 1:
					pdLoad.setMessage(getString(R.string.pd_submitting));
					break;
				case 2:
					pdLoad.setMessage(getString(R.string.pd_deleting));
							break;
				default:
					break;
				}
				pdLoad.show();
			}else if(!b && pdLoad.isShowing()){
				pdLoad.cancel();
			}
		};
	};

	@JavascriptInterface
	public void showProgressDialog(int what, boolean show, int delayMillis) {
		// Delivery follows delay, not call order: a show posted with 1000 ms and then a hide
		// posted with 0 ms runs the hide first, and the show then opens the dialog.
		Message msg = Message.obtain();
		// show is boxed to Boolean here and unboxed by handlerPd.
		msg.obj = show;
		msg.arg1 = what;
		this.handlerPd.sendMessageDelayed(msg, delayMillis);
	}

	private Handler handlerToast = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			Toast.makeText(LoadActivity.this, text, Toast.LENGTH_SHORT).show();
		};
	};

	@JavascriptInterface
	public void showToast(String text) {
		// The toast is made on the main thread by handlerToast, not on the script thread that
		// called this.
		Message msg = Message.obtain();
		msg.obj = text;
		this.handlerToast.sendMessage(msg);
	}

	private Handler handMessage=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 0 shows a network-error toast and 1 an open-failure toast; after the switch pd
			// is cancelled if showing, so message 2 from the download's finally block closes the
			// dialog on every outcome.
			switch (msg.what) {
			case 0:
				Toast.makeText(LoadActivity.this, R.string.toast_network_err, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(LoadActivity.this, R.string.toast_open_fail, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (pd.isShowing()) {
					pd.cancel();
				}
			default:
				break;
			}
			if (pd.isShowing()) {
				pd.cancel();
			}
		}

	};

	@JavascriptInterface
	public void saveAccount(String account, String authCode){
		// A null account clears the stored user entirely; otherwise account and authCode are
		// stored together as the Gson JSON of a User.
		if (account == null) {
			sp.setUserJson(null);
		} else {
			User user = new User();
			user.setUserNumber(account);
			user.setPassword(authCode);
			sp.setUserJson(new Gson().toJson(user));
		}
	}
	
	@JavascriptInterface
	public void logout(){
		// With CLEAR_TOP and the default launch mode, an existing LoadActivity and everything
		// above it are finished and a new instance starts with isShowWelcome false.
		saveAccount(null, null);
		Intent intent = new Intent(this, LoadActivity.class);
		intent.putExtra("isShowWelcome", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void login(String account, String authCode){
		// Same relaunch as logout, after the new credentials have been stored.
		saveAccount(account, authCode);
		Intent intent = new Intent(this, LoadActivity.class);
		intent.putExtra("isShowWelcome", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void openPdf(String token, String url){
	    // The token is not used for the download itself; it is passed on to the viewer as an
	    // extra.
	    startDownload(token, url);
	}
	
	@JavascriptInterface
	public void scanTdc(){
		// The scanner's result comes back through onActivityResult under RC_SCAN_TDC.
		Intent intent = new Intent(LoadActivity.this, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        startActivityForResult(intent, RC_SCAN_TDC);
	}
	
	@JavascriptInterface
	public void share(String title, String thumbUrl, String url){
    	// Only a null title is rejected; the shared text is the app name, the title and the url on
    	// CRLF-separated lines.
    	if(title == null){
    		Toast.makeText(this, R.string.toast_get_file_fail, Toast.LENGTH_SHORT).show();
    	} else {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			String shareContent = getResources().getString(R.string.app_name) +"\r\n" + title +"\r\n" +url;
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
			shareIntent.setType("text/plain");
			// createChooser shows the picker each time instead of a remembered default app.
			Intent shareIntentChooser = Intent.createChooser(new Intent(shareIntent),
					getText(R.string.share_chooser_title));

			startActivity(shareIntentChooser);
    	}
	}
	
	@JavascriptInterface
	public void share1(String url){
    	// The chooser's main target is restricted to one package and EXTRA_INITIAL_INTENTS adds a
    	// fixed list of others, one of them by explicit activity class, so the picker offers these
    	// targets rather than every app that accepts text/plain.
    	if(url == null){
    		Toast.makeText(this, R.string.toast_get_file_fail, Toast.LENGTH_SHORT).show();
    	} else {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// share_content is a format string whose placeholder receives the url.
			String shareContent = String.format(getString(R.string.share_content), url);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
			shareIntent.setType("text/plain");
			Intent shareIntentChooser = Intent.createChooser(new Intent(shareIntent).setPackage("im.yixin"),
					getText(R.string.share_chooser_title));
			
			
			shareIntentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {new Intent(shareIntent)
			.setClassName("com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity"),
					new Intent(shareIntent).setPackage("com.sina.weibo"), 
					new Intent(shareIntent).setPackage("com.google.android.email"),
					new Intent(shareIntent).setPackage("com.tencent.mm")
					});

			startActivity(shareIntentChooser);
    	}
	}
	
	 private void startDownload(final String token, final String url) {
    	// Checks run in order, missing external storage and then a null url, each ending in a
    	// toast with no download started.
    	if(!Utils.isExistedSD()){
    		Toast.makeText(LoadActivity.this, R.string.toast_has_no_sdcard, Toast.LENGTH_SHORT).show();
    	}else if(url == null){
    		Toast.makeText(this, R.string.toast_get_file_fail, Toast.LENGTH_SHORT).show();
    	}else{
    		
    	  	 // pd is created once and reused; it also acts as the cancel flag, since dismissing it
    	  	 // (for example with Back) ends the copy loop.
    	  	 if(pd==null){
    	    		pd=new ProgressDialog(LoadActivity.this);
    				pd.setMessage(getString(R.string.pd_file_opening));
    				pd.setCanceledOnTouchOutside(false);
    	    	}
    	   	
    	   	 if(!pd.isShowing()){
    	 		pd.show();
    	 		}
   	   	 
    		new Thread() {

    			@Override
    			public void run() {
    				super.run();
    				InputStream is = null;
    		    	FileOutputStream fos = null;

    				try {
    					URL myURL;
    					// A malformed url lands in the MalformedURLException handler, which
    					// reports a network error.
    					myURL = new URL(url);
    		            URLConnection conn = myURL.openConnection();
    		            conn.connect();
    		            // The content length is only logged; it is -1 when the server does not
    		            // send it.
    		            final int fileSize = conn.getContentLength();
    		            Log.i(TAG, "fileSize:"+fileSize);
    		            is = conn.getInputStream();
    		            if(is == null){  
    		                Log.d("tag", "error");
    		                throw new RuntimeException("stream is null");
    		            } 
    		            final File downFile;
    		            
    		            // 文件保存位置
    		            if(Utils.isExistedSD()){
    		            	// Storage is checked again because it can disappear after the
    		            	// UI-thread check; the download directory is created on demand.
    		            	File temp = new File(Environment.getExternalStorageDirectory() + "/jyt/download/");
    		            	if (!temp.exists()) {  
    		            		temp.mkdirs();
    		        	}
    		                String path = Environment.getExternalStorageDirectory() + "/jyt/download/" + fileName;
    		                downFile = new File(path);
    		                downFile.createNewFile();
    		                fos = new FileOutputStream(downFile);
    		            }else{
    		            	// Fallback when external storage is missing: the same file name in the
    		            	// app's internal files directory.
    		            	downFile = new File(getFilesDir() + "/" + fileName);
    		            	fos=openFileOutput(fileName, MODE_WORLD_READABLE);
    		            }

    		            // A 1 MiB buffer; each pass writes however many bytes one read returned.
    		            byte[] buf = new byte[1024 * 1024];

    		            int rc;
   		            	 // Copying continues while pd is showing and ends at end of stream, where
   		            	 // read returns -1.
   		            	 while(pd.isShowing()){
       					rc = is.read(buf);
       						if(rc <= 0)
       							break;
       						fos.write(buf, 0, rc);
   		            	 }
   		            	 
   		            	// A dismissed dialog means the download was cancelled: the streams are
   		            	// closed, the partial file is deleted and no viewer starts, though the
   		            	// finally block still runs.
   		            	if(!pd.isShowing()){
   		            		try{
   		                     	if(fos != null){
   		                    		fos.close();
   		                    		fos = null;
   		            			}
   		                     	if(is != null){
   		                    		is.close();
   		                    		is = null;
   		            			} 
   		            		}catch(IOException e){
   		            			e.printStackTrace();
   		            		}
   		            			downFile.delete();
   		            			return;
   		            	}
    		            
    		            String type;
    		            
    		            type = url.substring(url.lastIndexOf(".") + 1);
    		           final File file = downFile;
    		           System.out.println("filesPath:"+file.getAbsolutePath());
    		            // The saved file is opened in MuPDFActivity through a file URI, with the
    		            // original token and url as extras.
    		            final Uri uri = Uri.fromFile(file);
						Intent intent = new Intent(LoadActivity.this, MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						intent.putExtra("token", token);
						intent.putExtra("url", url);
						startActivity(intent);
    				} catch (MalformedURLException e) {
    					e.printStackTrace();
    					handMessage.sendEmptyMessage(0);
    				} catch (IOException e) {
    					e.printStackTrace();
    					handMessage.sendEmptyMessage(1);
    				}catch (Exception e) {
    					e.printStackTrace();
    					handMessage.sendEmptyMessage(0);
    				} finally {
    					// 关闭资源
    					
    					// 发送关闭的消息
    					handMessage.sendEmptyMessage(2);
    		            // Runs after message 2 on every path; the null checks skip streams already
    		            // closed and nulled on the cancel path.
    		            try{
                         	if(fos != null){
                        		fos.close();
                        		fos = null;
                			}
                         	if(is != null){
                        		is.close();
                        		is = null;
                			} 
                		}catch(IOException e){
                			e.printStackTrace();
                		}
    					Thread.currentThread().interrupt();
    					System.gc();
    				}
    			}

    		}.start();
    	}
	 }
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// A cancelled scan is ignored, and any other result is treated as carrying
			// SCAN_RESULT.
			if (resultCode != RESULT_CANCELED)
				switch (requestCode) {
				case RC_SCAN_TDC:
					String contents = data.getStringExtra("SCAN_RESULT");
					String formate = data.getStringExtra("SCAN_RESULT_FORMAT");
					System.out.println("二维码扫描返回结果：" + contents);
					System.out.println("二维码扫描返回类型：" + formate);
					
					String tokenKey = "token=";
					// Everything after the first "token=" becomes the token, so
					// "a=1&token=ab12&b=2" yields "ab12&b=2"; a blank remainder shows the
					// open-failure toast.
					int pos = contents.indexOf(tokenKey);
					if(pos!=-1){
						String token = contents.substring(pos+tokenKey.length(), contents.length());
						if(token == null || token.trim().equals("")){
							Toast.makeText(LoadActivity.this, R.string.toast_open_fail, Toast.LENGTH_SHORT).show();
						} else {
							// scanned text is quoted as a JS string literal; '%' is escaped since javascript: URLs may be percent-decoded
							String quotedToken = JSONObject.quote(token).replace("%", "\\u0025");
							// For the token ab12 this loads javascript:showDetailByToken("ab12");
							// and runs that function in the page.
							String url = "javascript:showDetailByToken(" + quotedToken + ");";
							appView.loadUrl(url);
						}
					} else {
						// A scan without "token=" is rejected with a dialog that touches outside
						// cannot dismiss; only its OK button or Back closes it.
						TextView tv = new TextView(this);
						
						tv.setText(R.string.toast_tdc_wrong);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setTextSize(18);

						// Padding values are raw pixels, while setTextSize(18) is in scaled
						// pixels.
						tv.setPadding(40, 20, 0, 50);
						
						LinearLayout layout = new LinearLayout(this);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.setPadding(20, 10, 20, 10);
						layout.addView(tv);
						
						AlertDialog.Builder b = new AlertDialog.Builder(this)
						.setTitle(R.string.toast_tdc_wrong_title)
						.setView(layout)
						.setNegativeButton(R.string.alert_ok, null);
						b.show().setCanceledOnTouchOutside(false);
					}

					return;
				default:
					return;
				}

		}
	 
	 @Override																				
	 public Object onMessage(String id, Object data) {												
	         // Logs each Cordova message id and payload to standard output, then returns
	         // DroidGap's own handling of it.
	         System.out.println("------onMessage-----");					
	         System.out.println(id);														
	         System.out.println(data);	
	         
	         return super.onMessage(id, data);	
	 }	
}
