/*
 * Lists help questions by title, and a tap opens LordaviaWebViewActivity with the question's URL
 * and title. The row layout is question_item unless another layout resource is passed to the
 * constructor. Binding looks up question_tv in whichever layout is used. setQuestions replaces the
 * list and redraws it.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class MoreQuestionsAdapter extends RecyclerView.Adapter<MoreQuestionsAdapter.ViewHolder> {
    private List<QuestionBean> questions = new ArrayList<>();
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        QuestionBean bean = questions.get(adapterPosition);
        holder.questionView.setText(bean.getTitle());
        // The click listener is set again on every bind so that it captures this row's bean, not
        // the bean of a recycled holder.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LordaviaWebViewActivity.start(context, bean.getUrl(), bean.getTitle());
            }
        });
    }

    /**
     * Fixed at construction and used for every row this adapter inflates.
     */
    @LayoutRes
    private final int layoutRes;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent without attaching lets the row's layout parameters come from the
        // RecyclerView, which adds the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    public MoreQuestionsAdapter(Context context) {
        this.context = context;
        layoutRes = R.layout.question_item;
    }

    /**
     * A custom layout must contain a view with id question_tv. findViewById returns null
     * otherwise, and binding would then fail on setText.
     */
    public MoreQuestionsAdapter(Context context, @LayoutRes int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * Copies the given questions into the adapter's own list, then refreshes every row.
     */
    public void setQuestions(List<QuestionBean> questions) {
        this.questions.clear();
        this.questions.addAll(questions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView questionView;
        View rootView;

        ViewHolder(View rootView) {
            super(rootView);
            questionView = rootView.findViewById(R.id.question_tv);
            this.rootView = rootView;
        }
    }
}
