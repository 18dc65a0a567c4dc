/*
 * Handles the reply of the avatar content check started by UserInfoActivity.uploadCroppedAvatar
 * and decides whether the cropped image goes on to upload. It writes its verdict into the
 * activity's headImageApproved flag and hides the progress dialog. On approval it decodes the crop
 * into the avatar view, takes an upload key and calls uploadHeadImage. On a hit, an error code or
 * a failed stream it shows a toast instead. It reads and writes package-private activity fields,
 * so cropUri must already point at the crop file when a reply arrives.
 */
package com.lordavia.commonui.account.act;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.ToutiaoResponse;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonapi.util.SpHelper;
import com.lordavia.commonui.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;

class HeadImageCheckObserver implements Observer<ToutiaoResponse> {

    final UserInfoActivity userInfo;

    HeadImageCheckObserver(UserInfoActivity userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ToutiaoResponse response) {
        //-----头像审核部分
        Log.d("ToutiaoResponse", "getPredicts:" + response.getPredicts());
        Log.d("ToutiaoResponse", "getError:" + response.getError());
        Log.d("ToutiaoResponse", "getMessage:" + response.getMessage());
        if (response.getError() == 2) {
            // Error code 2 clears the stored token key so that a later request asks for a new
            // token; this reply still counts as a failure in the else branch below.
            SpHelper.getInstance().putString("KEY_TOUTIAO_TOKEN_ESPIRESAt", "");
            LogUtil.debugWithTag("ToutiaoResponse", "Token异常,重新请求");
        }
        // The flag starts as approved, and only error 0 with no prediction marked as a hit keeps
        // it true; the loop does not stop, so each hit shows its own toast.
        userInfo.headImageApproved = true;
        if (response.getError() == 0) {
            for (int i = 0; i < response.getPredicts().size(); i++) {
                if (response.getPredicts().get(i).isHit()) {
                    Log.d("ToutiaoResponse", "头像审核不通过");
                    userInfo.headImageApproved = false;
                    Toast.makeText(userInfo, R.string.user_no, Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Log.d("ToutiaoResponse", "头像检测结果返回错误");
            userInfo.headImageApproved = false;
            Toast.makeText(userInfo, R.string.user_err, Toast.LENGTH_LONG).show();
        }

        LogUtil.debug("ToutiaoResponse detection:" + userInfo.headImageApproved);
        //-------图像审核部分
        userInfo.hideProgress();
        if (userInfo.headImageApproved) {
            // headImagePath and uploadKey are set before uploadHeadImage because it reads both;
            // the stream is closed by try-with-resources.
            try (InputStream in = userInfo.getContentResolver().openInputStream(userInfo.cropUri)) {
                Log.d("ToutiaoResponse", "头像审核通过");
                userInfo.headImagePath = userInfo.cropUri.getPath();
                userInfo.avatarBitmap = BitmapFactory.decodeStream(in);
                userInfo.avatarView.setImageBitmap(userInfo.avatarBitmap);
                userInfo.uploadKey = AccountManager.getUserManager().createHeadImageKey();
                userInfo.uploadHeadImage(userInfo.user);
            } catch (IOException e) {
                userInfo.hideProgress();
                LogUtil.errorWithThrowable("裁剪图片出错。", e);
                Toast.makeText(userInfo, R.string.user_err, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.d("ToutiaoResponse e", String.valueOf(e));
        // A failed check counts as a rejection, so nothing is uploaded.
        userInfo.headImageApproved = false;
        userInfo.hideProgress();
        Toast.makeText(userInfo, R.string.user_err, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete() {

    }
}
