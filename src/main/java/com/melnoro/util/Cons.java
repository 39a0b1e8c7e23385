/*
 * Holds the app-wide constants: server endpoint URLs, integer request-type codes, local folder
 * names, error-code pieces and a broadcast action. Endpoint strings are built by concatenation, so
 * changing BASE_URL moves every endpoint that is built from URL at the same time.
 */
package com.melnoro.util;

public class Cons {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信App密钥
	public static final String TYPE="";//开放_企业名
	public static final String BASE_URL = "http://server.docscan.example:28925/services";//服务器base地址
	/**
	 * Every endpoint below is this prefix plus a method name; for example LOGIN becomes BASE_URL +
	 * "/execute/Login".
	 */
	public static final String URL = BASE_URL + "/execute/";//根地址
	public static final String SERVERSPACE = "http://tempuri.org/";//命名空间http://tempuri.org/
	public static final String REGISTER = URL + "Register";//注册
	public static final String LOGIN = URL+ "Login";//登陆
	public static final String GET_DOCUMENTS = URL + "GetDocuments";//GetDocuments 请求：{}
	public static final String GET_PAGE = URL + "GetPage";//请求：{token:"demo用户的工作文件资源号"}
	public static final String GET_PAGE_URL = URL + "GetPageURL";//请求：{token:"demo用户扫描的合同文件资源号"}
	public static final String GET_GET_UNCLAIMED_DOCUMENT = URL + "GetUnclaimedDocument";//根据一票通ID获取文件（检查是否存在该文件，如果存在，返回文件列
	public static final String GET_SYSTEMINFO = URL + "GetSystemInfo";//获得“一票通”的基本信息（展示系统名称，地址，简介等）
	public static final String REMOVE = URL + "Remove";//删除
	public static final String SAVEDOCUMENT = URL + "SaveDocument";//保存文件
	public static final String SET_TITLE = URL + "SetTitle";//修改标题
	/**
	 * Unlike the other endpoints, this method name carries a "corp." prefix, so the full path ends
	 * in "/execute/corp.ShareToCorp".
	 */
	public static final String SHARE_TO_COM = URL + "corp.ShareToCorp";//分享到企业
	
	
	public static final String SCAN_URL = "http://server.docscan.example";//扫描二维码网址
	/**
	 * Request-type codes from 1 to 11, passed to HttpTaskHelperImpl.setTaskType to choose the
	 * operation; Operations uses TYPE_SET_TITLE for a rename and TYPE_REMOVE for a delete.
	 */
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_LOGIN = 2;
	public static final int TYPE_GET_DOCUMENTS = 3;//getDocuments, getPage, getPageURL都可以获得png图片
	public static final int TYPE_GET_PAGE = 4;
	public static final int TYPE_GET_PAGE_URL = 5;
	public static final int TYPE_REMOVE = 6;
	public static final int TYPE_SET_TITLE = 7;
	public static final int TYPE_GET_UNCLAIMED_DOCUMENT = 8;
	public static final int TYPE_SAVEDOCUMENT = 9;
	public static final int TYPE_GET_SYSTEMINFO = 10;
	public static final int TYPE_SHARE_TO_COM = 11;
	
	/**
	 * The folder names below nest under this one by concatenation, so DOWNLOAD_PATH is
	 * "jyt/download" and TEMP_PATH is "jyt/temp".
	 */
	public static final String ROOT_PATH = "jyt";//本地根路径名
	public static final String DOWNLOAD_PATH = ROOT_PATH + "/download";//本地下载存放文件夹名
	public static final String IMAGE_PATH = ROOT_PATH + "/image";//本地加载图片存放文件夹名
	public static final String TEMP_PATH = ROOT_PATH + "/temp";//本地中转存放文件夹名
	public static final String DEFAULT_THUMB_NAME = "default_thumb.png";//创建目录默认复制的文件名
	public static final String TEMP_THUMB_NAME = "temp_thumb.png";//扫描下载后的临时pdf名
	
	public static final String ERROR_CODE_SUB_2004_01 = ".01";//错误类型2004后面应该再加".01";
	public static final String ERROR_CODE_1020 = "1020";//错误类型1020，代表没权限访问文件，登录异常
	
	/**
	 * Intent action that Operations broadcasts after a successful rename or delete.
	 */
	public static final String ACTION_REFRESH_LIST = "com.melnoro.ACTION_REFRESH_LIST";

}
