/*
 * Runs a setup flow of up to four screens in a ViewFlipper: intro, stream, sync and auto-upload.
 * onCreate picks the first screen from saved state or intent extras and creates the Back and Next
 * buttons in code. The buttons are placed in the action-bar layout and rebuilt and relabelled for
 * each screen. screen_number follows the shown child and is saved on rotation. The activity ends
 * with RESULT_OK, RESULT_CANCELED, 1 (Set up now on auto-upload) or 2 (Back on auto-upload when
 * not a first launch). A MotoConnect service connection is held through an observer and released
 * in onDestroy.
 */
package com.motorola.connectedgallery.userinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.checkinwrapper.CheckinLog;
import com.motorola.connectedgallery.utilities.MCServiceConnectionHelper;
import com.motorola.motgallery.R;
import com.motorola.motoconnect.api.MCServiceConnection;

import java.util.Locale;

public class MotoconnectCGSetup extends Activity {
    protected static final String TAG = "cg.MotoConnectCGSetup";
    /**
     * Base of the intro video address. The query part is appended in onCreate.
     */
    private static final String INTRO_VIDEO_BASE_URL = "http://www.help.example/hc/apps/help.aspx?app=";
    /**
     * Event tag passed to CheckinLog when the intro video is played.
     */
    private static final String MOT_MEDIA_STATS_L2 = "MOT_MEDIA_STATS_L2";
    /**
     * These indices are passed to setDisplayedChild and compared with getDisplayedChild, so the
     * layout's flipper children must follow this order.
     */
    private static final int sIntroScreen = 0;
    private static final int sStreamScreen = 1;
    private static final int sSyncScreen = 2;
    private static final int sAutoUploadScreen = 3;
    /**
     * Kept in step with the flipper by the ++ or -- next to each showNext or showPrevious call.
     */
    private int screen_number = sIntroScreen;
    private Button next;
    private ViewFlipper flipper;
    private LinearLayout mActionBarLayout;
    private MCServiceConnection mService;
    private boolean isFirstLaunch = true;
    /**
     * Package whose versionName is placed in the video address. It differs from this app's package
     * name.
     */
    private static final String packgName = "com.motorola.blurgallery";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing FirstLaunch extra means false, which replaces the field's initial true.
        isFirstLaunch = getIntent().getBooleanExtra("FirstLaunch", false);

