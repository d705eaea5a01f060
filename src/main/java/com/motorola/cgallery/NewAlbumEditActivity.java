/*
 * Collects a title, caption, location and an optional set of sharing networks for a new album, and
 * returns them to the calling activity as a result. onCreate attaches three text watchers that
 * keep trimmed copies of the fields and adds Save and Cancel buttons. It then shows a wait dialog
 * and sends a message to a handler bound to MyLooper.singleton(). That handler refreshes the
 * active photo services, keeps those that fit the requested media type, builds a
 * NetworkListAdapter, adds its rows to a layout on the UI thread and dismisses the dialog. Save
 * reads the checked rows back out of that layout, so it relies on the handler having set nla and
 * parent.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class NewAlbumEditActivity extends Activity {

    /**
     * Chooses which service index list the handler copies; it comes from the MEDIA_TYPE intent
     * extra, and any value other than 1, 2 or 3 leaves mValidServices empty, so no provider rows
     * appear.
     */
    private int mMediaType = BOTH_IMAGE_AND_VIDEO;

    public static final String MEDIA_TYPE = "MEDIA_TYPE";
    public static final int BOTH_IMAGE_AND_VIDEO = 3;
    public static final int IMAGE_ONLY = 1;
    public static final int VIDEO_ONLY = 2;

    private EditText titleEditText = null;
    private EditText captionEditText = null;
    private EditText locationEditText = null;

    public static final String TAG = "NewAlbumEditActivity";

    /**
     * The title, caption and location fields hold trimmed text and are set only by the watchers;
     * if the user never types in a field, its value stays null and null is what goes into the
     * result bundle.
     */
    private String mTitle = null;
    String mCaption = null;
    String mLocation = null;
    /**
     * Set by the handler; it stays null until the handler runs, or for good if the adapter
     * constructor throws, and then no provider rows are added.
     */
    NetworkListAdapter nla;

    private ListView mList;
    private android.app.ProgressDialog mProgressDialog;
    private String[] mServices;
    /**
     * Layout holding the provider rows; it is assigned only inside the UI-thread runnable, so it
     * stays null when no services matched.
     */
    private LinearLayout parent;

    /**
     * Only afterTextChanged does work, storing the trimmed text after each edit; the other two
     * callbacks are required by TextWatcher and are left empty.
     */
    public TextWatcher mTitleActionListener = new TextWatcher() {

        public void afterTextChanged(Editable arg0) {
            mTitle = arg0.toString().trim();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };

    public TextWatcher mCaptionActionListener = new TextWatcher() {

        public void afterTextChanged(Editable arg0) {
            mCaption = arg0.toString().trim();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };
    public TextWatcher mLocationActionListener = new TextWatcher() {

        public void afterTextChanged(Editable arg0) {
            mLocation = arg0.toString().trim();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };

    /**
     * Service indexes that fit the chosen media type, appended by the handler; the Save click
     * scans the provider rows only when this list is non-empty.
     */
    private ArrayList<Integer> mValidServices = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("New Album Edit::onCreate()....");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_item);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onCreate");
        }
        // Default 3 (both images and video) applies when the caller sends no MEDIA_TYPE extra.
        mMediaType = getIntent().getIntExtra(MEDIA_TYPE, BOTH_IMAGE_AND_VIDEO);
        titleEditText = (EditText) findViewById(R.id.title_edit);
        captionEditText = (EditText) findViewById(R.id.caption_edit);
        locationEditText = (EditText) findViewById(R.id.location_edit);

        titleEditText.addTextChangedListener(mTitleActionListener);
        titleEditText.requestFocus();
        captionEditText.addTextChangedListener(mCaptionActionListener);
        locationEditText.addTextChangedListener(mLocationActionListener);

        com.motorola.android.widget.ActionBar actionBar = (com.motorola.android.widget.ActionBar) findViewById(R.id.addto_buttons);
        Button buttonSave = new Button(this);
        buttonSave.setText(R.string.save);
        buttonSave.setTextColor(getResources().getColor(R.color.black));
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "onClick");
                }
                CheckBox mCheckedProvider;
                ArrayList<String> networkIds = null;
                Logger.d(TAG, "Adding network..." + mValidServices.size());
                if (mValidServices != null && mValidServices.size() > 0) {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        // Each child row's checkbox is looked up by an id equal to the row's
                        // position, and its provider key is read from the adapter's provider
                        // list at that same position.
                        mCheckedProvider = (CheckBox) parent
                                .getChildAt(i).findViewById(i);
                        if (mCheckedProvider != null
                                && mCheckedProvider.isChecked()) {
                            // The list is created lazily, so it stays null when no box is checked;
                            // that null lets the code below skip both the network check and the
                            // "shareWith" extra.
                            if (networkIds == null) {
                                networkIds = new ArrayList<String>();
                            }
                            networkIds.add(nla.mProviderDetailsList.get(i).provider);

                        }
                    }
                }
                // "title", "caption" and "location" are always put (possibly as null); "shareWith"
                // is added only when at least one network was checked and a network is available.
                Bundle bundle = new Bundle();
                bundle.putString("title", mTitle);
                bundle.putString("caption", mCaption);
                bundle.putString("location", mLocation);
                if (networkIds != null) {
                    // check network availability
                    getContentResolver();
                    Context cxt = getBaseContext();
                    // Sharing needs connectivity: with no network the toast is shown, and the
                    // return keeps the activity open without setting a result, so the user can
                    // retry or cancel.
                    if (!BGUtils.isNetworkAvailable(cxt)) {
                        Toast.makeText(NewAlbumEditActivity.this,
                                R.string.no_network_available,
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        bundle.putStringArrayList("shareWith", networkIds);
                    }

                }
                Intent returnIntent = new Intent();
                returnIntent.putExtras(bundle);
                // The caller gets RESULT_OK with the bundle as extras, then finish closes the
                // screen.
                setResult(RESULT_OK, returnIntent);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Just before finish");
                }
                finish();
            }
        });
        actionBar.addButton(buttonSave);

        Button buttonCancel = new Button(this);
        buttonCancel.setText(R.string.cancel);
        buttonCancel.setTextColor(getResources().getColor(R.color.black));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling setResult, so the caller gets the activity's default
                // canceled result.
                finish();
            }
        });
        actionBar.addButton(buttonCancel);
        // The dialog is shown before the message is sent; only the handler's last runnable
        // dismisses it.
        mProgressDialog = ProgressDialog.show(NewAlbumEditActivity.this, null,
                getResources().getString(R.string.wait));
        mhandler.sendEmptyMessage(1);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    Handler mhandler = new Handler(MyLooper.singleton()) {
        public void handleMessage(Message msg) {
            Context ctx = NewAlbumEditActivity.this.getApplicationContext();
            // Refreshes the static service index lists before the branch below copies one of them.
            SNPhotoProvidersInfo.updateActivePhotoServices(ctx);

            // Example: mMediaType 2 (VIDEO_ONLY) matches the third branch, so the indexes from
            // sm_arrAVSSIndex are appended.
            if (mMediaType == BOTH_IMAGE_AND_VIDEO) {
                mValidServices.addAll(SNPhotoProvidersInfo.sm_arrAPVSIndex);
            } else if (mMediaType == IMAGE_ONLY) {
                mValidServices.addAll(SNPhotoProvidersInfo.sm_arrAPSSIndex);
            } else if (mMediaType == VIDEO_ONLY) {
                mValidServices.addAll(SNPhotoProvidersInfo.sm_arrAVSSIndex);
            }

            if (mValidServices != null && mValidServices.size() > 0) {
                String[] providersList = new String[mValidServices.size()];
                ArrayList<ProviderDetailsOptions> mProviderDetailsList = new ArrayList<ProviderDetailsOptions>(
                        providersList.length);
                // Parallel to mValidServices: position i holds the provider key of service i.
                mServices = new String[mValidServices.size()];

                // For each valid service, this loop records the display name and provider key at
                // the same position. Services whose display name equals "YouTube" (ignoring case)
                // get no ProviderDetailsOptions, so the adapter's list can be shorter than
                // mServices.
                for (int i = 0; i < providersList.length; i++) {
                    SNPhotoProvidersInfo.PhotoCapableService pos = SNPhotoProvidersInfo
                            .getService(mValidServices.get(i));
                    // The numeric provider id becomes the account id string; for example, id 7
                    // becomes "7".
                    String nStrId = "" + pos.m_nProviderId;
                    providersList[i] = pos.m_strProviderName;
                    mServices[i] = pos.m_strProvider;
                    if (!providersList[i].equalsIgnoreCase("YouTube")) {
                        ProviderDetailsOptions pdo = new ProviderDetailsOptions(
                                mServices[i], nStrId, true);
                        mProviderDetailsList.add(pdo);
                    }
                }
                try {
                    // Construction errors are caught and only logged at debug level, which leaves
                    // nla null and skips the row building below.
                    nla = new NetworkListAdapter(mProviderDetailsList, NewAlbumEditActivity.this, Boolean.valueOf(true));
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, e.toString());
                    }
                }
                if (nla != null) {
                    nla.uncheckAll();
                }
                // Views can only be added on the UI thread. Because parent is assigned here, the
                // Save handler can use it only after this runnable has run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (providersList.length != 0 & nla != null) {
                            parent = (LinearLayout) findViewById(R.id.add_provider_list);
                            for (int i = 1; i < nla.getCount(); i++) {
                                View v = nla.getView(i, null, null);
                                parent.addView(v);

                            }
                        }
                    }
                });

            }

            // Dismiss the progress dialog once the provider list is prepared
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs whether or not any service matched, so the wait dialog closes even
                    // when no provider rows were added.
                    mProgressDialog.dismiss();
                }
            });

            return;

        }
    };

    /**
     * Detaches the three watchers from their fields; the null checks cover a view lookup that
     * returned null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (titleEditText != null) {
            titleEditText.removeTextChangedListener(mTitleActionListener);
        }

        if (captionEditText != null) {
            captionEditText.removeTextChangedListener(mCaptionActionListener);
        }
        if (locationEditText != null) {
            locationEditText.removeTextChangedListener(mLocationActionListener);
        }
    }

}
