/*
 * Drives a five-step video editing screen: cut (1), reverse (2), speed (3), background music (4)
 * and filter (5), with currentStep tracking which panel is shown. Each edit is handed to a
 * VideoEditSession on the app thread pool while a non-cancelable progress dialog is up. Results
 * come back through mainHandler, which then reloads the session's current source into the
 * VideoView. advanceStep and retreatStep move between steps, calling the session's
 * applyCut/enterStep or undo before refreshStepUi re-syncs the controls to the session state.
 * ActivityHandler tracks playback of the cut range by polling every 100 ms. On the last step the
 * result is exported, stored in the media store and shown in the detail screen.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.adapters.CoverMakerAdapter;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.editor.VideoEditSession;
import com.lordavia.magicvideomaker.entry.FileInfo;
import com.lordavia.magicvideomaker.entry.Video;
import com.lordavia.magicvideomaker.gpu.BaseGpuFilter;
import com.lordavia.magicvideomaker.gpu.GpuFilterFactory;
import com.lordavia.magicvideomaker.storage.CoverTemplates;
import com.lordavia.magicvideomaker.storage.MediaFileUtils;
import com.lordavia.magicvideomaker.storage.MediaStorage;
import com.lordavia.magicvideomaker.storage.TimeFormatter;
import com.lordavia.magicvideomaker.widget.ADProgressDialog;
import com.lordavia.magicvideomaker.widget.VideoRegionSelectorView;
import com.lordavia.magicvideomaker.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * 导入编辑视频
 */
