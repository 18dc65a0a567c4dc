// Stand-in for the sign-in SDK's login configuration (login.LoginConfig): tells whether the app
// signs users in by e-mail; this build signs in by phone or e-mail.
package login;

public class LoginConfig {
    private static final LoginConfig INSTANCE = new LoginConfig();

    public static LoginConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEmailLogin() {
        return false;
    }
}
