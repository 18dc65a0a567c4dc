/*
 * Exercises the feedback screens under Robolectric. It covers the feedback home page with its
 * question and history lists, the full question list, and the new-feedback form with image slots,
 * type, contact and length checks. It also covers the payment-problem report and the detail
 * conversation with text and image replies. Before each test, signIn registers a fresh phone
 * account and leaves it signed in, so the history starts empty. offline() installs an RxJava hook
 * that fails every request built afterwards, and online() removes it after each test. Uploads are
 * checked by reading the file at the feedback store URL plus the key listed in the feedback
 * detail.
 */
package com.lordavia.commonui.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.account.act.ThreeLoginActivity;
import com.lordavia.commonui.feedback.adapter.FeedbackImageAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;
import media.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {
    private static final String PHONE = "13800002222";

    @Before
    public void signIn() throws Exception {
        AccountManager am = AccountManager.getInstance();
        // Requests a code, reads it from the outbox file and registers, which leaves the account
        // signed in. Storage permissions are granted so image picking does not stop at a
        // permission prompt.
        String token = am.sendVerifyCode(PHONE, 0).blockingFirst().getData();
        String code = new String(Files.readAllBytes(am.outboxFile(PHONE).toPath())).trim();
        am.register(null, PHONE, "secret12", code, token, -1).blockingFirst();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void online() {
        RxJavaPlugins.reset();
    }

    /** Every request made from now on fails as with no network. */
    private static void offline() {
        // The assembly hook replaces every Observable built after this call, whatever its source,
        // with one that fails with IOException as soon as it is subscribed. Observables assembled
        // earlier keep working.
        RxJavaPlugins.setOnObservableAssembly(o -> new Observable<Object>() {
            @Override
            protected void subscribeActual(Observer<? super Object> observer) {
                observer.onSubscribe(Disposables.empty());
                observer.onError(new IOException("offline"));
            }
        });
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (upload threads post back to it). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart (about 10 s), draining the looper each time. It
        // fails if the condition still does not hold at the end.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        // The list is measured and laid out at 1080x1920 so the RecyclerView binds its view
        // holders. Without layout, findViewHolderForAdapterPosition would find nothing to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Uri picture(String name, String bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file holds the given text rather than real image data. Tests compare the uploaded
        // file's content with this text.
        Files.write(f.toPath(), bytes.getBytes());
        return Uri.fromFile(f);
    }

    private static void pick(Activity a, Uri uri) {
        // Answers the picker that the screen just started, which must be its next started
        // activity, with the given URI.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static List<RepairHistoryBean> history() {
        return AccountManager.getInstance().getRepairHistory().blockingFirst().getData();
    }

    private static NewFeedBackActivity filledForm(String content, String contact) {
        NewFeedBackActivity a = start(NewFeedBackActivity.class, null);
        // Selects the type at position 1 of the type list. Feedback posted with it has issue type
        // 1 and appears as [App error] in the history.
        row(a, R.id.type_rl, 1).findViewById(R.id.type_tv).performClick();
        ((EditText) a.findViewById(R.id.content_et)).setText(content);
        ((EditText) a.findViewById(R.id.contact_et)).setText(contact);
        return a;
    }

    private static long post(String content) {
        // Posts directly with type 0, no images and a fixed contact. It then returns the id of
        // history entry 0, which is the entry just posted.
        AccountManager.getInstance().submitFeedback(0, content, Arrays.asList(), "a@b.c", null).blockingFirst();
        return history().get(0).getId();
    }

    @Test
    public void feedbackPageShowsQuestionsAndHistoryAndOpensTheOtherScreens() {
        post("Export stops at 50%");
        FeedbackActivity a = start(FeedbackActivity.class, null);
        // The home page shows five of the questions; the full list in MoreQuestionActivity has
        // eight.
        assertEquals(5, count(a, R.id.more_questions_rv));
        assertEquals("How do I make a reversed video?", text(row(a, R.id.more_questions_rv, 0), R.id.question_tv));
        View item = row(a, R.id.feedback_history_rv, 0);
        // History titles put the type label in brackets before the content, and type 0 shows as
        // [Suggestion].
        assertEquals("[Suggestion]Export stops at 50%", text(item, R.id.title_tv));
        assertEquals("In progress", text(item, R.id.process_progress_tv));
        assertEquals(View.GONE, a.findViewById(R.id.no_feedback_record_tv).getVisibility());

        a.findViewById(R.id.more_questions_tv).performClick();
        assertEquals(MoreQuestionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.feedback_new).performClick();
        assertEquals(NewFeedBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        item.findViewById(R.id.item).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        // Clicking a history row opens the detail screen, with the RepairHistoryBean passed as a
        // serializable extra.
        assertEquals(history().get(0).getId(), ((RepairHistoryBean) detail.getSerializableExtra(FeedbackDetailActivity.EXTRA_REPAIR_HISTORY)).getId());
    }

    @Test
    public void emptyHistoryShowsTheEmptyText() {
        FeedbackActivity a = start(FeedbackActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_feedback_record_tv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.feedback_history_rv).getVisibility());
    }

    @Test
    public void moreQuestionsListsAllAndOpensTheAnswer() {
        MoreQuestionActivity a = start(MoreQuestionActivity.class, null);
        assertEquals(8, count(a, R.id.more_questions_rv));
        row(a, R.id.more_questions_rv, 3).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(LordaviaWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("I paid but I am not a VIP yet", page.getStringExtra(LordaviaWebViewActivity.EXTRA_TITLE));
        // The fourth question opens the web view on the bundled question page, with a fragment
        // pointing at that answer.
        assertEquals("file:///android_asset/feedback_faq.html#paid", page.getStringExtra(LordaviaWebViewActivity.EXTRA_URL));
    }

    @Test
    public void failedQuestionsRequestIsShown() {
        // offline must be called before start, so the question request made during start-up fails.
        offline();
        MoreQuestionActivity a = start(MoreQuestionActivity.class, null);
        assertEquals("Request failed, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void imagesSetOnTheAdapterAreSelectedAndAddedTo() {
        FeedbackImageAdapter adapter = new FeedbackImageAdapter(RuntimeEnvironment.getApplication(), null);
        // An ImageItem without a path is left out of getSelectedImages. addImage appends after the
        // images that were set.
        adapter.setImages(Arrays.asList(new ImageItem("file:/a.png"), new ImageItem("file:/b.png"), new ImageItem()));
        assertEquals(Arrays.asList("file:/a.png", "file:/b.png"), adapter.getSelectedImages());
        adapter.addImage(Uri.parse("file:/c.png"));
        assertEquals(Arrays.asList("file:/a.png", "file:/b.png", "file:/c.png"), adapter.getSelectedImages());
    }

    @Test
    public void newFeedbackWithTwoImagesIsPostedAndShowsInTheHistory() throws Exception {
        FeedbackActivity list = start(FeedbackActivity.class, null);
        list.findViewById(R.id.feedback_new).performClick();
        // The intent sent by the list is kept so the form's result can be handed back to it later.
        // The form itself is started separately.
        Intent asked = shadowOf(list).getNextStartedActivity();
        NewFeedBackActivity a = filledForm("Music is silent", "13900001111");
        row(a, R.id.image_rl, 0).findViewById(R.id.add).performClick();
        pick(a, picture("one.png", "first image"));
        row(a, R.id.image_rl, 1).findViewById(R.id.add).performClick();
        pick(a, picture("two.jpg", "second image"));
        // Two images plus the add slot make three rows.
        assertEquals(3, count(a, R.id.image_rl));
        a.findViewById(R.id.submit).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Feedback submitted", ShadowToast.getTextOfLatestToast());

        RepairHistoryBean posted = history().get(0);
        assertEquals(1, posted.getIssue_type());
        assertEquals("Music is silent", posted.getIssue_content());
        // The uploaded keys keep the picked files' extensions, in the order the files were picked.
        List<String> keys = AccountManager.getRepairApi().getRepairDetail(posted.getId()).blockingFirst().getData().getRecords().get(0).getIssue_images();
        assertEquals(2, keys.size());
        assertTrue(keys.get(0).endsWith(".png") && keys.get(1).endsWith(".jpg"));
        String store = AccountManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl();
        assertEquals("first image", new String(Files.readAllBytes(new File(Uri.parse(store + keys.get(0)).getPath()).toPath())));
        assertEquals("second image", new String(Files.readAllBytes(new File(Uri.parse(store + keys.get(1)).getPath()).toPath())));

        // Returning the form's result makes the list reload its history.
        shadowOf(list).receiveResult(asked, shadowOf(a).getResultCode(), null);
        idle();
        assertEquals("[App error]Music is silent", text(row(list, R.id.feedback_history_rv, 0), R.id.title_tv));
    }

    @Test
    public void aFourthImageCannotBeAddedAndADeletedOneIsNotSentAndAPickedOneIsPreviewed() throws Exception {
        NewFeedBackActivity a = filledForm("Crash", "me@mail.org");
        // After three picks the count stays at three rows. The last row no longer shows its add
        // slot, so a fourth image cannot be started.
        for (int i = 0; i < 3; i++) {
            row(a, R.id.image_rl, i).findViewById(R.id.add).performClick();
            pick(a, picture("p" + i + ".png", "p" + i));
        }
        assertEquals(3, count(a, R.id.image_rl));
        assertEquals(View.GONE, row(a, R.id.image_rl, 2).findViewById(R.id.add).getVisibility());
        // Tapping a thumbnail shows the large preview, and tapping the preview hides it again.
        row(a, R.id.image_rl, 1).findViewById(R.id.imageView).performClick();
        View preview = a.findViewById(R.id.big_image_show_iv);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        assertEquals(View.GONE, preview.getVisibility());
        // Deleting the first image brings back the add slot, and only the two remaining images are
        // uploaded.
        row(a, R.id.image_rl, 0).findViewById(R.id.del).performClick();
        assertEquals(View.VISIBLE, row(a, R.id.image_rl, 2).findViewById(R.id.add).getVisibility());
        a.findViewById(R.id.submit).performClick();
        waitFor(a::isFinishing);
        assertEquals(2, AccountManager.getRepairApi().getRepairDetail(history().get(0).getId()).blockingFirst()
                .getData().getRecords().get(0).getIssue_images().size());
    }

    @Test
    public void aFeedbackWithoutTextOrWithABadContactIsRefused() {
        NewFeedBackActivity a = filledForm("", "me@mail.org");
        // With empty content the submit button is disabled. performClick ignores the enabled
        // state, so the click handler still runs and shows the hint.
        assertFalse(a.findViewById(R.id.submit).isEnabled());
        a.findViewById(R.id.submit).performClick();
        assertEquals("Describe the problem", ShadowToast.getTextOfLatestToast());

        // Ten digits, twelve digits, digits with spaces, and text without @ are all refused with
        // the same message. The contact is passed as the assertion message so a failure names it.
        String[] badContacts = {"1390000111", "139000011112", "139 0000 111", "mail.org"};
        for (String contact : badContacts) {
            ((EditText) a.findViewById(R.id.contact_et)).setText(contact);
            ((EditText) a.findViewById(R.id.content_et)).setText("Crash");
            a.findViewById(R.id.submit).performClick();
            assertEquals(contact, "Enter an e-mail or an 11-digit phone number", ShadowToast.getTextOfLatestToast());
        }
        // 501 characters is one over the 500-character limit.
        char[] tooLong = new char[501];
        Arrays.fill(tooLong, 'x');
        ((EditText) a.findViewById(R.id.content_et)).setText(new String(tooLong));
        ((EditText) a.findViewById(R.id.contact_et)).setText("me@mail.org");
        a.findViewById(R.id.submit).performClick();
        assertEquals("The text can have at most 500 characters", ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(a.isFinishing());
        // None of the refused attempts posted anything.
        assertTrue(history().isEmpty());
    }

    @Test
    public void withoutATypeOrSignedOutNothingIsSent() {
        NewFeedBackActivity a = start(NewFeedBackActivity.class, null);
        ((EditText) a.findViewById(R.id.content_et)).setText("Crash");
        ((EditText) a.findViewById(R.id.contact_et)).setText("me@mail.org");
        a.findViewById(R.id.submit).performClick();
        assertEquals("Choose the type of problem", ShadowToast.getTextOfLatestToast());

        // After logout the submit button switches to the sign-in label and opens
        // ThreeLoginActivity instead of posting.
        AccountManager.getInstance().logout();
        idle();
        assertEquals("Log in to submit", ((TextView) a.findViewById(R.id.submit)).getText().toString());
        a.findViewById(R.id.submit).performClick();
        assertEquals(ThreeLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedUploadSendsNothingAndHidesTheLoading() throws Exception {
        NewFeedBackActivity a = filledForm("Crash", "me@mail.org");
        row(a, R.id.image_rl, 0).findViewById(R.id.add).performClick();
        // The picked URI points at a file that was never written, so its upload fails.
        pick(a, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png")));
        a.findViewById(R.id.submit).performClick();
        // The failure toast is posted from the upload thread, hence waitFor. Afterwards the loader
        // is hidden and no feedback exists.
        waitFor(() -> "Image upload failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.load).getVisibility());
        assertTrue(history().isEmpty());
    }

    @Test
    public void payProblemReportFindsNoPurchase() {
        NewFeedBackActivity a = start(NewFeedBackActivity.class, null);
        // The new account has no purchases, so the payment-problem report finds nothing and posts
        // no feedback.
        a.findViewById(R.id.submit_pay_abnormity).performClick();
        idle();
        assertEquals("No unusual order found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.load).getVisibility());
        assertTrue(history().isEmpty());
    }

    /**
     * Opens the detail screen for the history entry with this id. bean stays null if no entry
     * matches.
     */
    private static FeedbackDetailActivity detail(long id) {
        RepairHistoryBean bean = null;
        for (RepairHistoryBean b : history()) if (b.getId() == id) bean = b;
        return start(FeedbackDetailActivity.class, new Intent().putExtra(FeedbackDetailActivity.EXTRA_REPAIR_HISTORY, bean));
    }

    @Test
    public void repliesWithTextAndImageAppearInTheConversation() throws Exception {
        long id = post("Video is black");
        FeedbackDetailActivity a = detail(id);
        assertEquals(1, count(a, R.id.feedback_rv));
        // The original post is the first row, with its content prefixed by [Detail] and its type
        // shown in a separate field.
        assertEquals("[Detail]Video is black", text(row(a, R.id.feedback_rv, 0), R.id.content_tv));
        assertEquals("[Suggestion]", text(row(a, R.id.feedback_rv, 0), R.id.feedback_type_tv));

        EditText input = a.findViewById(R.id.content_et);
        input.setText("It happens with every video");
        // The send button appears once there is text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.send).getVisibility());
        a.findViewById(R.id.send).performClick();
        idle();
        assertEquals(2, count(a, R.id.feedback_rv));
        assertEquals("It happens with every video", text(row(a, R.id.feedback_rv, 1), R.id.content_tv));
        // After a successful reply the input is cleared.
        assertEquals("", input.getText().toString());

        a.findViewById(R.id.send_img).performClick();
        pick(a, picture("shot.png", "screen"));
        // An image reply uploads on another thread, so the test waits for the third row. Image
        // rows hide the text and show only the first image view.
        waitFor(() -> count(a, R.id.feedback_rv) == 3);
        View imageRow = row(a, R.id.feedback_rv, 2);
        assertEquals(View.GONE, imageRow.findViewById(R.id.content_tv).getVisibility());
        assertEquals(View.VISIBLE, imageRow.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.GONE, imageRow.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.load).getVisibility());
        RepairDetail.Record last = AccountManager.getRepairApi().getRepairDetail(id).blockingFirst().getData().getRecords().get(2);
        String store = AccountManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl();
        assertArrayEquals("screen".getBytes(), Files.readAllBytes(new File(Uri.parse(store + last.getIssue_images().get(0)).getPath()).toPath()));
    }

    @Test
    public void failedReplyIsShownAndKeepsTheText() {
        FeedbackDetailActivity a = detail(post("Video is black"));
        ((EditText) a.findViewById(R.id.content_et)).setText("Still black");
        // offline is called after the detail has loaded, so only the reply fails, and its text
        // stays in the input.
        offline();
        a.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Request failed, try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.load).getVisibility());
        assertEquals("Still black", ((EditText) a.findViewById(R.id.content_et)).getText().toString());
    }

    @Test
    public void finishingHidesTheInputAndShowsFinishedInTheHistory() {
        long id = post("Ads after paying");
        FeedbackDetailActivity a = detail(id);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_LL).getVisibility());
        // Ending the feedback finishes the screen with RESULT_OK. A reopened detail hides the
        // input bar and the end button, and the list shows Finished.
        a.findViewById(R.id.end_feedback).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        FeedbackDetailActivity again = detail(id);
        assertEquals(View.GONE, again.findViewById(R.id.bottom_LL).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.end_feedback).getVisibility());
        FeedbackActivity list = start(FeedbackActivity.class, null);
        assertEquals("Finished", text(row(list, R.id.feedback_history_rv, 0), R.id.process_progress_tv));
    }

    @Test
    public void detailWithoutFeedbackCloses() {
        // Built without the extra, the detail screen finishes itself during create and starts
        // nothing.
        FeedbackDetailActivity a = Robolectric.buildActivity(FeedbackDetailActivity.class).create().get();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
