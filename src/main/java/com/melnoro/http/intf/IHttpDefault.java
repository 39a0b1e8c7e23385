package com.melnoro.http.intf;

import com.melnoro.http.model.request.BaseHttpRequest;

/**
 * One method per server action named in Cons; each takes a BaseHttpRequest and returns its result
 * as a String.
 */
public interface IHttpDefault {
	/**
	 * 注册
	 * @param request
	 * @return
	 */
	String register(BaseHttpRequest request);
	/**
	 * 登陆
	 * @param request
	 * @return
	 */
	String login(BaseHttpRequest request);
	/**
	 * 获取文件列表
	 * @param request
	 * @return
	 */
	String getDocuments(BaseHttpRequest request);
	
	/**
	 * 获取文件路径及图片列表
	 * @param request
	 * @return
	 */
	String getPageURL(BaseHttpRequest request);
	
	/**
	 * 删除
	 * @param request
	 * @return
	 */
	String remove(BaseHttpRequest request);
	
	/**
	 * 修改标题
	 * @param request
	 * @return
	 */
	String setTitle(BaseHttpRequest request);
	
	String getUnclaimedDocument(BaseHttpRequest request);
	
	String saveDocument(BaseHttpRequest request);
	
	String getSystemInfo(BaseHttpRequest request);
	
	String shareToCom(BaseHttpRequest request);
}
