/*
 * Shows feedback type labels as a single-choice list. A tap stores the row's position as the
 * selection and rebinds every row, so only that row's label is marked selected. Callers read the
 * choice through getSelectedPosition, where -1 means nothing is chosen.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.ViewHolder> {
    private List<String> types = new ArrayList<>();
    /**
     * -1 means nothing is selected. setTypes leaves this value as it is, so an old index survives
     * a new list.
     */
    private int selectedPosition = -1;
    private Context context;

    public FeedbackTypeAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        String type = types.get(adapterPosition);
        holder.typeView.setText(type);

        // setSelected toggles the view's selected state, which a state-list drawable or colour in
        // the layout can style.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.typeView.setSelected(true);
        } else {
            holder.typeView.setSelected(false);
        }

        holder.typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full refresh is needed so that the previously selected row is rebound and
                // cleared as well.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feedback_type_item, parent, false));
    }

    /**
     * Copies the labels into the adapter's own list and redraws all rows.
     */
    public void setTypes(List<String> types) {
        this.types.clear();
        this.types.addAll(types);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        View rootView;

        ViewHolder(View rootView) {
            super(rootView);
            typeView = rootView.findViewById(R.id.type_tv);
            // rootView refers to the label itself, not to the inflated root.
            this.rootView = typeView;
        }
    }
}
