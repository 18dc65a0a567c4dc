/*
 * Lets the user browse a network music library by style or by keyword search, and returns the
 * chosen track to the caller. init loads the styles into a spinner. Picking a style either shows
 * that style's list from a static per-style cache or calls loadMusicPage, whose results are
 * converted with toAudio into displayedAudios. Network callbacks do not touch the list widget
 * themselves: they post messages to MusicHandler, which hides the progress bar and hands
 * displayedAudios or searchResults to the adapter. An endless-scroll listener requests further
 * pages, and search mode, entered with the search icon and left with back, swaps the shown list
 * while leaving the style data intact.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.adapters.AudioAdapter;
import com.lordavia.magicvideomaker.adapters.AudioStyleAdapter;
import com.lordavia.magicvideomaker.entity.Audio;
import com.lordavia.magicvideomaker.entity.MusicInfo;
import com.lordavia.magicvideomaker.entry.AudioStyle;
import com.lordavia.magicvideomaker.entry.LibraryMusic;
import com.lordavia.magicvideomaker.net.AppConfig;
import com.lordavia.magicvideomaker.utils.MyLinearLayoutManager;
import logging.TraceLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioActivity extends BaseActivity {

    public static final String EXTRA_AUDIO_PATH = "AUDIO_PATH";
    public static final String EXTRA_HOT_AUDIO = "HOT_AUDIO";
    public static final String EXTRA_AUDIO_NAME = "AUDIO_NAME";
    public static final String EXTRA_AUDIO_POSITION = "AUDIO_POSITION";
    // Loaded music per style, shared across instances
    private static final Map<String, List<LibraryMusic>> styleMusicCache = new HashMap<>();
    /**
     * Holds the last 0-based page loaded per style. It is package-visible and read by
     * MusicScrollListener to compute the next page.
     */
    static final Map<String, Integer> stylePageCache = new HashMap<>();
    private static String cachedTag;
    private static int defaultPageSize = 15;
    /**
     * Together with loadedCount, this gates the scroll listener so that only one load is requested
     * each time the list grows; see EndLessOnScrollListener.
     */
    private boolean canLoadMore = true;
    /**
     * Item count the scroll listener recorded when it last armed. It is reset to 0 whenever the
     * shown list is replaced, so the next count is treated as growth.
     */
    private int loadedCount = 0;
    /**
     * Style the user last picked; page responses for any other style are cached but not displayed.
     */
    String currentStyle = "";
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private AudioAdapter audioAdapter;
    private ViewGroup listContainer;
    private TextView titleText;
    private TextView extraTextView;
    private MediaPlayer mediaPlayer;
    private String currentPath;
    private boolean isPrepared;
    private ConstraintLayout constraintContainer;
    AudioStyleAdapter tagAdapter;
    /**
     * Audio list for the current style; resetList and MSG_LOAD_COMPLETE give it back to the
     * adapter, for example when search mode is left.
     */
    private List<Audio> displayedAudios = new ArrayList<>();
    /**
     * Results for searchKeyword. They are kept across calls with the same keyword and cleared when
     * the keyword changes or the list is reset.
     */
    private List<Audio> searchResults = new ArrayList<>();
    private EditText searchInput;
    private ImageButton searchIcon, searchClear, backButton;
    private Spinner tagSpinner;
    private MusicHandler handler;
    private LinearLayout searchBar;
    private TextView subtitleView;
    /**
     * Set when a search request starts, so the scroll listener consumes one end-of-list event
     * instead of paging the style list.
     */
    private boolean isSearchPending = false;
    boolean isSearchMode = false;
    String searchKeyword;
    /**
     * Passed to searchMusic by MusicScrollListener; set back to 1 when search mode is left.
     */
    int searchPage = 1;
    List<AudioStyle> styles = new ArrayList<>();

    private void onPageReset(String text, int page) {
    }

    /**
     * Requests one page of a style. page is 1-based here and converted to the 0-based page the API
     * takes, so page 2 fetches API page 1. Only later pages show the progress bar, which
     * MSG_LOAD_COMPLETE hides again.
     */
    final void loadMusicPage(int page, String tag) {
        if (page != 1) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setIndeterminate(true);
        }
        int zeroBasedPage = page - 1;
        LogUtil.logDebug("tomtom", "page:" + zeroBasedPage);
        LogUtil.logDebug("tomtom", "style:" + tag);
        AppConfig.getApiService().getStyleMusic(zeroBasedPage, tag).subscribe(new Observer<ResponseResult<List<LibraryMusic>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseResult<List<LibraryMusic>> responseResult) {
                // A later page is appended to the list already cached for this style, and the
                // style's page entry advances to this page. This requires the style's first page
                // to be in styleMusicCache already.
                if (zeroBasedPage != 0) {
                    List<LibraryMusic> tempList = styleMusicCache.get(tag);
                    for (int i = 0; i < responseResult.getData().size(); i++) {
                        tempList.add(responseResult.getData().get(i));
                    }
                    styleMusicCache.remove(tag);
                    styleMusicCache.put(tag, tempList);
                    stylePageCache.remove(tag);
                    stylePageCache.put(tag, zeroBasedPage);
                    // A page of a style the user has since left is cached but not shown.
                    if (tempList != null && tag.equals(currentStyle)) {
                        // The whole cached list, not just the new page, is converted again, so
                        // displayedAudios matches the cache in order.
                        displayedAudios.clear();
                        for (LibraryMusic music : tempList) {
                            Audio audio = toAudio(music);
                            displayedAudios.add(audio);
                        }
                    }
                    // Sent even when the style is no longer current; in that case the adapter
                    // simply receives the unchanged displayedAudios again.
                    Message msg = handler.obtainMessage();
                    msg.what = MusicHandler.MSG_LOAD_COMPLETE;
                    msg.sendToTarget();
                } else {
                    List<LibraryMusic> musics = responseResult.getData();
                    // A first page is cached only when the cache is empty or tag has no entry. It
                    // is displayed only while its style is still the selected one.
                    if (styleMusicCache.size() == 0) {
                        styleMusicCache.put(tag, musics);
                    } else if (!styleMusicCache.containsKey(tag)) {
                        styleMusicCache.put(tag, musics);
                    }
                    // Returns before posting a message, so an outdated first page neither changes
                    // displayedAudios nor touches the adapter.
                    if (!tag.equals(currentStyle)) return;
                    displayedAudios.clear();
                    if (responseResult.getData() != null) {
                        for (LibraryMusic music : responseResult.getData()) {
                            Audio audio = toAudio(music);
                            displayedAudios.add(audio);
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = MusicHandler.MSG_LOAD_COMPLETE;
                    msg.sendToTarget();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.logError("tomtom e:" + e);
                // Failures still post MSG_LOAD_COMPLETE, so the progress bar is hidden and the
                // current list is shown again.
                Message msg = handler.obtainMessage();
                msg.what = MusicHandler.MSG_LOAD_COMPLETE;
                msg.sendToTarget();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * In search mode, back restores the title, spinner and style list and clears the search state.
     * Outside search mode it calls finish, which closes the screen because isSearchMode is false.
     */
    private void onBackClicked(View v) {
        if (isSearchMode) {
            isSearchMode = false;
            loadedCount = 0;
            titleText.setVisibility(View.VISIBLE);
            tagSpinner.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            searchIcon.setImageResource(R.drawable.search);
            resetList();
            searchKeyword = "";
            searchPage = 1;
            searchInput.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Builds a network Audio from a library entry. The source string serves as both path and URI,
     * and the duration is multiplied by 1000 as a long, so 215 becomes 215000 without int
     * overflow.
     */
    public static Audio toAudio(LibraryMusic lm) {
        Audio audio = new Audio(Audio.SOURCE_TYPE_NETWORK_HIFIVEAI);
        audio.setTitle(lm.getTitle());
        audio.setPath(lm.getSrc());
        audio.setMusicInfo(new MusicInfo());
        audio.setCover(lm.getCover());
        audio.setAlbum(lm.getAlbum());
        audio.setArtist(lm.getArtist());
        audio.setDuration(lm.getDuration() * 1000L);
        audio.setUri(Uri.parse(lm.getSrc()));
        audio.setNetworkId(lm.getId());
        return audio;
    }
    /**
     * A null keyword is ignored, and an empty one returns to the style list. With page 1, the
     * request is skipped while results for the same keyword are already held; a new keyword clears
     * the old results first. The page value affects only these checks, because the API call takes
     * the keyword alone.
     */
    final void searchMusic(String keyword, int page) {
        if (keyword == null) return;
        if (keyword.length() == 0) {
            resetList();
            return;
        }
        if (page == 1) loadedCount = 0;
        if (!keyword.equals(searchKeyword)) {
            searchResults.clear();
        }
        if (searchResults.size() > 0 && page == 1) return;
        searchKeyword = keyword;
        // Marks the search as pending, so the next end-of-list event in the scroll listener is
        // consumed instead of loading a style page.
        isSearchPending = true;
        AppConfig.getApiService().searchMusic(keyword).subscribe(new Observer<ResponseResult<List<LibraryMusic>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseResult<List<LibraryMusic>> responseResult) {
                List<LibraryMusic> list = responseResult.getData();
                // Results are appended to searchResults. An empty response adds nothing, so
                // MSG_SEARCH_COMPLETE shows the no-result toast when nothing was held before.
                if (list.size() != 0) {
                    for (LibraryMusic lm : list) {
                        Audio audio = toAudio(lm);
                        searchResults.add(audio);
                    }
                }
                Message msg = handler.obtainMessage();
                msg.what = MusicHandler.MSG_SEARCH_COMPLETE;
                msg.sendToTarget();
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.logError("search onError e:" + e);

            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * The network id goes under the same key this activity reads from its launch intent to mark
     * the current choice. super.finish is called directly, so the search-mode handling in the
     * overridden finish cannot keep the screen open.
     */
    private void returnResult(Audio audio) {
        Intent data = new Intent();
        data.putExtra(EXTRA_AUDIO_PATH, audio.getPath());
        data.putExtra("SELECT_AUDIO_PATH", audio.getNetworkId());
        data.putExtra(EXTRA_HOT_AUDIO, audio);
        this.setResult(RESULT_OK, data);
        super.finish();
    }

    private void init() {
        recyclerView = findViewById(R.id.recycler_view);
        listContainer = findViewById(R.id.relativeList);
        constraintContainer = findViewById(R.id.relativeList);
        searchBar = findViewById(R.id.search);
        searchIcon = findViewById(R.id.search_icon);
        searchClear = findViewById(R.id.search_clear);
        searchInput = findViewById(R.id.et_search);
        recyclerView = findViewById(R.id.recycler_view);
        loadingBar = findViewById(R.id.loading_process_dialog_progressBar);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);

        // The icon toggles. In search mode it clears the input and shows the style list again,
        // while staying in search mode. Otherwise it enters search mode, hiding the title and
        // spinner and showing the input.
        findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearchMode) {
                    searchInput.setText("");
                    resetList();
                } else {
                    isSearchMode = true;
                    searchIcon.setImageResource(R.drawable.close_white);
                    titleText.setVisibility(View.GONE);
                    tagSpinner.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);
                }
            }
        });

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new MusicScrollListener(this, layoutManager));
        // The adapter is told which track was chosen before, through the SELECT_AUDIO_PATH extra
        // of the launching intent.
        audioAdapter = new AudioAdapter(this, listContainer, new AudioAdapter.OnAudioSelectedListener() {
            @Override
            public void onAudioSelected(Audio audio) {
                returnResult(audio);
            }
        }, AudioAdapter.MODE_NETWORK, false, getIntent().getStringExtra("SELECT_AUDIO_PATH"));
        tagSpinner = findViewById(R.id.audioTag);
        // Styles arrive asynchronously. Once the spinner gets its adapter, it reports its initial
        // selection, which starts the first style load in onItemSelected.
        AppConfig.getApiService().getAudioStyles().subscribe(new Observer<ResponseResult<List<AudioStyle>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseResult<List<AudioStyle>> responseResult) {
                styles = responseResult.getData();
                tagAdapter = new AudioStyleAdapter(styles, AudioActivity.this);
                tagSpinner.setAdapter(tagAdapter);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.logError("tomtom e:" + e);
            }

            @Override
            public void onComplete() {

            }
        });
        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A style that is already cached is shown without a network call. An uncached
                // style gets page 1 requested and its page entry set to 0-based page 0.
                loadedCount = 0;
                currentStyle = styles.get(position).getStyle();
                if (styleMusicCache.containsKey(currentStyle)) {
                    TraceLog.log("tom loadAudio 重复加载，使用缓存资源,Tag:" + styles.get(position).getStyle());
                    // The cached LibraryMusic entries are converted into new Audio objects on
                    // every selection of the style.
                    List<LibraryMusic> tempList = styleMusicCache.get(currentStyle);
                    displayedAudios.clear();
                    for (LibraryMusic music : tempList) {
                        Audio audio = toAudio(music);
                        displayedAudios.add(audio);
                    }
                    // The list is set directly here rather than through the handler, because no
                    // network call is involved.
                    audioAdapter.setData(displayedAudios);
                } else {
                    currentStyle = styles.get(position).getStyle();
                    stylePageCache.put(currentStyle, 0);
                    TraceLog.log("tom loadAudio 首次加载,Tag:" + styles.get(position).getStyle());
                    loadMusicPage(1, styles.get(position).getStyle());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        backButton.setOnClickListener(this::onBackClicked);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is upper-cased before searching, so searchKeyword and the repeat
                    // check in searchMusic compare the upper-cased form.
                    searchMusic(searchInput.getText().toString().toUpperCase(), 1);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        recyclerView.setAdapter(audioAdapter);
    }

    /**
     * When the item is already laid out, the view scrolls so the item lands at the top: with first
     * visible 10 and position 13, it scrolls by the fourth child's top offset. Positions outside
     * the laid-out range use smoothScrollToPosition instead.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void finish() {
        // Finishing in search mode only leaves search mode and restores the list and the title; a
        // second finish closes the activity.
        if (isSearchMode) {
            isSearchMode = false;
            loadedCount = 0;
            titleText.setText(R.string.hot_music);
            resetList();
        } else {
            super.finish();
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Shows the current style's list again and drops the search results; the search mode flag
     * itself is not changed here.
     */
    public void resetList() {
        isSearchPending = false;
        searchResults.clear();
        if (audioAdapter != null) {
            audioAdapter.setData(displayedAudios);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        // The handler is created before init so that requests started there can post to it. It
        // runs on the looper of the thread calling onCreate.
        handler = new MusicHandler(this);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here; repeats from a held key are passed on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isSearchMode) {
                isSearchMode = false;
                loadedCount = 0;
                titleText.setVisibility(View.VISIBLE);
                tagSpinner.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                searchIcon.setImageResource(R.drawable.search);
                resetList();
                searchKeyword = "";
                searchPage = 1;
                searchInput.setVisibility(View.GONE);
                // Consumes the back key, so the activity stays open.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioAdapter != null) {
            // Stops the adapter's playback whenever the activity pauses.
            audioAdapter.stopPlayback();
        }
    }

    /**
     * Applies network results to the list on the handler's looper. The weak reference lets a
     * closed activity be collected, and messages handled after that are dropped.
     */
    private static class MusicHandler extends Handler {
        private static final int MSG_LOAD_COMPLETE = 1;
        private static final int MSG_RESERVED_2 = 2;
        private static final int MSG_RESERVED_3 = 3;
        private static final int MSG_SEARCH_COMPLETE = 4;

        private final WeakReference<AudioActivity> activityRef;

        public MusicHandler(AudioActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case MSG_LOAD_COMPLETE:
                    activity.loadingBar.setVisibility(View.GONE);
                    activity.audioAdapter.setData(activity.displayedAudios);
                    break;

                case MSG_SEARCH_COMPLETE:
                    // An empty result keeps whatever list is shown and only displays a toast.
                    if (activity.searchResults.size() > 0) {
                        activity.audioAdapter.setData(activity.searchResults);
                        activity.isSearchMode = true;
                        activity.titleText.setText(R.string.search_hint);
                        activity.loadedCount = 0;
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.search_null), Toast.LENGTH_LONG).show();
                    }
                    break;

                case MSG_RESERVED_2:
                case MSG_RESERVED_3:
                    break;
            }
        }
    }

    /**
     * This is an inner, non-static class. It reads and writes the activity's canLoadMore,
     * loadedCount, isSearchPending and loadingBar, so each subclass needs an enclosing
     * AudioActivity.
     */
    public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
        private MyLinearLayoutManager layoutManager;
        private int pageCount = 0;

        public EndLessOnScrollListener(MyLinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // End detection example: with 15 items, 8 children and first visible position 7, 15 -
            // 8 <= 7 holds, so the end is treated as reached.
            int childCount = recyclerView.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastItemCount = layoutManager.findFirstVisibleItemPosition();

            // Arming step: when the list has grown beyond the recorded count, the new count is
            // stored, the bar is hidden and loading is disarmed. With 15 items and loadedCount 0,
            // loadedCount becomes 15.
            if (canLoadMore && totalItemCount > loadedCount) {
                canLoadMore = false;
                loadedCount = totalItemCount;
                loadingBar.setVisibility(View.GONE);
            }

            // Reached the end of the list: request the next page unless a search just started
            if (!canLoadMore && (totalItemCount - childCount <= pastItemCount)) {
                if (isSearchPending) {
                    isSearchPending = false;
                } else {
                    // pageCount counts the requests made by this listener; MusicScrollListener
                    // derives style pages from stylePageCache instead.
                    pageCount++;
                    onLoadMore(pageCount);
                    // Because loading is re-armed at once, the next end-of-list check needs
                    // canLoadMore to be false again. That happens only after the item count grows
                    // past loadedCount, so a list that stops growing triggers no further requests.
                    canLoadMore = true;
                }
            }
        }

        public abstract void onLoadMore(int currentPage);
    }
}
