// Stand-in for the maker's account service (sign-in server and its client SDK): accounts are kept on
// the device, verification codes and reset mails are written to files/account_outbox/<address>
// instead of being sent, and no user is ever made VIP here.
package com.lordavia.commonapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.util.BroadcastHelper;
import com.lordavia.commonapi.util.FileUtil;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.account.act.ThreeLoginActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.Observable;

/**
 * A process-wide singleton, rebuilt whenever the application context differs, keeps two preference
 * files. "account_server" holds every account as one JSON list, plus the next id and one pending
 * "code:token" entry per address. "account_session" holds the signed-in user. Each request runs
 * its checks and writes inside Observable.fromCallable, so nothing happens until it is subscribed.
 * Sign-in, register and fetchUser copy the stored record into the session through saveUser, which
 * also broadcasts a user update. bindPhone, updateUser and resetPassword change only the stored
 * record, and fetchUser is what brings it into the session. A code passes checkCode at most once,
 * because a match removes it.
 */
public class AccountManager {
    /** Codes the account screens handle. */
    public static final int OK = 0, CODE_WRONG = 1000, EXISTS = 1010, NOT_REGISTERED = 1101, FAILED = 1111, MESSAGE = 4444;

    private static AccountManager instance;
    private static final Api api = new Api();
    private static final RepairApi repairApi = new RepairApi();
    private static final DetectManager detectManager = new DetectManager();

