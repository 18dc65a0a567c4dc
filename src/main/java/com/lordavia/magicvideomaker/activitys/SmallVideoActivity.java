/*
 * Shows short dramas by placing a fragment from ShortPlayManager into the main_frame container,
 * with a back button that finishes the activity. onCreate checks the app config switch first; when
 * it is off, the user sees a toast and the activity finishes before any fragment is added.
 * onDestroy always asks ShortPlayManager to clean up, including after that early finish.
 */
package com.lordavia.magicvideomaker.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.ad.ShortPlayManager;
import com.lordavia.commonui.CommonUiHelper;
import com.lordavia.magicvideomaker.R;

/**
 * 小视频页面
 *
 * @ClassName SmallVideoActivity
 */
public class SmallVideoActivity extends AppCompatActivity {
    private void setupBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
    }
    FragmentTransaction fragmentTransaction;
    private Fragment shortPlayFragment;
    private void onBackClick(View view) {
        finish();
    }
    /**
     * Adds the fragment on the first call and only shows it on later calls. If the manager returns
     * null, a toast appears and the begun transaction is dropped without a commit.
     */
    private void addShortPlayFragment() {
        fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        if (shortPlayFragment == null) {
            shortPlayFragment = ShortPlayManager.getInstance().getShortPlayFragment();
            if (shortPlayFragment == null) {
                Toast.makeText(this, "短剧加载失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            fragmentTransaction.add(R.id.main_frame, shortPlayFragment, "fragment_short_play");
        } else {
            fragmentTransaction.show(shortPlayFragment);
        }
        // Committing with allowed state loss avoids an exception if this runs after the activity
        // state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video);
        setupBackButton();
        if (!CommonUiHelper.getInstance().getAppConfig().isOpenDJ()) {
            Toast.makeText(this, "暂不支持短剧功能！", Toast.LENGTH_SHORT).show();
            finish();
            // The return keeps addShortPlayFragment from running on an activity that is already
            // finishing.
            return;
        }
        addShortPlayFragment();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShortPlayManager.getInstance().onDestroy();
    }
}
