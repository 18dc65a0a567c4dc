/*
 * Binds a paged list of Audio rows into views showing title, duration, artist, BPM and a
 * first-letter header; the base class supplies ad rows between them. Preview playback uses the
 * MediaPlayer held by AudioActivity, and three values must stay in step: playingPosition,
 * playerPrepared and the activity's current path. onItemPlayClick resets the old row and creates a
 * fresh player, then playAudio prepares it asynchronously, and the prepared and completion
 * listeners redraw rows. Selection runs through onItemClick and selectItem, which notifies the
 * listener. In network mode a locked track first opens an unlock dialog offering VIP or a reward
 * ad, and the RewardAdLoadListener/RewardAdCallback pair unlocks and selects it.
 */
package com.lordavia.magicvideomaker.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.analyze.Analytics;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonapi.util.MediaShareUtil;
import com.lordavia.commonui.CommonUiHelper;
import com.lordavia.commonui.dialog.AdProgressDialog;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.activitys.AudioActivity;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.db.UnlockRecordDb;
import com.lordavia.magicvideomaker.entity.Audio;
import com.lordavia.magicvideomaker.entity.MusicInfo;
import com.lordavia.magicvideomaker.net.AppConfig;
import com.lordavia.magicvideomaker.utils.TimeFormatUtil;

import java.io.IOException;
import java.util.ArrayList;

import vip.VipConfig;

/**
 * 显示音乐列表的Adapter
 */
public class AudioAdapter extends PagedAdRecyclerViewAdapter<Audio> {
    /**
     * Returned for every position whose getItem is non-null; other positions keep the base class
     * view type.
     */
    private static final int VIEW_TYPE_HOT_AUDIO = 2;
    private static final int VIEW_TYPE_AD = 3;
    public static final int MODE_0=0;
    public static final int MODE_1=1;
    public static final int MODE_2=2;
    public static final int MODE_3=3;
    public static final int MODE_5=5;
    public static final int MODE_6=6;
    /**
     * Turns on lock checks, cover loading, the loading spinner and the 10-second preview cap.
     */
    public static final int MODE_NETWORK=7;
    private int playingPosition = -1;//正在播放的位置
    private int selectedPosition = -1;//正在选中的位置
    private boolean selectOnClick = true;//点击item是否是选中
    /**
     * Holds network ids unlocked by a finished reward ad. Binding and clicks read it in network
     * mode, and RewardAdCallback writes to it.
     */
    UnlockRecordDb unlockRecord;
    /**
     * 模式：0、1、6、7显示歌曲信息，2、3不可试听，7为网络音乐
     */
    private int mode=MODE_1;
    /**
     * Set to true only in onPrepared; resetPlayState and onCompletion clear it. A row shows the
     * playing animation only while it is true.
     */
    private boolean playerPrepared = false;//是否已经播放音乐
    private boolean hasLoaded=false;
    @NonNull
    private ArrayList<Audio> audioList = new ArrayList<>();
    @NonNull
    public SparseBooleanArray selectedItems = new SparseBooleanArray();
    AudioActivity activity;
    private OnAudioSelectedListener listener;
    private View container;
    /**
     * Id of the track chosen earlier. Its row is drawn as selected, and selectItem ignores clicks
     * on it.
     */
    private String selectedNetworkId;
    /**
     * Like MODE_NETWORK, this caps previews at 10 seconds and shows the loading spinner on play.
     */
    private boolean repeatPlayback;
    AdProgressDialog progressDialog;
    /**
     * Set when the progress dialog is cancelled and cleared before each request.
     * RewardAdCallback.onAdLoaded reads it to skip showing the ad.
     */
    boolean rewardCancelled;
    public interface OnAudioSelectedListener {
        void onAudioSelected(Audio audio);
    }
    private SharedPreferences preferences;

    public AudioAdapter(AudioActivity activity, ViewGroup container, OnAudioSelectedListener listener, int mode,boolean repeatPlayback,String selectedNetworkId) {
        super(activity,repeatPlayback);
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        this.container = container;
        this.unlockRecord= new UnlockRecordDb();
        this.repeatPlayback=repeatPlayback;
        this.selectedNetworkId=selectedNetworkId;
    }

