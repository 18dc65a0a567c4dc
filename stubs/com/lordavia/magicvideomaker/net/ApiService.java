// Stands in for the online music library's server and its API client (behind
// AppConfig.getApiService()): serves the catalogue shipped in assets/music/library.json in-process,
// pages a style's tracks and searches titles by keyword. Its tracks play from the app's assets.
package com.lordavia.magicvideomaker.net;

import android.content.Context;

import com.google.gson.Gson;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.magicvideomaker.entry.AudioStyle;
import com.lordavia.magicvideomaker.entry.LibraryMusic;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

public class ApiService {
    static final int PAGE_SIZE = 5;
    private final Context context;
    private Catalogue catalogue;

    ApiService(Context context) {
        this.context = context;
    }

    public Observable<ResponseResult<List<AudioStyle>>> getAudioStyles() {
        return Observable.fromCallable(() -> new ResponseResult<>(0, "ok", new ArrayList<>(catalogue().styles)));
    }

    /** Zero-based page of the style's tracks; past the end the page is empty. */
    public Observable<ResponseResult<List<LibraryMusic>>> getStyleMusic(int page, String style) {
        return Observable.fromCallable(() -> {
            List<LibraryMusic> ofStyle = new ArrayList<>();
            for (LibraryMusic m : catalogue().tracks) {
                if (m.getStyle().equals(style)) ofStyle.add(m);
            }
            int from = Math.min(Math.max(page, 0) * PAGE_SIZE, ofStyle.size());
            return new ResponseResult<>(0, "ok", new ArrayList<>(ofStyle.subList(from, Math.min(from + PAGE_SIZE, ofStyle.size()))));
        });
    }

    /** Tracks whose title contains the keyword, ignoring case. */
    public Observable<ResponseResult<List<LibraryMusic>>> searchMusic(String keyword) {
        return Observable.fromCallable(() -> {
            List<LibraryMusic> found = new ArrayList<>();
            String key = keyword.toLowerCase(Locale.ROOT);
            for (LibraryMusic m : catalogue().tracks) {
                if (m.getTitle().toLowerCase(Locale.ROOT).contains(key)) found.add(m);
            }
            return new ResponseResult<>(0, "ok", found);
        });
    }

    private synchronized Catalogue catalogue() throws Exception {
        if (catalogue == null) {
            try (Reader in = new InputStreamReader(context.getAssets().open("music/library.json"), "UTF-8")) {
                catalogue = new Gson().fromJson(in, Catalogue.class);
            }
        }
        return catalogue;
    }

    static class Catalogue {
        List<AudioStyle> styles;
        List<LibraryMusic> tracks;
    }
}
