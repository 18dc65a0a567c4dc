/*
 * Shows one repair request's message thread and lets the user reply with text or with a single
 * picked image, or close the request. onCreate reads the RepairHistoryBean from the intent, builds
 * the views and fetches the detail, whose records are sorted by creation time and handed to the
 * adapter. Text replies go straight to replyRepair. Image replies are uploaded on a background
 * thread that reports progress, success or failure to ActivityHandler on the main thread, which
 * then submits the reply or shows an error.
 */
package com.lordavia.commonui.feedback;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.FileUtil;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.FeedbackDetailItemAdapter;
import com.lordavia.commonui.util.BigImageViewer;
import com.lordavia.commonui.util.DateFormatter;
import com.lordavia.core.util.PermissionUtils;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import upload.UploadManager;
import upload.UploadTask;

public class FeedbackDetailActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackDetailActivity";
    /**
     * Both storage permissions, named by their raw strings, must be granted before the image
     * picker opens.
     */
    private static final String READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * REQUEST_PICK_IMAGE is matched in onActivityResult, while REQUEST_STORAGE_PERMISSION is
     * passed to the permission request; the two codes share the value 1 but go through different
     * callbacks.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Codes the upload thread posts to ActivityHandler; each one selects a single branch in
     * handleMessage.
     */
    private static final int MSG_SUBMIT = 1;
    private static final int MSG_UPLOAD_ERROR = 2;
    private static final int MSG_UPLOAD_PROGRESS = 3;
    /**
     * Intent key under which callers pass a Serializable RepairHistoryBean; if it is absent,
     * onCreate finishes at once.
     */
    public static final String EXTRA_REPAIR_HISTORY = "EXTRA_REPAIR_REPAIR_HISTORY_BEAN";
    private SwipeRefreshLayout swipeRefreshLayout;
    private FeedbackDetailItemAdapter feedbackAdapter;
    private EditText contentEdit;
    private LinearLayout loadLayout;
    private View sendButton;
    private View sendImgButton;
    private RepairHistoryBean repairHistory;
    /**
     * Maps a local image URI string to the remote key it was uploaded under. It is filled from
     * upload callbacks and read to build the reply's URL list. Entries are never removed, so a
     * later send of the same URI skips its upload.
     */
    private Map<String,String> uploadedUrls=new HashMap<>();
    /**
     * Created in onCreate after initViews, before any upload thread can post to it.
     */
    private ActivityHandler handler;
    private BigImageViewer bigImageViewer;
    private ImageView bigImageView;

    /**
     * Asks the server to close this repair. A result code of 0 reports RESULT_OK to the caller and
     * closes the screen; any other code or an error only logs and leaves the screen open.
     */
    private void finishRepair() {
        AccountManager.getRepairApi().finishRepair(repairHistory.getId()).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.info( "FeedbackDetailActivity finishRepair onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> result) {
                if(result.getCode() == 0){
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.error( "FeedbackDetailActivity finishRepair onError.",e);
            }

            @Override
            public void onComplete() {
                LogUtil.info( "FeedbackDetailActivity finishRepair onComplete.");
            }
        });
    }

    /**
     * Reads repairHistory's status, so it must run after onCreate has loaded the bean from the
     * intent.
     */
    private void initViews() {
        loadLayout = findViewById(R.id.load);
        findViewById(R.id.back).setOnClickListener(this);
        sendButton = findViewById(R.id.send);
        sendImgButton = findViewById(R.id.send_img);
        sendButton.setOnClickListener(this);
        sendImgButton.setOnClickListener(this);
        contentEdit = findViewById(R.id.content_et);
        View endFeedbackView = findViewById(R.id.end_feedback);
        View bottomLayout = findViewById(R.id.bottom_LL);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Swaps the two buttons so exactly one shows: the image button while the box is empty,
            // and the send button once any text is typed.
            @Override
            public void afterTextChanged(Editable s) {
                if(contentEdit.getText().length()>0){
                    sendImgButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }else{
                    sendImgButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        // Status 2 hides both the end-feedback button and the input bar, so neither a reply nor a
        // close is offered; any other status shows both.
        if(repairHistory.getStatus() == 2) {
            endFeedbackView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else{
            endFeedbackView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        endFeedbackView.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // Pull-to-refresh reloads the detail, and the spinner is cleared again in
        // loadRepairDetail's onError or onComplete.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRepairDetail();
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.feedback_rv);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A tapped image in the thread opens full-size in bigImageViewer. The field is assigned
        // just below, and the listener only runs later on a tap, so it is set by then.
        feedbackAdapter = new FeedbackDetailItemAdapter(this, new FeedbackDetailItemAdapter.ImageClickListener() {
            @Override
            public void onImageClick(View v, String url) {
                bigImageViewer.show(v, url);
            }
        });
        recyclerView.setAdapter(feedbackAdapter);
        bigImageViewer=new BigImageViewer(findViewById(R.id.container),findViewById(R.id.big_image_show_iv),600);
    }

    // Orders records by creation time, oldest first
    private static int compareRecords(RepairDetail.Record lhs, RepairDetail.Record rhs) {
        Date dateA = DateFormatter.parse(lhs.getCreated_at());
        Date dateB = DateFormatter.parse(rhs.getCreated_at());
        // The long millisecond difference is reduced to -1, 0 or 1 instead of being cast to int.
        // For example, 10:00 against 09:00 gives 3,600,000 ms, which returns 1, so the later
        // record sorts after the earlier one.
        long result = dateA.getTime() - dateB.getTime();
        if(result > 0){
            return 1;
        }else if (result == 0){
            return 0;
        }else{
            return -1;
        }
    }

    /**
     * Fetches the full detail for this repair id. A code of 0 replaces the adapter's data, while
     * any other code leaves the list unchanged. Both onError and onComplete stop the refresh
     * spinner.
     */
    private void loadRepairDetail() {
        AccountManager.getRepairApi().getRepairDetail(repairHistory.getId()).subscribe(new Observer<ResponseResult<RepairDetail>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.info( "FeedbackDetailActivity getRepairDetail onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<RepairDetail> result) {
                if(result.getCode() == 0){
                    RepairDetail repairDetail = result.getData();
                    showRepairDetail(repairDetail);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.error( "FeedbackDetailActivity getRepairDetail onError.",e);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                LogUtil.info( "FeedbackDetailActivity getRepairDetail onComplete.");
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Runs on a new thread so uploads stay off the main thread, and all UI work goes through
     * handler messages. For each index i it first posts MSG_UPLOAD_PROGRESS with i and the total,
     * then uploads that image unless uploadedUrls already holds it.
     */
    private void uploadImages(final String text,final List<String> imagePaths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < imagePaths.size(); i++) {
                    Message msg = handler.obtainMessage(MSG_UPLOAD_PROGRESS);
                    msg.arg1 = i;
                    msg.arg2 = imagePaths.size();
                    msg.sendToTarget();
                    String localImagePath = imagePaths.get(i);
                    if(uploadedUrls.containsKey(localImagePath)){
                        continue;
                    }
                    Uri uri = Uri.parse(localImagePath);
                    // Keeps only the part of the file name from the last dot on; for example,
                    // photo.jpg gives ".jpg". A name without a dot, or an empty name, gives an
                    // empty extension.
                    String extension = FileUtil.getFileInfo(uri, AccountManager.getEnvironment().getContext()).getName();
                    if(!TextUtils.isEmpty(extension)&&extension.contains("."))
                        extension=extension.substring(extension.lastIndexOf('.'));
                    else
                        extension="";
                    // The repair API builds the remote key from the extension, and the upload URL
                    // is the configured feedback base URL followed by that key.
                    final String remoteImagePath = AccountManager.getRepairApi().createFeedbackImageKey(extension);
                    final String imageUrl = AccountManager.getEnvironment().getConfig().getHuaweiFeedbackBaseBosUrl() + remoteImagePath;
                    // The listener stores the remote key for this local path only on completion;
                    // progress and errors are only logged.
                    UploadManager.getInstance().putFile(imageUrl,uri,new UploadTask.Listener() {
                        @Override
                        public void onComplete() {
                            uploadedUrls.put(localImagePath,remoteImagePath);
                        }

                        @Override
                        public void onProgress(int percent) {
                            LogUtil.debug(TAG,"putFile progress:"+percent+"  -"+remoteImagePath);
                        }

                        @Override
                        public void onError() {
                            LogUtil.debug(TAG,"putFile onError:");
                        }
                    });
                    // Stop when this image did not make it into the uploaded set
                    if(uploadedUrls.size()<i+1)
                        break;
                }
                // Collects remote keys in the same order as imagePaths, leaving out any image that
                // has no stored key.
                List<String> urls=new ArrayList<>();
                for(String path:imagePaths){
                    if(!TextUtils.isEmpty(uploadedUrls.get(path)))
                        urls.add(uploadedUrls.get(path));
                }
                // The reply is submitted only when every image has a key, for example 1 of 1.
                // Otherwise MSG_UPLOAD_ERROR hides the loading view and shows a toast.
                if(urls.size()==imagePaths.size()){
                    Message message = handler.obtainMessage(MSG_SUBMIT);
                    message.obj = new FeedbackPayload(text, urls);
                    message.sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                }
            }
        }).start();
    }

    /**
     * A null record list leaves the adapter unchanged. The list from the response is sorted in
     * place before it goes to the adapter.
     */
    private void showRepairDetail(RepairDetail repairDetail) {
        List<RepairDetail.Record> records = repairDetail.getRecords();
        if(records == null){
            return;
        }
        Collections.sort(records, (f1, f2) -> compareRecords(f1, f2));
        feedbackAdapter.setData(repairDetail,records);
    }

    /**
     * Sends the reply text and remote image keys. On code 0 it clears the input box and shows the
     * detail returned in the response. onError hides the loading layout and shows a network toast,
     * and onComplete also hides it.
     */
    private void submitFeedback(FeedbackPayload feedbackPayload) {
        showLoading(getString(R.string.submit_ing));
        AccountManager.getRepairApi().replyRepair(repairHistory.getId(), feedbackPayload.text,
                feedbackPayload.imageUrls).subscribe(new Observer<ResponseResult<RepairDetail>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.info( "NewFeedBackActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<RepairDetail> result) {
                if(result.getCode() == 0){
                    contentEdit.setText("");
                    RepairDetail repairDetail = result.getData();
                    showRepairDetail(repairDetail);
                }

            }

            @Override
            public void onError(Throwable e) {
                loadLayout.setVisibility(View.GONE);
                Toast.makeText(FeedbackDetailActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                LogUtil.info( "NewFeedBackActivity onComplete.");
                loadLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Used both for the processing message and for per-image upload progress, replacing the text
     * each time.
     */
    private void showLoading(String text) {
        loadLayout.setVisibility(View.VISIBLE);
        TextView loadText = findViewById(R.id.load_text);
        loadText.setText(text);
    }

    /**
     * Image replies go through uploadImages, which later reaches submitFeedback by way of the
     * handler. Text-only replies are submitted directly with an empty URL list.
     */
    private void sendFeedback(final String text, final List<String> imagePaths) {
        showLoading(getString(com.lordavia.opensdk.core.R.string.in_processing));
        if(imagePaths != null && imagePaths.size() > 0){
            uploadImages(text,imagePaths);
        }else{
            FeedbackPayload feedbackPayload = new FeedbackPayload(text, new ArrayList<>());
            submitFeedback(feedbackPayload);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled. The picked URI is sent at once as an image-only reply
        // with empty text.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            if(data!=null) {
                Uri uri = data.getData();
                List<String> imagePath=new ArrayList<>();
                imagePath.add(uri.toString());
                sendFeedback("", imagePath);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.end_feedback) {
            finishRepair();
        } else if (view.getId() == R.id.send) {
            // Empty text is ignored. Text over 500 characters is rejected with a toast that
            // includes the limit, so 500 characters are sent and 501 are refused.
            final String content = contentEdit.getText().toString();
            if(TextUtils.isEmpty(content)){
                return;
            }
            final int maxLength = 500;
            if(content.length() > maxLength){
                Toast.makeText(FeedbackDetailActivity.this, getString(R.string.content_too_long ,maxLength), Toast.LENGTH_SHORT).show();
                return;
            }
            sendFeedback(content, null);
        } else if(view.getId() == R.id.send_img){
            // With both storage permissions granted, it opens the system picker for external
            // images. Otherwise it only requests the permissions, and the picker is not opened on
            // this tap.
            if (PermissionUtils.isGranted(this,READ_STORAGE_PERMISSION)
                    &&PermissionUtils.isGranted(this ,WRITE_STORAGE_PERMISSION)) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{READ_STORAGE_PERMISSION,WRITE_STORAGE_PERMISSION},
                        REQUEST_STORAGE_PERMISSION);
            }
        }else if(view.getId() == R.id.big_image_show_iv){
            bigImageView.setVisibility(View.GONE);
            bigImageView.setImageResource(R.drawable.feedback_iv_defalut);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        // A missing extra closes the screen before any view or handler is set up.
        repairHistory = (RepairHistoryBean) getIntent().getSerializableExtra(EXTRA_REPAIR_HISTORY);
        if (repairHistory == null) {
            finish();
            return;
        }
        initViews();
        handler = new ActivityHandler(this);
        loadRepairDetail();
    }

    /**
     * Holds the activity through a weak reference, so a pending message from the upload thread
     * does not keep it reachable. Messages are dropped once the activity is gone or its destroyed
     * flag is set.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<FeedbackDetailActivity> activityRef;

        public ActivityHandler(FeedbackDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            final FeedbackDetailActivity activity = activityRef.get();
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_SUBMIT:
                    activity.submitFeedback((FeedbackPayload) msg.obj);
                    break;
                case MSG_UPLOAD_ERROR:
                    Toast.makeText(activity, R.string.error_upload_img, Toast.LENGTH_SHORT).show();
                    activity.loadLayout.setVisibility(View.GONE);
                    break;
                case MSG_UPLOAD_PROGRESS:
                    // The index is posted before that image is uploaded, so with two images the
                    // first message shows "0/2".
                    activity.showLoading(activity.getString(R.string.img_uploading, msg.arg1 + "/" + msg.arg2));
                    break;
            }
        }
    }


    /**
     * Carries the reply text and the remote image keys from the upload thread to submitFeedback
     * through Message.obj.
     */
    private static class FeedbackPayload implements Serializable {
        String text;
        List<String> imageUrls;

        public FeedbackPayload(String text, List<String> imageUrls) {
            this.text = text;
            this.imageUrls = imageUrls;
        }
    }
}
