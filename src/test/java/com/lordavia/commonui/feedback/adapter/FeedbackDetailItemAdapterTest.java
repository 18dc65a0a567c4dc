/*
 * Renders the first row of a one-record feedback conversation and checks how its image list fills
 * three image slots, by clicking each slot and recording the URL it hands to the click callback.
 * The row helper saves a user with id 3, which matches the record's final constructor argument,
 * before the adapter is built. It then lays out a RecyclerView so that a holder exists for
 * position 0. Expected URLs come from AccountManager's config: stored paths are compared with the
 * config's feedback base URL prepended, and absolute URLs are compared unchanged.
 */
package com.lordavia.commonui.feedback.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailItemAdapterTest {
    /** The first row of a one-record conversation with these images; clicked images go to clicked. */
    private static View row(List<String> images, List<String> clicked) {
        User2 user = new User2();
        user.setId(3);
        AccountManager.getInstance().saveUser(user);
        Application app = RuntimeEnvironment.getApplication();
        FeedbackDetailItemAdapter adapter = new FeedbackDetailItemAdapter(app, (v, url) -> clicked.add(url));
        List<RepairDetail.Record> records = Arrays.asList(new RepairDetail.Record("Crash", images, "huawei", "2024-05-04 10:00:00", 3));
        adapter.setData(new RepairDetail(4, "2024-05-04 10:00:00", records), records);
        RecyclerView rv = new RecyclerView(app);
        rv.setLayoutManager(new LinearLayoutManager(app));
        rv.setAdapter(adapter);
        // Exact measure and layout make the RecyclerView create and bind its visible holders;
        // without them findViewHolderForAdapterPosition(0) returns null and the next line throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void absoluteAndStoredImagesEachGetTheirOwnSlot() {
        List<String> clicked = new ArrayList<>();
        // The empty entry between the two paths gets no slot, so the two real images land in slots
        // 1 and 2 and slot 3 stays GONE. The absolute URL is passed through as is, while
        // "feedback/b.png" gets the base URL prefixed.
        View row = row(Arrays.asList("http://localhost/a.png", "", "feedback/b.png"), clicked);

        assertEquals(View.GONE, row.findViewById(R.id.imageView3).getVisibility());
        row.findViewById(R.id.imageView1).performClick();
        row.findViewById(R.id.imageView2).performClick();
        assertEquals(Arrays.asList("http://localhost/a.png",
                AccountManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl() + "feedback/b.png"), clicked);
    }

    @Test
    public void moreThanThreeImagesFillTheThreeSlots() {
        List<String> clicked = new ArrayList<>();
        // Four paths but only three slots, so slot 3 carries the third path, "f/3.png", and the
        // fourth is never shown.
        View row = row(Arrays.asList("f/1.png", "f/2.png", "f/3.png", "f/4.png"), clicked);
        row.findViewById(R.id.imageView3).performClick();
        assertEquals(Arrays.asList(AccountManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl() + "f/3.png"), clicked);
    }
}
