// Stand-in for the sign-in SDKs' manager: no platform SDK is installed, so a mode has a service only
// when one is registered (a test or an embedding app registers it).
package login;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;

import java.util.EnumMap;
import java.util.Map;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<LoginMode.Mode, LoginService> services = new EnumMap<>(LoginMode.Mode.class);

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void register(LoginMode.Mode mode, LoginService service) {
        if (service == null) services.remove(mode); else services.put(mode, service);
    }

    public LoginService getLoginService(LoginMode.Mode mode) {
        return services.get(mode);
    }

    /** Signs in through the mode's service; with none, fails with code -1. */
    public void login(LoginMode.Mode mode, LoginService.Callback callback) {
        LoginService service = services.get(mode);
        if (service == null) {
            callback.onResult(new LoginResult(LoginResult.Result.FAILED, -1, null));
        } else {
            service.login(callback);
        }
    }
}
