/*
 * Shows the fixed set of cover templates from CoverTemplates and tracks one selected position.
 * Tapping a cover stores its position, tells the optional listener, and rebinds every row so only
 * that cover is drawn as selected. When showSelectedMark is set, the selected cover also shows the
 * hide icon.
 */
package com.lordavia.magicvideomaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.storage.CoverTemplates;

import java.util.Arrays;
import java.util.List;

public class CoverMakerAdapter extends RecyclerView.Adapter<CoverMakerAdapter.CoverViewHolder> {
    private Context context;
    private List<CoverTemplates.FilterType> covers;
    /**
     * Starts at 0, so the first template is selected before any tap.
     */
    private int selectedPosition = 0;
    private boolean showSelectedMark = false;
    private OnCoverSelectedListener listener;

    public CoverMakerAdapter(Context context) {
        this.context = context;
        // The template array is wrapped once, so the list size and order never change afterwards.
        covers = Arrays.asList(CoverTemplates.getFilterTypes());
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoverViewHolder(LayoutInflater.from(context).inflate(R.layout.cover_item, parent, false));
    }

    /**
     * Does not refresh; the new flag takes effect on the next bind.
     */
    public void setShowSelectedMark(boolean showSelectedMark) {
        this.showSelectedMark = showSelectedMark;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnCoverSelectedListener(OnCoverSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, final int position) {
        // Reset on every bind because holders are recycled, so a holder that showed the mark
        // before won't keep it.
        holder.hideIcon.setVisibility(View.GONE);
        holder.coverImage.setImageResource(covers.get(position).imageRes);
        if (selectedPosition == position) {
            holder.coverImage.setSelected(true);
            if (showSelectedMark) {
                holder.hideIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.coverImage.setSelected(false);
        }
        holder.filterName.setText(context.getResources().getString(covers.get(position).nameRes));
        // The captured position stays valid because the template list is fixed.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                if (listener != null)
                    listener.onCoverSelected(position, showSelectedMark);
                // A full refresh clears the selected state from the previously chosen cover.
                notifyDataSetChanged();
            }
        });
    }

    static class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView hideIcon;
        TextView filterName;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_item_cover);
            hideIcon = itemView.findViewById(R.id.img_item_hide);
            filterName = itemView.findViewById(R.id.tv_filter);
        }
    }

    public interface OnCoverSelectedListener {
        void onCoverSelected(int position, boolean showMark);
    }
}
