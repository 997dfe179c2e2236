/*
 * Shows a guide page in a WebView with JavaScript and zoom enabled, loading its address from a
 * string resource and falling back to a bundled asset page on load errors. Every link clicked in
 * the page is intercepted. Three custom-scheme prefixes open the settings screen, open the
 * restreaming wizard, or show a firmware message, depending on the connected device. Any other
 * link is opened in an external viewer. The body slides in once layout is done, and this activity
 * listens for device discovery only between onResume and onPause.
 */
package com.garnelix.ue.ueminiboom.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.exceptions.UEException;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.interfaces.IAnimationFinishedListener;
import com.garnelix.ueboom.DeviceFirmwareInfo;
import com.garnelix.ueboom.FirmwareManager;

public class GuideActivity extends HeadedBaseActivity {

    /**
     * Bundled fallback page, loaded when any other URL fails to load.
     */
    private static final String DEFAULT_URL = "file:///android_asset/guide/en-us/immersionGuide.html";

    TextView mHomeButton;

    View mBodyView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Assigned before HeadedBaseActivity.onStart, which looks the header up only while it is
        // still null.
        header = findViewById(R.id.header);
        mBodyView = findViewById(R.id.body);
        mHomeButton = (TextView) findViewById(R.id.home);

        Log.d(getTAG(), "Create guide activity");

        final WebView webView = (WebView) findViewById(R.id.know_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // If a remote page fails, the fallback is loaded; if the fallback itself fails,
                // nothing is reloaded, which avoids an endless retry loop.
                if (!failingUrl.equals(DEFAULT_URL)) {
                    webView.loadUrl(DEFAULT_URL);
                }
            }

            // Always returns true, so the WebView never navigates on its own, and each link is
            // handled by the branches below.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handle specific schemes here
                if (url.startsWith("orpheum://settings")) {
                    // if boom connected go to settings
                    if (App.getInstance().getRedRockDevice() != null && App.getInstance().getRedRockDevice().getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
                        // Settings open only when a device exists and is CONNECTED; otherwise the
                        // disconnected alert is shown. The extra carries this class's toString
                        // text.
                        Intent intent = new Intent(GuideActivity.this, SettingsActivity.class);
                        intent.putExtra("started from", GuideActivity.class.toString()); 
                        goToOtherActivity(0, intent);
                    } else {
                        // else show dialog message
                        App.getInstance().showMessageDialog(getString(R.string.home_disconnected_alert), false);
                    }
                } else if (url.startsWith("orpheum://boomboom")) {
                    if (App.getInstance().getRedRockDevice() != null && App.getInstance().getRedRockDevice().getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
                        // Same connection check as the settings link, but this one opens the
                        // restreaming wizard.
                        Intent intent = new Intent(GuideActivity.this, RestreamingWizardActivity.class);
                        intent.putExtra("started from", GuideActivity.class.toString()); 
                        goToOtherActivity(0, intent);
                    } else {
                        // else show dialog message
                        App.getInstance().showMessageDialog(getString(R.string.home_disconnected_alert), false);
                    }
                } else if (url.startsWith("orpheum://alarm")) {
                    // This branch checks only that a device exists, not its connection status. It
                    // looks up newer firmware from the device's ID, hardware revision and firmware
                    // version. The unsupported-feature message links to that firmware's info URL,
                    // or to the support link when the lookup returns null. A UEException is only
                    // logged, and no dialog appears.
                    final UERedRockDevice redrock = App.getInstance().getRedRockDevice();
                    if (redrock != null) {
                        String downloadURL;
                        try {
                            DeviceFirmwareInfo firmwareInfo = FirmwareManager.getInstance(App.getInstance()).getNewFirmwareInfoForCurrentDevice(redrock.getDeviceID(), redrock.getHardwareRevision(), redrock.getFirmwareVersion());
                            if (firmwareInfo != null) {
                                downloadURL = firmwareInfo.firmwareInfoURL;
                                String message = getString(R.string.unsupported_feature_dialog, downloadURL);
                                App.getInstance().showMessageDialog(message, false); 
                            } else {
                                String message = getString(R.string.unsupported_feature_dialog, getString(R.string.support_link));
                                App.getInstance().showMessageDialog(message, false); 
                            }
                        } catch (UEException e) {
                            e.printStackTrace();
                        }
                    } else {
                        App.getInstance().showMessageDialog(getString(R.string.home_disconnected_alert), false);
                    }
                } else {
                    try {
                        // Any other URL goes to ACTION_VIEW; a failure such as no app handling it
                        // is caught and logged, and the click is still consumed.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        String link = getResources().getString(R.string.know_your_boom_link); 
        Log.d(getTAG(), "Load page from " + link);
        webView.loadUrl(link);

        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button behaves exactly like back.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wait for layout before animating the body view in
        if (mBodyView.getWidth() == 0) {
            ViewTreeObserver vto = mBodyView.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        // The deprecated removal method is used below Jelly Bean, where the newer
                        // one does not exist.
                        mBodyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mBodyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    playEnterAnimation(0, null); 
                }
            };
            vto.addOnGlobalLayoutListener(treeListener);
        } else {
            playEnterAnimation(0, null); 
        }
        // The manager is retained in BaseActivity.onStart, which runs before onResume, but it is
        // still null-checked. The listener is removed again in onPause.
        if (App.getInstance().getUEDeviceManager() != null) {
            App.getInstance().getUEDeviceManager().addDiscoveryListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (App.getInstance().getUEDeviceManager() != null) {
            App.getInstance().getUEDeviceManager().removeDiscoveryListener(this);
        }
        super.onPause();
    }

    @Override
    public void playEnterAnimation(int animationStyle, IAnimationFinishedListener listener) {
        // The parent call bounces the header in, so the header and the body animate together.
        super.playEnterAnimation(animationStyle, listener);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        anim.setDuration(500);
        // setFillAfter keeps the body at its final position after 500 ms instead of snapping back.
        anim.setFillAfter(true);
        mBodyView.startAnimation(anim);
    }

    @Override
    public void playExitAnimation(int animationStyle, IAnimationFinishedListener listener) {
        super.playExitAnimation(animationStyle, listener);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        anim.setDuration(500);
        anim.setFillAfter(true);
        mBodyView.startAnimation(anim);

        // The delay matches the 500 ms slide-out, so the listener fires once the body has left; a
        // null listener is ignored.
        callListenerAfter(500, listener);
    }

    /**
     * Back never simply finishes this screen; it always returns to home.
     */
    @Override
    public void onBackPressed() {
        // go to home
        goToHomeScreen(null);
    }

    /**
     * Goes to home screen. If there is an error, then it passes text of that error
     * to home screen via "error" key in intent extras
     * @param error Error text
     */
    public void goToHomeScreen(String error) {
        Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeActivity in the task. Back
        // passes a null error.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deviceMove", HomeActivity.ANIMATION_STYLE_ENTER_NORMAL); 
        intent.putExtra("error", error); 
        // BaseActivity.goToOtherActivity ignores the style and only starts the intent, so no exit
        // animation is played here.
        goToOtherActivity(0, intent);        
    }

}
