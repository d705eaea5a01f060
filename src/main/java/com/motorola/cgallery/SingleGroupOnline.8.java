package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.ISingleGroupPlugin;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
        MotoFlowTransitionHostInterface, SortBy {
    private static final String         TAG                      = BGUtils.getCGTag("SnglGrpOnln");

    protected Cursor                    mCursor;
    protected TimeLineOnlineCursorHelper mCursorHelper;
    protected boolean                   mIsMultiSelectMode       = false;
    protected SingleGroupOnlineAdapter  mSingleGroupAdapter;

    protected GridView                  mGridView;
    private MotoFlowViewHelper          mMotoFlowViewHelper      = null;
    private boolean                     mMotoFlowViewResumed     = false;
    private boolean                     bBlankAdapterSet         = false;
    private ProgressBar                 mProgressBar;
    private RelativeLayout              mNoImages;
    private Button[]                    mTagButtons;
    private LinearLayout                mTagPanel;
    protected ImageView                 mDivider                 = null;
    protected ImageView                 mRefreshContent;
    private NetworkListAdapter          networkListAdapter;
    private boolean[]                   mcheckedNetwork          = null;

    private int                         mGroupType               = -1;
    private String                      mStackTitle              = null;
    private ArrayList<ProviderDetailsOptions> mProviderDetailsList     = null;

    private long                        mStartTimeMS             = 0;
    private long                        mEndTimeMS               = 0;
    private boolean                     mIsTimeSpan              = false;

    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static boolean              mIsLaunchFromDashboard   = false;
    /**
     * -1 means no position has been recorded yet.
     */
    protected int                       mLastClickedPos          = -1;
    protected int                       mLastSelectedPos         = -1;
    protected int                       mCurrentLongClickedPos   = -1;

    boolean                             isOrientationChange      = false;
    boolean                             isTagsVisibleOnScreen    = false;
    private boolean                     bIsNewAdapter            = false;
    /**
     * 11 is the default criteria; together with mIsTimeSpan it decides whether a click opens an
     * item or expands a stack.
     */
    int                                 mCurrentTimelineCriteria = 11;
    private MediaCursorHelper.TagInfo[] moreTags;

    private boolean                     isGroupByShowing         = false;
    private boolean                     isNetworkListShowing     = false;
 
    // MotoFlowViewHelper
    
    private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener() {

        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            SingleGroupOnline.this.onCreateContextMenu(menu, v, menuInfo);
        }

    };
    
    private boolean                     mMotoFlowVisibility                = true;

    private int                         mScrollState             = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    protected boolean                   mStayAlive            = false;
    protected ISingleGroupPlugin        mISingleGroupPlugin;

    private void handleItemClick(int position) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "handleItemClick()::position=", position, ": URI::", getUri(position));
        }

        mLastClickedPos = position;

        if (mIsMultiSelectMode) {
            handleMultiselectTouch(position);
        } else if (mCurrentTimelineCriteria == 11 || mIsTimeSpan == true) {
            Logger.d(TAG, "launchBrowseImages");

            mStayAlive = true;
            if (mISingleGroupPlugin != null) {
                launchDlnaViewer(position);
            } else {
            	BGUtils.launchBrowseImages(this, makeImageGroupSpec(position), getUri(position),
                        mIsLaunchFromDashboard);
            }

        } else {
            // Only stack views reach this branch (criteria other than 11 and not already a time
            // span), so the adapter is assumed to be a StackGroupTimelineOnlineAdapter; any other
            // adapter type here throws ClassCastException.
            StackGroupTimelineOnlineAdapter adapter = (StackGroupTimelineOnlineAdapter) mSingleGroupAdapter;
            mStartTimeMS = adapter.getStartTimeMS(position);
            mEndTimeMS = adapter.getEndTimeMS(position);
            mStackTitle = adapter.getStackTitle(position);
            // Setting the time-span flag before posting message 9 makes later clicks inside the
            // expanded stack take the browse branch above instead of expanding again.
            mIsTimeSpan = true;
            mHandler.sendEmptyMessage(9);
        }
    }

    /**
     * Registers the current listener fields; after resetMotoFlowViewListeners has run, this would
     * register nulls.
     */
    private void initMotoFlowViewHelper() {
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.initListeners(
                        mMotoFlowItemClickListener, 
                        mMotoFlowItemLongClickListener,
                        mMotoFlowItemCenteredListener, 
                        mMotoFlowLongPressListener, 
                        mMotoFlowScrollListener,
                        mMotoFlowCreateContextMenuListener);
                mMotoFlowViewHelper.initAdapter(this, mSingleGroupAdapter, mLastSelectedPos);
                mMotoFlowViewHelper.setFlowPath(0);
            }
    }

    private void resetMotoFlowViewListeners() {
        mMotoFlowCreateContextMenuListener = null;
        mMotoFlowLongPressListener = null;        
        mMotoFlowItemClickListener = null;
        mMotoFlowItemLongClickListener = null;
        mMotoFlowScrollListener = null;
        mMotoFlowItemCenteredListener = null;        
    }

    public void setContentView(int layoutResID) {
        // When this activity is hosted by another activity, layout inflation is left to the host
        // and this call does nothing.
        Activity r = getResolverActivity();
        if (r == null || r == this) {
            super.setContentView(layoutResID);
        }
    }

    public View findViewById(int id) {
        Activity r = getResolverActivity();
        if (r == this || r == null) {
            return super.findViewById(id);
        }
        // Views are looked up in the host's hierarchy when hosted, since this activity then has no
        // content view of its own.
        return r.findViewById(id);
    }

    public Object getLastNonConfigurationInstance() {
        Activity r = getResolverActivity();
        if (r == null || r == this) {
            return super.getLastNonConfigurationInstance();
        } else if (r instanceof MotoGalleryActivityGroup) {
           return ((MotoGalleryActivityGroup)r).getLastNonConfigurationInstanceForChild();
        }
        // A host that is not a MotoGalleryActivityGroup yields null, so callers must handle having
        // no retained instance.
        return null;
    }

    public void changeGroupType(int newType) {
        mGroupType = newType;
        changeGroupType();
    }

    public void bindUIElements(int groupType) {
        bindMainFrameElements(groupType, false);

        changeGroupType(groupType);
    }

    private void
            bindMainFrameElements(int groupType, boolean isOrientationChange) {
        if (mMotoFlowViewHelper != null) {
            // Position is taken before the adapter swap so the new adapter opens at the same
            // selection.
            int pos = getSelectionPosition();
            if (bIsNewAdapter) {
                Logger.d(TAG, "Setting new adapter");
                mMotoFlowViewHelper.setNewAdapter(this, mSingleGroupAdapter, pos);
                bIsNewAdapter = false;
                // A real adapter now replaces the blank one, so both flags are cleared together.
                bBlankAdapterSet = false;
            }
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            // On orientation change the flow view is resumed through the normal lifecycle; calling
            // onResume here too would resume it twice.
            if (!isOrientationChange) {
                Logger.d(TAG, "Calling out of turn MFV::onResume()");
                mMotoFlowViewHelper.onResume(this, pos, true);
                mMotoFlowViewResumed = true;
            }
            if (!mMotoFlowVisibility) {
                mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            } else if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.setVisibility(View.VISIBLE);
            }
        } else {
            if (mGridView != null) {
                int pos = getSelectionPosition();
                mGridView.setSelection(pos);
                mGridView.setAdapter(mSingleGroupAdapter);
                registerForContextMenu(mGridView);
                mGridView.setOnItemClickListener(mGridItemClickListener);
                mGridView.setOnItemSelectedListener(mGridItemSelectedListener);
                mGridView.setVisibility(View.VISIBLE);
                mGridView.setOnScrollListener(mGridScrollListener);
            }
        }
        // Applies to both the flow view and the grid: with no content the empty-state view is
        // shown whichever is in use.
        if (!mMotoFlowVisibility) {
          showNoPictures();
        }
    }

    public boolean isIdle() {
        // True only while no scroll is in progress.
        return mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? true : false;
    }

    private void showHideTags(boolean show) {
        isTagsVisibleOnScreen = show;
        updatePreferenceSetting();
        showHideTagInfoView();

    }

    private void updatePreferenceSetting() {
        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored in a preference file named after TAG so the panel's visibility survives restarts;
        // apply() writes asynchronously.
        editor.putBoolean("TAG_BAR_VISIBILITY", isTagsVisibleOnScreen);
        editor.apply();
    }

    private void showHideTagInfoView() {
        // Tags belong to single items, so the panel is hidden in stacked views whatever the saved
        // preference says.
        if (mCurrentTimelineCriteria != 11 && mIsTimeSpan == false) {
            mTagPanel.setVisibility(View.GONE);
            return;
        }

        mTagPanel.setVisibility(isTagsVisibleOnScreen ? View.VISIBLE : View.GONE);

    }

    protected void updateScreenInfo(int position) {
        // Out-of-range positions leave moreTags holding the previous result.
        if (mSingleGroupAdapter == null || position < 0 || position >= mSingleGroupAdapter.getCount()) {
            return;

        } else {
            moreTags = mSingleGroupAdapter.updateTagPanel(mTagButtons, position);
        }

    }
   
    private void launchMoreTagsScreen() {
        // moreTags must already have been filled by updateScreenInfo.
        CharSequence[] items = new CharSequence[moreTags.length];
        for (int i = 0; i < moreTags.length; i++) {
            MediaCursorHelper.TagInfo ti = moreTags[i];
            items[i] = ti.tagData;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tags));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                launchTagActivity(moreTags[item].tagId, moreTags[item].tagData);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void launchTagActivity(String tagId, String tagName) {
        Intent intent = new Intent();
        // The tag name is sent as both the ID and the title; tagId is not used.
        intent.putExtra("ID", tagName);
        intent.putExtra("TITLE", tagName);
        intent.putExtra("STACK_GROUP_TYPE", 28);
        intent.setClass(this.getApplicationContext(), SingleGroupOnline.class);
        // Set before starting the new screen, as in the other launch paths.
        mStayAlive = true;
        startActivity(intent);
    }
   
    private void launchAddTagMultiple(String tag) {
        // Does nothing outside multi-select mode or when nothing is selected.
        if (mIsMultiSelectMode == true) {
            int[] selectIdlist = mSingleGroupAdapter.getSelectedList();
            if (selectIdlist != null && selectIdlist.length > 0) {
                List<Map> lsTags = new ArrayList<Map>();
                for (int i = 0; i < selectIdlist.length; i++) {
                    Map map = new HashMap();
                    map.put("provider", mCursorHelper.getProvider(selectIdlist[i]));
                    map.put("provideruserid", mCursorHelper.getProviderUserId(selectIdlist[i]));
                    map.put("PROVIDER_MEDIA_ID", mCursorHelper.getMediaIDFromCursor(selectIdlist[i]));
                    map.put("provideralbumid", mCursorHelper.getProviderAlbumId(selectIdlist[i]));
                    // Each item gets its own TagHolder instance, so the maps share no mutable tag
                    // object.
                    CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
                    tagHolder.tagName = tag;
                    tagHolder.type = "KEYWORD";
                    tagHolder.x1 = -1;
                    map.put("tag", tagHolder);
                    lsTags.add(map);
                }
                // All per-item lookups are finished before multi-select mode is left.
                stopMultiSelectMode();
                DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                        .uploadMediaTagMultiple(this, lsTags);
            }
        }
    }
   
    private void upload_album_dlna() {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "Enter upload_album_dlna");
        }
        ArrayList<String> lsUriAsString = new ArrayList<String>();

        String mimeType = null;
        // Multi-select uploads only the selected rows; otherwise every row from the cursor is
        // uploaded.
        if (mIsMultiSelectMode) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "IN MULTISELECT MODE");
            }
            int[] selectIdlist = mSingleGroupAdapter.getSelectedList();
            for (int i = 0; i < selectIdlist.length; i++) {
                String uri = mCursorHelper.getMediaIDFromCursor(selectIdlist[i]);
                // Rows with a null or empty media ID are skipped; an empty list is still passed to
                // uploadDlna.
                if (uri != null && !("".equals(uri))) {
                    lsUriAsString.add(uri);
                }
            }
        } else {
            int nSize = mCursorHelper.getCount();
            for (int i = 0; i < nSize; i++) {
                String uri = mCursorHelper.getMediaIDFromCursor(i);
                if (uri != null && !("".equals(uri))) {
                    lsUriAsString.add(uri);
                }
            }

        }

        BGUtils.uploadDlna(this, null, 0, mimeType, lsUriAsString, null, true, false);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        if (id == 1) {
            isNetworkListShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.viewby));
            try {
                networkListAdapter = new NetworkListAdapter(mProviderDetailsList, this, false);
            } catch (Exception e) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "Could not initiate list adapter");
                }
                // If the adapter cannot be built, no dialog is returned for id 1.
                return dialog;
            }
            builder.setAdapter(networkListAdapter, null);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "setPositiveButton() ::onClick():: which=", which);
                    }
                    synchronized (mProviderDetailsList) {
                        for (int i = 0 ; i < mProviderDetailsList.size(); i++) {
                            // Copies checkbox state by index, so checkedNetwork must have at least
                            // as many entries as mProviderDetailsList.
                            mProviderDetailsList.get(i).isChecked = networkListAdapter.checkedNetwork[i];           
                        }
                        mHandler.sendEmptyMessage(11);
                        
                        ThreadPool.singleton().submit(
                                new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(),
                                        2,
                                        "SortByNetWork"));
                    }
                    isNetworkListShowing = false;

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "setNegativeButton() ::onClick():: which=", which);
                    }
                    isNetworkListShowing = false;
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    isNetworkListShowing = false;
                }
            });
            networkListAdapter.setDialog(dialog);

        } else if (id == 2) {
            {
                isGroupByShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.groupby));
                builder.setItems(R.array.view_by_options_day,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                // Stays -1 if the item index is outside 0..3, and that value is
                                // passed on unchanged.
                                int stackGroupTimelineType = -1;

                                // Menu rows 0..3 map to timeline criteria 11..14 in order; 11 is
                                // the per-item view used for browsing on click.
                                switch (item) {
                                    case 0:
                                        stackGroupTimelineType = 11;
                                        break;

                                    case 1:
                                        stackGroupTimelineType = 12;
                                        break;

                                    case 2:
                                        stackGroupTimelineType = 13;
                                        break;

                                    case 3:
                                        stackGroupTimelineType = 14;
                                        break;
                                }

                                // Cleared on both the item click and the dismiss so the flag never
                                // stays set after the dialog goes away.
                                isGroupByShowing = false;
                                handleTimelineCriteriaChange(stackGroupTimelineType);

                            }
                        });

                AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        isGroupByShowing = false;
                    }

                });
                dialog = alert;

            }
        } else {
        	 if (id == 19) {
        		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle(R.string.wifioff);
                 builder.setMessage(R.string.wifioff_prompt);
                 builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     	Intent wifiIntent = new Intent("android.intent.action.MAIN ");
                     	wifiIntent.addCategory("android.intent.category.LAUNCHER");
                     	wifiIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
                     	startActivity(wifiIntent);
                     }
                 });
                 builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     }
                  });
     			 dialog  = builder.create();
        	 } else {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.e(TAG, "showDialog called on unknown id?");
            }
        }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 1) {
            isNetworkListShowing = true;
            updateProviderDetailsList();
            if (networkListAdapter != null) {
                networkListAdapter.setNwProviderDetailsList(mProviderDetailsList);
                networkListAdapter.setNwCheckedList(mcheckedNetwork);
                // The saved checked state is consumed once and then cleared, so it applies only to
                // the first showing after it was set.
                mcheckedNetwork = null;
            }
        }
    }

    protected void removeProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mRefreshContent != null) {
            // The divider is shown only alongside the refresh control.
            if (mDivider != null) {
                mDivider.setVisibility(View.VISIBLE);
            }
            mRefreshContent.setVisibility(View.VISIBLE);
        }

    }

    protected void displayProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.GONE);
        }
    }

    private void changeNetworkSelection() {

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "changeNetworkSelection()");
        }

        mIsMultiSelectMode = false;
        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;

        // With no network selected the cursor is left alone and only the empty-state view is
        // shown.
        if (getSelectedNetworkCount() == 0) {
            SngGrpHandleNoContent();
            mMotoFlowVisibility = false;
        } else {

            if (mCursorHelper != null) {
                // On orientation change the cursor is not closed, only the helper is dropped.
                if (!isOrientationChange) {
                    mCursorHelper.closeCursor();
                    mCursor = null;
                }
                mCursorHelper.cleanCursorHelper();
                mCursorHelper = null;
            }
            // If no cursor can be created, neither the adapter nor the views are touched.
            if (createCursor()) {
                mNoImages.setVisibility(View.GONE);
                // An existing adapter only needs its cursor swapped; otherwise the whole view is
                // built for the first time.
                if (mSingleGroupAdapter != null) {
                    mSingleGroupAdapter.changeCursor(mCursorHelper);
                    refreshAdapterView(-1);
                } else {
                    startCreateViewProcess();
                }
            }
        }
    }

    private int getSelectedNetworkCount() {
        int count = 0;
        // Requires mProviderDetailsList to be non-null; an empty list counts as zero selected.
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            if ((mProviderDetailsList.get(i)).isChecked) {
                count++;
            }
        }
        return count;
    }

    private void SngGrpHandleNoContent() {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "handleNoContent()::GroupType= ", mGroupType);
        }
        
        removeProgressBar();

        mMotoFlowVisibility = false;
        showNoPictures();
        // Only one of the two views exists; the flow view is made INVISIBLE, which keeps its
        // layout space, while the grid is removed with GONE.
        if (mGridView != null) {
            mGridView.setVisibility(View.GONE);
        } else {
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            }
        }

        
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
        if (sortLayout != null) {
            sortLayout.setVisibility(View.INVISIBLE);
        }
    }

}
