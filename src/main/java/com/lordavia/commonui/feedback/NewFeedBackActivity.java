/*
 * Collects a feedback report and sends it through AccountManager.submitFeedback. The report holds
 * a chosen type, text of up to 500 characters, a contact that looks like an email or an 11-digit
 * number, and optional picked screenshots. When images are attached, a worker thread uploads them
 * one by one and records each uploaded key in uploadedImageMap under its URI. That thread posts
 * progress, failure or a ready SubmitRequest to MessageHandler, which runs on the main thread and
 * calls submitFeedback. A second path queries purchases from PayManager, turns them into JSON and
 * submits them with payInfo set. Each failure hides the loading overlay, and a successful submit
 * finishes the activity with RESULT_OK.
 */
package com.lordavia.commonui.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordavia.commonapi.entiy.NewRepairResult;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.util.FileUtil;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonapi.util.BroadcastHelper;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.ImageUrlResolver;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.FeedbackImageAdapter;
import com.lordavia.commonui.feedback.adapter.FeedbackTypeAdapter;
import com.lordavia.commonui.util.ImagePreviewer;
import com.lordavia.core.util.PermissionUtils;
import com.lordavia.commonui.view.FlowLayoutManager;
import com.lordavia.opensdk.core.pay.PayChannel;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.ProductType;
import com.lordavia.opensdk.core.pay.PurchaseQuery;
import com.lordavia.opensdk.core.pay.dto.PurchaseInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import upload.UploadTask;
import upload.UploadManager;

import media.ImageItem;

import config.AppConfig;

