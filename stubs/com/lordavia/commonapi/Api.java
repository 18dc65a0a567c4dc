// Stand-in for the maker's server API (account, SMS/e-mail codes and the other requests the
// common screens make); each request is answered on the device by AccountManager's store.
package com.lordavia.commonapi;

import android.app.Activity;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.entiy.VipProducts;

import io.reactivex.Observable;

public class Api {
    public Observable<ResponseResult<String>> sendVerifyCode(String phone, int type) {
        return AccountManager.getInstance().sendVerifyCode(phone, type);
    }

    public Observable<ResponseResult<String>> sendEmailCode(String email, String lan) {
        return AccountManager.getInstance().sendEmailCode(email);
    }

    public Observable<ResponseResult<String>> forgetPassword(String email) {
        return AccountManager.getInstance().forgetPassword(email);
    }

    public Observable<ResponseResult<UserAndVipTime>> thirdPartyLogin(Activity activity, LoginingInfo info) {
        return AccountManager.getInstance().login(activity, info);
    }

    public Observable<ResponseResult<User2>> register(Activity activity, String address, String password, String code, String token, int type) {
        return AccountManager.getInstance().register(activity, address, password, code, token, type);
    }

    public Observable<ResponseResult<VipProducts>> getVipProducts(int vipType, String promotionCommodityId) {
        return VipServer.getVipProducts(vipType, promotionCommodityId);
    }

    /** The first {@code count} frequently asked questions (all for 0). */
    public Observable<ResponseResult<java.util.List<com.lordavia.commonapi.entiy.QuestionBean>>> getQuestions(int count) {
        return FeedbackServer.questions(count);
    }
}