    @Override
    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    //更新子项的锁定和非锁定状态
    public void updateItemLockState(@NonNull AudioHotViewHolder holder, boolean needLock) {
        if (needLock) {
            holder.clickArea.setOnClickListener(null);
            holder.alphabetView.setVisibility(View.GONE);
            holder.albumOrSingerView.setVisibility(View.VISIBLE);
            holder.fileNameView.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);
            holder.artistView.setVisibility(View.GONE);
            holder.bpmView.setVisibility(View.GONE);
            holder.playOrPauseButton.setVisibility(View.GONE);
        } else {
            holder.albumOrSingerView.setVisibility(View.GONE);
            holder.bpmView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.VISIBLE);
            holder.durationView.setVisibility(View.VISIBLE);
            holder.artistView.setVisibility(View.VISIBLE);
            holder.playOrPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless a player exists and some row is playing.
     */
    public void stopPlayback() {
        if (activity.getMediaPlayer() != null && playingPosition != -1) {
            resetPlayState(playingPosition);
        }
    }

    /**
     * Releases the activity's player and clears both play fields before redrawing the row, so the
     * rebind draws it as stopped.
     */
    private void resetPlayState(int position) {
        activity.releasePlayer();
        playerPrepared = false;
        playingPosition = -1;
        notifyItemChanged(position);
    }

    private void shareAudio(@NonNull AudioHotViewHolder holder) {
        Audio audio = getItem(holder.getAdapterPosition());
        if (audio == null) {
            return;
        }
        MediaShareUtil.share(activity, audio.getUri(), MediaShareUtil.ShareType.Audio);
    }

