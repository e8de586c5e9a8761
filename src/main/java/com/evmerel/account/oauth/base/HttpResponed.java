package com.evmerel.account.oauth.base;

import android.graphics.Bitmap;

/**
 * Http数据反馈回掉函数
 *
 */
public interface HttpResponed {
	/**
	 * 连接失败，网络状态异常
	 */
	public static final int CONNECT_FAILED_NETWORK_ERROR = 202;
	/**
	 * 连接失败，HTTP状态码异常
	 */
	public static final int CONNECT_FAILED_WRONG_STATUS_CODE = 203;
	/**
	 * 连接失败，本地客户端出错
	 */
	public static final int CONNECT_FAILED_CLIENT_ERROR = 201;
	/**
	 * 连接成功
	 */
	public static final int CONNECT_SUCCESS = 300;
	

	/**
	 * 服务器数据反馈函数
	 *
	 * @param connectionId
	 *            连接标记, 请求时传入的, 使该方法在多种连接请求时能区分
	 * @param resultCode
	 *            连接结果
	 * @param data
	 *            服务器所反馈的数据
	 */
	public void respond(HttpConnect connection, Object connectionId, int resultCode, String data);


	/**
	 * 服务器数据反馈函数
	 *
	 * @param connection
	 *            连接对象, 请求时传入的, 使调用者来主动进行断开操作
	 * @param connectionId
	 *            连接标记, 请求时传入的, 使该方法在多种连接请求时能区分
	 * @param resultCode
	 *            连接结果
	 * @param data
	 *            连接反馈的数据
	 */
	public void respond(HttpConnect connection, Object connectionId, int resultCode, Bitmap data);
}
