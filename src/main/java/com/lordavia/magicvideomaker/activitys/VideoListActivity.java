/*
 * Lists the videos found under the app's media store path and lets the user share or delete them.
 * onCreate wires the back button and the floating ad, attaches a VideoListAdapter to a vertical
 * RecyclerView, then starts LoadVideosTask on BackgroundTask's default executor. The task hands
 * its result to the adapter in onPostExecute. A receiver registered with RemoveAdHandler in
 * onCreate, and unregistered in onDestroy, reruns the same task whenever RemoveAdHandler.ACTION
 * arrives. showFileOptions also reruns the task after a successful delete, so every reload goes
 * through one path.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.market.rating.util.AppRater;

import com.lordavia.lru.BackgroundTask;
import com.lordavia.magicvideomaker.GenericFileProvider;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.adapters.VideoListAdapter;
import com.lordavia.magicvideomaker.entry.Video;
import com.lordavia.magicvideomaker.storage.MediaFileUtils;
import com.lordavia.magicvideomaker.storage.MediaStorage;
import com.lordavia.magicvideomaker.storage.RemoveAdHandler;
import com.lordavia.magicvideomaker.widget.DefaultDialog;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.List;

public class VideoListActivity extends BaseActivity {
    private RecyclerView videoList;
    private VideoListAdapter adapter;
    ViewGroup floatAdContainer;

    /**
     * Reloads the whole list when RemoveAdHandler.ACTION arrives and ignores any other action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RemoveAdHandler.ACTION.equals(intent.getAction())) {
                new LoadVideosTask().executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        hideAdIfPurchased();
        floatAdContainer = findViewById(R.id.floatAd);
        showFloatButtonAd(floatAdContainer);

        videoList = findViewById(R.id.videoList);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        videoList.setLayoutManager(linearLayoutManager);
        adapter = new VideoListAdapter(this);
        videoList.setAdapter(adapter);

        // The first load starts before the receiver is registered, and onDestroy undoes the
        // registration made on the next line.
        new LoadVideosTask().executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
        RemoveAdHandler.register(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoveAdHandler.unregister(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 加载视频列表任务
     */
    private class LoadVideosTask extends BackgroundTask<String, Integer, List<Video>> {

        @Override
        protected List<Video> doInBackground(String... strings) {
            // Runs before the query on the task's background side, every time the task runs.
            MediaStorage.saveOldAudios();

            return MediaFileUtils.queryAllVideos(MediaStorage.getMediaStorePath(), null);
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            // A non-empty result replaces all rows in one setItems call. An empty result leaves
            // only the no_data tip row.
            if (videos.size() > 0) {
                adapter.setItems(videos);
            } else {
                // addTip appends, so the old rows are cleared first.
                adapter.setItems(null);
                adapter.addTipRes(R.string.no_data);
            }
        }
    }

    /**
     * Builds a dialog for a file on disk: the OK button shares it and the cancel button deletes
     * it.
     */
    public void showFileOptions(final File videoFile) {
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setOkButton(R.string.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(GenericFileProvider.getMimeTypeFromFileName(videoFile.getAbsolutePath()));
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    fileUri = GenericFileProvider.getUriForFile(videoFile, "com.lordavia.xiaomi.reversevideomaker.minions.fileProvider");
                    GenericFileProvider.setAuthority("com.lordavia.xiaomi.reversevideomaker.minions.fileProvider");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    fileUri = Uri.fromFile(videoFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content, AppRater.getAppMarketUrl(VideoListActivity.this)));
                // Started with NEW_TASK, so the receiving app opens in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });
        dialog.setCancelButton(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read before deletion so the success toast can still show it.
                File file = new File(videoFile.getAbsolutePath());
                String name = file.getName();
                if (!file.delete()) {
                    Toast.makeText(VideoListActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(VideoListActivity.this, getString(R.string.delete_succeed, name),
                        Toast.LENGTH_SHORT).show();
                // After a delete the list is requeried from storage rather than having one row
                // removed, so the rows match what is now on disk.
                new LoadVideosTask().executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
