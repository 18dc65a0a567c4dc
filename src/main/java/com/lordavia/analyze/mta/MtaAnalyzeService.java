/*
 * Sends analytics through the StatService SDK: initialize stores the Application as context, sets
 * the install channel, reports the package channel and a one-time channel event, and turns on
 * lifecycle tracking, native crash reporting and a device id request. The page, event and account
 * methods turn their arguments into SDK Properties or StatMultiAccount objects and pass the stored
 * context, so initialize must run before any of them. Account types are mapped by name from the
 * app's enum to the SDK's enum, and any unlisted value becomes UNDEFINED.
 */
package com.lordavia.analyze.mta;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordavia.analyze.AccountType;
import com.lordavia.analyze.BaseAnalyzer;
import com.tencent.mid.api.MidCallback;
import com.tencent.mid.api.MidService;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatMultiAccount;
import com.tencent.stat.StatService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class MtaAnalyzeService extends BaseAnalyzer {
    private static final String TAG = "MtaSDK_LORDAVIA_LOG";
    private Context context;
    private static ExecutorService executor;

    /**
     * The package channel is sent as a custom property, separate from the analytics channel that
     * initialize passes to StatConfig.setInstallChannel.
     */
    private void reportApkChannel(String apkChannel) {
        JSONObject properties = new JSONObject();
        try {
            // 以自定义属性 apk_channel 上报安装包渠道
            properties.put("apk_channel", apkChannel);
            StatService.reportCustomProperty(context, properties);
        } catch (JSONException e) {
            // A JSONException is only logged, and nothing is reported in that case.
            Log.e(TAG, "setCustomProperty error.", e);
        }
    }

    /**
     * Pair with trackEndPage using the same pageName; both use the context set by initialize.
     */
    public void trackBeginPage(String pageName) {
        StatService.trackBeginPage(context, pageName);
    }

    private StatMultiAccount.AccountType toStatAccountType(AccountType accountType) {
        // A null accountType throws NullPointerException at the switch; any constant without a
        // case falls to default and maps to UNDEFINED.
        switch (accountType) {
            case PHONE_NO:
                return StatMultiAccount.AccountType.PHONE_NO;// 账号类型：电话号码,
            case EMAIL:
                return StatMultiAccount.AccountType.EMAIL;
                // 账号类型：电子邮件,
            case QQ_NUM:
                return StatMultiAccount.AccountType.QQ_NUM;
                // 账号类型：QQ号,
            case OPEN_WEIXIN:
                return StatMultiAccount.AccountType.OPEN_WEIXIN;
                // 账号类型：微信开发平台OPENID,
            case OPEN_QQ:
                return StatMultiAccount.AccountType.OPEN_QQ;
                // 账号类型：QQ开放平台OPENID,
            case OPEN_WEIBO:
                return StatMultiAccount.AccountType.OPEN_WEIBO;
                // 账号类型：新浪微博开放平台UID,
            case OPEN_ALIPAY:
                return StatMultiAccount.AccountType.OPEN_ALIPAY;
                // 账号类型：阿里支付宝UID,
            case OPEN_TAOBAO:
                return StatMultiAccount.AccountType.OPEN_TAOBAO;
                // 账号类型：淘宝平台userid,
            case OPEN_DOUBAN:
                return StatMultiAccount.AccountType.OPEN_DOUBAN;
                // 账号类型：豆瓣开放平台UID,
            case OPEN_FACEBOOK:
                return StatMultiAccount.AccountType.OPEN_FACEBOOK;
                // 账号类型：Facebook平台OPENID,
            case OPEN_TWITTER:
                return StatMultiAccount.AccountType.OPEN_TWITTER;
                // 账号类型：Twitter平台OPENID,
            case OPEN_GOOGLE:
                return StatMultiAccount.AccountType.OPEN_GOOGLE;
                // 账号类型：Google平台OPENID,
            case OPEN_BAIDU:
                return StatMultiAccount.AccountType.OPEN_BAIDU;
                // 账号类型：百度平台OPENID,
            case OPEN_JINGDONG:
                return StatMultiAccount.AccountType.OPEN_JINGDONG;
                // 账号类型：京东账号,
            case OPEN_DINGDING:
                return StatMultiAccount.AccountType.OPEN_DINGDING;
                // 账号类型：钉钉,
            case OPEN_XIAOMI:
                return StatMultiAccount.AccountType.OPEN_XIAOMI;
                // 账号类型：小米ID,
            case OPEN_LINKIN:
                return StatMultiAccount.AccountType.OPEN_LINKIN;
                // 账号类型：领英开发平台OPENID,
            case OPEN_LINE:
                return StatMultiAccount.AccountType.OPEN_LINE;
                // 账号类型：LINE平台用户id,
            case OPEN_INSTAGRAM:
                return StatMultiAccount.AccountType.OPEN_INSTAGRAM;
                // 账号类型：Instagram 平台用户ID,
            case GUEST_MODE:
                return StatMultiAccount.AccountType.GUEST_MODE;// 账号类型：游客模式,
            case CUSTOM:
                return StatMultiAccount.AccountType.CUSTOM;// 账号类型：自定义帐号
            default:
                return StatMultiAccount.AccountType.UNDEFINED;// 账号类型不确定
        }
    }

    public void initialize(Application application, String apkChannel) {
        this.context = application;
        // getChannel reads the channel config, so setChannelConfig must have been called before
        // initialize.
        String analyzeChannel = getChannel();
        Log.i(TAG, "AnalyzeService -analyzeChannel:" + analyzeChannel + " ,apkChannel:" + apkChannel);

        // context is assigned above before these calls because reportApkChannel and
        // reportChannelOnce both use it.
        StatConfig.setInstallChannel(analyzeChannel);
        reportApkChannel(apkChannel);
        reportChannelOnce(apkChannel, analyzeChannel);

        // 注册 Activity 生命周期回调
        StatService.registerActivityLifecycleCallbacks(application);

        // Turns on native (JNI) crash capture in addition to the SDK's Java crash reporting.
        StatCrashReporter.getStatCrashReporter(application)
                .setJniNativeCrashStatus(true);

        // The device id result is only logged; a failure does not stop or undo the rest of
        // initialization.
        MidService.requestMid(application, new MidCallback() {
            @Override
            public void onFail(int errCode, String msg) {
                Log.e(TAG, "Analytics failed to get mid, errCode:" + errCode + ",msg:" + msg);
            }

            @Override
            public void onSuccess(Object obj) {
                Log.i(TAG, "AnalyzeService success to get mid:" + obj);
            }
        });
    }

    private void reportChannelOnce(String apkChannel, String analyzeChannel) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("mta_analyze_service", Context.MODE_PRIVATE);
        // The flag key includes the priority, for example priority 1 gives is_event_apk_channel1,
        // so instances with different priorities each report once.
        if (sharedPreferences.getBoolean("is_event_apk_channel" + getPriority(), false)) {
            return;
        }
        // Goes through this class's own trackEventProps and sends one event named channel with two
        // properties; the flag is stored only after this call returns.
        trackEventProps("channel", new String[]{"apkChannel", apkChannel}, new String[]{"analyzeChannel", analyzeChannel});

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("is_event_apk_channel" + getPriority(), true);
        edit.apply();
    }

    public void trackEndPage(String pageName) {
        StatService.trackEndPage(context, pageName);
    }

    @Override
    public void trackEvent(String eventId, String attr, String value) {
        // Properties is a Hashtable, so a null attr or value throws NullPointerException before
        // anything is sent.
        Properties properties = new Properties();
        properties.setProperty(attr, value);
        StatService.trackCustomKVEvent(context, eventId, properties);
    }

    @Override
    public void trackEventProps(String eventId, String[]... pairs) {
        Properties properties = new Properties();
        // Each pair needs at least two elements, with index 0 as the key and index 1 as the value;
        // a repeated key keeps its last value, and zero pairs sends the event with no properties.
        for (String[] pair : pairs) {
            properties.setProperty(pair[0], pair[1]);
        }
        StatService.trackCustomKVEvent(context, eventId, properties);
    }

    @Override
    public void reportAccount(AccountType accountType, String accountName) {
        StatMultiAccount statAccount = new StatMultiAccount(toStatAccountType(accountType), accountName);
        // The SDK takes the last-login time in seconds, so the milliseconds are divided by 1000;
        // for example 5,250 ms becomes 5.
        statAccount.setLastTimeSec(System.currentTimeMillis() / 1000);
        StatService.reportMultiAccount(context, statAccount);
    }

    private void writeLogToFile(final String tag, final String message) {
        // The file work runs on the static executor, so disk I/O stays off the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Date now = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                String format = simpleDateFormat.format(now);
                // Each line is the timestamp, four spaces, the tag, then "/:" and the message; for
                // example tag A and message b end in "A/:b".
                String msg = format + "    " + tag + "/:" + message;

                // The log goes under logs/ in the external cache dir; mkdir creates only that last
                // directory level.
                File logDir = new File(context.getExternalCacheDir(), "logs");
                if (!logDir.exists() || !logDir.isDirectory()) {
                    logDir.mkdir();
                }
                File logFile = new File(logDir, "mta_log.txt");
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (Exception e) {
                        Log.e(TAG, "writeLogtoFile error.", e);
                        // If the file cannot be created, the message is dropped after logging the
                        // error.
                        return;
                    }
                }
                FileWriter fw = null;
                BufferedWriter bw = null;
                try {
                    // true opens the file in append mode, so each call adds one line instead of
                    // replacing the file.
                    fw = new FileWriter(logFile, true);
                    bw = new BufferedWriter(fw);
                    bw.write(msg);
                    bw.newLine();
                    bw.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each writer is closed in its own try, so a failure closing one still lets
                    // the other be closed.
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "writeLogFile close error.", e);
                    }
                    try {
                        if (fw != null) {
                            fw.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "writeLogFile close error.", e);
                    }
                }

            }
        });
    }

    @Override
    public void removeAccount(AccountType accountType) {
        // Uses the same type mapping as reportAccount, so the removed type matches the reported
        // one.
        StatService.removeMultiAccount(context, toStatAccountType(accountType));
    }
}