    private final Context context;
    private final SharedPreferences server;
    private final SharedPreferences session;
    private final AccountConfig config;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    /** A server-side account record. */
    static class Account {
        User2 user;
        String password;
        String thirdId;
        String codeTarget, code, codeToken;
    }

    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
        server = this.context.getSharedPreferences("account_server", Context.MODE_PRIVATE);
        session = this.context.getSharedPreferences("account_session", Context.MODE_PRIVATE);
        config = new AccountConfig(this.context);
    }

    public static synchronized AccountManager getInstance() {
        Context app = FileUtil.appContext();
        if (instance == null || instance.context != app.getApplicationContext()) instance = new AccountManager(app);
        return instance;
    }

    public static Api getApi() { return api; }
    public static Api getAccountApi() { return api; }
    public static Api getSmsApi() { return api; }
    public static Api getApiService() { return api; }
    public static Api getQuestionApi() { return api; }
    public static RepairApi getRepairApi() { return repairApi; }
    public static DetectManager getDetectManager() { return detectManager; }
    public static AccountManager getUserManager() { return getInstance(); }
    public static AccountManager getAppInfo() { return getInstance(); }
    public static AccountManager getEnvironment() { return getInstance(); }

    public Context getContext() { return context; }
    public AccountConfig getConfig() { return config; }

    // ---- the signed-in user kept by the client ----

    public User2 getUser() {
        String json = session.getString("user", null);
        return json == null ? null : gson.fromJson(json, User2.class);
    }

    public void saveUser(User2 user) {
        if (user == null) session.edit().remove("user").apply();
        else session.edit().putString("user", gson.toJson(user)).apply();
        BroadcastHelper.send(new Intent(BroadcastHelper.ACTION_USER_UPDATE));
    }

    public void setUser(User2 user) { saveUser(user); }
    public boolean isLogin() { return getUser() != null; }
    public boolean isLoggedIn() { return isLogin(); }

    public boolean isVip() {
        User2 user = getUser();
        return user != null && user.isVip();
    }

    public boolean isVipUser() { return isVip(); }

    /** A subscription is running and its renewal is not cancelled (subscribe_status bits 1 and 2). */
    public boolean isSubscribed() {
        User2 user = getUser();
        return user != null && (user.getSubscribe_status() & 3) == 1;
    }

    /** Cancels the renewal of the signed-in user's subscription (VIP backend). */
    public Observable<ResponseResult<String>> getUnsubscribeApi() { return VipServer.unsubscribe(); }

    public void logout() { saveUser(null); }

    /** Opens the sign-in screen. */
    public void login(Context context) {
        Intent intent = new Intent(context, ThreeLoginActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLogin(Context context) { login(context); }

    public void onPhoneBindSkipped() {
        LogUtil.info("phone bind skipped");
    }

    /** The signed-in user's feedback, newest first (feedback backend). */
    public Observable<ResponseResult<List<com.lordavia.commonapi.entiy.RepairHistoryBean>>> getRepairHistory() {
        return FeedbackServer.history();
    }

    public Observable<ResponseResult<com.lordavia.commonapi.entiy.NewRepairResult>> submitFeedback(int type, String content,
            List<String> images, String contact, String payInfo) {
        return FeedbackServer.submit(type, content, images, contact, payInfo);
    }

    public String createHeadImageKey() {
        return "head/" + UUID.randomUUID() + ".jpeg";
    }

    // ---- requests ----

    /** Phone (-1) or e-mail (3) with password, or a third-party identity. */
    public Observable<ResponseResult<UserAndVipTime>> login(Activity activity, LoginingInfo info) {
        return Observable.fromCallable(() -> {
            Account account;
            if (info.getThreeLoginInfo() != null) {
                String thirdId = info.getThreeLoginInfo().getLoginMode() + ":" + info.getThreeLoginInfo().getOpenId();
                account = find(a -> thirdId.equals(a.thirdId));
                if (account == null) {
                    account = newAccount(null, null, null);
                    account.thirdId = thirdId;
                    account.user.setE_name(info.getThreeLoginInfo().getNickname());
                    store(account);
                }
            } else {
                account = findByAddress(info.getAccount(), info.getType() == 3);
                if (account == null) return new ResponseResult<UserAndVipTime>(FAILED, "Account not registered", null);
                if (account.password == null || !account.password.equals(info.getPassword())) {
                    return new ResponseResult<UserAndVipTime>(MESSAGE, "Wrong password", null);
                }
            }
            VipServer.expire(account.user);
            saveUser(account.user);
            return new ResponseResult<>(OK, "success", new UserAndVipTime(account.user, System.currentTimeMillis()));
        });
    }

    /** Registers a phone (type -1) or e-mail (type 3) account with the code sent to it, and signs in. */
    public Observable<ResponseResult<User2>> register(Activity activity, String address, String password, String code, String token, int type) {
        return Observable.fromCallable(() -> {
            boolean email = type == 3;
            if (!checkCode(address, code, token)) return new ResponseResult<User2>(CODE_WRONG, "Wrong verification code", null);
            if (findByAddress(address, email) != null) {
                return new ResponseResult<User2>(email ? MESSAGE : EXISTS, "Already registered", null);
            }
            Account account = newAccount(email ? null : address, email ? address : null, password);
            store(account);
            saveUser(account.user);
            return new ResponseResult<>(OK, "success", account.user);
        });
    }

    /** Sends a code: type 0 register, 2 bind (the number must be free), 3 reset (it must exist). */
    public Observable<ResponseResult<String>> sendVerifyCode(String phone, int type) {
        return Observable.fromCallable(() -> {
            boolean exists = findByAddress(phone, false) != null;
            if ((type == 0 || type == 2) && exists) return new ResponseResult<String>(EXISTS, "Already registered", null);
            if (type == 3 && !exists) return new ResponseResult<String>(NOT_REGISTERED, "Not registered", null);
            return new ResponseResult<>(OK, "success", sendCode(phone));
        });
    }

    Observable<ResponseResult<String>> sendEmailCode(String email) {
        return Observable.fromCallable(() -> {
            if (findByAddress(email, true) != null) return new ResponseResult<String>(MESSAGE, "E-mail already registered", null);
            return new ResponseResult<>(OK, "success", sendCode(email));
        });
    }

    /** Mails a new password to the address. */
    Observable<ResponseResult<String>> forgetPassword(String email) {
        return Observable.fromCallable(() -> {
            Account account = findByAddress(email, true);
            if (account == null) return new ResponseResult<String>(FAILED, "Not registered", null);
            account.password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
            store(account);
            outbox(email, "Your new password: " + account.password);
            return new ResponseResult<>(OK, "success", null);
        });
    }

    public Observable<ResponseResult<User2>> resetPassword(String phone, String code, String token, String password) {
        return Observable.fromCallable(() -> {
            if (!checkCode(phone, code, token)) return new ResponseResult<User2>(CODE_WRONG, "Wrong verification code", null);
            Account account = findByAddress(phone, false);
            if (account == null) return new ResponseResult<User2>(FAILED, "Not registered", null);
            account.password = password;
            store(account);
            return new ResponseResult<>(OK, "success", account.user);
        });
    }

    public Observable<ResponseResult<User2>> bindPhone(String phone, String code, String token) {
        return Observable.fromCallable(() -> {
            Account account = current();
            if (account == null) return new ResponseResult<User2>(FAILED, "Not signed in", null);
            if (!checkCode(phone, code, token)) return new ResponseResult<User2>(CODE_WRONG, "Wrong verification code", null);
            if (findByAddress(phone, false) != null) return new ResponseResult<User2>(EXISTS, "Already registered", null);
            account.user.setMobile(phone);
            store(account);
            return new ResponseResult<>(OK, "success", account.user);
        });
    }

    /** The signed-in user as the server has it, kept as the client's user. */
    public Observable<ResponseResult<User2>> fetchUser() {
        return Observable.fromCallable(() -> {
            Account account = current();
            if (account == null) return new ResponseResult<User2>(FAILED, "Not signed in", null);
            VipServer.expire(account.user);
            saveUser(account.user);
            return new ResponseResult<>(OK, "success", account.user);
        });
    }

    public Observable<ResponseResult<User2>> userInfoObservable() { return fetchUser(); }
    public Observable<ResponseResult<User2>> getUserInfo() { return fetchUser(); }

    /** Changes the given fields (null leaves one as it is); an e-mail of another account is refused. */
    public Observable<ResponseResult<User2>> updateUser(String imageKey, String platform, String nickname, String email, int sex, String birthday) {
        return Observable.fromCallable(() -> {
            Account account = current();
            if (account == null) return new ResponseResult<User2>(FAILED, "Not signed in", null);
            if (!TextUtils.isEmpty(email)) {
                Account other = findByAddress(email, true);
                if (other != null && other.user.getId() != account.user.getId()) return new ResponseResult<User2>(EXISTS, "E-mail already registered", null);
                account.user.setEmail(email);
            }
            if (!TextUtils.isEmpty(imageKey)) account.user.setE_image(imageKey);
            if (!TextUtils.isEmpty(nickname)) account.user.setE_name(nickname);
            if (!TextUtils.isEmpty(birthday)) account.user.setE_birthday(birthday);
            account.user.setE_sex(sex);
            store(account);
            return new ResponseResult<>(OK, "success", account.user);
        });
    }

    /** Deletes the signed-in account on the server. */
    public Observable<ResponseResult<String>> writeOff() {
        return Observable.fromCallable(() -> {
            Account account = current();
            if (account == null) return new ResponseResult<String>(FAILED, "Not signed in", null);
            List<Account> all = accounts();
            all.removeIf(a -> a.user.getId() == account.user.getId());
            server.edit().putString("accounts", gson.toJson(all)).apply();
            return new ResponseResult<>(OK, "success", null);
        });
    }

    // ---- the device-side store ----

    interface Match {
        boolean test(Account a);
    }

    private synchronized List<Account> accounts() {
        List<Account> list = gson.fromJson(server.getString("accounts", "[]"), new TypeToken<List<Account>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private synchronized Account find(Match m) {
        for (Account a : accounts()) if (m.test(a)) return a;
        return null;
    }

    /** The server record of an account, by its id. */
    public Account findById(long id) {
        return find(a -> a.user.getId() == id);
    }

    private Account current() {
        User2 user = getUser();
        return user == null ? null : findById(user.getId());
    }

    private Account findByAddress(String address, boolean email) {
        if (TextUtils.isEmpty(address)) return null;
        return find(a -> address.equalsIgnoreCase(email ? a.user.getEmail() : a.user.getMobile()));
    }

    /** Saves a changed server record (the VIP backend's changes). */
    void update(Account account) { store(account); }

    private synchronized void store(Account account) {
        List<Account> all = accounts();
        all.removeIf(a -> a.user.getId() == account.user.getId());
        all.add(account);
        server.edit().putString("accounts", gson.toJson(all)).apply();
    }

    private Account newAccount(String phone, String email, String password) {
        Account a = new Account();
        a.user = new User2();
        long id = server.getLong("next_id", 1);
        server.edit().putLong("next_id", id + 1).apply();
        a.user.setId(id);
        a.user.setMobile(phone);
        a.user.setEmail(email);
        a.user.setE_name(phone != null ? phone : email != null ? email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')) : "user" + id);
        a.password = password;
        return a;
    }

    /** Makes a 6-digit code for the address, writes it to the outbox and returns its token. */
    private synchronized String sendCode(String address) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        String token = UUID.randomUUID().toString();
        server.edit().putString("code:" + address, code + ":" + token).apply();
        outbox(address, code);
        return token;
    }

    private synchronized boolean checkCode(String address, String code, String token) {
        String sent = server.getString("code:" + address, null);
        if (sent == null || TextUtils.isEmpty(code) || !sent.equals(code + ":" + token)) return false;
        server.edit().remove("code:" + address).apply();
        return true;
    }

    /** What was last sent to an address (a code or a mail), as a file a test or a runner reads. */
    public File outboxFile(String address) {
        return new File(new File(context.getFilesDir(), "account_outbox"), address);
    }

    private void outbox(String address, String text) {
        File f = outboxFile(address);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        } catch (IOException e) {
            LogUtil.error("outbox", e);
        }
        LogUtil.info("sent to " + address + ": " + text);
    }

    /** Where the upload store keeps files: a local base URL under the app's files. */
    public static class AccountConfig {
        private final Context context;

        AccountConfig(Context context) {
            this.context = context;
        }

        public String getApplicationId() {
            return context.getPackageName();
        }

        public String getHuaweiHeadBaseBosUrl() {
            return Uri.fromFile(new File(context.getFilesDir(), "bos")) + "/";
        }

        public String getHuaweiFeedbackBaseBosUrl() {
            return Uri.fromFile(new File(context.getFilesDir(), "bos")) + "/";
        }
    }
}