    /**
     * Toggles preview: tapping the track whose path is already loaded stops it. Otherwise a
     * network connection is required even for asset tracks; the previous row is stopped, a new
     * MediaPlayer is installed, and the position and path are recorded before playback starts.
     */
    private void onItemPlayClick(int position) {
        if (mode == MODE_2 || mode == MODE_3) {
            return;
        }
        Audio audio = getItem(position);
        if(audio==null){
            return;
        }
        if (activity.getMediaPlayer() != null && audio.getPath().equals(activity.getCurrentPath())) {
            resetPlayState(position);
        } else {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean connected = activeNetwork != null && activeNetwork.isConnected();
            if (connected) {// 是否有网络
                // The previous row is released and redrawn first, so at most one row is in the
                // playing state.
                resetPlayState(playingPosition);
                activity.setMediaPlayer(new MediaPlayer());
                playingPosition = position;
                activity.setCurrentPath(audio.getPath());
                // A hifiveai path with no URI starts nothing, although position and path are
                // already recorded.
                if(audio.getPath().contains("hifiveai://")){
                    playIfHasUri(audio);
                }else {
                    playAudio(audio);
                }
            }else{
                Toast.makeText(activity,activity.getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                // The redraw clears the loading spinner that the play button listener showed.
                notifyItemChanged(position);
            }
        }
    }

    private void playIfHasUri(Audio audio) {
        if(audio.getUri()!=null){
            playAudio(audio);
        }
    }

    /**
     * 利用播放器播放
     *
     * @param item 播放音乐信息实体类
     */
    private void playAudio(Audio item) {
        AssetFileDescriptor afd=null;
        try {
            if(item.getPath().contains("assents://")) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
                activity.getMediaPlayer().setAudioAttributes(audioAttributes);
                afd = activity.getAssets().openFd(item.getPath().replace("assents://", ""));
                activity.getMediaPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                activity.getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            }else {
                activity.getMediaPlayer().setDataSource(MagicVideoMakerApp.getContext(), item.getUri());
            }
            activity.getMediaPlayer().prepareAsync();
            activity.getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // The timer stops playback only if the same track is still loaded and prepared. If
                // track B started within the 10 seconds, the timer set for track A leaves B
                // playing.
                private void stopIfStillPlaying(Audio item) {
                    if (playerPrepared &&
                            activity.getMediaPlayer() != null &&
                            item.getPath().equals(activity.getCurrentPath())) {
                        resetPlayState(playingPosition);
                    }
                }

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The rebind requested here runs after this callback returns, when
                    // playerPrepared is already true, so the row shows the pause icon and
                    // animation.
                    notifyItemChanged(playingPosition);
                    activity.getMediaPlayer().start();
                    playerPrepared = true;
                    if(repeatPlayback||mode==MODE_NETWORK) {//最多只能播放10秒
                        // 10000 ms gives the 10-second cap for network or repeat-playback
                        // previews.
                        new Handler().postDelayed(() -> stopIfStillPlaying(item), 10000);
                    }
                }
            });
            activity.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The position is saved before it is cleared so the finished row can still be
                    // redrawn.
                    int position = playingPosition;
                    // 重置playingPosition
                    playingPosition = -1;
                    playerPrepared = false;
                    activity.releasePlayer();
                    notifyItemChanged(position);
                }
            });
        } catch (Exception e) {
            LogUtil.error("playPauseAudio mediaPlayer prepare() error", e);
            if (item.getSourceType() != Audio.SOURCE_TYPE_NETWORK_HIFIVEAI) {
                Toast.makeText(activity, R.string.play_error, Toast.LENGTH_SHORT).show();
            }
        }finally {
            // MediaPlayer keeps its own reference after setDataSource returns, so the asset
            // descriptor can be closed here on both success and failure.
            if(afd!=null){
                try {
                    afd.close();
                } catch (IOException e) {
                    LogUtil.error("playPauseAudio AssetFileDescriptor close error", e);
                }
            }
        }
    }

    /**
     * 显示播放中的动画
     */
    private void startPlayingAnimation(@NonNull ImageView iconView) {
        // The cast requires music_bar to be an AnimationDrawable resource.
        iconView.setImageResource(R.drawable.music_bar);
        AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Package-private so RewardAdCallback can select a track after the reward. The first call
     * redraws position -1 as the old selection.
     */
    final void selectItem(int position, Audio audio) {
        if(selectedNetworkId!=null && selectedNetworkId.equals(audio.getNetworkId())){
            return;
        }
        int lastItemPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastItemPosition);
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onAudioSelected(audio);
        }
    }

    /**
     * In network mode a track counts as locked unless its id is in the unlock record or the user
     * is a logged-in VIP; a logged-in non-VIP with a track that is not unlocked gets the dialog.
     * Other modes select straight away.
     */
    private void onItemClick(int position) {
        Audio audio = getItem(position);
        if(audio==null)return;
        if(mode==MODE_NETWORK){
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean connected = activeNetwork != null && activeNetwork.isConnected();
            if(!connected){
                Toast.makeText(activity,activity.getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                return;
            }
            if (!unlockRecord.isUnlocked(audio.getNetworkId()) && (!AppConfig.getInstance().isLoggedIn() || !AppConfig.getInstance().getUserInfo().isVip())) {
                showUnlockDialog(position, audio);
            }else{
                LogUtil.debug("adSelect",audio.getNetworkId());
                selectItem(position,audio);
            }
        }else{
            selectItem(position,audio);
        }
    }


    /**
     * The dialog cannot be dismissed by back or outside taps, only by its buttons. The VIP button
     * is removed when VipConfig hides VIP, and the watch-ad option is always shown.
     */
    private void showUnlockDialog(int position, Audio audio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Sign_In_dialog);
        View vip_dialog_view = View.inflate(activity, R.layout.dialog_vip_tip, null);
        builder.setView(vip_dialog_view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        vip_dialog_view.findViewById(R.id.close).setOnClickListener(v-> onCloseUnlockDialog(dialog, v));
        ((TextView) vip_dialog_view.findViewById(R.id.tv_login_title)).setText(R.string.unlock_audio);
        if (VipConfig.getInstance().isVipHidden()) {
            vip_dialog_view.findViewById(R.id.tv_vip_go).setVisibility(View.GONE);
        } else {
            vip_dialog_view.findViewById(R.id.tv_vip_go).setOnClickListener(v-> onVipGoClick(dialog, v));
        }
        vip_dialog_view.findViewById(R.id.tv_look_ad).setVisibility(View.VISIBLE);
        TextView tvUnlockTime = (TextView) vip_dialog_view.findViewById(R.id.tv_unlock_time);
        tvUnlockTime.setVisibility(View.VISIBLE);
        tvUnlockTime.setText(activity.getString(R.string.look_ad_audio));
        vip_dialog_view.findViewById(R.id.tv_look_ad).setOnClickListener(v-> onWatchAdClick(dialog, position, audio, v));
        dialog.show();
    }

    private void onWatchAdClick(AlertDialog dialog, int position, Audio audio, View v) {
        dialog.dismiss();
        showRewardAd(position,audio);
    }

    private void onVipGoClick(AlertDialog dialog, View v) {
        Intent intent = new Intent(activity, BeComeVipActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Closing the dialog also shows the entry ad, unless VIP is hidden.
     */
    private void onCloseUnlockDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
        if(!VipConfig.getInstance().isVipHidden()) {
            CommonUiHelper.getInstance().showEntryAd(activity, "ENTRY_UNLOCK_ONLINE", null);
        }
    }

    /**
     * One progress dialog is created lazily and reused across requests. Without a "reward"
     * strategy, or if it says not to show, the dialog closes and the track stays locked. Otherwise
     * the loader is attached to the container, with a listener that carries this adapter, the
     * track and its row.
     */
    private void showRewardAd(int position, Audio audio) {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(R.string.loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {//取消后加载完成的激励视频不再展示
                    rewardCancelled=true;
                }
            });
        }
        rewardCancelled=false;
        progressDialog.show();
        AdStrategy strategy = AdManager.getInstance().getStrategy("reward");
        if (strategy != null) {
            if (strategy.isShow()) {
                AbstractStrategyAd adLoader = AdLoader.create(strategy);
                Analytics.getInstance().logEvent("hot_audio", "ha_state", "request_ad");
                adLoader.setLoadListener(new RewardAdLoadListener(this, audio, position));
                adLoader.attach((ViewGroup) container);
            } else {
                progressDialog.dismiss();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    @NonNull
    public ArrayList<Audio> getAudioList() {
        return audioList;
    }

    @Nullable
    public Audio getSelectedAudio() {
        // -1 means nothing has been selected in this adapter yet.
        return selectedPosition == -1 ? null : getItem(selectedPosition);
    }

    @Override
    public int getItemViewType(int position) {
        Audio audio = getItem(position);
        if (audio != null) {
            return VIEW_TYPE_HOT_AUDIO;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_HOT_AUDIO) {
            AudioHotViewHolder hotViewHolder = (AudioHotViewHolder) holder;
            Audio audio = getItem(position);
            if (audio == null) {
                return;
            }
            MusicInfo musicInfo = audio.getMusicInfo();

            // Only these modes get their text, listeners and play state bound.
            if (mode == MODE_0||mode == MODE_1||mode==MODE_6||mode==MODE_NETWORK) {
                updateItemLockState(hotViewHolder, false);
                hotViewHolder.playOrPauseButton.setVisibility(View.VISIBLE);
                hotViewHolder.fileNameView.setText(audio.getTitle());
                hotViewHolder.durationView.setText(TimeFormatUtil.formatDuration(audio.getDuration(), getContext().getString(R.string.unit_s)));
                hotViewHolder.artistView.setText(audio.getArtist());
                if(musicInfo!=null) {
                    // Truncates BPM to two decimals: 123.456 becomes (int)12345.6 = 12345, then
                    // 12345 / 100f = 123.45.
                    hotViewHolder.bpmView.setText(String.valueOf((int) (musicInfo.getBpm() * 100.0) / 100f));
                }else{
                    hotViewHolder.bpmView.setText("");
                }
                if(mode==MODE_NETWORK) {
                    // Uses the same lock test as onItemClick, so the icon matches what a tap will
                    // do.
                    if(!unlockRecord.isUnlocked(audio.getNetworkId())&& (!AppConfig.getInstance().isLoggedIn() || !AppConfig.getInstance().getUserInfo().isVip())) {
                        ((AudioHotViewHolder) holder).lockIconView.setVisibility(View.VISIBLE);
                    }else{
                        ((AudioHotViewHolder) holder).lockIconView.setVisibility(View.GONE);
                    }
                    Glide.with(activity).load(audio.getCover()).into(hotViewHolder.iconView);
                }
                hotViewHolder.playOrPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner is shown after playback starts; the redraw from onPrepared
                        // or a failed network check hides it again.
                        onItemPlayClick(hotViewHolder.getAdapterPosition());
                        if(repeatPlayback||mode==MODE_NETWORK){
                            hotViewHolder.loadingView.setVisibility(View.VISIBLE);
                            hotViewHolder.playOrPauseButton.setVisibility(View.GONE);
                        }
                    }
                });
                hotViewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selectOnClick) {
                            onItemClick(hotViewHolder.getAdapterPosition());
                        }else{
                            onItemPlayClick(hotViewHolder.getAdapterPosition());
                        }
                    }
                });
                if(!selectOnClick){
                    hotViewHolder.playOrPauseButton.setVisibility(View.GONE);
                }
                // A row counts as playing only when its path matches, the player is prepared and a
                // player exists.
                if (audio.getPath().equals(activity.getCurrentPath()) && playerPrepared && activity.getMediaPlayer() != null) {//判断是否在播放
                    startPlayingAnimation(hotViewHolder.iconView);
                    hotViewHolder.playOrPauseButton.setImageResource(R.drawable.pause2);
                    hotViewHolder.loadingView.setVisibility(View.GONE);
                } else {//如果没有播放
                    if(mode==MODE_NETWORK) {
                        // The cover is reloaded because the playing animation replaced the icon
                        // image.
                        Glide.with(activity).load(audio.getCover()).into(hotViewHolder.iconView);
                    }
                    hotViewHolder.playOrPauseButton.setImageResource(R.drawable.play2);
                    hotViewHolder.loadingView.setVisibility(View.GONE);
                }
                // The header letter appears only when it differs, ignoring case, from the previous
                // audio row. An ad at position - 1 is skipped by looking at position - 2; e.g. row
                // 5 with an ad at 4 compares with row 3. Row 1 always compares with row 0.
                if(audio.getPinyin()!=null) {//如果可以获取歌名的拼音，就会在最前方显示拼音首字母
                    String alphabet = "" + audio.getPinyin().charAt(0);

                    if (position > 0) {
                        Audio lastAudio = null;
                        if (position > 1) {
                            int lastPosition = position - 1;
                            int lastViewType = getItemViewType(lastPosition);
                            lastPosition = lastViewType == VIEW_TYPE_HOT_AUDIO ? lastPosition : position - 2;
                            lastAudio = getItem(lastPosition);
                        } else {
                            lastAudio = getItem(0);
                        }

                        if (lastAudio != null && lastAudio.getPinyin() != null) {
                            String lastAlphabect = "" + lastAudio.getPinyin().charAt(0);
                            if (alphabet.toUpperCase().equals(lastAlphabect.toUpperCase())) {
                                hotViewHolder.alphabetView.setVisibility(View.GONE);
                            } else {
                                hotViewHolder.alphabetView.setVisibility(View.VISIBLE);
                                hotViewHolder.alphabetView.setText(alphabet);
                            }

                        } else {
                            // When the previous row has no audio or no pinyin, the header is
                            // shown.
                            if (getItemViewType(position) == VIEW_TYPE_HOT_AUDIO) {
                                hotViewHolder.alphabetView.setVisibility(View.VISIBLE);
                                hotViewHolder.alphabetView.setText(alphabet);
                            }
                        }
                    } else {
                        hotViewHolder.alphabetView.setVisibility(View.VISIBLE);
                        hotViewHolder.alphabetView.setText(alphabet);
                    }
                }
                // The highlight follows selectedNetworkId, not selectedPosition.
                if(selectedNetworkId!=null&&selectedNetworkId.equals(audio.getNetworkId())){
                    hotViewHolder.clickArea.setSelected(true);
                }else{
                    hotViewHolder.clickArea.setSelected(false);
                }
                hotViewHolder.playOrPauseButton.setSelected(false);
            }
        }
        // The base binding runs for every view type, after the audio fields above are set.
        super.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HOT_AUDIO) {
            View hotView = inflater.inflate(R.layout.audio_hot_item, parent, false);
            return new AudioHotViewHolder(hotView);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }

    }


    /**
     * clickArea is the whole item view, so row taps and locking act on the entire row.
     */
    private static class AudioHotViewHolder extends RecyclerView.ViewHolder {
        TextView alphabetView;
        TextView titleView;
        TextView artistView;
        TextView albumOrSingerView;
        TextView durationView;
        TextView bpmView;
        TextView keyIndexView;
        ImageView iconView;
        ImageView lockIconView;
        CheckBox selectCheckBox;
        TextView fileNameView;
        ImageButton playOrPauseButton;
        View clickArea;
        ProgressBar loadingView;

        AudioHotViewHolder(@NonNull View itemView) {
            super(itemView);
            alphabetView = itemView.findViewById(R.id.tv_first_alphabet);
            albumOrSingerView = itemView.findViewById(R.id.albumOrSinger);
            fileNameView = itemView.findViewById(R.id.fileName);
            artistView = itemView.findViewById(R.id.artist);
            durationView = itemView.findViewById(R.id.duration);
            iconView = itemView.findViewById(R.id.icon);
            lockIconView= itemView.findViewById(R.id.music_lock);
            selectCheckBox = itemView.findViewById(R.id.rbSelect);
            playOrPauseButton = itemView.findViewById(R.id.playOrPause);
            bpmView = itemView.findViewById(R.id.bpm);
            keyIndexView = itemView.findViewById(R.id.keyIndex);
            clickArea=itemView;
            loadingView = itemView.findViewById(R.id.loading_progressBar);
        }
    }
}
