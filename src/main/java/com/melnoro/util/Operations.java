/*
 * Offers two document actions started from an Activity: renaming and deleting a JYTFile on the
 * server. Each asks through an AlertDialog first; its OK button builds a BaseHttpRequest carrying
 * the file's token and the session from MyApplication, selects the request kind on an
 * HttpTaskHelperImpl with a Cons.TYPE_* code, and runs it through an AsyncTaskHandler. The
 * callback shows a ProgressDialog when the task begins and closes it in each of the three ending
 * callbacks. It parses the JSON reply with Gson into a JYTFile and judges success from one field
 * of that object. On success it shows a toast and broadcasts Cons.ACTION_REFRESH_LIST.
 */
package com.melnoro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.artifex.mupdf.MuPDFActivity;
import com.google.gson.Gson;
import com.melnoro.MyApplication;
import com.melnoro.R;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.model.pojo.JYTFile;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.httputil.AsyncTaskHandler;
import com.melnoro.util.httputil.HttpTaskHelperImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Operations {

	/**
	 * 修改title
	 * 
	 * @param context
	 * @param data
	 */
	public static void editTitle(final Activity context, final JYTFile data) {
		// A null file cannot be renamed, so only a toast is shown and no dialog opens.
		if (data == null) {
			MyApplication.showToast(context, R.string.toast_can_not_operate);
		} else {
			final EditText et = new EditText(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(20, 10, 20, 10);
			layout.addView(et);
			// The EditText has layout params only after addView gives it LinearLayout params;
			// reading them before that would return null and break the width change.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et
					.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			et.setLayoutParams(params);
			et.setText(data.getTitle());
			new AlertDialog.Builder(context)
					.setTitle(R.string.alert_modify_msg).setView(layout)
					.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Input is trimmed, so "  " counts as empty. In that case a toast is
							// shown, and the button click still closes the dialog without sending
							// anything.
							String input = et.getText().toString().trim();
							if (input.equals(""))
								MyApplication.showToast(context, R.string.toast_input_title);
							else {
								final ProgressDialog pd = new ProgressDialog(context);
								pd.setCanceledOnTouchOutside(true);
								pd.setMessage(context.getString(R.string.pd_submitting));
								HttpTaskHelperImpl impl = new HttpTaskHelperImpl(context);
								impl.setTaskType(Cons.TYPE_SET_TITLE);
								BaseHttpRequest request = new BaseHttpRequest();
								request.setToken(data.getToken());
								try {
									// The title is sent URL-encoded, so "my doc" becomes "my+doc";
									// Java always supports UTF-8, so this catch does not run in
									// practice.
									request.setTitle(URLEncoder.encode(input, "UTF-8"));
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								request.setYuntuSession(MyApplication.getYuntuSession());
								new AsyncTaskHandler(context,
										new AsyncTaskCallback() {
											@Override
											public void OnTaskComplete(Object result) {
												if (pd.isShowing())
													pd.cancel();
												// A null result becomes the text "null", which Gson
												// parses to a null JYTFile; the NullPointerException
												// that follows is caught below and shows the failure
												// toast.
												String httpResult = String.valueOf(result);
												Gson gson = new Gson();
												try {
													JYTFile temp = gson.fromJson(
																			httpResult,
																			JYTFile.class);
													// A non-blank title in the reply counts as success.
													// The open document view is then renamed with the
													// local input, not with the title the server
													// returned.
													if (temp.getTitle() != null && !temp.getTitle().trim().equals("")) {
														MuPDFActivity.setDocumentTitle(input);//修改当前activity标题
														MyApplication.showToast(context, R.string.toast_edit_success);
														context.sendBroadcast(new Intent(Cons.ACTION_REFRESH_LIST));
													} else {
														// On failure the server's own error text, when it
														// has any, is shown instead of the generic failure
														// message.
														if (temp.getErrorMessage() != null && !temp.getErrorMessage().trim().equals(""))
															MyApplication.showToast(context, temp.getErrorMessage());
														else
															MyApplication.showToast(context, R.string.toast_edit_fail);
													}
												} catch (Exception e) {
													e.printStackTrace();
													MyApplication.showToast(context, R.string.toast_edit_fail);
												}
											}

											@Override
											public void OnTaskFailed() {
												if (pd.isShowing())
													pd.cancel();
												MyApplication.showToast(context, R.string.toast_edit_fail);
											}

											@Override
											public void OnTaskCancle() {
												if (pd.isShowing())
													pd.cancel();
											}

											@Override
											public void OnTaskBegin() {
												// No listener links the progress dialog to the task,
												// so touching outside the dialog closes only the
												// dialog, and the request keeps running.
												if (!pd.isShowing())
													pd.show();
											}
										}, impl).execute(request);
							}
						}
					}).setNegativeButton(R.string.alert_cancel, null).show().setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Deletes without finishing the calling Activity afterwards.
	 */
	public static void delete(final Activity context, final JYTFile data) {
		delete(context, data, false);
	}
	
	/**
	 * 删除
	 * 
	 * @param context
	 * @param data
	 */
	public static void delete(final Activity context, final JYTFile data, final boolean closeAfterSuccess) {
		if (data == null) {
			MyApplication.showToast(context, R.string.toast_can_not_operate);
		} else {
			// The progress dialog is built before the confirmation appears, but it is shown only
			// when the task begins.
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setCanceledOnTouchOutside(true);
			pd.setMessage(context.getString(R.string.pd_deleting));
			new AlertDialog.Builder(context).setTitle(R.string.alert_title)
					.setMessage(R.string.alert_delete_msg)
					.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HttpTaskHelperImpl impl = new HttpTaskHelperImpl(context);
							impl.setTaskType(Cons.TYPE_REMOVE);
							BaseHttpRequest request = new BaseHttpRequest();
							request.setToken(data.getToken());
							request.setYuntuSession(MyApplication.getYuntuSession());
							new AsyncTaskHandler(context,
									new AsyncTaskCallback() {

										@Override
										public void OnTaskComplete(Object result) {
											if (pd.isShowing())
												pd.cancel();
											String httpResult = String.valueOf(result);
											Gson gson = new Gson();
											try {
												JYTFile temp = gson.fromJson(httpResult, JYTFile.class);
												// Success is judged by a non-blank token in the
												// reply, whereas editTitle checks the title instead.
												if (temp.getToken() != null && !temp.getToken().trim().equals("")) {
													MyApplication.showToast(context, R.string.toast_delete_success);
													context.sendBroadcast(new Intent(Cons.ACTION_REFRESH_LIST));
													// The Activity finishes only after the toast and the
													// refresh broadcast have already been sent.
													if(closeAfterSuccess){
														context.finish();
													}
												} else {
													if (temp.getErrorMessage() != null && !temp.getErrorMessage().trim().equals(""))
														MyApplication.showToast(context, temp.getErrorMessage());
													else
														MyApplication.showToast(context, R.string.toast_delete_fail);
												}
											} catch (Exception e) {
												e.printStackTrace();
												MyApplication.showToast(context, R.string.toast_delete_fail);
											}

										}

										@Override
										public void OnTaskFailed() {
											if (pd.isShowing())
												pd.cancel();
											MyApplication.showToast(context, R.string.toast_delete_fail);
										}

										@Override
										public void OnTaskCancle() {
											if (pd.isShowing())
												pd.cancel();
										}

										@Override
										public void OnTaskBegin() {
											if (!pd.isShowing())
												pd.show();
										}
									}, impl).execute(request);
						}
					})
					.setNegativeButton(R.string.alert_cancel, null).show().setCanceledOnTouchOutside(false);
		}
	}

}
