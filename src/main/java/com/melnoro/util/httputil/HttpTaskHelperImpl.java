/*
 * Runs one HTTP request chosen by taskType on the HttpDefaultImpl singleton and keeps the reply
 * text for AsyncTaskHandler. Each branch casts the first parameter to BaseHttpRequest and stores
 * the reply string in result. getResult returns that reply alone while result2 is empty, otherwise
 * both strings as an array.
 */
package com.melnoro.util.httputil;

import android.content.Context;

import com.melnoro.http.impl.HttpDefaultImpl;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.util.Cons;
import com.melnoro.util.asynctask.BasicTaskHelper;

public class HttpTaskHelperImpl extends BasicTaskHelper {

	/**
	 * -1 or a type without a case (such as Cons.TYPE_GET_PAGE) makes no request; doTask still
	 * returns true and result stays unchanged.
	 */
	private int taskType = -1; // 任务类型
	private String result;
	private String result2 = "";
	private HttpDefaultImpl instance = HttpDefaultImpl.getInstance();

	public HttpTaskHelperImpl(Context context) {
		super(context);
	}

	public void setTaskType(int value) { // 设置类型
		taskType = value;
	}

	public int getTaskType() {
		return taskType;
	}

	@Override
	public Boolean doTask(Object... parma) {
		// The singleton's context is set before every request, so the helper that ran last decides
		// it.
		instance.setHttpContext(context);
		try {
			switch (getTaskType()) {
			case Cons.TYPE_REGISTER: // 注册
				result = instance.register((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_LOGIN: // 登录
				result = instance.login((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_GET_DOCUMENTS: // 获取资料列表
				result = instance.getDocuments((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_GET_PAGE_URL: // 获取页面地址
				result = instance.getPageURL((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_REMOVE: // 移除资料
				result = instance.remove((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_SET_TITLE: // 修改资料的标题
				result = instance.setTitle((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_GET_UNCLAIMED_DOCUMENT: // 获取未认领的资料
				result = instance.getUnclaimedDocument((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_SAVEDOCUMENT: // 认领文档
				result = instance.saveDocument((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_GET_SYSTEMINFO: // 获取系统信息
				result = instance.getSystemInfo((BaseHttpRequest) parma[0]);
				break;
			case Cons.TYPE_SHARE_TO_COM: // 分享到企业号
				result = instance.shareToCom((BaseHttpRequest) parma[0]);
				break;
			}
			// true means no exception was thrown, not that the server accepted the request; a
			// missing or wrong-typed first parameter throws and gives false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public Object getResult() {
		// With result2 empty the plain reply string is returned, which AsyncTaskHandler compares
		// to its network-error markers.
		if (result2.equals(""))
			return result;
		else
			return new String[] { result, result2 };
	}

	@Override
	public void cancel() {

	}

}
