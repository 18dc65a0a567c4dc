/*
 * Holds the images picked for a feedback form, with an "add" tile kept at the end while fewer than
 * three images are chosen. Entries whose uri equals "add" are treated as that tile, and imageCount
 * counts only the real images, which always sit before the tile. addImage, removeImage and
 * setImages keep the list and the count in step. getSelectedImages reads the first imageCount
 * entries as the chosen URIs. Taps on an image, its delete button or the add tile are forwarded to
 * the ImageActionListener.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.commonui.R;
import media.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class FeedbackImageAdapter extends RecyclerView.Adapter<FeedbackImageAdapter.ViewHolder> {
    /**
     * Upper bound on the list length, add tile included, at the moment the trailing tile is
     * trimmed.
     */
    private static final int MAX_COUNT = 3;
    private List<ImageItem> items = new ArrayList<>();
    /**
     * Number of real images, which is also the index where the add tile sits when it is present.
     */
    private int imageCount = 0;
    private Context context;
    private final ImageActionListener listener;

    public FeedbackImageAdapter(Context context, ImageActionListener listener) {
        this.context = context;
        this.listener = listener;
        // The list starts with a single entry, which acts as the add tile.
        items.add(new ImageItem());
    }

    private void onDeleteClick(ImageItem item, View v) {
        // A delete tap on the add tile is ignored, so only real images reach onDeleteClick.
        if (listener != null && !item.getUri().equals("add")) {
            listener.onDeleteClick(item);
        }
    }

    private void onItemClick(ImageItem item, View v) {
        if (listener != null) {
            listener.onItemClick(v, item);
        }
    }

    private void onAddClick(View v) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    /**
     * 添加图片
     */
    public void addImage(Uri data) {
        // Inserts just before the last entry, the add tile. Example: [img1, img2, add] becomes
        // [img1, img2, img3, add]; at size 4 the trailing tile is removed, leaving three images
        // and no add tile.
        items.add(items.size() - 1, new ImageItem(data.toString()));
        imageCount++;
        // 最多三张图片
        if (items.size() > MAX_COUNT) {
            items.remove(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取已经选择的图片
     */
    @Nullable
    public List<String> getSelectedImages() {
        // Returns null rather than an empty list when nothing is chosen.
        if (imageCount == 0) {
            return null;
        }
        List<String> images = new ArrayList<>();
        // This relies on the real images occupying the front of the list.
        for (int i = 0; i < imageCount; i++) {
            images.add(items.get(i).getUri());
        }
        return images;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageItem item = items.get(holder.getAdapterPosition());
        // The add tile hides the image view, so only addView can be tapped on it.
        if (item.getUri().equals("add")) {
            holder.imageView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            Glide.with(context).load(Uri.parse(item.getUri()))
                    .placeholder(R.drawable.feedback_iv_defalut)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }
        // Listeners are set again on every bind so that each captures the item at this position
        // rather than one from a recycled holder.
        holder.deleteView.setOnClickListener((v) -> onDeleteClick(item, v));
        holder.imageView.setOnClickListener((v) -> onItemClick(item, v));
        holder.addView.setOnClickListener((v) -> onAddClick(v));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feedback_image_item, parent, false));
    }

    /**
     * 移除图片
     */
    public void removeImage(ImageItem item) {
        // When the list is full and has no add tile, the tile is appended before removing.
        // Example: [a, b, c] minus b gives [a, b, c, add] and then [a, c, add], with the count at
        // 2.
        if (items.size() == imageCount) {
            items.add(new ImageItem());
        }
        // List.remove(Object) removes the first entry equal to item.
        items.remove(item);
        imageCount--;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list as given and counts every entry other than "add" as an image. Callers must
     * keep any add tile last for getSelectedImages to stay correct.
     */
    public void setImages(List<ImageItem> items) {
        this.items.clear();
        this.items.addAll(items);
        imageCount = 0;
        for (ImageItem item : items) {
            if (!item.getUri().equals("add")) {
                imageCount++;
            }
        }
        notifyDataSetChanged();
    }

    public interface ImageActionListener {
        /**
         * 图片item被点击
         */
        void onItemClick(View v, ImageItem item);

        /**
         * 图片被删除
         */
        void onDeleteClick(ImageItem item);

        /**
         * 添加图片
         */
        void onAddClick();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, addView;
        View deleteView;
        View rootView;

        ViewHolder(View rootView) {
            super(rootView);
            imageView = rootView.findViewById(R.id.imageView);
            addView = rootView.findViewById(R.id.add);
            deleteView = rootView.findViewById(R.id.del);
            this.rootView = rootView;
        }
    }
}