        // Priority order: saved state, then first launch (intro), then the OnBack extra
        // (auto-upload), and otherwise the stream screen. For example, with no saved state, no
        // FirstLaunch and no OnBack extra, the flow starts on screen 1.
        if (savedInstanceState != null) {
            screen_number = savedInstanceState.getInt("screen_number", sIntroScreen);
        } else if (isFirstLaunch) {
            screen_number = sIntroScreen;// show intro screen
        } else if (getIntent().getBooleanExtra("com.motorola.activities.MotoConnectIntroActivity.OnBack", false)) {
            screen_number = sAutoUploadScreen;// show AutoUploadPlugin screen
        } else {
            screen_number = sStreamScreen;// else show second screen.
        }

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.cg_motoconnect_setup);

        mActionBarLayout = (LinearLayout)findViewById(R.id.action_bar_layout);

        // The observer below swaps mService when the service connects or disconnects.
        mService = MCServiceConnectionHelper.getServiceConnection(getApplicationContext(),
                mServiceObserver);

        flipper = (ViewFlipper)findViewById(R.id.view_flipper);
        removeAllButtons();
        // Back is created here but added to the bar only on the auto-upload screen.
        final Button back = new Button(this);
        back.setText(getText(R.string.back));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Outside a first launch, Back always finishes the activity, with result 2 on
                // auto-upload and RESULT_CANCELED otherwise. On a first launch it steps back one
                // screen and cancels only from screen 0.
                if (!isFirstLaunch) {
                    if (flipper.getDisplayedChild() == sAutoUploadScreen) {
                        setResult(2);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else {
                    if (flipper.getDisplayedChild() > 0) {
                        flipper.showPrevious();
                        --screen_number;
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }

            }
        });
        next = new Button(this);
        next.setText(getText(R.string.next));
        addButton(next);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Branches on the flipper's shown child, not on screen_number.
                int currentViewNum = flipper.getDisplayedChild();
                if (currentViewNum == sIntroScreen) {
                    setResult(RESULT_OK);
                    finish();
                } else if (currentViewNum == sStreamScreen) {
                    // Moving from stream to sync leaves only Next in the bar.
                    removeAllButtons();
                    addButton(next);
                    next.setText(getText(R.string.next));
                    flipper.showNext();
                    ++screen_number;
                } else if (currentViewNum == sSyncScreen) {
                    // Moving from sync to auto-upload brings Back in relabelled as "maybe later"
                    // and relabels Next as "setup now".
                    removeAllButtons();
                    addButton(back);
                    addButton(next);
                    back.setText(getText(R.string.maybe_later));
                    next.setText(getText(R.string.setup_now));
                    flipper.showNext();
                    ++screen_number;
                } else if (currentViewNum == sAutoUploadScreen) {
                    // Result 1 means the user chose Set up now, and Back here gives 2.
                    setResult(1);
                    finish();
                }

            }
        });
        // Starting directly on auto-upload rebuilds the bar exactly as the sync-to-auto-upload
        // step does.
        if (screen_number == sAutoUploadScreen) {
            removeAllButtons();
            addButton(back);
            addButton(next);
            back.setText(getText(R.string.maybe_later));
            next.setText(getText(R.string.setup_now));
        }

        // The intro screen hides the action bar. The play icon and the Continue button are its
        // only controls.
        if (screen_number == sIntroScreen) {
            removeAllButtons();
            mActionBarLayout.setVisibility(View.GONE);
            // Get the phone's default language
            final Locale locale = Locale.getDefault();
            // Show an overlay video explaining how the Connected Gallery works
            final String packageName = getPackageName();
            // If the package is not installed, "1.0" is used in the address.
            String version = "1.0";
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packgName, 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "packageManager failure");
            }

            // Appends the package, version, locale and video id; for example, the en_US locale
            // adds "&l=en_US".
            final StringBuilder uriBuilder = new StringBuilder(INTRO_VIDEO_BASE_URL).append(packgName).append("&v=")
                    .append(version).append("&l=")
                    .append(locale.toString()).append("&video-id=intro");

            ImageView playBtnImageView = (ImageView) findViewById(R.id.video_play_icon);
            if (playBtnImageView != null) {
                playBtnImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final Intent launnchVidIntent = new Intent(Intent.ACTION_VIEW);
                        launnchVidIntent.setDataAndType(Uri.parse(uriBuilder.toString()), "video/*");
                        // The play event is logged with the current time in milliseconds before
                        // the video viewer is started.
                        long stime = System.currentTimeMillis();
                        String log = "[ID=CGVideoTraining;stime=" + stime + ";]";
                        CheckinLog.logEvent(getApplicationContext().getContentResolver(), MOT_MEDIA_STATS_L2, log);
                        startActivity(launnchVidIntent);
                    }
                });
            }

            Button continueButton = (Button)findViewById(R.id.continue_btn);
            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Mark the first launch as done.
                    SharedPreferences pref = getSharedPreferences("com.motorola.connectedgallery",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("FIRST_LAUNCH", false);
                    editor.apply();
                    
                    // Opens the Dashboard, then finishes this screen with RESULT_OK.
                    Intent lauchGal = new Intent(getApplicationContext(), Dashboard.class);
                    lauchGal.setAction(Intent.ACTION_MAIN);
                    startActivity(lauchGal);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        // Starting on sync shows only Next, the same as arriving there from stream.
        if (screen_number == sSyncScreen) {
            removeAllButtons();
            addButton(next);
            next.setText(getText(R.string.next));
        }

        // The first screen is shown only after its buttons are set up.
        flipper.setDisplayedChild(screen_number);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns RESULT_OK ends this flow with RESULT_OK. Other results
        // leave the activity open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the activity is recreated.
        outState.putInt("screen_number", screen_number);
        super.onSaveInstanceState(outState);
    }

    private MCServiceConnection.MCServiceObserver mServiceObserver = new MCServiceConnection.MCServiceObserver() {
        @Override
        public void onServiceDisconnected() {
            mService = null;
        }

        @Override
        public void onServiceConnected(boolean firstTimeConnection) {
            // Re-fetches the connection with null arguments after connecting, so mService follows
            // the current connection.
            mService = MCServiceConnectionHelper.getServiceConnection(null, null);
        }
    };

    // Launches the account setup screen
    public void launchAccSetup(View view) {
        Intent i = new Intent(Intent.ACTION_INSERT);
        i.setType("vnd.android.cursor.dir/vnd.service.account");
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Releases the connection together with its observer before the activity is torn down.
        MCServiceConnectionHelper.releaseServiceConnection(mService, mServiceObserver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Only screens 2 and 3 step back; screens 0 and 1 cancel. For example, back from
        // auto-upload (3) shows sync (2) with only Next.
        if (flipper.getDisplayedChild() > sIntroScreen + 1) {
            flipper.showPrevious();
            --screen_number;
            removeAllButtons();
            addButton(next);
            next.setText(R.string.next);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }

    }

    /**
     * A weight of 1.0 gives each button an equal share of the bar's width.
     */
    private void addButton(Button button) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        button.setLayoutParams(layoutParams);
        mActionBarLayout.addView(button);
    }

    private void removeAllButtons() {
        mActionBarLayout.removeAllViews();
    }
}
