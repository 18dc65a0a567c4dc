// Stand-in for a third-party sign-in SDK's service (WeChat, QQ, Alipay, Huawei login); LoginManager serves one per platform.
package login;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

public interface LoginService {
    interface Callback {
        void onResult(LoginResult loginResult);

        void onError(int code, String msg);
    }

    void login(Callback callback);
}
