// Stand-in for the maker's feedback ("repair") server API, answered on the device.
package com.lordavia.commonapi;

import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.ResponseResult;

import java.util.List;

import io.reactivex.Observable;

/**
 * Each method passes its arguments unchanged to the matching FeedbackServer call.
 */
public class RepairApi {
    public Observable<ResponseResult<RepairDetail>> getRepairDetail(long id) { return FeedbackServer.detail(id); }

    public Observable<ResponseResult<RepairDetail>> replyRepair(long id, String text, List<String> images) {
        return FeedbackServer.reply(id, text, images);
    }

    public Observable<ResponseResult<String>> finishRepair(long id) { return FeedbackServer.finish(id); }

    public String createFeedbackImageKey(String suffix) { return FeedbackServer.newImageKey(suffix); }
}
