/*
 * Secondary screen with links to rating, the pro app, pro tips, more apps, sharing, a feedback
 * email, and privacy and user-agreement web pages, plus a remove-logo switch. onCreate binds the
 * views, attaches the "exit_menu" ad and the floating ad, and hides purchase rows by premium,
 * subscription and ad state. It then sets the switch from preferences, which must already be
 * loaded because that call fires the listener. The listener stores KEY_IS_ADD_LOGO as the inverse
 * of the switch, except for subscribed users, whose switch it forces off.
 */
package com.lordavia.magicvideomaker.activitys;

import app.market.rating.util.AppRater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.widget.DefaultDialog;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvComment;
	private TextView tvGetPro;
	private TextView tvProTips;

	private TextView tvMoreApp;
	private View lineProTips;
	private View lineGetPro;
	private View lockView;
	
	private View removeLogoSwitchView;
	private Switch removeLogoSwitch;
	private SharedPreferences prefs;
	private LinearLayout adLayout;

	ViewGroup floatAdContainer;

	/**
	 * Builds key=value lines that are prepended to the feedback email body. If the package lookup
	 * fails, the version line stays empty and APP_NAME is omitted, as in
	 * "APP_VERSION_NAME=\nBRAND=...".
	 */
	private String buildDeviceInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append("ANDROID_VERSION=").append(android.os.Build.VERSION.RELEASE).append("\n");
		builder.append("APP_VERSION_NAME=");
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			builder.append(info.versionName);
			builder.append("\nAPP_NAME=").append(getString(info.applicationInfo.labelRes));
		} catch (PackageManager.NameNotFoundException e) {
		}
		builder.append("\n")
				.append("BRAND=").append(Build.BRAND).append("\n")
				.append("PHONE_MODEL=").append(Build.MODEL).append("\n");
		return builder.toString();
	}
	
	/**
	 * Shows the "exit_menu" ad when a strategy exists and allows showing; otherwise the ad area is
	 * collapsed.
	 */
	private void showExitMenuAd() {
		adLayout = findViewById(R.id.lvAds);
		AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
		if (adStrategy == null || !adStrategy.isShow()) {
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);
			AdLoader.create(adStrategy).attach(adLayout);
		}
	}

	private void bindViews() {
		tvComment = findViewById(R.id.tv_comment);
		tvGetPro = findViewById(R.id.tv_getpro);
		tvProTips = findViewById(R.id.tv_protips);
		
		tvMoreApp = findViewById(R.id.tv_moreapp);
		lineProTips = findViewById(R.id.line_protips);
		lineGetPro = findViewById(R.id.line_getpro);
		lockView = findViewById(R.id.lock);

		removeLogoSwitch = findViewById(R.id.switchRemoveLogo);
		removeLogoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// For subscribed users checking the switch opens a dialog pointing to the pro app,
				// and the switch is forced back off without storing anything.
				if (MagicVideoMakerApp.isSubscribed()) {
					if (isChecked) {
						MvLog.logDebug("not remove logo");
						DefaultDialog dialog = new DefaultDialog(MoreActivity.this);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTitle(R.string.dlg_but_pro_lock);
						dialog.setOkButton(R.string.menu_goto_no_ads, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppRater.openAppInMarket(MoreActivity.this, "com.lordavia.pro.reversevideomaker");
							}
						});
						dialog.setCancelButton(R.string.no_thanks, null);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// rateDialogShowing is cleared when this dialog is dismissed.
								rateDialogShowing = false;
							}
						});
						dialog.show();
					}
					// This re-enters the listener with false. Because the state is then unchanged,
					// no further callback follows and nothing is written.
					buttonView.setChecked(false);
					return;
				}
				SharedPreferences.Editor editor = prefs.edit();
				// Checked means "remove logo", so the stored add-logo flag is its inverse: checked
				// stores false.
				editor.putBoolean("KEY_IS_ADD_LOGO", !isChecked);
				editor.apply();
			}
		});
	}

	private void sendFeedbackEmail() {
		final String emailStr = "mailto:support@videoapps.example";
		Uri emailUri = Uri.parse(emailStr);
		// An ACTION_SENDTO mailto Intent targets only email apps. If none exists, the error is
		// logged instead of crashing.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
		emailIntent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo() + getString(R.string.prease_describe_adviceandproblem));
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {
			MvLog.logError("mailToQuestion error.", ex);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_comment) {
			AppRater.rateApp(this);
		}else if (v.getId() == R.id.tv_getpro) {
			AppRater.openAppInMarket(this, "com.lordavia.pro.reversevideomaker");
		}else if (v.getId() == R.id.back) {
			finish();
		}else if (v.getId() == R.id.tv_protips) {
			AppRater.showProTips(this);
		}else if (v.getId() == R.id.tv_moreapp) {
			AppRater.showMoreApps(this);
		}else if(v.getId() == R.id.tv_share_app){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getResources()
					.getString(R.string.share_content, AppRater.getAppMarketUrl(this)));
			// NEW_TASK starts the share chooser in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if (v.getId() == R.id.switchRemoveLogo) {
			// A click here only logs; the switch's state changes go through the checked listener
			// bound in bindViews.
			MvLog.logDebug("switchRemoveLogo click");
		}else if (v.getId() == R.id.tv_advice_problem) {
			sendFeedbackEmail();
		}else if(v.getId() == R.id.tv_privacy_policy){
			WebViewActivity.start(this, "https://www.videoapps.example/privacypolicy/");
		}else if(v.getId() == R.id.tv_user_agreement){
			WebViewActivity.start(this, "https://www.videoapps.example/useragreement/");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
        prefs = getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE);
		hideAdIfPurchased();

		bindViews();
		showExitMenuAd();
		floatAdContainer = findViewById(R.id.floatAd);
		showFloatButtonAd(floatAdContainer);

		tvComment.setOnClickListener(this);
		tvGetPro.setOnClickListener(this);
		tvProTips.setOnClickListener(this);
		findViewById(R.id.tv_moreapp).setOnClickListener(this);
		findViewById(R.id.tv_share_app).setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);
		// Premium or subscribed users don't see the purchase rows or the lock icon.
		if (MagicVideoMakerApp.isPremiumUser() || MagicVideoMakerApp.isSubscribed()) {
			lineProTips.setVisibility(View.GONE);
			lineGetPro.setVisibility(View.GONE);
			tvProTips.setVisibility(View.GONE);
			tvGetPro.setVisibility(View.GONE);
			lockView.setVisibility(View.GONE);
		}
		
		// When ads may show, the purchase rows and the more-apps row are also hidden.
		if (MagicVideoMakerApp.canShowAds()) {
            lockView.setVisibility(View.GONE);
            lineProTips.setVisibility(View.GONE);
			lineGetPro.setVisibility(View.GONE);
            tvProTips.setVisibility(View.GONE);
            tvGetPro.setVisibility(View.GONE);
			findViewById(R.id.line_moreapp).setVisibility(View.GONE);
            tvMoreApp.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_advice_problem).setOnClickListener(this);
		// Either of these app states hides the settings and more section headings.
		if(MagicVideoMakerApp.isWatermarkDisabled() || MagicVideoMakerApp.isExportLocked()) {
			findViewById(R.id.tv_settings).setVisibility(View.GONE);
			findViewById(R.id.tv_more).setVisibility(View.GONE);
		}
		// This fires the listener when it changes the state, so prefs must already be set. For
		// example, for a non-subscribed user a stored false checks the switch, and the listener
		// writes false again.
		removeLogoSwitch.setChecked(!prefs.getBoolean("KEY_IS_ADD_LOGO", true));
		findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
		findViewById(R.id.tv_user_agreement).setOnClickListener(this);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow finishes the screen, and the item is still passed to super.
        if (id == android.R.id.home) {
        	finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
