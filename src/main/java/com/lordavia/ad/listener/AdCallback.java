package com.lordavia.ad.listener;

/**
 * 自定义广告回调
 * 
 */
public interface AdCallback {
	/**
	 * 消息回调
	 * 
	 * @param title   标题
	 * @param message 消息内容
	 */
	void onMessage(String title, String message);

	/**
	 * 事件回调，用于记录一些事件
	 * 
	 * @param eventId 事件ID
	 * @param value   事件值
	 */
	void onEvent(String eventId, String value);

}
