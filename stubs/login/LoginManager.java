// Stand-in for the sign-in SDKs (WeChat, QQ, Alipay and Huawei sign-in) and their manager. Each
// platform is served as the real SDKs are once they are in the app: a plain service whose sign-in
// answers at once with this device's account on that platform (an id derived from the device and
// the mode, a placeholder nickname, no mobile number). No real sign-in; nothing leaves the machine.
package login;

import android.os.Build;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<LoginMode.Mode, LoginService> services = new EnumMap<>(LoginMode.Mode.class);

    private LoginManager() {
        for (LoginMode.Mode mode : LoginMode.Mode.values()) {
            services.put(mode, callback -> callback.onResult(new LoginResult(LoginResult.Result.SUCCESS, 0,
                    new LoginResult.ThreeLoginInfo(mode, UUID.nameUUIDFromBytes((Build.FINGERPRINT + "/" + mode).getBytes()).toString(),
                            mode + " user"))));
        }
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginService getLoginService(LoginMode.Mode mode) {
        return services.get(mode);
    }

    public void login(LoginMode.Mode mode, LoginService.Callback callback) {
        services.get(mode).login(callback);
    }
}