public class VideoEditActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "VideoEditActivity";
	/**
	 * Request code matched in onActivityResult for the audio picker launched from onClick.
	 */
	private static final int REQUEST_CODE_PICK_AUDIO = 1;
	/**
	 * 主要session
	 */
	private VideoEditSession videoProcessor;
	/**
	 * 播放视频画面
	 */
	private VideoView videoView;
	/**
	 * 播放位置
	 */
	private int playbackPosition;
	/**
	 * 开始按钮
	 */
	private ImageView playButton;
	private LinearLayout adContainer;
	/**
	 * 裁剪帧选择器
	 */
	private VideoRegionSelectorView regionSelector;
	/**
	 * Created lazily and reused by showProgressDialog. The same instance is passed to session
	 * calls so they can report progress, and it is dismissed on the main thread when each job
	 * ends.
	 */
	private ADProgressDialog progressDialog;
	private TextView cutEndTimeView;
	private TextView cutStartTimeView;
	/**
	 * Holds the start/end time labels. It is hidden while playing and shown again by
	 * showPausedState and onPrepared.
	 */
	private View startEndTimeLayout;
	/**
	 * 保存按钮
	 */
	private Button saveButton;
	/**
	 * The four reverse options. Their shared listener keeps only one checked and maps them to
	 * modes 1 to 4 for reverseVideo.
	 */
	private RadioButton reverseOriginalRadio;
	private RadioButton reverseReversedRadio;
	private RadioButton reverseReversedOriginalRadio;
	private RadioButton reverseOriginalReversedRadio;
	/**
	 * 最大进度
 	 */
	private int maxSpeedProgress = 600;
	/**
	 * 默认进度
	 */
	private int defaultSpeedProgress = 300;
	/**
	 * 当前功能面板的标题
	 */
	private TextView titleView;
	/**
	 * 调整速度的显示
	 */
	private TextView speedValueView;
	/**
	 * Runs from 0 to maxSpeedProgress, with defaultSpeedProgress meaning speed 1.0. See the change
	 * listener and refreshStepUi for the two-slope mapping.
	 */
	private SeekBar speedSeekBar;
	/**
	 * 取消按钮
	 */
	private Button cancelButton;

	/**
	 * Panels for steps 1 to 5 (filterPanel is declared below). showStepPanel shows them, and
	 * setStepTitle hides them when stepping back.
	 */
	private View cutPanel;
	private View reversePanel;
	private View speedPanel;
	private View musicPanel;
	
	/**
	 * 视频文件路径
	 */
	private String currentVideoPath;
	/**
	 * Main-looper handler that posts results of thread-pool jobs back to the UI thread and times
	 * the pause in playPreview.
	 */
	private Handler mainHandler;
	/**
	 * Raised at the start of onDestroy so queued ActivityHandler ticks stop before teardown.
	 */
	private boolean destroying = false;
	/**
	 * 滤镜面板
	 */
	private View filterPanel;
	/**
	 * 原生音频
	 */
	private RadioButton originalAudioRadio;
	/**
	 * 本地音频
	 */

	private RadioButton musicRadio;
	private TextView audioNameView;
	/**
	 * Lists the filter covers. A selection calls switchFilterTo with the adapter position, which
	 * is used as an index into filterTypes.
	 */
	private CoverMakerAdapter coverAdapter;
	/**
	 * 步骤，非完成步骤
	 */
	private int currentStep = 1;
	/**
	 * Polls the playback position (message 1) while playing, holding the activity only weakly.
	 */
	private ActivityHandler activityHandler;
	/**
	 * 选择的音频URI
	 */
	private Uri selectedAudioUri;
	private RecyclerView coverRecycler;
	private GPUImageFilter currentFilter;
	private boolean prepared;
	/**
	 * Set by showPausedState and cleared by startPlayback; ActivityHandler drops ticks while it is
	 * true.
	 */
	private boolean paused = false;
	/**
	 * Filled in initViews in the order original, reversed, reversed-original, original-reversed,
	 * and used to uncheck the options not chosen.
	 */
	private List<RadioButton> reverseRadios = new ArrayList<>();
	private List<View> tabViews = new ArrayList<>();
	/**
	 * Set just before a programmatic setChecked in refreshStepUi, so reverseCheckListener consumes
	 * that one event without starting another reverse job.
	 */
	private boolean suppressReverseCheck = false;
	/**
	 * 后台音乐名称
	 */
	private String bgMusicName = VideoEditSession.ORIGINAL_AUDIO;
	/**
	 * Same role as suppressReverseCheck, but for the two audio radios and audioCheckListener.
	 */
	private boolean suppressAudioCheck = false;
	/**
	 * 进度框消失标记
	 */
	private boolean processingDone = false;
	/**
	 * processingDone is set by the session's onReset callback and loadFinished by the main-thread
	 * post after prepare. Whichever arrives second dismisses the load dialog, so it stays up until
	 * both have happened.
	 */
	private boolean loadFinished = false;
	private GpuFilterFactory.GpuFilterType currentFilterType = GpuFilterFactory.GpuFilterType.NORMAL;
	/**
	 * Filter list indexed by the cover adapter position and by the session's saved filter index.
	 * An index outside it throws ArrayIndexOutOfBoundsException in switchFilterTo.
	 */
	CoverTemplates.FilterType[] filterTypes = CoverTemplates.getFilterTypes();


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick for the audio request is handled; any other result goes straight
		// to the superclass.
		if (requestCode == REQUEST_CODE_PICK_AUDIO && resultCode == RESULT_OK) {
			Uri audioFileUri = data.getData();
			// When the returned Uri is a different reference from selectedAudioUri, its display
			// name becomes both the label and bgMusicName, and applyBgMusic hands it to the
			// session in the background.
			if (audioFileUri != selectedAudioUri) {
				FileInfo file = MediaFileUtils.getFileInfo(audioFileUri, this);
				audioNameView.setText(file.getDisplayName());
				bgMusicName = file.getDisplayName();
				selectedAudioUri = audioFileUri;
				applyBgMusic();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Cancel leaves the screen on the first step and otherwise steps back one, the same rule
		// the back key follows.
		if (v.getId() == R.id.butCancel) {
			if (currentStep == 1) {
				finish();
			} else {
				retreatStep();
			}
		} else if (v.getId() == R.id.butSave) {
			advanceStep();
		} else if (v.getId() == R.id.ivPlay) {
			startPlayback();
		} else if (v.getId() == R.id.tvSelectAudio) {
			// The picker opens only in music mode; with original audio selected, clicking the
			// label does nothing.
			if (musicRadio.isChecked()) {
				Intent intent = new Intent();
				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				this.startActivityForResult(intent, REQUEST_CODE_PICK_AUDIO);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_edit);
		// The handlers and views must exist before loadVideo, because its background job posts
		// back to them.
		activityHandler = new ActivityHandler(this);
		// 广告部分,涉及到广告部分
		adContainer = findViewById(R.id.lvAds);
		showMainBanner(adContainer);
		mainHandler = new Handler(Looper.getMainLooper());
		initViews();
		loadVideo();
	}
	
	@Override
	protected void onDestroy() {
		destroying = true;
		super.onDestroy();
		videoProcessor.reset();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press is handled, so a held key does not retreat several
		// steps. The event is consumed either way, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (currentStep == 1) {
				finish();
			} else {
				retreatStep();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaves the view paused at playbackPosition on resume; see playPreview.
		playPreview();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Syncs the controls of the step just entered with the session's current values. It is called
	 * after each step change and after a reverse job.
	 */
	private void refreshStepUi() {
		double speed;
		int progress;
		switch (currentStep) {
			case 1:
				regionSelector.showHandles();
				break;
			case 2:
				// Checks the radio matching the stored reverse mode. The suppress flag is set only
				// when setChecked will actually change the state, because an already checked radio
				// raises no event and the flag would then swallow the user's next choice.
				switch (videoProcessor.getCurrent().getReverseMode()) {
					case 3:
						if (!reverseReversedOriginalRadio.isChecked()) {
							suppressReverseCheck = true;
							reverseReversedOriginalRadio.setChecked(true);
						}
						break;
					case 1: // 正常
						if (!reverseOriginalRadio.isChecked()) {
							suppressReverseCheck = true;
							reverseOriginalRadio.setChecked(true);
						}
						break;
					case 4:
						if (!reverseOriginalReversedRadio.isChecked()) {
							suppressReverseCheck = true;
							reverseOriginalReversedRadio.setChecked(true);
						}
						break;
					case 2:
						if (!reverseReversedRadio.isChecked()) {
							suppressReverseCheck = true;
							reverseReversedRadio.setChecked(true);
						}
						break;
					default:
						break;
				}
				break;
			case 3:
				// Inverse of the seek bar mapping: above 1.0 each progress step is 0.01 of speed,
				// and below it each step is 0.0025. For example, speed 2.0 gives 100 + 300 = 400
				// and speed 0.5 gives -200 + 300 = 100.
				speed = videoProcessor.getCurrent().getSpeed();
				if (speed > 1) {
					progress = (int) ((speed - 1) * 100 + defaultSpeedProgress);
				} else {
					progress = (int) ((speed - 1) * 400 + defaultSpeedProgress);
				}
				// String.valueOf always writes a dot separator, so applySpeed can parse this text
				// back.
				speedValueView.setText(String.valueOf(speed));
				speedSeekBar.setProgress(progress);
				break;
			case 4:
				// A null name means music mode with nothing picked, and ORIGINAL_AUDIO means the
				// source track. Any other value is a picked file's name, which is shown on the
				// label.
				bgMusicName = videoProcessor.getCurrent().getBackgroundMusic();
				if (bgMusicName == null) {
					if (!musicRadio.isChecked()) {
						suppressAudioCheck = true;
						musicRadio.setChecked(true);
					}
					audioNameView.setText(R.string.add_music);
				} else if (!bgMusicName.equals(VideoEditSession.ORIGINAL_AUDIO)) {
					if (!musicRadio.isChecked()) {
						suppressAudioCheck = true;
						musicRadio.setChecked(true);
					}
					originalAudioRadio.setChecked(false);
					audioNameView.setText(bgMusicName);
				} else {
					if (!originalAudioRadio.isChecked()) {
						suppressAudioCheck = true;
						originalAudioRadio.setChecked(true);
					}
					audioNameView.setText(R.string.add_music);
				}
				// Entering the music step resets the preview filter, and the index given to the
				// session, to the first entry (0).
				switchFilterTo(0);
				break;
			case 5:
				// Restores the filter index held by the session and highlights the same position
				// in the cover list.
				int filterIndex = videoProcessor.getCurrent().getFilterIndex();
				switchFilterTo(filterIndex);
				coverAdapter.setSelectedPosition(filterIndex);
				break;
		}
	}

	/**
	 * Stops the polling ticks and shows the play button, handles and time labels. cutStartTimeView
	 * then shows the start handle, not the position where playback stopped.
	 */
	private void showPausedState() {
		paused = true;
		activityHandler.removeMessages(1);
		playButton.setVisibility(View.VISIBLE);
		regionSelector.showHandles();
		startEndTimeLayout.setVisibility(View.VISIBLE);
		cutStartTimeView.setText(TimeFormatter.formatWithMillis(regionSelector.getStartValuePosition()));
	}

	/**
	 * Chooses where the next play starts: the start handle when the current source is the parsed
	 * original, otherwise 0. The VideoView gets a new path only when the source changed, so
	 * onPrepared fires only then.
	 */
	private void loadCurrentVideo() {
		playbackPosition = 0;
		String sourcePath = videoProcessor.getCurrent().getSourcePath();
		if (sourcePath.equals(videoProcessor.getParsedPath())) {
			playbackPosition = regionSelector.getStartValuePosition();
		}
		if (!sourcePath.equals(currentVideoPath)) {
			currentVideoPath = sourcePath;
			videoView.setVideoPath(currentVideoPath);
		}
	}
	
	private void initViews() {
		cancelButton = findViewById(R.id.butCancel);
		saveButton = findViewById(R.id.butSave);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		titleView = findViewById(R.id.tvTitle);
		cutPanel = findViewById(R.id.llCut);
		reversePanel = findViewById(R.id.llReverse);
		speedPanel = findViewById(R.id.llSpeed);
		musicPanel = findViewById(R.id.llMusic);
		filterPanel = findViewById(R.id.llFilter);
		videoView = findViewById(R.id.videoView);
		playButton = findViewById(R.id.ivPlay);
		startEndTimeLayout = findViewById(R.id.selectStartEndTime);
		regionSelector = findViewById(R.id.vrsvCut);
		// Dragging either handle seeks the preview, but only the start handle also moves
		// playbackPosition, so the next play begins at the new start.
		regionSelector.setPositionChangeListner(new VideoRegionSelectorView.OnPositionChangeListener() {

			@Override
			public void onStartPositionChanged(VideoRegionSelectorView bar, int progress) {
				videoView.seekTo(progress);
				cutStartTimeView.setText(TimeFormatter.formatWithMillis(progress));
				playbackPosition = progress;
			}

			@Override
			public void onEndPositionChanged(VideoRegionSelectorView bar, int progress) {
				videoView.seekTo(progress);
				cutEndTimeView.setText(TimeFormatter.formatWithMillis(progress));
			}
		});
		cutEndTimeView = findViewById(R.id.tvCutEndTime);
		cutStartTimeView = findViewById(R.id.tvCutStartTime);
		playButton.setOnClickListener(this);
		playButton.setVisibility(View.VISIBLE);

		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			// Tapping the video toggles play and pause on finger up. Returning true consumes every
			// touch event on the view.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (videoView.isPlaying()) {
						videoView.pause();
						// Saves where playback stopped so startPlayback resumes from there.
						playbackPosition = videoView.getCurrentPosition();
						showPausedState();
					} else {
						startPlayback();
					}
				}
				return true;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// On later steps, a newly produced source (after reverse, speed or music) starts
				// playing as soon as it is ready.
				prepared = true;
				if (currentStep != 1) {
					startPlayback();
					return;
				}
				playPreview();
				// On the cut step the session's cut range is reset to the whole clip, from 0 to
				// the player's duration in milliseconds, and the selector and both labels are set
				// to match.
				int videoDuration = mp.getDuration();
				videoProcessor.setCutRange(0, videoDuration);
				if (currentStep == 1) {
					regionSelector.setDuration(videoDuration, 1000);
					cutEndTimeView.setText(TimeFormatter.formatWithMillis(videoDuration));
					cutStartTimeView.setText(TimeFormatter.formatWithMillis(0L));
					playButton.setVisibility(View.VISIBLE);
					regionSelector.showHandles();
					startEndTimeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
 		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				MvLog.logDebug("videoView onCompletion");
				showPausedState();
				// Rewinds to the start handle only for the original source; for processed sources
				// playbackPosition keeps its last value.
				if (videoProcessor.getCurrent().getSourcePath().equals(videoProcessor.getParsedPath())) {
					playbackPosition = regionSelector.getStartValuePosition();
				}
			}
		});

		reverseOriginalRadio = findViewById(R.id.rbReverseOriginal);
		reverseReversedRadio = findViewById(R.id.rbReverseReversed);
		reverseReversedOriginalRadio = findViewById(R.id.rbReverseReversedOriginal);
		reverseOriginalReversedRadio = findViewById(R.id.rbReverseOriginalReversed);
		reverseRadios.add(reverseOriginalRadio);
		reverseRadios.add(reverseReversedRadio);
		reverseRadios.add(reverseReversedOriginalRadio);
		reverseRadios.add(reverseOriginalReversedRadio);
		// All four share one listener, which tells them apart by view id.
		for (final RadioButton button : reverseRadios) {
			button.setOnCheckedChangeListener(reverseCheckListener);
		}
		speedValueView = findViewById(R.id.tvSpeedValue);
		speedSeekBar = findViewById(R.id.sbSpeed);
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags update the label, and that text is what applySpeed parses once
				// the drag ends.
				if (fromUser) {
					double speed;
					// There are two slopes around defaultSpeedProgress: progress 300 to 600 maps
					// to speed 1 to 4, and 0 to 300 maps to 0.25 to 1. For example, progress 450
					// gives 1 + 150/100 = 2.5 and progress 100 gives 1 - 200/400 = 0.5.
					if (progress > defaultSpeedProgress) {
						speed = 1 + ((double) (progress - defaultSpeedProgress)) / 100;
					} else {
						speed = 1 + ((double) (progress - defaultSpeedProgress)) / 400;
					}
					// Locale.US symbols force a dot decimal separator, so Double.parseDouble in
					// applySpeed still works on locales that use a comma.
					DecimalFormat decimalFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
					speedValueView.setText(decimalFormat.format(speed));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// The speed job runs once, when the finger lifts, rather than on every progress
				// change.
				applySpeed();
			}
		});

		speedSeekBar.setProgress(defaultSpeedProgress);
		speedSeekBar.setMax(maxSpeedProgress);

		originalAudioRadio = findViewById(R.id.rbOriginalAudio);
		musicRadio = findViewById(R.id.rbMusic);
		audioNameView = findViewById(R.id.tvSelectAudio);
		originalAudioRadio.setOnCheckedChangeListener(audioCheckListener);
		musicRadio.setOnCheckedChangeListener(audioCheckListener);
		audioNameView.setOnClickListener(this);

		coverRecycler = findViewById(R.id.recycle_cover);
		coverAdapter = new CoverMakerAdapter(this);
		LinearLayoutManager coverLayoutManager = new LinearLayoutManager(this);
		coverLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		coverLayoutManager.setSmoothScrollbarEnabled(false);
		coverRecycler.setLayoutManager(coverLayoutManager);
		coverRecycler.setAdapter(coverAdapter);
		coverAdapter.setOnCoverSelectedListener(new CoverMakerAdapter.OnCoverSelectedListener() {
			@Override
			public void onCoverSelected(int position, boolean showMark) {
				switchFilterTo(position);
			}
		});
	}

	/**
	 * Shows the dialog first, then prepares the session from the intent's data Uri off the main
	 * thread; prepare reports progress to that same dialog.
	 */
	private void loadVideo() {
		showProgressDialog();
		videoProcessor = new VideoEditSession(getIntent().getData(), new VideoEditSession.SessionCallback() {
			@Override
			public void onReset() {
				processingDone = true;
				if (loadFinished) {
					progressDialog.dismiss();
				}
			}
		});
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					videoProcessor.prepare(progressDialog);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Returns early once destroyed is set, so no views are touched after
							// the activity is gone.
							if (destroyed) {
								return;
							}
							loadCurrentVideo();
							loadFinished = true;
							if (processingDone) {
								progressDialog.dismiss();
							}
						}
					});
				} catch (Exception e) {
					// A failure in prepare closes the screen with an error toast, since there is
					// then no source to edit.
					MvLog.logWarning("loadVideo", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							finish();
							Toast.makeText(VideoEditActivity.this, R.string.process_faild, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Pauses playback, commits the current step to the session and shows the next panel. Step 1
	 * commits the handle positions as the cut, while steps 2 to 4 call enterStep with the next
	 * step number. currentStep must be incremented before loadCurrentVideo, refreshStepUi and
	 * showStepPanel, which all read it. Step 5 exports instead of advancing.
	 */
	private void advanceStep() {
		videoView.pause();
		playButton.setVisibility(View.VISIBLE);
		switch (currentStep) {
			case 1:
			case 2:
			case 3:
			case 4:
				if (currentStep == 1) {
					// 第一步裁剪，应用裁剪
					videoProcessor.applyCut(regionSelector.getStartValuePosition(), regionSelector.getEndValuePosition());
				} else {
					videoProcessor.enterStep(currentStep + 1);
				}
				// With next true this only sets the title and leaves the old panel visible; the
				// next panel is then shown over it with an animation.
				setStepTitle(true);
				currentStep ++;
				loadCurrentVideo();
				refreshStepUi();
				showStepPanel(true);
				break;
			case 5:
				saveVideo();
				break;
		}
	}
	
	/**
	 * Undoes the session's last step, hides the current panel with an animation, then shows the
	 * previous one without animation. On step 1 it does nothing.
	 */
	private void retreatStep() {
		switch (currentStep) {
			case 1:
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				videoProcessor.undo();
				setStepTitle(false);
				currentStep -= 1;
				loadCurrentVideo();
				refreshStepUi();
				showStepPanel(false);
				break;
		}
	}
	
	/**
	 * Exports on the thread pool. A null file or a null media store Uri both end in the
	 * save-failed toast. On success the session is reset, VideoDetailActivity is opened with the
	 * saved Video, and this screen closes.
	 */
	private void saveVideo() {
		showProgressDialog();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					Video video;
					File destFile = videoProcessor.exportVideo(progressDialog);
					if (destFile != null) {
						Uri destUri = MediaStorage.saveToMediaStore(destFile);
						if (destUri != null) {
							video = new Video();
							video.setContentUri(destUri);

							video.setTitle(destFile.getName());
							// The session is reset only after the file has a media store Uri.
							videoProcessor.reset();
						} else {
							video = null;
						}
					} else {
						video = null;
					}
					final Video savedVideo = video;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							if (savedVideo == null) {
								Toast.makeText(VideoEditActivity.this, R.string.save_failed,Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(VideoEditActivity.this, VideoDetailActivity.class);
								intent.putExtra("EXTRA_VIDEO", savedVideo);
								intent.putExtra("EXTRA_IS_CAN_REMOVE_LOGO", true);
								startActivity(intent);
								finish();
								Toast.makeText(VideoEditActivity.this, savedVideo.getTitle() + " " + getString(R.string.save_succeed), Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (Exception e) {
					// An exception leaves the screen open on step 5 with the save-failed toast, so
					// saving can be tried again.
					MvLog.logWarning("saveVideo", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							Toast.makeText(VideoEditActivity.this, R.string.save_failed,Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Plays for 200 ms, then pauses and seeks back to playbackPosition, leaving the view paused at
	 * that position.
	 */
	private void playPreview() {
		videoView.start();
		mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				videoView.pause();
				videoView.seekTo(playbackPosition);
			}
		}, 200);
	}
	
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ADProgressDialog(this);
			progressDialog.setMessage(getString(R.string.in_processing));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		// Progress is reset each time so a reused dialog does not show the previous job's value.
		progressDialog.setProgress(0);
		progressDialog.show();
	}
	
	private void applySpeed() {
		showProgressDialog();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Reads the speed from the label text, which is always written with a dot
					// separator.
					videoProcessor.setSpeed(Double.parseDouble(speedValueView.getText().toString()), progressDialog);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							loadCurrentVideo();
							progressDialog.dismiss();
						}
					});
				} catch (IOException e) {
					// Every failure path only dismisses the dialog and shows a toast, leaving the
					// user on the speed step.
					MvLog.logWarning("speed", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							Toast.makeText(VideoEditActivity.this, R.string.process_faild,Toast.LENGTH_SHORT).show();
						}
					});
				} catch (NoSuchAlgorithmException e) {
					MvLog.logWarning("speed", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							Toast.makeText(VideoEditActivity.this, R.string.process_faild,Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	

	/**
	 * Seeks to playbackPosition and starts playback, hides the time labels and play button, then
	 * posts the first tick 100 ms later so ActivityHandler begins polling.
	 */
	private void startPlayback() {

		startEndTimeLayout.setVisibility(View.GONE);
		videoView.seekTo(playbackPosition);
		videoView.start();
		playButton.setVisibility(View.GONE);
		int cutStartPosition = videoView.getCurrentPosition();
		paused = false;
		cutStartTimeView.setText(TimeFormatter.formatWithMillis(cutStartPosition));
		regionSelector.setPlayPosition(cutStartPosition);
		activityHandler.sendEmptyMessageDelayed(1, 100);
	}
	
	/**
	 * Hands selectedAudioUri and bgMusicName to the session. bgMusicName is ORIGINAL_AUDIO for the
	 * source track, null for music mode with no pick yet, or a picked file's name. A failure
	 * leaves the screen open with an error toast.
	 */
	private void applyBgMusic() {
		showProgressDialog();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					videoProcessor.setBackgroundMusic(selectedAudioUri, bgMusicName, progressDialog);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							loadCurrentVideo();
							progressDialog.dismiss();
						}
					});
				} catch (Exception e) {
					MvLog.logError("switchBgMusic", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							Toast.makeText(VideoEditActivity.this, R.string.process_faild,Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Each message 1 updates the position and, while the video is playing, reschedules itself 100
	 * ms later. The chain ends when playback stops, paused is set or the activity is destroying.
	 */
	private static class ActivityHandler extends Handler {
		private WeakReference<VideoEditActivity> activityRef;

		public ActivityHandler(VideoEditActivity activity) {
			activityRef = new WeakReference<VideoEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the activity be collected while ticks are still queued.
			if (activityRef == null || activityRef.get() == null) {
				return;
			}

			VideoEditActivity activity = activityRef.get();
			// destroying is raised before super.onDestroy, so a tick still queued after that point
			// stops here.
			if (activity.destroying) {
				return;
			}
			if (activity.paused) {
				return;
			}
			switch (msg.what) {
				case 1:
					if (activity.videoView.isPlaying()) {
						activity.updatePlaybackPosition();
						this.sendEmptyMessageDelayed(1, 100);
					}
					break;
				default:
					break;
			}
		}

	}
	
	/**
	 * Position tracking applies only while the current source is the parsed original; other
	 * sources play to their end without the cut bound. Reaching the end handle pauses playback,
	 * rewinds playbackPosition to the start handle and shows the paused state.
	 */
	private void updatePlaybackPosition() {
		String sourcePath = videoProcessor.getCurrent().getSourcePath();
		if (sourcePath.equals(videoProcessor.getParsedPath())) {
			int playbackPosition = videoView.getCurrentPosition();
			MvLog.logDebug("position:" + playbackPosition+ "  vrsvCut.getEndValuePosition():" + regionSelector.getEndValuePosition());
			if (playbackPosition >= regionSelector.getEndValuePosition()) {
				MvLog.logDebug("updatePlayingPosition videoView.pause()");
				videoView.pause();
				this.playbackPosition = regionSelector.getStartValuePosition();
				showPausedState();
				return;
			}
			regionSelector.setPlayPosition(playbackPosition);
			cutStartTimeView.setText(TimeFormatter.formatWithMillis(playbackPosition));
		}
	}

	/**
	 * Sets the title and button labels for currentStep and shows its panel, animating it in only
	 * when moving forward.
	 */
	private void showStepPanel(boolean showAnim) {
		View panel;
		switch (currentStep) {
			case 1:
				titleView.setText(R.string.clip);
				saveButton.setText(R.string.next);
				cancelButton.setText(R.string.cancel);
				panel = cutPanel;
				break;
			case 2:
				titleView.setText(R.string.reverse);
				saveButton.setText(R.string.next);
				cancelButton.setText(R.string.previous);
				panel = reversePanel;
				break;
			case 3:
				titleView.setText(R.string.speed);
				saveButton.setText(R.string.next);
				cancelButton.setText(R.string.previous);
				panel = speedPanel;
				break;
			case 4:
				titleView.setText(R.string.music);
				saveButton.setText(R.string.next);
				cancelButton.setText(R.string.previous);
				panel = musicPanel;
				break;
			case 5:
				titleView.setText(R.string.filter);
				saveButton.setText(R.string.completed);
				cancelButton.setText(R.string.previous);
				panel = filterPanel;
				break;
			// A step outside 1 to 5 leaves the panels unchanged.
			default:
				return;
		}
		panel.setVisibility(View.VISIBLE);
		if (showAnim) {
			panel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		}
	}
	/**
	 * 音频轨道复选框选中事件
	 */
	CompoundButton.OnCheckedChangeListener audioCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only checks are handled; the unchecks this listener causes raise events that are
			// ignored. A user check switches bgMusicName and starts applyBgMusic, while a
			// programmatic check from refreshStepUi only clears suppressAudioCheck.
			if (isChecked) {
				if (suppressAudioCheck) {
					suppressAudioCheck = false;
				} else {
					if (buttonView.getId() == R.id.rbOriginalAudio) {
						musicRadio.setChecked(false);
						audioNameView.setTextColor(VideoEditActivity.this.getResources().getColor(R.color.gray));
						bgMusicName = VideoEditSession.ORIGINAL_AUDIO;
						applyBgMusic();
					} else {
						originalAudioRadio.setChecked(false);
						audioNameView.setTextColor(VideoEditActivity.this.getResources().getColor(R.color.white));
						// Music mode starts with a null name, which refreshStepUi shows as the
						// add-music label.
						bgMusicName = null;
						applyBgMusic();
					}
				}
				// Runs for user and programmatic checks alike: the other radio is unchecked, and
				// the label colour follows the selected mode.
				if (buttonView.getId() == R.id.rbOriginalAudio) {
					musicRadio.setChecked(false);
					audioNameView.setTextColor(VideoEditActivity.this.getResources().getColor(R.color.gray));
				} else {
					originalAudioRadio.setChecked(false);
					audioNameView.setTextColor(VideoEditActivity.this.getResources().getColor(R.color.white));
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener reverseCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A user check starts reverseVideo with modes 1 to 4 for original, reversed,
			// reversed-original and original-reversed. A programmatic check only clears
			// suppressReverseCheck. In both cases every other radio is then unchecked.
			if (isChecked) {
				if (suppressReverseCheck) {
					suppressReverseCheck = false;
				} else {
					if (buttonView.getId() == R.id.rbReverseOriginal) {
						reverseVideo(1);
					} else if (buttonView.getId() == R.id.rbReverseReversed) {
						reverseVideo(2);
					} else if (buttonView.getId() == R.id.rbReverseReversedOriginal) {
						reverseVideo(3);
					} else if (buttonView.getId() == R.id.rbReverseOriginalReversed) {
						reverseVideo(4);
					}
				}
				for (RadioButton radioButton : reverseRadios) {
					if (radioButton.getId() == buttonView.getId()) {
						continue;
					}
					radioButton.setChecked(false);
				}
			}
		}
	};
	
	/**
	 * Runs the reverse in the background; on success, refreshStepUi re-checks the radio from the
	 * session's stored mode. A failure closes the screen, unlike speed and music failures.
	 */
	private void reverseVideo(final int mode) {
		showProgressDialog();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					videoProcessor.applyReverseMode(mode, progressDialog);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							loadCurrentVideo();
							progressDialog.dismiss();
							refreshStepUi();
						}
					});
				} catch (Exception e) {
					MvLog.logWarning("reverseVideo", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							finish();
							Toast.makeText(VideoEditActivity.this, R.string.process_faild,Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Marks as selected only the entry in tabViews whose id matches the given view.
	 */
	private void selectTab(View view) {
		for (View tabView : tabViews) {
			if (tabView.getId() == view.getId()) {
				tabView.setSelected(true);
			} else {
				tabView.setSelected(false);
			}
		}
	}

	/**
	 * Sets the title for currentStep; when moving back (next is false) it also hides that step's
	 * panel with the push-out animation. It is called before currentStep changes, so it acts on
	 * the step being left.
	 */
	private void setStepTitle(boolean next) {
		switch (currentStep) {
			case 1:
				titleView.setText(R.string.clip);
				if (next) {
					return;
				}
				cutPanel.setVisibility(View.GONE);
				cutPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
				break;
			case 2:
				titleView.setText(R.string.reverse);
				if (next) {
					return;
				}
				reversePanel.setVisibility(View.GONE);
				reversePanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
				break;
			case 3:
				titleView.setText(R.string.speed);
				if (next) {
					return;
				}
				speedPanel.setVisibility(View.GONE);
				speedPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
				break;
			case 4:
				titleView.setText(R.string.music);
				if (next) {
					return;
				}
				musicPanel.setVisibility(View.GONE);
				musicPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
				break;
			case 5:
				titleView.setText(R.string.filter);
				if (next) {
					return;
				}
				filterPanel.setVisibility(View.GONE);
				filterPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
				break;
		}
	}

	/**
	 * Builds a group with BaseGpuFilter first and the chosen filter second, applies it to the
	 * preview, and passes the index to videoProcessor.setFilter.
	 */
	private void switchFilterTo(int index) {
		CoverTemplates.FilterType filterType = filterTypes[index];
		currentFilter = GpuFilterFactory.create(filterType.gpuFilterType);
		MvLog.logWarning(TAG, "switchFilterTo: type : " + filterType.gpuFilterType.toString());
		currentFilterType = filterType.gpuFilterType;
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		group.addFilter(new BaseGpuFilter());
		group.addFilter(currentFilter);
		videoView.setFilter(group);
		videoProcessor.setFilter(index);
	}
}
