// Stands in for the maker's feedback backend (questions, feedback history, conversation), which can't
// be had: questions come from the shipped file assets/feedback_questions.json; each user's feedback
// and its records are kept in files/feedback/<user id>.json on the device.
package com.lordavia.commonapi;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.commonapi.entiy.NewRepairResult;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.BroadcastHelper;
import com.lordavia.commonapi.util.FileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.Observable;

/**
 * Every stored request goes through call, which runs under a class lock. call loads the signed-in
 * user's JSON list, or an empty one, and hands it to a Work. It writes the list back and
 * broadcasts an update only for submit, reply and finish. A null answer from the Work becomes
 * FAILED "No such feedback", and then nothing is written. A new feedback takes the last stored id
 * plus one, so the first is 1. history turns the stored order around by inserting each entry at
 * the front.
 */
public class FeedbackServer {
    /** Images of the records are keys of the feedback upload store. */
    static final String IMAGE_TYPE = "huawei";
    private static final int STATUS_FINISHED = 2;
    private static final Gson gson = new Gson();

    private static class Item {
        long id;
        int type;
        String content;
        String contact;
        String payInfo;
        int status;
        String createdAt;
        List<RepairDetail.Record> records = new ArrayList<>();
    }

    private interface Work<T> {
        /** The answer for the signed-in user's feedback list; null means no such feedback. */
        T run(List<Item> items) throws IOException;
    }

    /** The first {@code limit} questions, all of them for 0. */
    static Observable<ResponseResult<List<QuestionBean>>> questions(int limit) {
        return Observable.fromCallable(() -> {
            try (Reader in = new InputStreamReader(FileUtil.appContext().getAssets().open("feedback_questions.json"), "UTF-8")) {
                List<QuestionBean> all = gson.fromJson(in, new TypeToken<List<QuestionBean>>() { }.getType());
                return new ResponseResult<>(AccountManager.OK, "success",
                        limit > 0 && limit < all.size() ? new ArrayList<>(all.subList(0, limit)) : all);
            }
        });
    }

    /** The user's feedback, newest first. */
    static Observable<ResponseResult<List<RepairHistoryBean>>> history() {
        return call(false, items -> {
            List<RepairHistoryBean> beans = new ArrayList<>();
            for (Item item : items) {
                RepairDetail.Record last = item.records.get(item.records.size() - 1);
                beans.add(0, new RepairHistoryBean(item.id, item.type, item.content, item.status,
                        new RepairHistoryBean.Record(last.getIssue_content(), last.getUser().getId())));
            }
            return beans;
        });
    }

    static Observable<ResponseResult<NewRepairResult>> submit(int type, String content, List<String> images,
                                                              String contact, String payInfo) {
        return call(true, items -> {
            Item item = new Item();
            item.id = items.isEmpty() ? 1 : items.get(items.size() - 1).id + 1;
            item.type = type;
            item.content = content;
            item.contact = contact;
            item.payInfo = payInfo;
            item.createdAt = now();
            item.records.add(record(content, images, item.createdAt));
            items.add(item);
            return new NewRepairResult(item.id);
        });
    }

    /** The feedback with its conversation. */
    static Observable<ResponseResult<RepairDetail>> detail(long id) {
        return call(false, items -> {
            Item item = find(items, id);
            return item == null ? null : new RepairDetail(item.type, item.createdAt, item.records);
        });
    }

    /** Appends the user's reply to the conversation and answers the whole conversation. */
    static Observable<ResponseResult<RepairDetail>> reply(long id, String text, List<String> images) {
        return call(true, items -> {
            Item item = find(items, id);
            if (item == null) return null;
            item.records.add(record(text, images, now()));
            return new RepairDetail(item.type, item.createdAt, item.records);
        });
    }

    /** Marks the feedback finished. */
    static Observable<ResponseResult<String>> finish(long id) {
        return call(true, items -> {
            Item item = find(items, id);
            if (item == null) return null;
            item.status = STATUS_FINISHED;
            return "success";
        });
    }

    /** Runs the work on the signed-in user's stored feedback, saving it afterwards when it changes. */
    private static <T> Observable<ResponseResult<T>> call(boolean changes, Work<T> work) {
        return Observable.fromCallable(() -> {
            synchronized (FeedbackServer.class) {
                User2 user = AccountManager.getInstance().getUser();
                if (user == null) return new ResponseResult<T>(AccountManager.FAILED, "Not signed in", null);
                File file = new File(new File(FileUtil.appContext().getFilesDir(), "feedback"), user.getId() + ".json");
                List<Item> items = new ArrayList<>();
                if (file.exists()) {
                    try (Reader in = new FileReader(file)) {
                        items = gson.fromJson(in, new TypeToken<List<Item>>() { }.getType());
                    }
                }
                T answer = work.run(items);
                if (answer == null) return new ResponseResult<T>(AccountManager.FAILED, "No such feedback", null);
                if (changes) {
                    file.getParentFile().mkdirs();
                    try (Writer out = new FileWriter(file)) {
                        gson.toJson(items, out);
                    }
                    BroadcastHelper.send(new Intent(BroadcastHelper.ACTION_UPDATE));
                }
                return new ResponseResult<>(AccountManager.OK, "success", answer);
            }
        });
    }

    /** A new unique key of the feedback image store, ending in the given suffix. */
    public static String newImageKey(String suffix) {
        return "feedback/" + UUID.randomUUID().toString().replace("-", "") + suffix;
    }

    private static RepairDetail.Record record(String text, List<String> images, String time) {
        List<String> copy = images == null ? new ArrayList<>() : new ArrayList<>(images);
        return new RepairDetail.Record(text, copy, copy.isEmpty() ? null : IMAGE_TYPE, time,
                AccountManager.getInstance().getUser().getId());
    }

    private static Item find(List<Item> items, long id) {
        for (Item item : items) {
            if (item.id == id) return item;
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
