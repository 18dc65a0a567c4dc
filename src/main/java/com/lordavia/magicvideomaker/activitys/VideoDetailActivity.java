/*
 * Plays one saved video passed as a Parcelable extra and offers share, delete and back actions
 * over an overlay that hides itself. A static ProgressHandler with a weak reference to the
 * activity drives two messages. MSG_SHOW_PROGRESS refreshes the seek bar and time every second,
 * and MSG_HIDE_CONTROLS hides the overlay 2 s into playback unless the user is dragging.
 * showControls, hideControls and the play button start and remove these messages, while the
 * isCompleted and seeking flags, shared with the handler, decide what they display.
 */
package com.lordavia.magicvideomaker.activitys;

import app.market.rating.util.AppRater;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.entry.Video;
import com.lordavia.magicvideomaker.storage.MediaFileUtils;
import com.lordavia.magicvideomaker.storage.RemoveAdHandler;
import com.lordavia.magicvideomaker.storage.TimeFormatter;

import java.lang.ref.WeakReference;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes; removeMessages on a code drops only that kind of message, so hide and refresh
     * are cancelled separately.
     */
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_SHOW_PROGRESS = 2;
    private static final int CONTROLS_DELAY_MS = 2 * 1000;

    public static final String EXTRA_VIDEO = "EXTRA_VIDEO";
    public static final String EXTRA_NOAD_VIDEO_PATH = "EXTRA_NOAD_VIDEO_PATH";
    public static final String EXTRA_IS_CAN_REMOVE_LOGO = "EXTRA_IS_CAN_REMOVE_LOGO";
    private VideoView videoView;
    private View bottomControls;
    private View topBar;
    private ImageView playButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar progressBar;
    /**
     * Read from EXTRA_VIDEO in onCreate; its content URI feeds playback, sharing and deletion.
     */
    private Video video;
    /**
     * Set by the completion listener so that showProgress shows the full duration; cleared on
     * prepare and when play is pressed.
     */
    private boolean isCompleted;
    private ProgressHandler progressHandler;
    /**
     * True while the user drags the seek bar; a MSG_HIDE_CONTROLS arriving then is re-posted
     * instead of hiding the overlay.
     */
    private boolean seeking = false;
    private SharedPreferences prefs;

    /**
     * 隐藏控制条并停止刷新进度
     */
    private void hideControls() {
        bottomControls.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // The refresh loop stops with the overlay; showControls restarts it.
        progressHandler.removeMessages(MSG_SHOW_PROGRESS);
    }

    /**
     * 刷新进度条、当前时间和播放按钮
     */
    private void showProgress() {
        // The seek bar max is set to the duration in ms in onPrepared, so the position in ms maps
        // onto it directly; after completion, both the bar and the time show the full duration.
        int position = videoView.getCurrentPosition();
        if (isCompleted) {
            progressBar.setProgress(videoView.getDuration());
            startTimeText.setText(TimeFormatter.formatSeconds(videoView.getDuration()));
        } else {
            progressBar.setProgress(position);
            startTimeText.setText(TimeFormatter.formatSeconds(position));
        }
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.pause);
        } else {
            playButton.setImageResource(R.drawable.play);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.butShare) {
            // Shares the content URI with a text built from the market link, titled with the video
            // name.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, video.getContentUri());
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content, AppRater.getAppMarketUrl(this)));
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(share, video.getTitle()));
        } else if (view.getId() == R.id.butDelete) {
            // On success, RemoveAdHandler is refreshed and the screen closes before the toast is
            // shown; a failure keeps the screen open.
            if (MediaFileUtils.deleteUri(video.getContentUri(), this)) {
                RemoveAdHandler.refresh();
                finish();
                Toast.makeText(this, getString(R.string.delete_succeed, video.getTitle()),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.ivPlay) {
            if (videoView.isPlaying()) {
                // Pausing removes both messages, so the overlay stays up and the bar freezes.
                videoView.pause();
                playButton.setImageResource(R.drawable.play);
                progressHandler.removeMessages(MSG_SHOW_PROGRESS);
                progressHandler.removeMessages(MSG_HIDE_CONTROLS);
            } else {
                videoView.start();
                showProgress();
                // showProgress above still sees isCompleted and draws the full duration, so after
                // a finished video the bar and time are overwritten with 0 before the flag is
                // cleared.
                if (isCompleted) {
                    progressBar.setProgress(0);
                    startTimeText.setText(TimeFormatter.formatSeconds(0L));
                }
                isCompleted = false;
                playButton.setImageResource(R.drawable.pause);
                // Both messages are removed before re-posting so only one of each is queued: hide
                // after 2 s, refresh after 1 s.
                progressHandler.removeMessages(MSG_HIDE_CONTROLS);
                progressHandler.removeMessages(MSG_SHOW_PROGRESS);
                progressHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_DELAY_MS);
                progressHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
            }
        } else if (view.getId() == R.id.butRemoveLogo) {
            // 去除片头按钮暂无处理
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        prefs = getSharedPreferences(PrefKeys.defaultPrefsName, MODE_PRIVATE);
        Boolean isFromCut = getIntent().getBooleanExtra(EXTRA_IS_CAN_REMOVE_LOGO, false);
        checkRateDialog();
        removeLogoLayout = findViewById(R.id.llRemoveLogo);
        lockView = findViewById(R.id.lock);
        // Both preferences default to true when absent. The row shows only when the extra is true
        // and KEY_IS_ADD_LOGO is true or missing, and the lock is hidden unless
        // KEY_IS_COMMENTED_REMOVE_LOGO is stored as false.
        if (isFromCut && prefs.getBoolean("KEY_IS_ADD_LOGO", true)) {
            //只有增加了片头的视频才有资格去除
            removeLogoLayout.setVisibility(View.VISIBLE);
            if (prefs.getBoolean("KEY_IS_COMMENTED_REMOVE_LOGO", true)) {
                lockView.setVisibility(View.GONE);
            } else {
                lockView.setVisibility(View.VISIBLE);
            }
        } else {
            removeLogoLayout.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
        }
        findViewById(R.id.butRemoveLogo).setOnClickListener(this);
        // Created before any listener that posts to it can fire.
        progressHandler = new ProgressHandler(this);
        bottomControls = findViewById(R.id.llBottomControlView);
        topBar = findViewById(R.id.llTop);
        playButton = findViewById(R.id.ivPlay);
        progressBar = findViewById(R.id.sbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; the setProgress calls from showProgress report
                // fromUser false and do not loop back into seekTo.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });
        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);
        findViewById(R.id.butShare).setOnClickListener(this);
        findViewById(R.id.butDelete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        playButton.setOnClickListener(this);

        // The video's URI is used immediately below, so the activity expects this extra to be
        // present.
        video = getIntent().getParcelableExtra(EXTRA_VIDEO);
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(video.getContentUri());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Playback starts on its own. The end time and the seek bar max are then set to
                // the duration, and the controls are shown with the 2 s auto-hide.
                player.start();

                isCompleted = false;
                endTimeText.setText(TimeFormatter.formatSeconds(player.getDuration()));
                progressBar.setMax(player.getDuration());

                showControls(CONTROLS_DELAY_MS);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isCompleted = true;
                // A negative timeout keeps the controls up with no hide timer.
                showControls(-1);
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap toggles the overlay when the finger lifts; returning true consumes every
                // touch on the video view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bottomControls.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls(CONTROLS_DELAY_MS);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Assigned in onCreate and used there to show or hide the remove-logo row and its lock.
     */
    View removeLogoLayout, lockView;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 显示控制条并启动进度条计时
     *
     * @param timeout 隐藏退场时间
     */
    private void showControls(int timeout) {
        bottomControls.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);

        showProgress();

        // Removing any pending hide first restarts the 2 s countdown on every call.
        progressHandler.removeMessages(MSG_HIDE_CONTROLS);
        if (videoView.isPlaying()) {
            progressHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
        }

        // The hide timer is posted only for a positive timeout during playback; for example,
        // showControls(-1) after completion leaves a static overlay with no refresh queued, since
        // isPlaying is false.
        if (timeout > 0 && videoView.isPlaying()) {
            progressHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, timeout);
        }
    }

    /**
     * 显示进度的Handler
     */
    private static class ProgressHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued.
         */
        private WeakReference<VideoDetailActivity> activityRef;

        public ProgressHandler(VideoDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoDetailActivity activity = activityRef.get();
            // A message that arrives after the activity is collected or destroyed is dropped, and
            // its re-post stops with it.
            if (activity != null && !activity.isDestroyed()) {
                switch (msg.what) {
                    case MSG_HIDE_CONTROLS:
                        MvLog.logDebug("tester", "FADE_OUT");
                        if (activity.seeking) {
                            //拖动时不执行退场
                            sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_DELAY_MS);
                        } else {
                            // Hiding also removes the refresh messages, which ends the progress
                            // loop.
                            activity.hideControls();
                        }
                        break;
                    case MSG_SHOW_PROGRESS:
                        MvLog.logDebug("tester", "SHOW_PROGRESS");
                        activity.showProgress();
                        // Re-posts itself every second; only hideControls, a pause, or a dead
                        // activity ends the loop.
                        sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                        break;
                }
            }
        }
    }
}
