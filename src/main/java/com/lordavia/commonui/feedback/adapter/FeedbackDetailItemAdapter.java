/*
 * Binds the records of one feedback thread into rows, using the RepairDetail passed to setData for
 * the header of the first row. Row 0 shows the feedback type, the submit time, a divider and
 * content prefixed with a label, while later rows show only their content. Every row shows its
 * creation time and an avatar chosen by comparing the record author's id with the current
 * account's id. Up to three non-empty image entries are loaded with Glide, with a URL prefix added
 * to relative paths. Taps on an image go to the ImageClickListener together with the full URL that
 * was loaded.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonui.ImageUrlResolver;
import com.lordavia.commonui.R;
import com.lordavia.commonui.util.AvatarLoader;
import com.lordavia.commonui.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈详情的adapter
 */
public class FeedbackDetailItemAdapter extends RecyclerView.Adapter<FeedbackDetailItemAdapter.ViewHolder> {
    private Context context;
    private ImageClickListener listener;
    private List<RepairDetail.Record> records = new ArrayList<>();
    /**
     * Set only when setData receives a non-null value, so a later call with null keeps the
     * previous detail; row 0 reads its fields, so a detail must have been supplied before a
     * non-empty list is bound.
     */
    private RepairDetail repairDetail;

    public FeedbackDetailItemAdapter(Context context, ImageClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * With no listener set, image taps do nothing.
     */
    private void dispatchImageClick(String url, View view) {
        if (listener != null) {
            listener.onImageClick(view, url);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        RepairDetail.Record bean = records.get(adapterPosition);
        String content;
        // The first row acts as the thread header. Its type label comes from indexing
        // feedback_type_arrays directly with issue_type, so an issue_type of 2 shows the third
        // array entry in brackets, and the value must lie within the array's bounds.
        if (position == 0) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.submitTimeLayout.setVisibility(View.VISIBLE);
            String[] feedbackTypes = context.getResources().getStringArray(R.array.feedback_type_arrays);
            String feedbackType = "[" + feedbackTypes[repairDetail.getIssue_type()] + "]";
            holder.feedbackTypeView.setText(feedbackType);
            // Because the bracketed label is always prepended, the content on row 0 is never empty
            // and the emptiness check below always shows it.
            content = "[" + context.getString(R.string.feedback_detail) + "]" + bean.getIssue_content();
            String submitTimeStr = DateFormatter.format(repairDetail.getCreated_at());
            holder.submitTimeView.setText(submitTimeStr);
            holder.splitView.setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so a holder that last showed row 0 would otherwise keep the
            // header views visible.
            holder.typeLayout.setVisibility(View.GONE);
            holder.submitTimeLayout.setVisibility(View.GONE);
            content = bean.getIssue_content();
            holder.splitView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(content);
        }
        String createTimeStr = DateFormatter.format(bean.getCreated_at());
        holder.createTimeView.setText(createTimeStr);
        // Records written by the signed-in user show that user's avatar; all others get the fixed
        // feedback_head drawable.
        if (AccountManager.getInstance().getUser().getId() == bean.getUser().getId()) {
            //来自用户
            AvatarLoader.load(AccountManager.getInstance().getUser(), context, holder.headImage);
        } else {
            //来自其他人的回复
            holder.headImage.setImageResource(R.drawable.feedback_head);
        }
        List<String> images = bean.getIssue_images();
        // INVISIBLE keeps the container's space in the layout. It becomes visible only once a
        // non-empty entry is found, so a null list, an empty list or one with only blank strings
        // leaves it hidden.
        holder.imageContainer.setVisibility(View.INVISIBLE);
        if (images != null && images.size() > 0) {
            List<ImageView> imageViews = new ArrayList<>();
            imageViews.add(holder.firstImage);
            imageViews.add(holder.secondImage);
            imageViews.add(holder.thirdImage);
            // All three slots are hidden first because a recycled holder may still show images
            // from another record.
            for (ImageView imageView : imageViews) {
                imageView.setVisibility(View.GONE);
            }
            int imageViewIndex = 0;
            // Only the first three non-empty entries are shown, one per slot.
            for (int i = 0; i < images.size() && imageViewIndex < imageViews.size(); i++) {
                if (!TextUtils.isEmpty(images.get(i))) {
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    ImageView imageView = imageViews.get(imageViewIndex);
                    imageView.setVisibility(View.VISIBLE);
                    String imageUrlPre = "";
                    imageViewIndex++;
                    // Entries starting with "http" are used as they are. For example, "a.jpg" gets
                    // the default prefix, unless image_type is "huawei", in which case it gets the
                    // Huawei prefix instead.
                    if (!images.get(i).startsWith("http")) {
                        // 相对路径需要补全地址前缀
                        imageUrlPre = ImageUrlResolver.getInstance().getDefaultUrl();
                        if (!TextUtils.isEmpty(bean.getImage_type()) && bean.getImage_type().equals("huawei")) {
                            imageUrlPre = ImageUrlResolver.getInstance().getHuaweiUrl();
                        }
                    }
                    // Each slot's click handler captures its own final URL, so a tap reports the
                    // same address that was loaded into that slot.
                    final String imgUrl = imageUrlPre + images.get(i);
                    // The placeholder is shown while loading, and DiskCacheStrategy.ALL keeps both
                    // the original and the resized image on disk.
                    Glide.with(context).load(imgUrl)
                            .placeholder(R.drawable.feedback_iv_defalut)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                    imageView.setOnClickListener(v ->
                            dispatchImageClick(imgUrl, v));
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feedback_detail_item, parent, false));
    }

    /**
     * Copies the entries into the adapter's own list, so changes to the caller's list show up only
     * after another setData call. It then redraws every row.
     */
    public void setData(RepairDetail repairDetail, List<RepairDetail.Record> records) {
        this.records.clear();
        this.records.addAll(records);
        if (repairDetail != null) {
            this.repairDetail = repairDetail;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public interface ImageClickListener {
        /**
         * image被点击
         *
         * @param url 图片地址
         */
        void onImageClick(View v, String url);
    }

    /**
     * Looks up each child view once so that binding doesn't search the hierarchy again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        ImageView headImage;
        View rootView;
        ViewGroup imageContainer;
        TextView feedbackTypeView;
        TextView submitTimeView;
        TextView createTimeView;
        ImageView firstImage, secondImage, thirdImage;
        View submitTimeLayout, typeLayout, splitView;

        ViewHolder(View rootView) {
            super(rootView);
            contentView = rootView.findViewById(R.id.content_tv);
            headImage = rootView.findViewById(R.id.head_iv);
            imageContainer = rootView.findViewById(R.id.image_ll);
            firstImage = rootView.findViewById(R.id.imageView1);
            secondImage = rootView.findViewById(R.id.imageView2);
            thirdImage = rootView.findViewById(R.id.imageView3);
            feedbackTypeView = rootView.findViewById(R.id.feedback_type_tv);
            submitTimeView = rootView.findViewById(R.id.submit_time);
            createTimeView = rootView.findViewById(R.id.create_time_tv);
            submitTimeLayout = rootView.findViewById(R.id.submit_time_ll);
            typeLayout = rootView.findViewById(R.id.type_ll);
            splitView = rootView.findViewById(R.id.split_view);
            this.rootView = rootView;
        }
    }
}
