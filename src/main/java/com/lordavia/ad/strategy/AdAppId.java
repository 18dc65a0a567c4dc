/*
 * Plain holder of an app id, app name, ad id and ad unit id, each read and written through an
 * unchecked getter and setter.
 */
package com.lordavia.ad.strategy;

public class AdAppId {
	protected String appId;
	protected String appName;
	/** 广告*/
	protected String adId;

	protected String adUnitId;

	public String getAppId() { return appId; }

	public String getAppName() { return appName; }

	public String getAdId() { return adId; }

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAppId(String appId) { this.appId = appId; }

	public void setAppName(String appName) { this.appName = appName; }

	public void setAdId(String adId) { this.adId = adId; }

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
