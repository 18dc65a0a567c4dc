package com.lordavia.analyze;

/**
 * 统计分析接口
 * 
 */
public interface Analyzer {

	/**
	 * 上报带单个属性的事件
	 * 
	 * @param eventId 事件ID
	 * @param attr    事件属性
	 * @param value   事件属性值
	 */
	void trackEvent(String eventId, String attr, String value);
	
	/**
	 * 上报带多个属性的事件
	 * 
	 * @param eventId  事件ID
	 * @param pairs  属性键值对，每项为 {属性, 属性值}
	 */
	void trackEventProps(String eventId, String[]... pairs);

	/**
	 * 上报账户
	 * @param accountType 账户类型
	 * @param accountName 账户名
	 */
	void reportAccount(AccountType accountType, String accountName);

	/**
	 * 删除账户
	 * @param accountType 账户类型
	 */
	void removeAccount(AccountType accountType);

}
