/*
 * Shows Video entries on top of BaseAdRecyclerViewAdapter, giving rows whose getItem result is
 * non-null the type TYPE_VIDEO and leaving ad and tip rows to the base class. A video row shows a
 * thumbnail loaded from the content URI and the date added. Tapping the row opens
 * VideoDetailActivity with the video as EXTRA_VIDEO, and the edit button or a long press opens a
 * share and delete dialog. Deleting removes the content URI and then only that row, while
 * VideoListActivity's own file dialog reloads the whole list instead.
 */
package com.lordavia.magicvideomaker.adapters;

import app.market.rating.util.AppRater;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.activitys.VideoDetailActivity;
import com.lordavia.magicvideomaker.activitys.VideoListActivity;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.entry.Video;
import com.lordavia.magicvideomaker.loader.ImageLoader;
import com.lordavia.magicvideomaker.storage.MediaFileUtils;
import com.lordavia.magicvideomaker.widget.DefaultDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends BaseAdRecyclerViewAdapter<Video> {
    private static final int TYPE_VIDEO = 2;
    private VideoListActivity activity;
    private List unusedList = new ArrayList<>();

    public VideoListAdapter(VideoListActivity activity) {
        super(activity);
        // Set after super, so it replaces the base default of 12 before any chunking or ad spacing
        // uses it.
        pageSize = 4;
        this.activity = activity;
        expressAdEnabled = MagicVideoMakerApp.isCloudSyncEnabled();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null for ad and tip rows, and those fall through to the base types.
        Video video = getItem(position);
        if (video != null) {
            return TYPE_VIDEO;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_VIDEO) {
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            final Video video = getItem(position);
            // The date pattern follows the device locale, and a new formatter is built on each
            // bind.
            SimpleDateFormat filesFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            ImageLoader.getInstance().getLoader().displayImage(video.getContentUri(),
                    videoHolder.icon);
            videoHolder.fileName.setText(filesFormat.format(new Date(video.getDateAdded())));
            videoHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoOptions(videoHolder);
                }
            });
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video is looked up by the holder's current position at click time, so
                    // the correct video opens even after earlier rows were removed.
                    Video video = getItem(videoHolder.getAdapterPosition());
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("EXTRA_VIDEO", video);
                    activity.startActivity(intent);
                }
            });
            videoHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showVideoOptions(videoHolder);
                    return true;
                }
            });
        }
        // Also called for video rows, where the base class binds nothing itself but still runs its
        // last-row check.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIDEO) {
            return new VideoViewHolder(inflater.inflate(R.layout.video_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected int getAdLayoutRes() {
        // The flag is read on each call, so the ad layout follows its current value when holders
        // are created.
        if (MagicVideoMakerApp.isCloudSyncEnabled()) {
            return R.layout.express_xiaomi_ad_video_view_item;
        }
        return R.layout.express_ad_video_view_item;
    }

    public void showVideoOptions(final VideoViewHolder holder) {
        // The video is fixed when the dialog opens, and both buttons act on that one object.
        final Video video = getItem(holder.getAdapterPosition());
        final DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setOkButton(R.string.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Shared as a generic video type through a chooser titled with the video's title.
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, video.getContentUri());
                intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_content,
                        AppRater.getAppMarketUrl(activity)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(intent, video.getTitle()));
            }
        });
        dialog.setCancelButton(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaFileUtils.deleteUri(video.getContentUri(), getContext())) {
                    Toast.makeText(activity, activity.getString(R.string.delete_succeed, video.getTitle()),
                            Toast.LENGTH_SHORT).show();
                    // The row is removed at the holder's current position. A detached holder gives
                    // -1, which removeItem ignores.
                    removeItem(holder.getAdapterPosition());
                } else {
                    Toast.makeText(activity, activity.getString(R.string.delete_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        ImageView icon;
        ImageView editButton;
        TextView fileSize;
        /**
         * Shadows RecyclerView.ViewHolder.itemView and holds the same view.
         */
        View itemView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.fileName = itemView.findViewById(R.id.fileName);
            this.icon = itemView.findViewById(R.id.icon);
            editButton = itemView.findViewById(R.id.ivEdit);
            fileSize = itemView.findViewById(R.id.tvFileSize);
            this.itemView = itemView;
        }
    }
}
