package com.lordavia.ad;

import com.lordavia.ad.loader.FeedViewRenderer;

/**
 * 广告适配器
 */
public abstract class BaseAdAdapter implements FeedViewRenderer {

}
