/*
 * Shows the logged-in user's documents in a list and lets the user open, claim, rename, delete and
 * share them. Each server call builds a BaseHttpRequest and hands it to an AsyncTaskHandler
 * together with an HttpTaskHelperImpl set to a task type. A SimpleCallback then parses the string
 * result with Gson. loadDocuments refills the files list that JYTFileAdapter reads, and showList
 * redraws it; it runs on create, on the refresh button and on the refresh broadcast. onCreate
 * reads the token, thumb and sharer extras, loads the list, then claims a shared document when a
 * token came in.
 */
package com.melnoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.google.gson.Gson;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.model.pojo.JYTFile;
import com.melnoro.model.pojo.JYTFileList;
import com.melnoro.util.Cons;
import com.melnoro.util.Operations;
import com.melnoro.util.ShareOperations;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.httputil.AsyncTaskHandler;
import com.melnoro.util.httputil.HttpTaskHelperImpl;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：登录用户的文档列表
 */
public class MainActivity extends BaseListViewActivity {
	private View layoutNoData;
	private View ibRegister;
	/**
	 * Read by position both by the adapter and by the row click handler, so both see the same
	 * order.
	 */
	private final List<JYTFile> files = new ArrayList<JYTFile>();
	private final JYTFileAdapter adapter = new JYTFileAdapter();
	/**
	 * Thumbnail from the starting intent, passed on to LoginActivity only when a claim needs a
	 * login first.
	 */
	private Bitmap thumb;
	private Gson gson = new Gson();

