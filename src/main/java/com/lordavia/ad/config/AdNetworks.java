/*
 * String ids for ad networks, compared with equals against an AdSlotInfo's network, as
 * AdBase.buildEventCode does. Only seven of them have an event-code short form there; every other
 * value, WILDCARD included, makes that method return null.
 */
package com.lordavia.ad.config;

public class AdNetworks {
    public final static String WILDCARD = "*";
    public final static String ADMOB = "admob";
    public final static String XIAOMI = "xiaomi";
    public final static String OPPO = "oppo";
    public static final String HUAWEI = "huawei";
    public static final String VIVO = "vivo";
    public static final String MOPUB = "mopub";
    public static final String MINTEGRAL = "mintegral";
    public static final String TUIA = "tuia";
    public static final String VLION = "vlion";
    public static final String INMOBI = "inmobi";
    public static final String TT = "tt";
    public static final String BAIDU = "baidu";
    public static final String GDT = "gdt";
    public static final String ADHUB = "adhub";
    public static final String FACEBOOK = "facebook";
    public static final String JD = "jd";


}
