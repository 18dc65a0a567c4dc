// Stand-in for the image content-check service used on avatars: an image that decodes passes with
// no hits; bytes that are no image are answered with an error. Answers arrive on the main thread.
package com.lordavia.commonapi;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.commonapi.entiy.ToutiaoResponse;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class DetectManager {
    public Observable<ToutiaoResponse> detectImage(byte[] bytes) {
        return Observable.fromCallable(() -> {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes == null ? 0 : bytes.length, o);
            return o.outWidth > 0
                    ? new ToutiaoResponse(0, "success", new ArrayList<>())
                    : new ToutiaoResponse(1, "not an image", new ArrayList<>());
        }).observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post));
    }
}
