/*
 * Builds the share menu for a JYTFile and carries out its custom targets. share fills a
 * OnekeyShare panel with the file's title, thumbnail and share URL. It then adds buttons for
 * sharing to a company account, to WeChat friends and for copying the link. The company path runs
 * from the shareToQiye dialog through genertorInfo to shareToCom, which sends the encoded info
 * through AsyncTaskHandler and HttpTaskHelperImpl. The static name array and map are shared state:
 * setQiyeAccountInfo must have stored at least one complete account before share for the company
 * button to appear, and the dialog finds the chosen account by its name plus its position.
 */
package com.melnoro.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.melnoro.MyApplication;
import com.melnoro.R;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.model.pojo.JYTFile;
import com.melnoro.model.pojo.QiyeAccount;
import com.melnoro.model.pojo.QiyeAccountList;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.httputil.AsyncTaskHandler;
import com.melnoro.util.httputil.HttpTaskHelperImpl;
import com.melnoro.wxapi.WXShareUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareOperations {

	/**
	 * Trimmed names of the usable company accounts in list order, backing the spinner; null means
	 * none are known, which also hides the company button in share.
	 */
	public static String[] QiyeAccountName = null;
	/**
	 * Keyed by a name plus its index in QiyeAccountName, e.g. "Sales" at index 0 is stored under
	 * "Sales0", so two accounts with the same name stay apart.
	 */
	public static Map<String, QiyeAccount> QiyeAccountMap = new HashMap<String, QiyeAccount>();

	/**
	 * Opens the share panel; bitmap is used only by the WeChat and company buttons, and
	 * shareToQiye scales it up for its preview.
	 */
	public static void share(final Activity context, final JYTFile data, final Bitmap bitmap) {
		ShareSDK.initSDK(context);

		OnekeyShare oks = new OnekeyShare();
		// The share URL is the base from Utils.getShareUrl followed directly by the file token;
		// copyLink builds the same string.
		String shareURL = Utils.getShareUrl(data) + data.getToken();
		oks.setTitle(data.getTitle());
		oks.setTitleUrl(shareURL);
		oks.setText(data.getTitle() + "\r\n" + shareURL);
		oks.setImageUrl(data.getThumbURL());
		oks.setUrl(Utils.getShareUrl(data) + data.getToken());
		oks.setSilent(false);

		// Custom buttons are added in this order: company (only when names exist), WeChat friends,
		// copy link.
		if (QiyeAccountName != null) {
			// 企业号
			Bitmap QiYeLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_qiye);
			String QiYeLabel = context.getString(R.string.share_wx_qiye);
			View.OnClickListener QiYeListener = new View.OnClickListener() {
				public void onClick(View v) {
					shareToQiye(context, data, bitmap);
				}
			};
			oks.setCustomerLogo(QiYeLogo, QiYeLogo, QiYeLabel, QiYeListener);
		}

		// 微信好友
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_wechat_appmsg);
		String label = context.getString(R.string.share_wx_appmsg);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				WXShareUtil.shareToWeixin(MyApplication.getWxAPI(context), context, data, bitmap, false);
			}
		};
		oks.setCustomerLogo(logo, logo, label, listener);

		// 复制链接
		Bitmap copyLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_copy);
		String copyLabel = context.getString(R.string.share_copy);
		View.OnClickListener copyListener = new View.OnClickListener() {
			public void onClick(View v) {
				copyLink(context, data);
			}
		};
		oks.setCustomerLogo(copyLogo, copyLogo, copyLabel, copyListener);

		// 启动分享GUI
		oks.show(context);
	}

	/*
	 * 分享到企业号：弹出对话框选择需要分享的企业号，填写分享的描述，发送分享信息到服务器
	 */
	public static void shareToQiye(final Activity context, final JYTFile data, final Bitmap bitmap) {
		// These ids only let RelativeLayout rules refer to sibling views, so they must differ from
		// each other and from 0, since a rule anchor of 0 means no anchor.
		int ID_1 = 1;
		int ID_2 = 2;
		int ID_3 = 3;
		int ID_4 = 4;
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		// 下拉列表
		final Spinner spinner = new Spinner(context);
		// The spinner shows QiyeAccountName directly, so a selected position equals the index used
		// in the map key; this dialog is only reachable from share when that array is non-null.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				QiyeAccountName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setId(ID_1);
		RelativeLayout.LayoutParams spinnerPosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		spinnerPosition.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		spinnerPosition.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// -1 is the value of RelativeLayout.TRUE.
		spinnerPosition.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		layout.addView(spinner, spinnerPosition);

		// 分享图标
		ImageView image = new ImageView(context);
		// 放大图标
		float bmpScale = 2.0f;
		Matrix matrix = new Matrix();
		// The preview is drawn at double size, e.g. a 60x60 bitmap becomes 120x120, with filtering
		// on for smoother scaling.
		matrix.postScale(bmpScale, bmpScale);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		image.setImageBitmap(resizeBmp);
		image.setId(ID_2);
		RelativeLayout.LayoutParams imagePosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The image sits under the spinner at its left edge; the title goes to the right of the
		// image and ends at the spinner's right edge.
		imagePosition.addRule(RelativeLayout.BELOW, ID_1);
		imagePosition.addRule(RelativeLayout.ALIGN_LEFT, ID_1);
		imagePosition.leftMargin = 10;
		layout.addView(image, imagePosition);

		// 分享的标题
		TextView titleText = new TextView(context);
		titleText.setText(data.getTitle());
		titleText.setId(ID_3);
		titleText.setMaxLines(5);
		RelativeLayout.LayoutParams titleTextPosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextPosition.addRule(RelativeLayout.BELOW, ID_1);
		titleTextPosition.addRule(RelativeLayout.RIGHT_OF, ID_2);
		titleTextPosition.addRule(RelativeLayout.ALIGN_RIGHT, ID_1);
		titleTextPosition.leftMargin = 10;
		// The negative margin pulls the title 5 pixels up toward the spinner.
		titleTextPosition.topMargin = -5;
		layout.addView(titleText, titleTextPosition);

		// 需要评论或留言的文本框
		final EditText editText = new EditText(context);
		editText.setHint(R.string.share_qiye_hint);
		editText.setId(ID_4);
		editText.setMinLines(2);
		editText.setMaxLines(2);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These params are replaced when addView is called below with editTextPosition.
		editText.setLayoutParams(params);
		RelativeLayout.LayoutParams editTextPosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text box goes under the image and spans the full width.
		editTextPosition.addRule(RelativeLayout.BELOW, ID_2);
		editTextPosition.setMargins(5, 5, 5, 0);
		editTextPosition.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layout.addView(editText, editTextPosition);

		// 生成对话框
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(R.string.share_qiye).setView(layout)
				.setPositiveButton(R.string.share_string, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String description = editText.getText().toString().trim();
						// Rebuilds the map key from the shown name plus its position, e.g. a
						// second entry "Sales" gives "Sales1", matching how setQiyeAccountInfo
						// stored it.
						String selectedInfo = String.valueOf(spinner.getSelectedItem()) + spinner.getSelectedItemPosition();

						QiyeAccount account = QiyeAccountMap.get(selectedInfo);
						// Stored accounts always have non-null corp and app IDs, because
						// setQiyeAccountInfo skips the others.
						String info = genertorInfo(account.getCorpID(), account.getAppID(), description);
						shareToCom(context, data, info);
					}
				}).setNegativeButton(R.string.alert_cancel, null);

		Dialog dia = dialog.show();
		// Touching outside does not close the dialog; only the buttons do, and cancel does nothing
		// further.
		dia.setCanceledOnTouchOutside(false);
	}

	// 设置企业号列表
	public static void setQiyeAccountInfo(QiyeAccountList accountList) {
		// A null list leaves the current names and map untouched, and an empty list does the same.
		if (accountList == null || accountList.getQiyeAccount() == null)
			return;
		List<QiyeAccount> list = accountList.getQiyeAccount();
		if (list.size() > 0) {
			// Skipped accounts leave no slot: n counts the kept ones, and the array is cut to them.
			QiyeAccountName = new String[list.size()];
			int n = 0;
			for (int i = 0; i < list.size(); i++) {
				QiyeAccount account = list.get(i);
				if (account == null || account.getAppID() == null || account.getCorpID() == null || account.getName() == null)
					continue;
				// Names are trimmed before use, so the spinner text and the map key both use the
				// trimmed form.
				QiyeAccountName[n] = account.getName().trim();
				QiyeAccountMap.put(QiyeAccountName[n] + n, account);
				n++;
			}
			// E.g. five accounts with one missing its app ID give an array of four and keys name0
			// to name3.
			QiyeAccountName = Arrays.copyOf(QiyeAccountName, n);
			// If every account was skipped, null keeps the company button hidden.
			if (QiyeAccountName.length == 0)
				QiyeAccountName = null;
		}
	}

	/**
	 * Sends the encoded info for the file token as a share-to-company task, showing a progress
	 * dialog while the request runs.
	 */
	private static void shareToCom(final Activity context, final JYTFile data, final String info) {
		// Shown by OnTaskBegin on the UI thread before the request and cancelled in every
		// completion callback; the user may also dismiss it by touching outside.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(true);
		HttpTaskHelperImpl impl = new HttpTaskHelperImpl(context);
		// Selects the shareToCom branch of HttpTaskHelperImpl.doTask.
		impl.setTaskType(Cons.TYPE_SHARE_TO_COM);
		BaseHttpRequest request = new BaseHttpRequest();
		request.setToken(data.getToken());
		request.setInfo(info);
		// The current session is attached; if the reply carries the re-login error code,
		// AsyncTaskHandler logs in again, replaces this session and sends once more.
		request.setYuntuSession(MyApplication.getYuntuSession());
		new AsyncTaskHandler(context, new AsyncTaskCallback() {

			public void OnTaskComplete(Object result) {
				if (pd.isShowing())
					pd.cancel();
				String httpResult = String.valueOf(result);
				Gson gson = new Gson();
				try {
					JYTFile temp = gson.fromJson(httpResult, JYTFile.class);
					// Success is judged only by the reply having no error code; a reply that fails
					// to parse, or parses to null, ends in the catch and the failure toast.
					if (temp.getErrorCode() == null) {
						MyApplication.showToast(context, R.string.toast_share_success);
					} else {
						MyApplication.showToast(context, R.string.toast_share_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyApplication.showToast(context, R.string.toast_share_failed);
				}
			}

			public void OnTaskFailed() {
				if (pd.isShowing())
					pd.cancel();
				MyApplication.showToast(context, R.string.toast_share_failed);
			}

			public void OnTaskCancle() {
				if (pd.isShowing())
					pd.cancel();
			}

			public void OnTaskBegin() {
				if (!pd.isShowing())
					pd.show();
			}
		}, impl).execute(request);
	}

	/*
	 * 生成info，转换成字符串
	 */
	private static String genertorInfo(String corpID, String appID, String description) {
		// The keys are corpID, description and appID; the JSON text is passed through
		// Utils.strEncoder and becomes the request's info.
		JSONObject obj = new JSONObject();
		try {
			obj.put("corpID", corpID);
			// The description is the trimmed text from the dialog and may be empty.
			obj.put("description", description);
			obj.put("appID", appID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Utils.strEncoder(obj.toString());
	}

	/**
	 * Shows the share URL in a dialog and copies it to the clipboard only when the user confirms.
	 */
	private static void copyLink(final Activity context, final JYTFile data) {
		TextView tv = new TextView(context);
		final String shareURL = Utils.getShareUrl(data) + data.getToken();
		tv.setText(shareURL);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		// setTextSize with a bare number uses sp units.
		tv.setTextSize(18);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);
		layout.addView(tv);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(R.string.toast_copy_link).setView(layout)
				.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@TargetApi(11)
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						// Android 3.0 (API 11) added android.content.ClipboardManager; older
						// devices use the deprecated android.text version, which the annotations
						// on this method let compile.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							// The clip label is null; only the URL text is stored.
							ClipData clipData = ClipData.newPlainText(null, shareURL);
							clipboardManager.setPrimaryClip(clipData);
						} else {
							android.text.ClipboardManager clip = (android.text.ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(shareURL);
						}
						MyApplication.showToast(context, R.string.toast_copy_success);
					}
				}).setNegativeButton(R.string.alert_no, null);
		
		Dialog dia = dialog.show();
		dia.setCanceledOnTouchOutside(false);
	}
}