public class NewFeedBackActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = "NewFeedBackActivity";
    public static final int MAX_CONTENT_LENGTH = 500;
    /**
     * Request code passed to requestPermissions when the add-image tile is tapped without both
     * storage permissions granted.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1; // 申请权限：存储权限
    private static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Request code for the image picker; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_PICK_IMAGE = 1; // 打开本地图片
    /**
     * Message codes the upload thread sends to MessageHandler; MSG_UPLOAD_PROGRESS carries the
     * zero-based image index in arg1 and the image count in arg2.
     */
    private static final int MSG_SUBMIT = 1;
    private static final int MSG_UPLOAD_FAILED = 2;
    private static final int MSG_UPLOAD_PROGRESS = 3;

    private LinearLayout loadingLayout;
    private FeedbackTypeAdapter typeAdapter; // 问题类型列表
    private FeedbackImageAdapter imageAdapter; // 上传截图列表
    private ImagePreviewer imagePreviewer;  // 截图预览组件
    private TextView submitButton;
    private EditText contentEdit;
    private EditText contactEdit;
    private View payAbnormityButton;

    private MessageHandler messageHandler;
    /**
     * Lives as long as the activity, so URIs uploaded in a failed attempt are skipped on the next
     * submit. The upload listener writes it and the worker thread reads it.
     */
    private Map<String, String> uploadedImageMap = new HashMap<>(); // 文件已上传map, key为file uri, value为上传后的path
    /**
     * Re-evaluates the submit label on each broadcast it receives; registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSubmitText();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feedback);
        // initViews must run first, because loadFeedbackTypes and updateSubmitText use the adapter
        // and the button it assigns.
        initViews();
        loadFeedbackTypes();
        // Built on the main thread here, so the handler delivers on the main looper; it must exist
        // before any upload thread starts posting to it.
        messageHandler = new MessageHandler(this);
        updateSubmitText();
        BroadcastHelper.register(networkReceiver);

        // Both watchers call updateSubmitButton, so after any edit the button is enabled only
        // while both fields are non-empty.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.load);
        findViewById(R.id.back).setOnClickListener(this);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        payAbnormityButton = findViewById(R.id.submit_pay_abnormity);
        payAbnormityButton.setOnClickListener(this);

        RecyclerView typeList = findViewById(R.id.type_rl);
        typeList.setLayoutManager(new FlowLayoutManager(this, true));
        typeAdapter = new FeedbackTypeAdapter(this);
        typeList.setAdapter(typeAdapter);

        RecyclerView imageList = findViewById(R.id.image_rl);
        imageList.setLayoutManager(new FlowLayoutManager(this, true));
        imageAdapter = new FeedbackImageAdapter(this, new FeedbackImageAdapter.ImageActionListener() {
            @Override
            public void onItemClick(View view, ImageItem item) {
                // Previews the tapped image by parsing the URI string stored in its item.
                imagePreviewer.show(view, Uri.parse(item.getUri()));
            }

            @Override
            public void onDeleteClick(ImageItem item) {
                imageAdapter.removeImage(item);
            }

            @Override
            public void onAddClick() {
                // The picker opens only when read and write storage are both granted; otherwise
                // both are requested and the picker is not opened on this tap.
                if (PermissionUtils.isGranted(NewFeedBackActivity.this, PERMISSION_READ_STORAGE)
                        && PermissionUtils.isGranted(NewFeedBackActivity.this, PERMISSION_WRITE_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // ACTION_PICK over the external image store; the chosen URI comes back through
                    // onActivityResult.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } else {
                    ActivityCompat.requestPermissions(NewFeedBackActivity.this, new String[]{PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE}, REQUEST_STORAGE_PERMISSION);
                }
            }
        });
        imageList.setAdapter(imageAdapter);
        contentEdit = findViewById(R.id.content_et);
        contactEdit = findViewById(R.id.contact_et);
        // Only the hint changes; onClick accepts either an email-like or phone-like contact in
        // both modes.
        if (AppConfig.getInstance().isEmailMode()) {
            contactEdit.setHint(R.string.input_email);
        } else {
            contactEdit.setHint(R.string.input_phone_email);
        }
        imagePreviewer = new ImagePreviewer(findViewById(R.id.container),
                findViewById(R.id.big_image_show_iv), 600);

        // The pay-abnormity button is shown only when the Huawei pay channel is supported.
        if (PayManager.getInstance().isChannelSupported(PayChannel.ChannelType.HUAWEI_PAY)) {
            payAbnormityButton.setVisibility(View.VISIBLE);
        } else {
            payAbnormityButton.setVisibility(View.GONE);
        }

    }

    /**
     * 更新提交按钮的文字
     */
    private void updateSubmitText() {
        // Also runs from networkReceiver, so the label follows the login state after each
        // broadcast.
        if (!AccountManager.getInstance().isLoggedIn()) {
            submitButton.setText(R.string.no_login);
        } else {
            submitButton.setText(R.string.submit);
        }
    }

    /**
     * 加载问题类型
     */
    private void loadFeedbackTypes() {
        String[] typeList = getResources().getStringArray(R.array.feedback_type_arrays);
        // The type index later submitted is the position of the selected entry in this array.
        typeAdapter.setTypes(Arrays.asList(typeList));
    }

    /**
     * 选择图片后的回调
     * @param requestCode 请求码：选择图片时，为 REQUEST_PICK_IMAGE
     * @param resultCode 结果码：选择图片成功为 RESULT_OK
     * @param data 数据：本地图片的uri
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a missing result intent are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE && data != null) {
            Uri uri = data.getData();
            imageAdapter.addImage(uri);
        }
    }

    /**
     * 单击回调
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.submit) {
            // Stops here when checkLogin reports no login.
            if (!CommonBaseActivity.checkLogin(this)) return;
            int typeIndex = typeAdapter.getSelectedPosition();
            String content = contentEdit.getText().toString();
            String contact = contactEdit.getText().toString();
            // 非空检测，不能提交
            if (typeIndex < 0) {
                Toast.makeText(this, R.string.feedback_type_not_select, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.feedback_content_not_null, Toast.LENGTH_SHORT).show();
                return;
            }
            // Counts UTF-16 chars: 500 passes, 501 is rejected.
            if (content.length() > MAX_CONTENT_LENGTH) {
                Toast.makeText(this, getString(R.string.content_too_long, MAX_CONTENT_LENGTH), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(contact)) {
                Toast.makeText(this, R.string.feedback_contact_not_null, Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes if either check holds: "a@b" passes as email, "12345678901" passes as a
            // number, "1234567890" fails both.
            if (!isEmail(contact) && !isPhoneNumber(contact)) {
                Toast.makeText(this, R.string.input_phone_email_tip, Toast.LENGTH_SHORT).show();
                return;
            }

            // 提交
            submitWithImages(typeIndex, content, imageAdapter.getSelectedImages(), contact);
        } else if (view.getId() == R.id.submit_pay_abnormity) {
            if (CommonBaseActivity.checkLogin(this)) {
                submitPayAbnormity();
            } else {
                Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 只检查是否包含 @
     */
    private boolean isEmail(String mail) {
        // Any "@" counts, so "@" alone passes.
        return mail.contains("@");
    }

    /**
     * 检测是否为11位数字的手机号码
     */
    private boolean isPhoneNumber(String number) {
        // matches() requires the whole string to be digits, so "+12345678901" fails on the plus
        // sign even though it is 12 characters.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(number);
        return matcher.matches() && number.length() == 11;
    }

    /**
     * 提交
     *
     * @param request 提交内容
     */
    private void submitFeedback(final SubmitRequest request) {
        // Resets the overlay text for the upload path, which was showing upload progress.
        showLoading(getString(R.string.submit_ing));
        AccountManager.getInstance()
                .submitFeedback(
                        request.feedbackType,
                        request.content,
                        request.imagePaths,
                        request.contact,
                        request.payInfo)
                .subscribe(new Observer<ResponseResult<NewRepairResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.log(TAG + " onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<NewRepairResult> value) {
                        // Only code 0 counts as success; any other code is reported with the same
                        // network-error toast as a thrown error.
                        if (value.getCode() == 0) {
                            LogUtil.log(TAG + " onNext id:" + value.getData().getId());
                            // Result is set before finish so the caller receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            // The pay-abnormity path is recognised by a non-empty payInfo; only
                            // then is the stored abnormity cleared.
                            if (!TextUtils.isEmpty(request.payInfo)) {
                                PayManager.getInstance().clearAbnormity(false);
                            }
                            Toast.makeText(NewFeedBackActivity.this, R.string.submit_feedback_success, Toast.LENGTH_SHORT).show();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(NewFeedBackActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(NewFeedBackActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.log(TAG + " onComplete.");
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param feedbackType 问题类型
     * @param uriList      图片列表
     */
    private void uploadImages(final int feedbackType, final String content, final List<String> uriList, final String contact) {
        // Uploads run off the main thread; all UI changes go back through messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < uriList.size(); i++) {
                    // Progress is posted before each image, skipped ones included. With three
                    // images the label reads 0/3, 1/3 and then 2/3.
                    Message progress = messageHandler.obtainMessage(MSG_UPLOAD_PROGRESS);
                    progress.arg1 = i;
                    progress.arg2 = uriList.size();
                    progress.sendToTarget();
                    final String uriString = uriList.get(i);
                    LogUtil.log("upload start i：" + i + ",uriString:" + uriString);
                    // Already holds a key from an earlier attempt, so this URI is not uploaded
                    // again.
                    if (uploadedImageMap.containsKey(uriString)) {
                        LogUtil.log("upload failed(hasUploadImageMap.size() <= (i + 1)) i：" + i + ",uriString:" + uriString);
                        continue;
                    }
                    Uri localUri = Uri.parse(uriString);
                    // The suffix is taken from the last dot of the file name: "photo.jpg" gives
                    // ".jpg", "a.tar.gz" gives ".gz", and a name without a dot gives "".
                    String name = FileUtil.getFileInfo(localUri, AccountManager.getAppInfo().getContext()).getName();
                    String suffix = "";
                    if (!TextUtils.isEmpty(name) && name.contains(".")) {
                        suffix = name.substring(name.lastIndexOf('.'));
                    }
                    // The base URL plus this key forms the upload target, but only the key is
                    // stored and later submitted as the image path.
                    final String bosKey = AccountManager.getRepairApi().createFeedbackImageKey(suffix);
                    String url = AccountManager.getAppInfo().getConfig().getHuaweiFeedbackBaseBosUrl() + bosKey;
                    UploadManager.getInstance().upload(url, localUri, new UploadTask.Listener() {
                                @Override
                                public void onError() {
                                    LogUtil.log("putFile onError:");
                                }

                                @Override
                                public void onComplete() {
                                    LogUtil.log("upload onComplete uriString:" + uriString);
                                    // Only a completed upload stores a key; onError stores
                                    // nothing, so that URI ends up without a path.
                                    uploadedImageMap.put(uriString, bosKey);
                                }

                                @Override
                                public void onProgress(int percent) {
                                    LogUtil.log("putFile progress:" + percent + "  -" + bosKey);
                                }
                            });
                    LogUtil.log("upload end i：" + i + ",uriString:" + uriString);

                    // Compares the map size with the number of images handled so far. At i = 1 the
                    // map needs at least 2 entries, otherwise the loop stops and later images are
                    // not uploaded.
                    if (uploadedImageMap.size() < i + 1) { // 图片未上传成功
                        LogUtil.log("upload failed(hasUploadImageMap.size() <= (i + 1)) i：" + i + ",uriString:" + uriString);

                        break;
                    }
                }

                // Paths are rebuilt in uriList order from the map, keeping only non-empty keys.
                List<String> paths = new ArrayList<>();
                for (String uriPath : uriList) {
                    if (!TextUtils.isEmpty(uploadedImageMap.get(uriPath))) {
                        paths.add(uploadedImageMap.get(uriPath));
                    }
                }
                LogUtil.log("upload for end uriList.size():" + uriList.size() + ",paths.size():" + paths.size());
                // Submits only when every URI has a key: 3 URIs with 2 keys post
                // MSG_UPLOAD_FAILED. Keys already stored stay in the map for a retry.
                if (paths.size() == uriList.size()) {   // 全部传完了
                    Message submit = messageHandler.obtainMessage(MSG_SUBMIT);
                    // In this request imagePaths holds uploaded keys rather than the local URIs.
                    submit.obj = new SubmitRequest(feedbackType, content, paths, contact);
                    submit.sendToTarget();
                } else {    // 失败了
                    messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        }).start();
    }

    private void showLoading(String txt) {
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tv = findViewById(R.id.load_text);
        tv.setText(txt);
    }

    /**
     * 提交
     *
     * @param feedbackType 类型
     * @param content      描述
     * @param imagePaths   图片uri列表
     * @param contact      联系方式
     */
    private void submitWithImages(int feedbackType, String content, List<String> imagePaths, String contact) {
        // The overlay is shown before branching, and both branches replace its text later.
        showLoading(getString(com.lordavia.opensdk.core.R.string.in_processing));
        // A null or empty list skips uploading and submits with an empty path list.
        if (imagePaths != null && imagePaths.size() > 0) {
            uploadImages(feedbackType, content, imagePaths, contact);
        } else {
            SubmitRequest request = new SubmitRequest(feedbackType, content, new ArrayList<String>(), contact);
            submitFeedback(request);
        }
    }

    /**
     * 查询并提交异常订单数据
     */
    private void submitPayAbnormity() {
        showLoading(getString(com.lordavia.opensdk.core.R.string.in_processing));
        // Read once and used both for the query and for filtering its results.
        final boolean hasSub = AccountManager.getInstance().isSubscribed();
        PayManager.getInstance().queryPurchases(this, hasSub, new PurchaseQuery.Callback() {
            @Override
            public void onSuccess(List<PurchaseInfo> purchaseInfoList) {
                if (purchaseInfoList != null && purchaseInfoList.size() > 0) {
                    List<Map<String, String>> purchases = new ArrayList<>();
                    for (PurchaseInfo info : purchaseInfoList) {
                        // 需要过滤
                        if (hasSub && info.getType() == ProductType.Kind.SUBSCRIBE) {   // 有订阅了，还查询到了订阅
                            continue;
                        }

                        // Each purchase becomes one JSON object with these four string fields;
                        // is_international is "0" when ImageUrlResolver reports domestic, else
                        // "1".
                        Map<String, String> map = new HashMap<>();
                        purchases.add(map);
                        map.put("inAppPurchaseData", info.getData());
                        map.put("inAppPurchaseDataSignature", info.getSignature());
                        map.put("is_international", String.valueOf(ImageUrlResolver.getInstance().isDomestic() ? 0 : 1));
                        map.put("is_subscription", info.getType() == ProductType.Kind.SUBSCRIBE ? "1" : "0");
                    }

                    // An empty list means every purchase was filtered out. That ends in the same
                    // toast as an empty query result.
                    if (purchases.size() > 0) {
                        Gson gson = new Gson();
                        String payInfo = gson.toJson(purchases);
                        // Uses a fixed type index of 3, the abnormity_order text as content, no
                        // images and an empty contact; none of onClick's checks apply here.
                        SubmitRequest request = new SubmitRequest(3, getString(R.string.abnormity_order), new ArrayList<String>(), "");
                        request.payInfo = payInfo;
                        submitFeedback(request);
                        return;
                    }
                }
                // Reached when the query returned null, an empty list, or only filtered-out
                // purchases.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(NewFeedBackActivity.this, R.string.no_abnormity_order, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String errorMsg) {
                loadingLayout.setVisibility(View.GONE);
                // A failed query shows the same toast as finding no purchases.
                Toast.makeText(NewFeedBackActivity.this, R.string.no_abnormity_order, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateSubmitButton() {
        // Whitespace-only text counts as non-empty here.
        boolean enabled = !TextUtils.isEmpty(contentEdit.getText().toString()) && !TextUtils.isEmpty(contactEdit.getText().toString());
        submitButton.setEnabled(enabled);
        submitButton.setClickable(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregister(networkReceiver);
    }

    /**
     * payInfo stays null except on the pay-abnormity path, and submitFeedback uses its emptiness
     * to tell the two paths apart.
     */
    private static class SubmitRequest implements Serializable {
        int feedbackType;
        String content;
        List<String> imagePaths;
        String contact;
        String payInfo; // 异常订单数据

        public SubmitRequest(int feedbackType, String content, List<String> imagePaths, String contact) {
            this.feedbackType = feedbackType;
            this.content = content;
            this.imagePaths = imagePaths;
            this.contact = contact;
        }
    }

    /**
     * Runs the upload thread's messages on the main thread. It holds the activity only through a
     * weak reference and drops every message once the activity is gone or flagged destroyed.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<NewFeedBackActivity> activityRef;

        public MessageHandler(NewFeedBackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) return;
            NewFeedBackActivity activity = activityRef.get();
            if (activity.destroyed) return;

            // Unknown message codes fall through the switch and are ignored.
            switch (msg.what) {
                case MSG_SUBMIT:
                    activity.submitFeedback((SubmitRequest) msg.obj);
                    break;
                case MSG_UPLOAD_FAILED:
                    Toast.makeText(activity, R.string.error_upload_img, Toast.LENGTH_SHORT).show();
                    activity.loadingLayout.setVisibility(View.GONE);
                    break;
                case MSG_UPLOAD_PROGRESS:
                    // arg1 is zero-based, so the first image shows as "0/" plus the image count.
                    activity.showLoading(activity.getString(R.string.img_uploading, msg.arg1 + "/" + msg.arg2));
                    break;
            }
        }
    }
}
