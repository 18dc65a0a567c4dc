/*
 * Lists past feedback entries, one row each, titled with a bracketed type label followed by the
 * issue text. A status code picks the progress text. While status is 1, the row also shows the
 * last reply if someone other than the signed-in user wrote it. Tapping a row opens
 * FeedbackDetailActivity for a result, so the hosting Activity receives that result under
 * FeedbackActivity.REQUEST_CODE_REPAIR.
 */
package com.lordavia.commonui.feedback.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.FeedbackActivity;
import com.lordavia.commonui.feedback.FeedbackDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHistoryAdapter extends RecyclerView.Adapter<FeedbackHistoryAdapter.ViewHolder> {
    private List<RepairHistoryBean> items = new ArrayList<>();
    private Activity activity;

    public FeedbackHistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        RepairHistoryBean bean = items.get(adapterPosition);
        String[] feedbackTypes = activity.getResources().getStringArray(R.array.feedback_type_arrays);
        // issue_type indexes feedback_type_arrays directly. A value of 1 with content "X" gives
        // "[second entry]X", and the value must be within the array's bounds.
        String title = "[" + feedbackTypes[bean.getIssue_type()] + "]" + bean.getIssue_content();
        holder.titleView.setText(title);
        // Cleared on every bind so a recycled row doesn't keep a reply shown for another entry.
        holder.resultView.setText("");
        // This default covers status 0 as well as any code other than 1 or 2, which also get the
        // in-progress text.
        String progress = activity.getString(R.string.process_progress_ing);
        if (bean.getStatus() == 0) {
            progress = activity.getString(R.string.process_progress_ing);
        } else if (bean.getStatus() == 1) {
            progress = activity.getString(R.string.process_progress_wait);
            // The reply is shown only when a last record exists and its author's id differs from
            // the current user's id, so the user's own last message is never echoed back.
            if (bean.getLast_record() != null &&
                    bean.getLast_record().getUser().getId() != AccountManager.getInstance().getUser().getId()) {
                holder.resultView.setText(bean.getLast_record().getIssue_content());
            }
        } else if (bean.getStatus() == 2) {
            progress = activity.getString(R.string.process_progress_end);
        }
        holder.processView.setText(progress);
        // The listener is set again on every bind so that it captures this row's bean rather than
        // the bean of a recycled holder.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code lets the activity match the result from the detail screen. The
                // bean goes in as an extra, so it must be Parcelable or Serializable.
                activity.startActivityForResult(
                        new Intent(activity, FeedbackDetailActivity.class)
                                .putExtra(FeedbackDetailActivity.EXTRA_REPAIR_HISTORY, bean),
                        FeedbackActivity.REQUEST_CODE_REPAIR);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.feedback_history_item, parent, false));
    }

    /**
     * Copies the given entries into the adapter's own list and redraws all rows.
     */
    public void setItems(List<RepairHistoryBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView processView;
        TextView resultView;
        View rootView;

        ViewHolder(View rootView) {
            super(rootView);
            titleView = rootView.findViewById(R.id.title_tv);
            processView = rootView.findViewById(R.id.process_progress_tv);
            resultView = rootView.findViewById(R.id.result_tv);
            // Clicks go to the child with id item, not to the inflated root, so taps outside that
            // child don't open the detail screen.
            this.rootView = rootView.findViewById(R.id.item);
        }
    }
}
