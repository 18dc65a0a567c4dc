/*
 * Drives the account screens end to end under Robolectric against the AccountManager singleton. It
 * covers phone and e-mail registration and sign-in, password reset, third-party sign-in followed
 * by phone or e-mail binding, profile edits, account deletion and avatar upload. Verification
 * codes and mailed passwords are read back from the file that AccountManager.outboxFile names for
 * an address. Helpers start an activity or click a view and then drain the main looper, so posted
 * answers run before the assertions. Results between screens are delivered by hand with
 * receiveResult, because Robolectric does not run the calling screen by itself. Session state is
 * shared through the singleton, so tests sign out explicitly before switching users.
 */
package com.lordavia.commonui.account.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PHONE = "13800001111";

    /**
     * The default locale and RxJava hooks are process-wide. Resetting them here stops the
     * third-party test's locale and the request-counting hook from leaking into later tests.
     */
    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
        RxJavaPlugins.reset();
    }

    private static AccountManager am() {
        return AccountManager.getInstance();
    }

    /**
     * Returns the last text written for this address, trimmed. That is a verification code, or for
     * the e-mail reset the mailed message.
     */
    private static String outbox(String address) throws Exception {
        return new String(Files.readAllBytes(am().outboxFile(address).toPath())).trim();
    }

    /**
     * setup() runs create, start and resume. Idling the main looper afterwards lets requests
     * posted during start-up deliver their results before the test looks at the screen.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click, so toasts, finishes and started activities caused by the click's
     * answer are visible to the next assertion.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in through AccountManager without any screen and returns only the response code.
     * blockingFirst waits for the first emission.
     */
    private static int login(String account, String password, int type) {
        return am().login(null, new LoginingInfo(account, password, type)).blockingFirst().getCode();
    }

    /** A phone account made through the stand-in itself, signed in. */
    private static void registerPhone(String phone, String password) throws Exception {
        // The token returned by sendVerifyCode must be passed together with the code read from the
        // outbox. The test expects code 0, and the new account is left signed in, which is why
        // callers log out afterwards.
        String token = am().sendVerifyCode(phone, 0).blockingFirst().getData();
        assertEquals(0, am().register(null, phone, password, outbox(phone), token, -1).blockingFirst().getCode());
    }

    /**
     * Ticks the agreement box before clicking, as every sign-in in these tests does.
     */
    private static void signIn(Activity a, String phone, String password) {
        type(a, R.id.phone_input, phone);
        type(a, R.id.password_input, password);
        ((CheckBox) a.findViewById(R.id.check_agree)).setChecked(true);
        click(a, R.id.login_tv);
    }

    @Test
    public void registerByPhoneWithCodeThenSignIn() throws Exception {
        // The register screen is requested for a result, so the login screen finishes only once
        // that result is handed back to it.
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.reg);
        ShadowActivity.IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());

        RegisterActivity register = start(RegisterActivity.class, reg.intent);
        type(register, R.id.phone_input, PHONE);
        ((CheckBox) register.findViewById(R.id.check_agree)).setChecked(true);
        // A code is requested first, then the made-up code 000000 is typed instead of the one in
        // the outbox. The screen refuses it with code_past and the user stays signed out.
        click(register, R.id.get_code);
        type(register, R.id.code_input, "000000");
        type(register, R.id.password_input, "pw1234");
        type(register, R.id.password_input_two, "pw1234");
        click(register, R.id.register_tv);
        assertEquals(register.getString(R.string.code_past), ShadowToast.getTextOfLatestToast());
        assertFalse(am().isLogin());

        // The second request writes a fresh code, and reading the outbox after this click picks up
        // that new code.
        click(register, R.id.get_code);
        type(register, R.id.code_input, outbox(PHONE));
        click(register, R.id.register_tv);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(PHONE, am().getUser().getMobile());
        // Delivers RESULT_OK by hand. The login screen reacts by finishing.
        shadowOf(login).receiveResult(reg.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // Signing out and back in with the password chosen at registration shows the account was
        // stored.
        am().logout();
        LoginActivity again = start(LoginActivity.class, new Intent());
        signIn(again, PHONE, "pw1234");
        assertTrue(again.isFinishing());
        assertEquals(PHONE, am().getUser().getMobile());
    }

    @Test
    public void enterOnConfirmationWhileRegisteringSendsOneRequest() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.phone_input, PHONE);
        ((CheckBox) register.findViewById(R.id.check_agree)).setChecked(true);
        click(register, R.id.get_code);
        type(register, R.id.code_input, outbox(PHONE));
        type(register, R.id.password_input, "pw1234");
        type(register, R.id.password_input_two, "pw1234");
        // No answer reaches the screen, so the first request stays in flight.
        int[] requests = {0};
        // The hook is installed only after get_code, so the code request is not counted. It counts
        // every later Observable subscription and swaps in a TestObserver, so no answer ever
        // arrives. A second Enter while the first request is pending must not subscribe again.
        RxJavaPlugins.setOnObservableSubscribe((source, observer) -> {
            requests[0]++;
            return new TestObserver<>();
        });
        EditText confirm = register.findViewById(R.id.password_input_two);
        // Enter on the confirmation field submits the form the same way the register button does.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, requests[0]);
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefused() throws Exception {
        registerPhone(PHONE, "right1");
        am().logout();
        LoginActivity login = start(LoginActivity.class, new Intent());
        signIn(login, PHONE, "wrong1");
        // The server's message becomes the toast text. The loading view is hidden again after the
        // failure.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(am().isLogin());
        assertEquals(View.GONE, login.findViewById(R.id.load).getVisibility());

        // An unregistered 11-digit number gets login_no, while a 10-digit number gets correct_num
        // instead.
        signIn(login, "13900000000", "right1");
        assertEquals(login.getString(R.string.login_no), ShadowToast.getTextOfLatestToast());
        signIn(login, "1390000000", "right1");
        assertEquals(login.getString(R.string.correct_num), ShadowToast.getTextOfLatestToast());
        assertFalse(am().isLogin());
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        registerPhone(PHONE, "old111");
        am().logout();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Forget opens the reset screen for a result. The reset screen returns the phone number in
        // the "phone" extra, and the login screen fills that number into its field.
        click(login, R.id.forget);
        ShadowActivity.IntentForResult forget = shadowOf(login).getNextStartedActivityForResult();
        PhoneForgetPwdActivity reset = start(PhoneForgetPwdActivity.class, forget.intent);

        // Requesting a code for an unregistered number is refused with phone_not_register.
        type(reset, R.id.phone_input, "13900000000");
        click(reset, R.id.get_code);
        assertEquals(reset.getString(R.string.phone_not_register), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.phone_input, PHONE);
        click(reset, R.id.get_code);
        type(reset, R.id.code_input, outbox(PHONE));
        type(reset, R.id.password_input, "new222");
        type(reset, R.id.password_input_two, "new222");
        click(reset, R.id.register_tv);
        assertTrue(reset.isFinishing());
        Intent result = shadowOf(reset).getResultIntent();
        assertEquals(PHONE, result.getStringExtra("phone"));

        shadowOf(login).receiveResult(forget.intent, Activity.RESULT_OK, result);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.phone_input)).getText().toString());
        // The old password no longer signs in; only the new one does.
        signIn(login, PHONE, "old111");
        assertFalse(am().isLogin());
        signIn(login, PHONE, "new222");
        assertTrue(login.isFinishing());
    }

    @Test
    public void thirdPartySignInLeadsToPhoneBind() throws Exception {
        // Locale.CHINA puts the screen in phone mode: the four third-party buttons are shown and
        // the e-mail option is hidden. tearDown restores the US locale.
        Locale.setDefault(Locale.CHINA);
        ThreeLoginActivity three = start(ThreeLoginActivity.class, new Intent());
        for (int id : new int[]{R.id.login_wx, R.id.login_qq, R.id.login_zfb, R.id.login_hauwei}) {
            assertEquals(View.VISIBLE, three.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, three.findViewById(R.id.email_login).getVisibility());

        // Without the agreement box ticked, the click only shows the up_tip toast.
        click(three, R.id.login_wx);
        assertEquals(three.getString(R.string.up_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(am().isLogin());
        ((CheckBox) three.findViewById(R.id.check_agree)).setChecked(true);
        click(three, R.id.login_wx);
        assertTrue(three.isFinishing());
        // The new third-party user is named after the provider. Because it has no phone number, it
        // is sent to PhoneBindActivity, where skip is offered.
        assertEquals("WECHAT user", am().getUser().getE_name());
        Intent next = shadowOf(three).getNextStartedActivity();
        assertEquals(PhoneBindActivity.class.getName(), next.getComponent().getClassName());

        PhoneBindActivity bind = start(PhoneBindActivity.class, next);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.skip).getVisibility());
        type(bind, R.id.phone_input, PHONE);
        click(bind, R.id.get_code);
        type(bind, R.id.code_input, outbox(PHONE));
        click(bind, R.id.bind_phone);
        assertTrue(bind.isFinishing());
        assertEquals(PHONE, am().getUser().getMobile());

        // The same WeChat identity signs in to the same, now bound, account: no bind screen.
        am().logout();
        ThreeLoginActivity back = start(ThreeLoginActivity.class, new Intent());
        ((CheckBox) back.findViewById(R.id.check_agree)).setChecked(true);
        click(back, R.id.login_wx);
        assertEquals(PHONE, am().getUser().getMobile());
        // No further started activity means the bind screen was not opened this time.
        assertNull(shadowOf(back).getNextStartedActivity());

        // In e-mail mode a new identity without a number (this device's QQ account) binds an e-mail instead.
        Locale.setDefault(Locale.US);
        am().logout();
        ThreeLoginActivity mail = start(ThreeLoginActivity.class, new Intent());
        // With the US locale the e-mail option is visible.
        assertEquals(View.VISIBLE, mail.findViewById(R.id.email_login).getVisibility());
        ((CheckBox) mail.findViewById(R.id.check_agree)).setChecked(true);
        click(mail, R.id.login_qq);
        Intent emailBind = shadowOf(mail).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), emailBind.getComponent().getClassName());
        EmailActivity email = start(EmailActivity.class, emailBind);
        type(email, R.id.email_input, "eve@example.org");
        click(email, R.id.email_save);
        assertTrue(email.isFinishing());
        // fetchUser reads the profile back from the server side, which shows the address was
        // stored there and not only on the local user.
        assertEquals("eve@example.org", am().fetchUser().blockingFirst().getData().getEmail());
    }

    @Test
    public void emailRegisterSignInAndResetMail() throws Exception {
        String mail = "ann@example.org";
        EmailLoginActivity login = start(EmailLoginActivity.class, new Intent());
        click(login, R.id.reg);
        ShadowActivity.IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
        EmailRegisterActivity register = start(EmailRegisterActivity.class, reg.intent);
        type(register, R.id.email_input, mail);
        click(register, R.id.get_code);
        type(register, R.id.code_input, outbox(mail));
        type(register, R.id.password_input, "mail12");
        type(register, R.id.password_input_two, "mail12");
        click(register, R.id.register_tv);
        assertTrue(register.isFinishing());
        assertEquals(mail, am().getUser().getEmail());
        am().logout();

        // A second registration of the address is refused with the server's message.
        EmailRegisterActivity twice = start(EmailRegisterActivity.class, new Intent());
        type(twice, R.id.email_input, mail);
        click(twice, R.id.get_code);
        assertEquals("E-mail already registered", ShadowToast.getTextOfLatestToast());

        // The first sign-in screen from the start of the test is still open and is reused here,
        // after the refused second registration.
        type(login, R.id.email_input, mail);
        type(login, R.id.password_input, "mail12");
        click(login, R.id.login_tv);
        assertTrue(login.isFinishing());
        am().logout();

        // Forgotten password: a new one is mailed, and the address comes back to the sign-in.
        EmailLoginActivity again = start(EmailLoginActivity.class, new Intent());
        click(again, R.id.forget);
        ShadowActivity.IntentForResult fg = shadowOf(again).getNextStartedActivityForResult();
        ForgetActivity forget = start(ForgetActivity.class, fg.intent);
        type(forget, R.id.email_input, mail);
        click(forget, R.id.forget_tv);
        // ok_email is shown once the mail has been sent. back returns the address in the result
        // intent, which is handed to the sign-in screen.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.ok_email).getVisibility());
        click(forget, R.id.back);
        shadowOf(again).receiveResult(fg.intent, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        assertEquals(mail, ((EditText) again.findViewById(R.id.email_input)).getText().toString());
        // The mailed text starts with "Your new password: ", so stripping that prefix leaves the
        // password. A direct sign-in with the old password now returns 4444 instead of succeeding.
        String newPassword = outbox(mail).replace("Your new password: ", "");
        assertEquals(4444, login(mail, "mail12", 3));
        type(again, R.id.password_input, newPassword);
        click(again, R.id.login_tv);
        assertTrue(again.isFinishing());
    }

    @Test
    public void profileChangesAreKept() throws Exception {
        registerPhone(PHONE, "pw1234");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.tv_email_phone)).getText().toString());

        // The nickname editor opens prefilled with the current name, which for a new phone account
        // is the phone number.
        click(info, R.id.ll_nickName);
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PHONE, edit.intent.getStringExtra("value"));
        EditUserActivity editor = start(EditUserActivity.class, edit.intent);
        type(editor, R.id.et_value, "Neo");
        click(editor, R.id.save);
        assertTrue(editor.isFinishing());
        // Returning RESULT_OK makes the info screen reload and show the new name.
        shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Neo", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        click(info, R.id.ll_sex);
        // Picking tv_women in the sex dialog updates the label at once. The server stores this
        // choice as e_sex 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_women).performClick();
        assertEquals(info.getString(R.string.women), ((TextView) info.findViewById(R.id.tv_gender)).getText().toString());

        click(info, R.id.ll_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's earliest allowed date falls in January 1900.
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        assertEquals(1900, min.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, min.get(Calendar.MONTH));
        // The chosen date is 4 May 1990. Calendar months are zero-based, but the displayed month
        // is 5 and no zero padding is used, giving 1990-5-4.
        picker.updateDate(1990, Calendar.MAY, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A freshly opened screen and fetchUser both show the edits, so they were saved and not
        // just displayed.
        UserInfoActivity reopened = start(UserInfoActivity.class, new Intent());
        assertEquals("Neo", ((TextView) reopened.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(info.getString(R.string.women), ((TextView) reopened.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("1990-5-4", ((TextView) reopened.findViewById(R.id.tv_birthDay)).getText().toString());
        User2 server = am().fetchUser().blockingFirst().getData();
        assertEquals(1, server.getE_sex());
        assertEquals("1990-5-4", server.getE_birthday());
        assertFalse(server.isVip());

        // logout finishes the screen and clears the session.
        click(reopened, R.id.logout);
        assertTrue(reopened.isFinishing());
        assertFalse(am().isLogin());
    }

    @Test
    public void deleteAccountAfterTwoConfirmations() throws Exception {
        registerPhone(PHONE, "pw1234");
        UserSecurityActivity security = start(UserSecurityActivity.class, new Intent());
        // The delete flow runs twice, confirming with yes and then the alert's positive button on
        // the first pass and the negative button on the second. isLogin is checked before each
        // pass, so deletion is expected only after both passes.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            assertTrue(am().isLogin());
            click(security, R.id.delete_account);
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(security.getString(R.string.write_off_yes), ShadowToast.getTextOfLatestToast());
        assertTrue(security.isFinishing());
        assertFalse(am().isLogin());
        // After deletion, the password sign-in returns 1111, and the phone can be sent a new code
        // again, with code 0.
        assertEquals(1111, login(PHONE, "pw1234", -1));
        assertEquals(0, am().sendVerifyCode(PHONE, 0).blockingFirst().getCode());
    }

    @Test
    public void avatarIsCroppedCheckedUploadedAndSaved() throws Exception {
        registerPhone(PHONE, "pw1234");
        // Both permissions are granted up front, so the photo dialog goes straight to the camera
        // and gallery intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());

        click(info, R.id.ll_user_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        // Taking a photo launches the camera with an output URI under the app's fileprovider
        // authority.
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(info.getPackageName() + ".fileprovider", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        click(info, R.id.ll_user_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400x200 PNG is picked from the gallery and passed on to UCrop. The crop output is
            // expected to be square at 200x200, the shorter side.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // Creating UCropActivity alone is enough for it to set RESULT_OK and a result intent that
        // names the cropped file.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap square = BitmapFactory.decodeFile(UCrop.getOutput(shadowOf(cropper).getResultIntent()).getPath());
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());

        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The upload runs off the main thread. The loop polls up to 100 times, 50 ms apart (about
        // 5 s), idling the looper each time so the posted profile update can land.
        for (int i = 0; i < 100 && TextUtils.isEmpty(am().getUser().getE_image()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String key = am().fetchUser().blockingFirst().getData().getE_image();
        // The stored image key starts with head/, and the uploaded file is found under the app's
        // files directory at bos/ plus that key.
        assertTrue(key.startsWith("head/"));
        assertTrue(new File(info.getFilesDir(), "bos/" + key).length() > 0);
        assertEquals(info.getString(R.string.user_yes), ShadowToast.getTextOfLatestToast());
    }
}
