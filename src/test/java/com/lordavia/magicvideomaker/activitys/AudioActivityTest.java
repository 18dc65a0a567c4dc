/*
 * Checks the audio picker screen under Robolectric. Covered are the style spinner, paged track
 * lists per style, search, preview playback, locked tracks unlocked through VIP or a reward, and
 * the extras a pick returns. start builds a fresh screen and lets the main looper run for 50 ms so
 * queued list answers land before any assertion. The style caches on AudioActivity are static and
 * outlive one screen, so clearStyleCaches empties them before every test; otherwise a page loaded
 * in one test would be served to the next. titles and row read the adapter and laid-out rows of
 * the screen's RecyclerView.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.adapters.AudioAdapter;
import com.lordavia.magicvideomaker.adapters.PagedAdRecyclerViewAdapter;
import com.lordavia.magicvideomaker.db.UnlockRecordDb;
import com.lordavia.magicvideomaker.entity.Audio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    @Before
    public void clearStyleCaches() throws Exception {
        AudioActivity.stylePageCache.clear();
        // styleMusicCache is private, so reflection is used to reach it; get(null) works because
        // the field is static.
        Field cache = AudioActivity.class.getDeclaredField("styleMusicCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void idle() {
        // Runs main-looper work due within 50 ms, enough for posted tasks but far short of the
        // ten-second preview limit.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static AudioActivity start() {
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(AudioActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static List<String> titles(AudioActivity activity) {
        AudioAdapter adapter = (AudioAdapter) list(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getItem(i).getTitle());
        return titles;
    }

    private static View row(AudioActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // only ask for rows on screen.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void stylesFillTheSpinner() {
        Spinner spinner = start().findViewById(R.id.audioTag);
        // Three styles are expected, with Rock at index 1, which later tests select with
        // setSelection(1).
        assertEquals(3, spinner.getCount());
        assertEquals("Rock", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());
    }

    @Test
    public void styleShowsItsFirstAndSecondPageInOrder() {
        AudioActivity activity = start();
        assertEquals(Arrays.asList("Sunny Day", "City Lights", "Dance All Night", "Summer Breeze",
                "Morning Coffee"), titles(activity).subList(0, 5));
        // Scrolling well past the first five rows reaches the list's end and asks for the second
        // page. Its two titles are appended after the first page, in order.
        list(activity).scrollBy(0, 2000);
        idle();
        assertEquals(Arrays.asList("Sunny Day", "City Lights", "Dance All Night", "Summer Breeze",
                "Morning Coffee", "Weekend Drive", "Party Time"), titles(activity));

        ((Spinner) activity.findViewById(R.id.audioTag)).setSelection(1);
        idle();
        // Choosing another style replaces the list with that style's tracks rather than adding to
        // them.
        assertEquals(Arrays.asList("Thunder Road", "Open Road", "Storm Rider"), titles(activity));
    }

    @Test
    public void aLateAnswerForAStyleNoLongerSelectedLeavesTheShownListAlone() {
        AudioActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.audioTag);
        spinner.setSelection(1);
        idle();
        spinner.setSelection(0);
        idle();
        List<String> shown = titles(activity);
        // answers to the requests made for calm's first page and rock's second arrive now
        activity.loadMusicPage(1, "calm");
        activity.loadMusicPage(2, "rock");
        idle();
        assertEquals(shown, titles(activity));
    }

    @Test
    public void searchShowsTracksWhoseTitleMatches() {
        AudioActivity activity = start();
        // The search field is reached by tapping the icon, and the query runs from the keyboard's
        // search action. "road" finding "Thunder Road" shows that matching ignores case.
        activity.findViewById(R.id.search_icon).performClick();
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("road");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Arrays.asList("Thunder Road", "Open Road"), titles(activity));

        input.setText("no such tune");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // A search with no match leaves a toast instead of a list.
        assertEquals(activity.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewPlaysAnAssetTrackForAtMostTenSeconds() {
        // Every media source reports 60 seconds, so the stop below comes from the screen's own
        // limit, not from the track ending.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioActivity activity = start();
        row(activity, 0).findViewById(R.id.playOrPause).performClick();
        idle();
        assertTrue(activity.getMediaPlayer().isPlaying());
        assertTrue(((ImageView) row(activity, 0).findViewById(R.id.icon)).getDrawable() instanceof AnimationDrawable);

        // Ten seconds of looper time fire the stop timer, after which the screen no longer holds a
        // player.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(activity.getMediaPlayer());
    }

    @Test
    public void lockedTrackOffersVipOrRewardAndTheRewardUnlocksForGood() {
        AudioActivity activity = start();
        // For a new user track 0 is locked, and tapping it opens a dialog offering VIP or an ad.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.music_lock).getVisibility());
        row(activity, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_vip_go).performClick();
        assertEquals(BeComeVipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(activity, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_look_ad).performClick();
        // Sixteen seconds of looper time let the reward run to its end; the unlock is then stored
        // under p01 and the pick succeeds.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(new UnlockRecordDb().isUnlocked("p01"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A new screen reads the stored unlock, so row 0 is open while row 1 is still locked.
        AudioActivity again = start();
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.music_lock).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.music_lock).getVisibility());
    }

    @Test
    public void onlyASignedInVipUserPicksLockedTracksFreely() {
        // A signed-in user without the VIP flag still sees the lock; with the flag the lock is
        // gone and a tap sets RESULT_OK at once.
        AccountManager.getInstance().saveUser(new Gson().fromJson("{\"id\":7,\"vip\":false}", User2.class));
        assertEquals(View.VISIBLE, row(start(), 0).findViewById(R.id.music_lock).getVisibility());

        AccountManager.getInstance().saveUser(new Gson().fromJson("{\"id\":7,\"vip\":true}", User2.class));
        AudioActivity activity = start();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.music_lock).getVisibility());
        row(activity, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void pickingAnUnlockedTrackReturnsItsExtras() {
        new UnlockRecordDb().addUnlocked("p02");
        // Opened with SELECT_AUDIO_PATH naming p02, the screen treats that track as already in
        // use, so tapping it does not finish the screen.
        AudioActivity inUse = Robolectric.buildActivity(AudioActivity.class,
                new Intent().putExtra("SELECT_AUDIO_PATH", "p02")).setup().get();
        idle();
        row(inUse, 1).performClick();
        assertFalse(inUse.isFinishing());

        AudioActivity activity = start();
        row(activity, 1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("assents://music/pop_city.wav", result.getStringExtra(AudioActivity.EXTRA_AUDIO_PATH));
        assertEquals("p02", result.getStringExtra("SELECT_AUDIO_PATH"));
        assertEquals("City Lights", ((Audio) result.getParcelableExtra(AudioActivity.EXTRA_HOT_AUDIO)).getTitle());
    }

    private static Audio audio(String path, String pinyin) {
        Audio audio = new Audio(Audio.SOURCE_TYPE_LOCAL_DEMO);
        audio.setPath(path);
        audio.setTitle(path);
        audio.setPinyin(pinyin);
        return audio;
    }

    @Test
    public void initialLetterShowsAfterARowWithoutPinyin() {
        AudioActivity activity = start();
        ((AudioAdapter) list(activity).getAdapter()).setData(Arrays.asList(audio("a", null), audio("b", "bei")));
        idle();
        TextView letter = row(activity, 1).findViewById(R.id.tv_first_alphabet);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("b", letter.getText().toString());
    }

    @Test
    public void pagedListShowsItsFirstPageAndTheRestAtTheEnd() {
        AudioActivity activity = start();
        // Built in network mode with paging on, this adapter shows 12 of the 30 items at first and
        // adds more each time the list reaches its end.
        AudioAdapter paged = new AudioAdapter(activity, activity.findViewById(R.id.relativeList), null,
                AudioAdapter.MODE_NETWORK, true, null);
        list(activity).setAdapter(paged);
        List<Audio> audios = new ArrayList<>();
        for (int i = 0; i < 30; i++) audios.add(audio("t" + i, null));
        paged.setData(audios);
        idle();
        assertEquals(12, paged.getItemCount());
        // Five large scrolls, each followed by idle, reach the end often enough for all 30 items
        // to load.
        for (int i = 0; i < 5; i++) {
            list(activity).scrollBy(0, 5000);
            idle();
        }
        assertEquals(30, paged.getItemCount());
        assertEquals("t29", paged.getItem(29).getTitle());
    }

    @Test
    public void aPlainAdapterBindsItsDataRowsWithoutFailing() {
        AudioActivity activity = start();
        // An anonymous subclass with no overrides tests the base adapter alone; both rows fit on
        // screen, so two child views are laid out.
        PagedAdRecyclerViewAdapter<String> plain = new PagedAdRecyclerViewAdapter<String>(activity) { };
        plain.setData(Arrays.asList("one", "two"));
        list(activity).setAdapter(plain);
        idle();
        assertEquals(2, list(activity).getChildCount());
    }
}