	// 修改标题、删除之后刷新列表
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadDocuments();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.lv_data);
		layoutNoData = findViewById(R.id.layout_no_data);
		ibRegister = findViewById(R.id.ib_register);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDocument(files.get(position));
			}
		});
		findViewById(R.id.ib_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDocuments();
			}
		});
		ibRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
		});
		// From API 33 a receiver registered at run time must say whether other apps may send to
		// it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(refreshReceiver, new IntentFilter(Cons.ACTION_REFRESH_LIST), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, new IntentFilter(Cons.ACTION_REFRESH_LIST));
		}

		// A non-empty token names a shared document to claim; null or empty means there is none.
		token = getIntent().getStringExtra("token");
		thumb = (Bitmap) getIntent().getParcelableExtra("thumb");
		sharedFromUserID = getIntent().getStringExtra("sharedFromUserID");
		// Cleared once shown, so the next MainActivity does not repeat the toast.
		if (MyApplication.loginFailedFlag) {
			MyApplication.showToast(this, R.string.opened_login_fail);
			MyApplication.loginFailedFlag = false;
		}
		// Load and claim run as separate asynchronous tasks, so their replies may arrive in either
		// order.
		loadDocuments();
		if (token != null && !token.isEmpty()) {
			claimDocument();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * The no-data layout shows whenever files is empty, e.g. after a logged-out load or a reply
	 * with no documents.
	 */
	private void showList() {
		adapter.notifyDataSetChanged();
		layoutNoData.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void loadDocuments() {
		// 手机信息每次都带上，第一次打开的标记也在这里记下
		String info = genertorPhoneInfoJson();
		// With no session there is nothing to ask the server for, so the list is emptied and the
		// register button is offered instead.
		if (MyApplication.getYuntuSession() == null) {
			ibRegister.setVisibility(View.VISIBLE);
			files.clear();
			showList();
			return;
		}
		ibRegister.setVisibility(View.GONE);
		HttpTaskHelperImpl helper = new HttpTaskHelperImpl(this);
		helper.setTaskType(Cons.TYPE_GET_DOCUMENTS);
		BaseHttpRequest request = new BaseHttpRequest();
		request.setYuntuSession(MyApplication.getYuntuSession());
		request.setInfo(info);
		// Unlike the other tasks here, this one is kept in the field so its status can be read
		// after the call.
		asyncTaskHandler = new AsyncTaskHandler(this, new SimpleCallback() {
			@Override
			public void OnTaskComplete(Object result) {
				// The list is cleared before parsing, so a failed or malformed reply leaves an
				// empty list and the no-data layout rather than stale rows.
				files.clear();
				JYTFileList list = parse(result, JYTFileList.class);
				if (list != null && list.getDocuments() != null) {
					files.addAll(list.getDocuments());
				}
				showList();
			}
		}, helper);
		asyncTaskHandler.execute(request);
	}

	/**
	 * Asks the server for the document's page URL by its token, then opens MuPDFActivity as an
	 * ACTION_VIEW of that URL; a reply without a url shows the get-file-fail toast and opens
	 * nothing.
	 */
	private void openDocument(JYTFile file) {
		HttpTaskHelperImpl helper = new HttpTaskHelperImpl(this);
		helper.setTaskType(Cons.TYPE_GET_PAGE_URL);
		BaseHttpRequest request = new BaseHttpRequest();
		request.setToken(file.getToken());
		request.setYuntuSession(MyApplication.getYuntuSession());
		new AsyncTaskHandler(this, new SimpleCallback() {
			@Override
			public void OnTaskComplete(Object result) {
				JYTFile page = parse(result, JYTFile.class);
				if (page == null || page.getUrl() == null) {
					MyApplication.showToast(MainActivity.this, R.string.toast_get_file_fail);
					return;
				}
				Intent intent = new Intent(MainActivity.this, MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(page.getUrl()));
				// The URL goes both in the intent data and in the url extra.
				intent.putExtra("token", page.getToken());
				intent.putExtra("url", page.getUrl());
				startActivity(intent);
			}
		}, helper).execute(request);
	}

	/**
	 * 认领别人分享的文档：已登录直接保存，未登录先去登录
	 */
	private void claimDocument() {
		// Only the token is sent, with no session, so this lookup works before login too.
		HttpTaskHelperImpl helper = new HttpTaskHelperImpl(this);
		helper.setTaskType(Cons.TYPE_GET_UNCLAIMED_DOCUMENT);
		BaseHttpRequest request = new BaseHttpRequest();
		request.setToken(token);
		new AsyncTaskHandler(this, new SimpleCallback() {
			@Override
			public void OnTaskComplete(Object result) {
				// There are three outcomes. No usable reply shows a toast. With a session, the
				// document is saved under its title. Without a session, LoginActivity gets the
				// token, title, sharer, thumbnail and raw reply so it can finish the claim after
				// login.
				JYTFile document = parse(result, JYTFile.class);
				if (document == null || document.getToken() == null) {
					MyApplication.showToast(MainActivity.this, R.string.toast_get_file_fail);
				} else if (MyApplication.getYuntuSession() != null) {
					saveDocument(document.getTitle());
				} else {
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("token", token);
					intent.putExtra("title", document.getTitle());
					intent.putExtra("sharedFromUserID", sharedFromUserID);
					intent.putExtra("thumb", thumb);
					intent.putExtra("dataJson", String.valueOf(result));
					startActivity(intent);
				}
			}
		}, helper).execute(request);
	}

	/**
	 * Parses the string form of a result. A null result becomes the text "null", and any parse
	 * failure returns null, so every caller checks for null before use.
	 */
	private <T> T parse(Object result, Class<T> type) {
		try {
			return gson.fromJson(String.valueOf(result), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Leaves only OnTaskComplete to each call site: begin and cancel do nothing, and every failure
	 * shows the same network toast.
	 */
	private abstract class SimpleCallback implements AsyncTaskCallback {
		@Override
		public void OnTaskBegin() {
		}

		@Override
		public void OnTaskFailed() {
			MyApplication.showToast(MainActivity.this, R.string.toast_network_err);
		}

		@Override
		public void OnTaskCancle() {
		}
	}

	private class JYTFileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public JYTFile getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows are addressed by position, so an id names a different file after a reload
			// reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every view in them, the three button
			// listeners included, is rebound to the current file on each call.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_list_jytfile, parent, false);
			// Captured by the listeners below, so each button acts on the file this row was last
			// bound to.
			final JYTFile file = getItem(position);
			((TextView) view.findViewById(R.id.tv_title)).setText(file.getTitle());
			imageLoader.displayImage(file.getThumbURL(), (ImageView) view.findViewById(R.id.iv_thumb), options,
					animateFirstListener);
			view.findViewById(R.id.ib_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Operations.editTitle(MainActivity.this, file);
				}
			});
			view.findViewById(R.id.ib_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Operations.delete(MainActivity.this, file);
				}
			});
			view.findViewById(R.id.ib_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 缩略图还没加载完时用默认图
					List<Bitmap> cached = MemoryCacheUtil.findCachedBitmapsForImageUri(file.getThumbURL(),
							imageLoader.getMemoryCache());
					// The first cached bitmap for the URL is used when there is one.
					Bitmap bitmap = cached.isEmpty()
							? BitmapFactory.decodeResource(getResources(), R.drawable.default_thumb) : cached.get(0);
					ShareOperations.share(MainActivity.this, file, bitmap);
				}
			});
			return view;
		}
	}
}
