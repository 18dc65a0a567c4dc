/*
 * Lists frequently asked questions in a pull-to-refresh list. onCreate sets up the list and
 * requests the questions once, and each refresh requests them again. A code-0 response with a
 * non-empty list replaces the adapter's content. Each subscription is added to a
 * CompositeDisposable that is disposed in onDestroy, so pending requests stop delivering callbacks
 * after the screen is destroyed.
 */
package com.lordavia.commonui.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MoreQuestionActivity extends CommonBaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MoreQuestionsAdapter questionsAdapter;
    /**
     * Holds the request subscriptions so they can be disposed together in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        setTitleText(R.string.frequently_asked_questions);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuestions();
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.more_questions_rv);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        questionsAdapter = new MoreQuestionsAdapter(this);
        recyclerView.setAdapter(questionsAdapter);
    }

    /**
     * Requests the questions with the argument 0. A null or empty list, or a non-zero code, keeps
     * whatever the adapter already shows. An error stops the spinner and shows a network toast,
     * and completion also stops the spinner.
     */
    private void loadQuestions() {
        AccountManager.getQuestionApi().getQuestions(0).subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.info( "RegisterActivity onSubscribe.");
                // Tracked so that onDestroy can cancel this request if it is still running.
                disposables.add(d);
            }

            @Override
            public void onNext(ResponseResult<List<QuestionBean>> result) {
                if(result.getCode() == 0 ){
                    List<QuestionBean> questions = result.getData();
                    if(questions==null || questions.size()<=0){
                        return;
                    }
                    questionsAdapter.setQuestions(questions);

                }
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MoreQuestionActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                LogUtil.info( "RegisterActivity onSubscribe.");
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_question);
        initViews();
        loadQuestions();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so pending requests stop before the activity is torn
        // down.
        disposables.dispose();
        super.onDestroy();
    }
}
