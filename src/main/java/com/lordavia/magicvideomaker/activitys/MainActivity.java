/*
 * Home screen that starts a video edit from a new camera recording or from a video the user picks,
 * and hands the chosen Uri to VideoEditActivity. It also opens the video list and MoreActivity.
 * Each storage-gated action first checks the storage permission. When the permission has to be
 * requested, dispatchPermissionResult resumes the same action by its request code. The capture
 * target's Uri and path are saved in onSaveInstanceState and restored in onCreate, so a result
 * that arrives after the screen is rebuilt still finds the file. Back opens an exit popup, and
 * onResume shows or hides the banner by a stored no-ad expiry time.
 */
package com.lordavia.magicvideomaker.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.magicvideomaker.GenericFileProvider;
import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.loader.ImageLoader;
import com.lordavia.magicvideomaker.storage.MediaFileUtils;
import com.lordavia.magicvideomaker.storage.MediaStorage;
import com.lordavia.magicvideomaker.widget.PermissionTipDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.market.rating.util.AppRater;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Codes 1 and 2 tag activity results; codes 11 to 14 tag permission requests and are matched
	 * in dispatchPermissionResult.
	 */
	private static final int REQUEST_TAKE_VIDEO = 1;
	private static final int REQUEST_SELECT_VIDEO = 2;
	public static final int REQUEST_PERMISSION_SELECT_VIDEO = 11;
	public static final int REQUEST_PERMISSION_TAKE_VIDEO = 12;
	public static final int REQUEST_PERMISSION_VIDEO_LIST = 13;
	public static final int REQUEST_PERMISSION_LOCATION = 14;
	
	/**
	 * Bundle keys under which the pending capture target outlives the activity being rebuilt.
	 */
	private static final String TAKE_VIDEO_URI_KEY = "SAVED_INSTANCE_TAKE_VIDEO_URI";
	private static final String TAKE_VIDEO_FILE_KEY = "SAVED_INSTANCE_TAKE_VIDEO_FILE";
	
	/**
	 * Set by takeVideo, read in onActivityResult when the camera returns no Uri, and cleared once
	 * the video is handed on.
	 */
	private Uri takeVideoUri;
	private String takeVideoPath;

	/**
	 * 退出窗口
	 */
	private PopupWindow exitPopup;
	
	/**
	 * When true, the next onCreate finishes at once and resets the flag, so each setting affects
	 * one creation only.
	 */
	public static boolean sFinishOnCreate = false;

	private boolean isDestroyed = false;

	private LinearLayout adLayout;
	private View awardView;
	ViewGroup floatAdContainer;

	/**
	 * Shows the string resource rendered as HTML. Confirm dismisses the dialog, and cancel does
	 * nothing here.
	 */
	private void showPermissionTip(int description) {
		final PermissionTipDialog dialog = new PermissionTipDialog(this);
		dialog.setCallback(new PermissionTipDialog.PermissionCallback() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.setDescription(Html.fromHtml(getString(description)));
		dialog.show();
	}
	
	/**
	 * Below API 23 permissions are granted at install, so this returns true. Otherwise, when the
	 * permission is missing, it requests it and returns false, and the answer arrives in
	 * dispatchPermissionResult under REQUEST_PERMISSION_LOCATION.
	 */
	private boolean checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= 23
				&& PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_PERMISSION_LOCATION);
			return false;
		}
		return true;
	}
	
	private void selectVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_SELECT_VIDEO);
	}
	
	/**
	 * 弹出退出提示框
	 */
	private void showExitDialog() {
		// Inflates fresh content on every call but reuses one PopupWindow, so repeated Back
		// presses don't stack windows.
		final SharedPreferences prefs = getSharedPreferences(PrefKeys.defaultPrefsName, MODE_PRIVATE);
		final View view = View.inflate(this, R.layout.pop_exit, null);
		Button btnExit = view.findViewById(R.id.btn_sureexit);
		Button btnComment = view.findViewById(R.id.btn_gotorate);
		
		// Once the user has rated, or ads may be shown, the rating prompt is hidden and the ad
		// area shows the "exit_menu" strategy if it exists and allows showing. Otherwise the
		// layout's own defaults stand.
		if (prefs.getBoolean(PrefKeys.commentedKey, false) || MagicVideoMakerApp.canShowAds()) {
			view.findViewById(R.id.pnl_rateNotification).setVisibility(View.GONE);
			btnComment.setVisibility(View.GONE);

			LinearLayout adLayout = view.findViewById(R.id.rootAd);
			AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
			if (adStrategy == null || !adStrategy.isShow()) {
				adLayout.setVisibility(View.GONE);
			} else {
				adLayout.setVisibility(View.VISIBLE);
				AdLoader.create(adStrategy).attach(adLayout);
			}
		}
		
		// Both buttons route into this activity's onClick, alongside the main screen's views.
		btnComment.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		
		// The content fills the screen, so a tap anywhere outside the buttons closes the popup.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitPopup.dismiss();
			}
		});
		
		// The popup is built once. A non-null background together with outside-touchable lets
		// outside touches and Back close it.
		if (exitPopup == null) {
			exitPopup = new PopupWindow(this);
			exitPopup.setWidth(LayoutParams.MATCH_PARENT);
			exitPopup.setHeight(LayoutParams.MATCH_PARENT);		    	
			exitPopup.setBackgroundDrawable(new BitmapDrawable());
			exitPopup.setAnimationStyle(R.style.popwindow_bottom_menu);
			exitPopup.setFocusable(true);
			exitPopup.setOutsideTouchable(true);
		}
		
		exitPopup.setContentView(view);

		// Anchored on the banner layout field, which here only supplies a window token; at full
		// size with top gravity the popup covers the screen.
		exitPopup.showAtLocation(adLayout, Gravity.TOP, 0, 0);
		exitPopup.update();
	}

	/**
	 * 拍摄视频
	 */
	private void takeVideo() {
		MvLog.logError("TestTakeVideo", "takeVideo start");
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
		// Named by the local time to the second with an .mp4 suffix, inside the temp directory
		// that onCreate empties on a fresh start.
		String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date())+".mp4";
		File outputVideo = new File(MediaStorage.getVideoTempDir(MagicVideoMakerApp.getContext()), fileName);
		takeVideoPath = outputVideo.getAbsolutePath();

		if (Build.VERSION.SDK_INT >= 24) {
			takeVideoUri = GenericFileProvider.getUriForFile(outputVideo, "com.lordavia.xiaomi.reversevideomaker.minions.fileProvider");
			GenericFileProvider.setAuthority("com.lordavia.xiaomi.reversevideomaker.minions.fileProvider");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}else {
			takeVideoUri = Uri.fromFile(outputVideo);
		}
		MvLog.logError("TestTakeVideo", " mTakeVideoUri:"+takeVideoUri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, takeVideoUri);

		// Matching camera apps are only logged; the capture is started whether or not any were
		// found.
		List<ResolveInfo> resInfoList=getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			MvLog.logError("TestTakeVideo", " ResolveInfo name:"+resolveInfo.toString());
		}
		if (resInfoList.size() == 0) {
			MvLog.logError("TestTakeVideo", "no ResolveInfo");
		}
		startActivityForResult(intent, REQUEST_TAKE_VIDEO);

		MvLog.logError("TestTakeVideo", "takeVideo end");
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on. A cancelled capture keeps takeVideoUri, and the early return
		// below skips the super call.
		MvLog.logError("TestTakeVideo", "resultCode :"+resultCode);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SELECT_VIDEO) {
				Uri videoUri = data.getData();
				// A picker result carries the chosen video as the Intent's data Uri.
				startActivity(new Intent(this, VideoEditActivity.class).setData(videoUri));
			}else if (requestCode == REQUEST_TAKE_VIDEO) {
				// A camera app given EXTRA_OUTPUT may return no Intent, or one without a Uri. In
				// that case the Uri prepared in takeVideo is used.
				Uri videoUri = null;
				if (data != null && data.getData() != null) {
					videoUri = data.getData();
				} else {
					MvLog.logDebug("start onActivityResult uri:" + takeVideoUri);
					videoUri = takeVideoUri;
				}
				MvLog.logError("TestTakeVideo", "onActivityResult uri:"+videoUri);
				if (videoUri == null) {
					return;
				}
				startActivity(new Intent(this, VideoEditActivity.class).setData(videoUri));
				// Cleared after the hand-off so a later result without a Uri can't reuse an old
				// target.
				takeVideoUri = null;
				takeVideoPath = null;
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.app_more) {
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.list) {
			if (checkStoragePermission(REQUEST_PERMISSION_VIDEO_LIST)) {
				startActivity(new Intent(this, VideoListActivity.class));
			}
		}else if (v.getId() == R.id.btn_sureexit) {
			exitPopup.dismiss();
            finish();
	    }else if (v.getId() == R.id.btn_gotorate) {
			exitPopup.dismiss();
            AppRater.rateApp(this);
        }else if (v.getId() == R.id.take_video) {
			if(checkStoragePermission(REQUEST_PERMISSION_TAKE_VIDEO)){
				takeVideo();
			}
        }else if (v.getId() == R.id.select_video) {
			if(checkStoragePermission(REQUEST_PERMISSION_SELECT_VIDEO)){
				selectVideo();
			}
        }else if ( v.getId() == R.id.butExample||v.getId() == R.id.ivAward) {
            // nothing to do for these views
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish right away when flagged to do so
		if (sFinishOnCreate) {
			// The flag is reset before finishing so it stops only this one creation.
			sFinishOnCreate = false;
			finish();
			return;
		}
        
		setContentView(R.layout.activity_main);
		// Empties the temporary capture directory on a fresh start; a rebuilt screen keeps the
		// pending capture in it.
		if (savedInstanceState == null) {
			// A fresh start clears old captures. A rebuilt screen keeps the directory, because the
			// camera may still be writing the restored target into it.
			MediaFileUtils.deleteRecursively(MediaStorage.getVideoTempDir(MagicVideoMakerApp.getContext()));
		}
		
		if (savedInstanceState != null) {			
			// The Uri is restored only when one was saved; the path is restored as saved,
			// including null.
			Parcelable videoUri = savedInstanceState.getParcelable(TAKE_VIDEO_URI_KEY);
			if (videoUri != null) {
				takeVideoUri = (Uri)videoUri;
			}
			takeVideoPath = savedInstanceState.getString(TAKE_VIDEO_FILE_KEY);
		}
		MvLog.logDebug("onCreate mTakeVideoUri:"+takeVideoUri);
		
		// The floating ad and the main banner are attached before the click listeners are bound.
		floatAdContainer = findViewById(R.id.floatAd);
		showFloatButtonAd(floatAdContainer);
		adLayout = findViewById(R.id.lvAds);
		showMainBanner(adLayout);
        awardView = findViewById(R.id.ivAward);
        awardView.setVisibility(View.GONE);
		if (MagicVideoMakerApp.canShowAds()) {
            awardView.setVisibility(View.GONE);
		}
		
		findViewById(R.id.app_more).setOnClickListener(this);
		findViewById(R.id.list).setOnClickListener(this);
		findViewById(R.id.take_video).setOnClickListener(this);
		findViewById(R.id.select_video).setOnClickListener(this);
		findViewById(R.id.butExample).setOnClickListener(this);
        hideAdIfPurchased();

        // The help icon and the example button are hidden even though they keep listeners.
        findViewById(R.id.ivHelp).setVisibility(View.GONE);
        findViewById(R.id.butExample).setVisibility(View.GONE);
        findViewById(R.id.ivHelp).setOnClickListener(this);
	}
	
	@Override
    protected void onDestroy() {
		// The shared image loader is released after the framework's teardown.
		isDestroyed = true;
		super.onDestroy();
		ImageLoader.getInstance().release();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event opens the exit popup, and returning true keeps the system from
        // finishing the activity. Auto-repeated events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	showExitDialog();
        	// 返回true，不给系统处理
	        return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		// 判断是否展示广告
        SharedPreferences prefs = getSharedPreferences(PrefKeys.defaultPrefsName, MODE_PRIVATE);
        // The expiry is in epoch milliseconds, and -1 means it was never set. For example, an
        // expiry of 1000 at time 500 hides the banner, and at time 1000 it shows again because the
        // check uses >=.
        long noAdExpire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if (noAdExpire == -1 || System.currentTimeMillis() >= noAdExpire) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saves the pending capture target for onCreate to restore after the screen is rebuilt.
    	outState.putParcelable(TAKE_VIDEO_URI_KEY, takeVideoUri);
		outState.putString(TAKE_VIDEO_FILE_KEY, takeVideoPath);
		MvLog.logDebug("onSaveInstanceState mTakeVideoUri:"+takeVideoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

	private boolean checkStoragePermission(int requestCode) {
		// Below API 23 this returns true. Otherwise a missing permission is requested under the
		// caller's code and false is returned, so the caller waits for the result.
		if (Build.VERSION.SDK_INT >= 23
				&& PackageManager.PERMISSION_GRANTED
				!= checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
			return false;
		}
		return true;
	}


    /**
     * Each storage request code resumes the action that asked for it when granted, or shows why
     * the permission is needed. Only the first entry is read because each request asks for one
     * permission. True means the result was consumed here; an interrupted request, with empty
     * arrays, is not.
     */
    @Override
    public boolean dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
	    // The base class gets the first chance; if it consumes the result, nothing below runs.
	    if (super.dispatchPermissionResult(requestCode, permissions, grantResults)) {
		    return true;
	    }
	    if (grantResults.length == 0) return false;
	    if (requestCode == REQUEST_PERMISSION_SELECT_VIDEO) {
		    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    selectVideo();
		    } else {
			    showPermissionTip(R.string.desc_write_external_storage);
		    }
		    return true;
	    } else if (requestCode == REQUEST_PERMISSION_TAKE_VIDEO) {
		    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    takeVideo();
		    } else {
			    showPermissionTip(R.string.desc_write_external_storage);
		    }
		    return true;
	    } else if (requestCode == REQUEST_PERMISSION_VIDEO_LIST) {
		    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    startActivity(new Intent(this, VideoListActivity.class));
		    } else {
			    showPermissionTip(R.string.desc_write_external_storage);
		    }
		    return true;
	    } else if (requestCode == REQUEST_PERMISSION_LOCATION) {
		    // For location, only a denial or an unexpected permission name leads to a tip; a grant
		    // needs no further step.
		    if (!permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
				    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			    showPermissionTip(R.string.desc_access_fine_location);
		    }
		    return true;
	    }
	    return false;
    }
}
