/*
 * Tests the home screen under Robolectric. Picking or recording a video leads to the editor, and
 * the list and more buttons open their screens. A denied storage permission shows a tip that opens
 * the app settings, and back opens an exit popup. start grants storage first when asked, since the
 * screen checks it before acting. click presses a view, lets the main looper run and returns the
 * activity started. Replies from other apps are delivered with receiveResult or
 * callOnActivityResult.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.magicvideomaker.GenericFileProvider;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.storage.MediaStorage;
import com.lordavia.magicvideomaker.widget.PermissionTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start(boolean storageGranted) {
        // Granting on the shadow application before setup means the screen finds the permission
        // already held.
        if (storageGranted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pickedVideoGoesToEditor() {
        MainActivity main = start(true);
        Intent pick = click(main, R.id.select_video);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/video/media/7");
        // The picked content Uri must reach the editor unchanged as the intent's data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(picked, edit.getData());
    }

    @Test
    public void recordedVideoGoesToEditorAfterTheScreenIsRebuiltAndFreshStartEmptiesTempFolder() throws Exception {
        // A file left in the temp folder before launch must be gone after setup, showing that a
        // fresh start empties that folder.
        File stale = new File(MediaStorage.getVideoTempDir(app), "old.mp4");
        assertTrue(stale.createNewFile());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertFalse(stale.exists());

        main.findViewById(R.id.take_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent capture = started.intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri from the app's file provider, so the camera writes through
        // the provider rather than to a raw path.
        assertEquals("com.lordavia.xiaomi.reversevideomaker.minions.fileProvider", output.getAuthority());
        // the capture lands in the temp folder, and the app's provider serves it by that Uri
        File captured = new File(output.getPath());
        assertEquals(MediaStorage.getVideoTempDir(app), captured.getParentFile());
        assertTrue(captured.createNewFile());
        // after a restart the provider knows its authority from the manifest
        GenericFileProvider.setAuthority(null);
        Robolectric.setupContentProvider(GenericFileProvider.class, output.getAuthority());
        try (Cursor c = app.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(captured.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }

        // the camera is in front while the home screen is rebuilt
        main = controller.recreate().get();
        assertTrue(captured.exists());
        // The request code from before the rebuild is reused, and the reply carries no data
        // intent.
        shadowOf(main).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(output, edit.getData());
    }

    @Test
    public void recordingAnsweredWithAnIntentWithoutUriGoesToEditor() {
        MainActivity main = start(true);
        Intent capture = click(main, R.id.take_video);
        // A reply intent without a Uri must not replace the output the screen chose; the editor
        // gets that output.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), edit.getData());
    }

    @Test
    public void listAndMoreOpen() {
        MainActivity main = start(true);
        assertEquals(VideoListActivity.class.getName(), click(main, R.id.list).getComponent().getClassName());
        assertEquals(MoreActivity.class.getName(), click(main, R.id.app_more).getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup().destroy(); // frees the image cache
    }

    @Test
    public void deniedStorageShowsTipWhoseButtonOpensSettings() {
        MainActivity main = start(false);
        // Without storage permission the list button asks for it instead of opening the list.
        click(main, R.id.list);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A denial shows the tip dialog, and its OK button starts the app's details page in
        // settings through the application.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.butOK).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void backOpensExitPopupAndExitFinishes() {
        MainActivity main = start(true);
        // onKeyDown returns true, so back opens the popup instead of closing the screen at once.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // ads may show, so the rate part makes room for the exit_menu ad
        assertEquals(View.GONE, content.findViewById(R.id.btn_gotorate).getVisibility());
        content.findViewById(R.id.btn_sureexit).performClick();
        assertFalse(popup.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitPopupHidesTheAdAreaWhenTheExitMenuShowsNoAd() throws Exception {
        // The private show flag of the exit_menu strategy is turned off by reflection before the
        // screen is built, so the popup is made without an ad area.
        Field show = AdStrategy.class.getDeclaredField("show");
        show.setAccessible(true);
        show.set(AdManager.getInstance().getStrategy("exit_menu"), false);
        MainActivity main = start(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.rootAd).getVisibility());
    }
}
