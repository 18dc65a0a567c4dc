/*
 * Shows the feedback screen: a short list of common questions and the user's repair history, both
 * loaded from the network. onCreate wires the views, starts both loads and registers a receiver
 * that reloads the history on the update broadcast. onDestroy unregisters it and disposes every
 * pending request. Pull-to-refresh, and a RESULT_OK return from the new-feedback or repair
 * screens, reload both lists. Each load stops the refresh spinner when it completes or fails, and
 * the history load switches between its list and an empty message.
 */
package com.lordavia.commonui.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.BroadcastHelper;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.FeedbackHistoryAdapter;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import com.lordavia.ad.util.NetworkUtils;

public class FeedbackActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Both request codes lead to the same reload in onActivityResult. REQUEST_CODE_REPAIR is
     * public, and this class never starts a screen with it, but its results are handled the same
     * as new feedback.
     */
    private static final int REQUEST_CODE_NEW_FEEDBACK = 1;
    public static final int REQUEST_CODE_REPAIR = 2;
    private MoreQuestionsAdapter questionsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private FeedbackHistoryAdapter historyAdapter;
    private RecyclerView historyRecycler;
    private View emptyView;
    /**
     * Holds the subscription of every load so onDestroy can cancel them. Once disposed, a
     * CompositeDisposable disposes anything added later straight away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the update action triggers a reload, and only the history is reloaded; the
            // questions list is left as it is.
            if (intent.getAction().equals(BroadcastHelper.ACTION_UPDATE)) {
                loadRepairHistory();
            }
        }
    };

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.more_questions_tv).setOnClickListener(this);
        findViewById(R.id.feedback_new).setOnClickListener(this);
        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each load clears the spinner on its own completion or error, so the spinner may
                // stop when the first of the two finishes.
                loadQuestions();
                loadRepairHistory();
                refreshLayout.setRefreshing(true);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.more_questions_rv);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        questionsAdapter = new MoreQuestionsAdapter(this);
        recyclerView.setAdapter(questionsAdapter);
        emptyView = findViewById(R.id.no_feedback_record_tv);
        historyRecycler = findViewById(R.id.feedback_history_rv);
        // A new layout manager instance is created because a layout manager can be attached to
        // only one RecyclerView.
        layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecycler.setLayoutManager(layoutManager);
        historyAdapter = new FeedbackHistoryAdapter(this);
        historyRecycler.setAdapter(historyAdapter);

    }

    /**
     * The adapter's list is replaced only on code 0 with a non-empty list. An empty or failed
     * result keeps whatever questions were shown before.
     */
    private void loadQuestions() {
        AccountManager.getApi()
                .getQuestions(5)
                .subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.log("FeedbackActivity getQuestions onSubscribe.");
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseResult<List<QuestionBean>> listResponseResult) {
                        if (listResponseResult.getCode() == 0) {
                            List<QuestionBean> questions = listResponseResult.getData();
                            if (questions != null && questions.size() > 0) {
                                questionsAdapter.setQuestions(questions);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        // A toast is shown only when the device has no network. Other errors pass
                        // silently and keep the old list.
                        if (!NetworkUtils.isNetworkAvailable(FeedbackActivity.this)) {
                            Toast.makeText(FeedbackActivity.this, com.lordavia.opensdk.core.R.string.work_no, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.log("FeedbackActivity getQuestions  onComplete.");
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Code 0 with a non-empty list shows the history, hides the empty message and returns early.
     * Any other result falls through to the empty state: a non-zero code, null data or an empty
     * list. For example, code 0 with an empty list shows the no-record message.
     */
    private void loadRepairHistory() {
        AccountManager.getInstance()
                .getRepairHistory()
                .subscribe(new Observer<ResponseResult<List<RepairHistoryBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.log("FeedbackActivity getRepairs  onSubscribe.");
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseResult<List<RepairHistoryBean>> listResponseResult) {
                        if (listResponseResult.getCode() == 0) {
                            List<RepairHistoryBean> repairHistoryBeans = listResponseResult.getData();
                            if (repairHistoryBeans != null && repairHistoryBeans.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                historyRecycler.setVisibility(View.VISIBLE);
                                historyAdapter.setItems(repairHistoryBeans);
                                return;
                            }
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike loadQuestions, an error here replaces any history already shown
                        // with the empty message.
                        emptyView.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.log("FeedbackActivity getRepairs  onComplete.");
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. A cancelled new-feedback screen leaves both lists as they are.
        if ((requestCode == REQUEST_CODE_NEW_FEEDBACK || requestCode == REQUEST_CODE_REPAIR) && resultCode == RESULT_OK) {
            refreshLayout.setRefreshing(true);
            loadRepairHistory();
            loadQuestions();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.more_questions_tv) {
            startActivity(new Intent(this, MoreQuestionActivity.class));
        } else if (v.getId() == R.id.feedback_new) {
            Intent intent = new Intent(this, NewFeedBackActivity.class);
            startActivityForResult(intent, REQUEST_CODE_NEW_FEEDBACK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        loadQuestions();
        loadRepairHistory();
        // The receiver is registered after initViews because its reload writes to the adapter and
        // views set up there.
        BroadcastHelper.register(updateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops new broadcast-triggered loads. Disposing then cancels requests still
        // running, so their callbacks no longer update this finished screen.
        BroadcastHelper.unregister(updateReceiver);
        disposables.dispose();
    }
}
