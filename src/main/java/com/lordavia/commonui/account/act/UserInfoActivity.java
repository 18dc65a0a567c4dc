/*
 * Shows the signed-in user's profile and lets the user change the avatar, gender, birthday,
 * nickname and contact, open security settings or log out. onCreate fills the views from the
 * cached user and then refetches it from the server. An avatar change passes through the source
 * dialog, permission check, camera or gallery, a UCrop step, a worker-thread content check in
 * HeadImageCheckObserver, the upload, and finally updateUser with the upload key. Field edits also
 * go through updateUser, which saves the returned or locally patched user and calls
 * refreshUserInfo. The avatar fields without private modifiers are shared with
 * HeadImageCheckObserver.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.TimePickerView;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.FileUtil;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.dialog.ImageSourceDialog;
import com.lordavia.commonui.dialog.PermissionTipDialog;
import com.lordavia.commonui.dialog.SexDialog;
import com.lordavia.commonui.util.AvatarLoader;
import com.lordavia.core.component.AdBaseActivity;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import upload.UploadManager;
import upload.UploadTask;

import config.AppConfig;

public class UserInfoActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final int MAX_UPLOAD_RETRIES = 9;

    /**
     * 女
     */
    private static final int GENDER_FEMALE = 1;
    private static final int GENDER_UNKNOWN = 2;

    /**
     * Request codes tell results apart in onActivityResult; REQUEST_CAMERA is also passed as the
     * permission request code for both the camera and the gallery checks.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CROP = 2;
    private static final int REQUEST_EDIT_USER = 3;
    private static final int REQUEST_EMAIL_PHONE = 4;
    private static final int REQUEST_SECURITY = 5;
    /**
     * Server result code for success, checked in both the fetch and the update replies.
     */
    private static final int SUCCESS_CODE = 0;

    private static final String CAMERA_PERMISSION = "android.permission.CAMERA";

    /**
     * Below API 33 (TIRAMISU) the storage permission is requested; from 33 on, READ_MEDIA_IMAGES
     * is requested instead.
     */
    private static final String READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ_MEDIA_IMAGES_PERMISSION = "android.permission.READ_MEDIA_IMAGES";
    private static final String READ_MEDIA_VIDEO_PERMISSION = "android.permission.READ_MEDIA_VIDEO";

    ImageView avatarView;
    /**
     * File URI of the crop output, set fresh by each startCrop and read by uploadCroppedAvatar and
     * HeadImageCheckObserver.
     */
    Uri cropUri;
    User2 user;
    /**
     * Set by HeadImageCheckObserver just before the upload and cleared after the save or an upload
     * error; saveHeadImage does nothing while it is null.
     */
    String uploadKey = null;
    String headImagePath = "";
    private Activity activity;
    private ProgressDialog progressDialog;
    private UserInfoHandler handler;
    /**
     * Set by exitPage so that refreshUserInfo does not start the login again while the page is
     * closing.
     */
    private boolean finished = false;
    private LinearLayout loadingView;
    private TextView nameText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView contactText;
    private TextView contactTitleText;
    /**
     * Target of the camera capture; onActivityResult crops only if this file exists, which covers
     * a cancelled camera.
     */
    private File cameraImageFile;
    private Uri cameraImageUri;
    boolean headImageApproved = true;
    Bitmap avatarBitmap = null;

    /**
     * Holds the activity weakly, so a queued message never keeps a destroyed page alive; such a
     * message is simply dropped.
     */
    private static class UserInfoHandler extends Handler {
        private final WeakReference<UserInfoActivity> activityRef;

        public UserInfoHandler(UserInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            UserInfoActivity activity = activityRef.get();
            switch (msg.what) {
                // Message 0 is sent by saveHeadImage right after it starts updateUser, so this
                // case does not wait for the server's reply.
                case 0:
                    activity.refreshUserInfo();
                    activity.loadingView.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.user_yes, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The photo file is named by the current time in milliseconds inside the head_temp directory.
     * It is shared through FileProvider under the authority applicationId + ".fileprovider" so
     * that the camera app can write to it. Any exception is only logged, and the camera then does
     * not open.
     */
    private void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            cameraImageFile = new File(FileUtil.getTempDir("head_temp"), Calendar.getInstance().getTimeInMillis() + ".png");
            cameraImageUri = FileProvider.getUriForFile(this, AccountManager.getInstance().getConfig().getApplicationId() + ".fileprovider", cameraImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }


    /**
     * Sends the file at headImagePath to the configured base URL. The listener's results are moved
     * to the UI thread because both outcomes touch views.
     */
    final void uploadHeadImage(User2 user) {
        final File headFile = new File(headImagePath);
        // The key is appended to the base URL with no separator added.
        String url = AccountManager.getInstance().getConfig().getHuaweiHeadBaseBosUrl() + uploadKey;
        UploadManager.getInstance().upload(url, headFile, new UploadTask.Listener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError() {
                runOnUiThread(() -> showUploadError());
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> saveHeadImage(headFile));
            }

            private void saveHeadImage(File bosHeadImageFile) {

                // The key may already have been cleared, in which case the save is skipped.
                if (uploadKey == null) {
                    return;
                }
                // 删除原来的图像文件
                if (!TextUtils.isEmpty(UserInfoActivity.this.user.getHead_portrait())) {
                    // Deletes the previous avatar file named by the user's head_portrait path
                    // before the new one replaces it.
                    FileUtil.deleteFile(new File(UserInfoActivity.this.user.getHead_portrait()));
                }

                // 把上传的头像拷贝到头像目录
                String headImgLocalName = User2.getHeadImgLocalName(UserInfoActivity.this.user.getId(), uploadKey);
                // The local file name is built from the user id and the upload key, so each upload
                // gets its own file in the avatar directory.
                File headImgLocalFile = new File(AvatarLoader.getHeadDir(), headImgLocalName);
                FileUtil.copyFile(bosHeadImageFile.getPath(), headImgLocalFile.getPath());
                UserInfoActivity.this.user.setHead_portrait(headImgLocalFile.toString());
                // A non-null key makes updateUser send platform "huawei". The current gender is
                // passed because updateUser always sends a gender. Clearing uploadKey afterwards
                // is fine because updateUser already received the key as an argument.
                updateUser(uploadKey, null, null, UserInfoActivity.this.user.getE_sex(), null);
                uploadKey = null;
                handler.sendEmptyMessage(0);
            }

            private void showUploadError() {

                loadingView.setVisibility(View.GONE);
                // Clearing the key here also stops any later saveHeadImage from using this failed
                // upload.
                uploadKey = null;
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                LogUtil.error("图片上传失败:");
            }
        });
    }

    private void showImageSourceDialog() {
        new ImageSourceDialog(this, new ImageSourceDialog.Listener() {
            @Override
            public void onPickImage() {
                // 0 asks for gallery access and 1 for camera access; see requestImagePermission.
                requestImagePermission(0);
            }

            @Override
            public void onTakePhoto() {
                requestImagePermission(1);
            }
        }).display();
    }

    private void showSexDialog() {
        new SexDialog(this).display();
    }

    private void showPermissionTip(String desc) {

        PermissionTipDialog dialog = new PermissionTipDialog(this);
        dialog.setListener(new PermissionTipDialog.PermissionTipListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
        dialog.setDescription(Html.fromHtml(desc));
        dialog.show();
    }

    /**
     * Reads the cached user from the user manager, not from the network. It returns early on a
     * destroyed activity because it is also called from asynchronous callbacks.
     */
    private void refreshUserInfo() {
        if (isDestroyed()) {
            return;
        }
        user = AccountManager.getUserManager().getUser();
        if (user != null) {
            nameText.setText(user.getE_name());
            //是否显示邮箱或手机区分
            if (TextUtils.isEmpty(user.getEmail())) {
                contactTitleText.setText(R.string.phone);
                if (TextUtils.isEmpty(user.getMobile())) {
                    contactText.setText(R.string.phone_bind);
                } else {
                    contactText.setText(user.getMobile());
                }
            } else {
                contactText.setText(user.getEmail());
                contactTitleText.setText(R.string.email);
            }

            // 0 is man, 1 is woman and -1 is keep secret; any other value leaves the gender text
            // unchanged.
            switch (user.getE_sex()) {
                case 0:
                    genderText.setText(R.string.man);
                    break;
                case 1:
                    genderText.setText(R.string.women);
                    break;
                case -1:
                    genderText.setText(R.string.keep_secret);
                    break;
            }

            if (!TextUtils.isEmpty(user.getE_birthday())) {
                String birthday = user.getE_birthday();
                // A value such as "1990-05-20T00:00:00" is cut to "1990-05-20".
                if (birthday.contains("T")) {
                    birthday = birthday.split("T")[0];
                }
                this.birthdayText.setText(birthday);
            }

            AvatarLoader.loadAvatar(user, this, avatarView);
        } else if (!finished) {
            if (!closing) {
                // 退出登录了
                AccountManager.getUserManager().startLogin(this);
                exitPage();
            }

        }
    }

    private void startCrop(Uri sourceUri) {

        // Each crop writes a new JPEG named by the current time, so an earlier crop file is not
        // overwritten.
        cropUri = Uri.fromFile(new File(FileUtil.getTempDir("head_temp"), System.currentTimeMillis() + ".jpeg"));

        UCrop uCrop = UCrop.of(sourceUri, cropUri);
        // 裁剪比例为1:1，最大输出300x300
        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(300, 300);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        // 设置各标签页允许的手势
        options.setAllowedGestures(3, 3, 3);
        // 最大缩放倍数
        options.setMaxScaleMultiplier(20);
        // 显示裁剪框
        options.setShowCropFrame(true);

        uCrop.withOptions(options);

        // The cropped result comes back to onActivityResult as REQUEST_CROP.
        uCrop.start(UserInfoActivity.this, REQUEST_CROP);

    }

    /**
     * 功能和点击back一致
     */
    private void exitPage() {
        // finished must be set before finish() so that refreshUserInfo calls during teardown do
        // not restart the login.
        finished = true;
        finish();
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {

        // On success the view is refreshed from getUser() rather than from this reply's data, so
        // the fresh values show only once the cached user holds them.
        AccountManager.getUserManager().fetchUser().subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("UserActivity getUser onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> userInfoResult) {
                if (userInfoResult.getCode() == SUCCESS_CODE) {
                    refreshUserInfo();
                }

            }

            @Override
            public void onComplete() {
                LogUtil.debug("UserActivity getUser onComplete.");
                // The loading view is hidden only on completion; an error is just logged.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.errorWithThrowable("UserActivity getUser onError.", e);
            }
        });
    }


    /**
     * 判断是否全部授权了
     *
     * @return 全都授权了返回true，否则返回false
     */
    private boolean allGranted(int[] grantResults) {
        // Stops at the first denied result; an empty array yields true.
        for (int nRet : grantResults) {
            if (nRet == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Last picked birthday in the form year-month-day without zero padding; for example, 3 May
     * 1990 gives "1990-5-3".
     */
    private String birthday;
    private TimePickerView birthdayPicker;

    /**
     * Must run after user is set, since it seeds the picker from the user's birthday. The
     * selectable range runs from 1 January 1900 to today.
     */
    private void initBirthdayPicker() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        int[] attrIds = new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, R.attr.uikitColorPopBg};
        // Theme colours fall back to black when an attribute is missing, and the TypedArray is
        // recycled after the reads.
        TypedArray a = obtainStyledAttributes(attrIds);
        int primary = a.getColor(0, Color.BLACK);
        int secondary = a.getColor(1, Color.BLACK);
        int bgColor = a.getColor(2, Color.BLACK);
        a.recycle();

        birthdayPicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Calendar.MONTH is zero-based, so 1 is added; May is 4 + 1 = 5.
                UserInfoActivity.this.birthday = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
                birthdayText.setText(birthday);
                if (user != null) {
                    // The current gender is sent along because updateUser always includes one.
                    updateUser(null, null, null, user.getE_sex(), birthday);
                }
            }
        }).isCyclic(false).setType(new boolean[]{true, true, true, false, false, false})
                .setBgColor(bgColor).setTitleBgColor(bgColor)
                .setOutSideCancelable(true).setSubmitColor(primary)
                .setCancelColor(secondary).setTextColorCenter(primary)
                .setContentSize(20).setRangDate(startDate, endDate)
                .setDate(endDate).setLineSpacingMultiplier(1.8f)
                .build();

        Calendar selectCal = Calendar.getInstance();
        if (user != null && !TextUtils.isEmpty(user.getE_birthday())) {
            String e_birthday = user.getE_birthday();
            if (e_birthday.contains("T")) {
                e_birthday = e_birthday.split("T")[0];
            }
            try {
                // The date is parsed after the time part is cut off; on a ParseException the
                // picker stays on today's date, which was set by setDate(endDate).
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(e_birthday);
                if (date != null) {
                    selectCal.setTime(date);
                }
                birthdayPicker.setDate(selectCal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {

        // activity is used by the inner callbacks for toasts and intents. Each clickable row sends
        // its clicks to onClick, which dispatches by view id.
        activity = this;
        loadingView = findViewById(R.id.load);
        avatarView = findViewById(R.id.user_img);

        contactText = findViewById(R.id.tv_email_phone);
        contactTitleText = findViewById(R.id.tv_phone_email_title);
        genderText = findViewById(R.id.tv_gender);
        birthdayText = findViewById(R.id.tv_birthDay);
        nameText = findViewById(R.id.tv_name);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.ll_birth).setOnClickListener(this);
        findViewById(R.id.ll_user_img).setOnClickListener(this);
        findViewById(R.id.ll_nickName).setOnClickListener(this);
        findViewById(R.id.ll_email_phone).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.ll_security).setOnClickListener(this);
    }

    /**
     * Runs on a worker thread started in onActivityResult. It decodes the cropped file and sends
     * its bytes for the content check; HeadImageCheckObserver continues the flow. Only a missing
     * or unreadable file hides the progress here.
     */
    private void uploadCroppedAvatar() {
        try (InputStream in = getContentResolver().openInputStream(cropUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            // The decoded bitmap is converted by AvatarLoader.toBytes, and those bytes are what
            // detectImage checks.
            byte[] bytes = AvatarLoader.toBytes(bitmap);
            // 头像检测
            AccountManager.getDetectManager().detectImage(bytes)
                    .subscribe(new HeadImageCheckObserver(this));

        } catch (IOException e) {
            hideProgress();
            e.printStackTrace();
        }
    }


    /**
     * @param requestType 0：从相册选择，1：拍照
     */
    public void requestImagePermission(int requestType) {

        Map<String, String> map = new HashMap<>();
        switch (requestType) {
            case 1:
                // The camera path needs one read permission and CAMERA; from API 33 on,
                // READ_MEDIA_IMAGES stands in for the storage permission.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    map.put(READ_EXTERNAL_STORAGE_PERMISSION, loadString(com.lordavia.core.R.string.desc_read_external_storage));
                    map.put(CAMERA_PERMISSION, loadString(R.string.desc_camera_photo_heard));
                } else {
                    map.put(READ_MEDIA_IMAGES_PERMISSION, loadString(R.string.desc_read_media_image));
                    map.put(CAMERA_PERMISSION, loadString(R.string.desc_camera_photo_heard));
                }
                checkPermissions(REQUEST_CAMERA, map, new AdBaseActivity.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, List<String> grantedList, List<String> notGrantedList,
                                              boolean isAllGrant) {
                        // The camera opens only when CAMERA and one of the two read permissions
                        // are both among the granted ones; otherwise nothing happens.
                        if ((grantedList.contains(READ_EXTERNAL_STORAGE_PERMISSION) || grantedList.contains(READ_MEDIA_IMAGES_PERMISSION)) && grantedList.contains(CAMERA_PERMISSION)) {
                            launchCamera();
                        }
                    }
                }, false);
                break;
            case 0:
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    map.put(READ_EXTERNAL_STORAGE_PERMISSION, loadString(com.lordavia.core.R.string.desc_read_external_storage));
                } else {
                    map.put(READ_MEDIA_IMAGES_PERMISSION, loadString(R.string.desc_read_media_image));
                }
                checkPermissions(REQUEST_CAMERA, map, new AdBaseActivity.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, List<String> grantedList, List<String> notGrantedList,
                                              boolean isAllGrant) {
                        // The gallery opens when either read permission is granted. The picked
                        // image comes back as REQUEST_PICK_IMAGE.
                        if (grantedList.contains(READ_EXTERNAL_STORAGE_PERMISSION)||grantedList.contains(READ_MEDIA_IMAGES_PERMISSION)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                    }
                }, false);
                // Any requestType other than 0 or 1 does nothing.
                break;
        }
    }

    /**
     * 更新用户信息
     *
     * @param uid      头像key（不为空时平台为huawei）
     * @param nickname 昵称
     * @param email    邮箱
     * @param gender  1-女 0-男
     * @param birthday 生日
     */
    public void updateUser(String uid, String nickname, String email, int gender, final String birthday) {

        // The loading view stays visible until a handled result code or an error hides it.
        loadingView.setVisibility(View.VISIBLE);
        // The platform is sent only together with an avatar key; all other updates send null.
        String platform = uid == null ? null : "huawei";

        AccountManager.getUserManager().updateUser(uid, platform, nickname, email, gender, birthday).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("UserActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> result) {
                // Replies arriving after the activity is destroyed are ignored, so no views are
                // touched.
                if (isDestroyed()) {
                    return;
                }

                switch (result.getCode()) {
                    case SUCCESS_CODE:
                        User2 updateUser = result.getData();
                        // When the server returns no user, the cached user is patched with each
                        // non-empty argument and the gender, so null arguments keep their old
                        // values.
                        if (updateUser == null) {
                            updateUser = AccountManager.getUserManager().getUser();
                            if (!TextUtils.isEmpty(nickname)) {
                                updateUser.setE_name(nickname);
                            }
                            if (!TextUtils.isEmpty(email)) {
                                updateUser.setEmail(email);
                            }
                            if (!TextUtils.isEmpty(birthday)) {
                                updateUser.setE_birthday(birthday);
                            }
                            updateUser.setE_sex(gender);
                        }
                        Toast.makeText(activity, R.string.user_yes, Toast.LENGTH_LONG).show();
                        // A non-empty key is stored as the user's image before the user is saved
                        // and the view is refreshed.
                        if (!TextUtils.isEmpty(uid)) {
                            updateUser.setE_image(uid);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                        AccountManager.getUserManager().saveUser(updateUser);
                        refreshUserInfo();
                        break;
                    // 1010 means the email is already registered; 1111 shows the same rejection
                    // message that a failed avatar check uses.
                    case 1010:
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.email_registered, Toast.LENGTH_LONG).show();
                        break;
                    case 1111:
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.user_no, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onComplete() {
                LogUtil.debug("UserActivity onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                LogUtil.errorWithThrowable("UserActivity onError.", e);
                // Only IOException failures get a network toast; other errors are only logged.
                if (e instanceof IOException) {
                    Toast.makeText(UserInfoActivity.this, R.string.request_network_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void showProgress(String title, String content) {
        // The first call creates an indeterminate dialog that the user cannot cancel. Later calls
        // change its title and message only while it is showing, then show it again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, content, true, false);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(content);
            }
        }

        progressDialog.show();
    }

    /**
     * Safe to call repeatedly, since it dismisses only a dialog that is showing.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 点击键盘空白区域收回键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
        // and the event is then dispatched normally. Other actions follow the window and then
        // onTouchEvent order.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断是不是点击了空白区域，不是则返回true
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean result = false;
        // Only an EditText can count as touched outside; any other focused view returns false.
        if (v != null && (v instanceof EditText)) {

            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on the border counts as outside and
            // hides the keyboard.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAMERA) {
            // The camera result code is not checked; the existence of the output file decides
            // whether to crop.
            if (cameraImageFile != null && cameraImageFile.exists()) {
                startCrop(cameraImageUri);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    startCrop(uri);
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            // Decoding and the content check run on a new thread to keep them off the UI thread;
            // the dialog is hidden later by HeadImageCheckObserver or by uploadCroppedAvatar.
            if (resultCode == Activity.RESULT_OK && data != null) {
                showProgress("", getString(R.string.change_account_picture_tip));
                new Thread(() -> uploadCroppedAvatar()).start();
            }

        } else if (requestCode == REQUEST_EDIT_USER) {
            refreshUserInfo();
        } else if (requestCode == REQUEST_EMAIL_PHONE) {
            refreshUserInfo();
        } else if (requestCode == REQUEST_SECURITY) {
            // The security page can log the user out, in which case this page closes too.
            if (!AccountManager.getUserManager().isLoggedIn()) {
                exitPage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.back) {
            exitPage();
        } else if (v.getId() == R.id.ll_birth) {
            // birthdayPicker exists because onCreate calls initBirthdayPicker.
            birthdayPicker.show();
        } else if (v.getId() == R.id.ll_nickName) {
            intent.setClass(activity, EditUserActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("value", String.valueOf(nameText.getText()));
            activity.startActivityForResult(intent, REQUEST_EDIT_USER);
        } else if (v.getId() == R.id.ll_user_img) {
            showImageSourceDialog();
        } else if (v.getId() == R.id.ll_sex) {
            showSexDialog();
        } else if (v.getId() == R.id.ll_email_phone) {
            // Email or phone is chosen from AppConfig, not from which contact the user has.
            if (AppConfig.getInstance().isEmailMode()) {
                intent.setClass(activity, EmailActivity.class);
                intent.putExtra("type", (short) 0);

                if (!TextUtils.isEmpty(user.getEmail())) {
                    intent.putExtra("email", user.getEmail());
                }
            } else {
                intent.setClass(activity, PhoneBindActivity.class);
                intent.putExtra(PhoneBindActivity.EXTRA_TYPE, PhoneBindActivity.TYPE_REQUIRED);
                if (!TextUtils.isEmpty(user.getMobile())) {
                    intent.putExtra(PhoneBindActivity.EXTRA_PHONE, user.getMobile());
                }
            }
            activity.startActivityForResult(intent, REQUEST_EMAIL_PHONE);
        } else if (v.getId() == R.id.logout) { //退出登陆
            // Logging out first means any later refreshUserInfo finds no user, and finished then
            // keeps it from starting the login.
            AccountManager.getUserManager().logout();
            exitPage();
        } else if (v.getId() == R.id.ll_security) {
            intent.setClass(activity, UserSecurityActivity.class);
            activity.startActivityForResult(intent, REQUEST_SECURITY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitleBar(R.string.user_info);
        // The handler is created before anything can send it a message. initViews runs before
        // refreshUserInfo, which writes those views. user is read before initBirthdayPicker uses
        // its birthday. loadUserInfo then refreshes everything from the server.
        handler = new UserInfoHandler(this);
        initViews();
        user = AccountManager.getUserManager().getUser();
        refreshUserInfo();
        initBirthdayPicker();
        loadUserInfo();
    }
}
