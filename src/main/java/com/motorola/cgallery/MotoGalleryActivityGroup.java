/*
 * Hosts one child screen at a time inside an ActivityGroup and picks that child from an integer
 * group type. The group type comes from retained configuration data or from a per-launch-type
 * SharedPreferences file, and sActivityMatcher maps it to a child class. launchGroupTypeActivity
 * switches children and saves every new choice. The user picks a new type from a DialogManager
 * dialog in portrait, or from a MotoFlowView "tumbler" list in landscape; TumblerManager swaps the
 * flow view's settings and listeners out while that list shows and back when it closes. Menus,
 * context menus and key presses are forwarded to the current child. The package-visible static
 * flags are shared with the child classes and can outlive any one instance.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.widget.MotoFlowListAdapter;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewTransitionManager;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.DialogManager.DialogItem;
import com.motorola.connectedgallery.utilities.DialogManager.DialogType;
import com.motorola.motgallery.R;
import com.motorola.ui3d.Vector3D;

import java.util.HashMap;

/**
 * The host also implements the flow-transition interface, so transition callbacks can reach it and
 * it forwards them to whichever child is current.
 */
public class MotoGalleryActivityGroup extends ActivityGroup implements MotoFlowTransitionHostInterface {

    public static final String TAG = "MGActivityGroup";

    /**
     * Flipped by toggleTimeDisplay each time the tumbler opens or closes over a timeline type, and
     * reset to false in onStop while a timeline type is active.
     */
    static boolean sHideSingleGroupTimeView = false;

    /**
     * Set to true here each time a timeline type is launched by a full child start. Nothing in
     * this class sets it back to false.
     */
    static boolean mIsGroupTypeChangedFromTimeline = false;

    /**
     * Set to true when the user leaves a timeline type (local or online) for a different type,
     * from either the portrait dialog or the landscape tumbler.
     */
    static boolean mIsTimelineFromBackGround = false;

    /**
     * Static mirror of TumblerManager.mIsTumblerShowing. startActivityForResult, dispatchKeyEvent
     * and onStop read it without going through the manager.
     */
    static boolean sIsTumblerShowing = false;

    /**
     * True between the flow view's onTransitionStart and onTransitionEnd callbacks. While it is
     * set, category switching shows a toast and certain keys are swallowed. onDestroy clears it
     * only when a tumbler manager existed.
     */
    static boolean mTransitionInProgress = false;

    /**
     * While true, DPAD_UP does not open the tumbler. Launching any non-timeline type clears it,
     * and so does onDestroy.
     */
    static boolean mIsTimeSpanSinglegroup = false;

    /**
     * Both launch types are used directly as indexes into sSharedPreferenceStorage, so only 0 and
     * 1 are valid values.
     */
    public static final int MY_LIBRARY_LAUNCH = 0;

    public static final int ONLINE_LIBRARY_LAUNCH = 1;

    /**
     * Intent extra that onCreate reads on a fresh start; when the extra is absent, My Library is
     * used.
     */
    public static final String LAUNCH_TYPE_EXTRA = "launchType";

    /**
     * Indexed by mLaunchType, so each launch type remembers its own last group type under the
     * "STACK_GROUP_TYPE" key.
     */
    public static final String[] sSharedPreferenceStorage = {
            "myLibraryPreference", "onlineLibraryPreference"
    };

    /*
     * HashMap used to Map the group type to the Activity for switching between
     * different group types.
     */
    public static final HashMap<Integer, ActivityInfo> sActivityMatcher = new HashMap<Integer, ActivityInfo>();
    static {

        // albums
        sActivityMatcher.put(20,
                StackGroup.sActivityInfo);

        // location
        sActivityMatcher.put(22,
                StackGroup.sActivityInfo);

        // tags
        sActivityMatcher.put(1,
                StackGroup.sActivityInfo);

        // timeline
        sActivityMatcher.put(24,
                SingleGroup.sActivityInfo);

        // secure
        sActivityMatcher.put(32,
                SingleGroup.sActivityInfoDrm);

        // folders
        sActivityMatcher.put(33,
                StackGroup.sActivityInfo);

        // online location
        sActivityMatcher.put(30,
                StackGroupOnline.sActivityInfo);

        // online albums
        sActivityMatcher.put(27,
                StackGroupOnline.sActivityInfo);

        // online tags
        sActivityMatcher.put(28,
                StackGroupOnline.sActivityInfo);

        // online timeline
        sActivityMatcher.put(29,
                SingleGroupOnline.sActivityInfo);
    }

    /**
     * Set by setShowFolders from whether folder rows exist. It decides the dialog type, the
     * tumbler string array and the spinner positions for folder and secure views.
     */
    private boolean showFolders = false;
    /**
     * Overwritten in onCreate, either from retained configuration data or from the launch intent
     * extra.
     */
    private int mLaunchType = MY_LIBRARY_LAUNCH;
    /**
     * The flow view's transition listener calls this. If the current child does not implement the
     * transition interface, or no child is running, the call does nothing.
     */
    @Override
    public void setVisibleNonMotoFlowViewElements(boolean set) {
        // Route request to visible activity
        Activity currentActivity = getLocalActivityManager().getCurrentActivity();
        if (currentActivity instanceof MotoFlowTransitionHostInterface) {
            MotoFlowTransitionHostInterface mMFTransActivity = (MotoFlowTransitionHostInterface) currentActivity;
            mMFTransActivity.setVisibleNonMotoFlowViewElements(set);
        }
    }
    /**
     * log.
     */
    private static boolean DEBUG = true;
    /**
     * Found only in the landscape layout, so it stays null in portrait. TumblerManager.destroy
     * also sets it back to null.
     */
    private MotoFlowView mMotoFlowView = null;
    private MotoFlowViewTransitionManager mMFTransitionManager = null;
    /**
     * Written by saveFlowParams when the tumbler opens; this class never reads it back.
     */
    private int mMotoFlowCurrentPos = 0;

    // For tumbler transition
    public static final int MF_TRANSITION_DURATION = 2000;

    /**
     * Read once in onCreate and never refreshed. Every landscape/portrait branch in the class
     * tests this stored value.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Chosen by initializeSpinner from the launch type, protected content and folders. The header
     * dialog is built from it.
     */
    private DialogType mDialogType = DialogType.NON_STATE_ROOT;

    /**
     * Shows the name of the current category. DialogManager.setSelection updates it in portrait,
     * and TumblerManager updates it in landscape.
     */
    TextView mSpinnerText = null;

    ImageView mTumbler = null;

    /**
     * Looked up only in portrait. Its click listener opens the category dialog, and
     * fixHeaderAlignment moves it left of the first visible sort or filter control.
     */
    RelativeLayout viewHeader;

    RelativeLayout stackHeader;

    /**
     * Hidden by switchCategory when the tumbler opens over a timeline type.
     */
    TextView mSingleGroupTimePanel = null;

    /**
     * Shared by all children as the one search box. resetCommonUI clears it and hides it on every
     * full child switch.
     */
    EditText mSearchText = null;

    TextView mEmptyTitle = null;

    RelativeLayout mNoContentView = null;

    private LinearLayout mSortLayout;

    /**
     * Holds the one watcher attached to mSearchText at a time, so a later registration can detach
     * it.
     */
    private TextWatcher mCurrentTextWatcher = null;

    /**
     * Created only in landscape. It stays null in portrait, and dispatchKeyEvent checks that
     * before opening the tumbler.
     */
    private TumblerManager mTumblerManager = null;

    /**
     * Stays STACK_GROUP_TYPE_NONE until the first launchGroupTypeActivity call. While it is NONE,
     * no switch can count as a same-activity transition.
     */
    private int mGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;

    /**
     * Computed once in onCreate. The secure view is offered only when this is true.
     */
    private boolean isProtectedContent;

    /**
     * Carries the group type, the launch type and the current child's retained data across a
     * configuration change. onRetainNonConfigurationInstance creates it and onCreate reads it
     * back; the child data is passed on as an opaque object.
     */
    private static class NonConfigData {
        public int mGroupType;
        public Object mChildConfigData;
        public int mLaunchType;

        public NonConfigData(int groupType, int launchType, Object childData) {
            mGroupType = groupType;
            mChildConfigData = childData;
            mLaunchType = launchType;
        }
    }

    /**
     * Describes one child screen. Several group types can point to the same instance through
     * sActivityMatcher, and that shared identity is how a same-activity transition is detected.
     * mId is the LocalActivityManager id, and mIntent is created on first launch and then reused.
     */
    public static class ActivityInfo {
        public Intent mIntent = null;

        public String mId;

        public Class mClassName;

        ActivityInfo(Class className, String id) {
            mId = id;
            mClassName = className;
        }
    }

    /**
     * Steps run in a fixed order: resolve the group type, drop the secure view if no protected
     * content exists, work out folder availability, inflate the layout, then set up the spinner
     * and launch the child. The spinner and launch steps come last because they use the views
     * found here. Example: a first online launch with no saved preference starts with type 27
     * (online albums).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int newGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
        // Non-null only when this instance is recreated after a configuration change, with the
        // object that onRetainNonConfigurationInstance returned. In that case the saved preference
        // is ignored.
        NonConfigData NCDData = (NonConfigData) getLastNonConfigurationInstance();

        if (NCDData != null) {
            // this is configuration change don't use saved preference
            mLaunchType = NCDData.mLaunchType;
            newGroupType = NCDData.mGroupType;
        } else {
            // this is the first time we are initializing should use saved
            // preference
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The value becomes an index into sSharedPreferenceStorage a line later.
                mLaunchType = bundle.getInt(LAUNCH_TYPE_EXTRA, MY_LIBRARY_LAUNCH);
            }

            // The defaults passed to getInt are 27 for online (online albums in sActivityMatcher)
            // and 24 for My Library (timeline). They apply when nothing has been saved for that
            // launch type yet.
            SharedPreferences settings = getSharedPreferences(sSharedPreferenceStorage[mLaunchType],
                    MODE_PRIVATE);
            if (settings != null) {
                if (mLaunchType == ONLINE_LIBRARY_LAUNCH) {
                    newGroupType = settings.getInt(
                            "STACK_GROUP_TYPE",
                            27);
                    if (Logger.isLoggable(TAG, Log.DEBUG) && DEBUG)
                        Logger.i(TAG, "settings != online_launch::mGroupType=", mGroupType);
                } else {
                    newGroupType = settings.getInt(
                            "STACK_GROUP_TYPE",
                            24);
                    if (Logger.isLoggable(TAG, Log.DEBUG) && DEBUG)
                        Logger.i(TAG, "settings != mylibrary_launch::mGroupType=", mGroupType);
                }

            } else {
                // this is just a precaution settings should not be null cover
                // this case just in case
                if (mLaunchType == ONLINE_LIBRARY_LAUNCH) {
                    newGroupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS;
                    if (Logger.isLoggable(TAG, Log.DEBUG) && DEBUG)
                        Logger.i(TAG, "settings == null::mGroupType=STACK_GROUP_TYPE_ONLINE_ALBUM");
                } else {
                    newGroupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
                    if (Logger.isLoggable(TAG, Log.DEBUG) && DEBUG)
                        Logger.i(TAG, "settings == null::mGroupType=STACK_GROUP_TYPE_TIMELINE");
                }
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG) && DEBUG)
            Logger.i(TAG, "onCreate()::mLaunchType=", mLaunchType);
        DrmCursorHelper drmCursorHelper = new DrmCursorHelper(this);
        // Kept for the whole lifetime of the instance. It chooses between the secure and
        // non-secure dialog types and tumbler string arrays.
        isProtectedContent = drmCursorHelper.isDrmContentExist();

        // secure view is only available when protected content exists
        if (newGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED && !isProtectedContent) {
            newGroupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
        }

        // Passing false only sets showFolders; the spinner is set up further down, after the views
        // exist. The group type comes back unchanged.
        newGroupType = setShowFolders(newGroupType, false);

        mOrientation = this.getResources().getConfiguration().orientation;
        // Must be set before TumblerManager and initializeSpinner concatenate it with the category
        // name; the field itself starts as null.
        mPrependString = "";
        // A window feature has to be requested before setContentView, so this line has to stay
        // above both layout branches.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Both branches inflate the same layout. Landscape also builds the flow view, the
        // transition manager and the tumbler. Portrait instead uses a different spinner text id
        // and looks up viewHeader for the dialog.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.singlegroup_layout);
            mMotoFlowView = (MotoFlowView) findViewById(R.id.threed_widget);
            mMFTransitionManager = new MotoFlowViewTransitionManager();

            // get References
            mSpinnerText = (TextView) findViewById(R.id.spinner_text);
            mTumbler = (ImageView) findViewById(R.id.tumbler);
            mSpinnerText.setVisibility(View.VISIBLE);
            if (mTumbler != null)
                mTumbler.setVisibility(View.VISIBLE);
            mNoContentView = (RelativeLayout) findViewById(R.id.no_images);
            mEmptyTitle = (TextView) mNoContentView.findViewById(R.id.header_text);

            // The TumblerAdapter built inside this constructor adds click listeners to
            // mEmptyTitle, mTumbler and mSpinnerText, so those views must already be found.
            // initTumbler then needs mMotoFlowView and mMFTransitionManager.
            mTumblerManager = new TumblerManager(newGroupType);
            mTumblerManager.initTumbler();
        } else {
            setContentView(R.layout.singlegroup_layout);
            mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
            mTumbler = (ImageView) findViewById(R.id.tumbler);
            mSpinnerText.setVisibility(View.VISIBLE);
            if (mTumbler != null)
                mTumbler.setVisibility(View.VISIBLE);
            mNoContentView = (RelativeLayout) findViewById(R.id.no_images);
            mEmptyTitle = (TextView) mNoContentView.findViewById(R.id.header_text);
            viewHeader = (RelativeLayout) findViewById(R.id.view_header);
        }
        // These lookups are shared by both orientations and must come before the first child
        // launch, which resets mSearchText and adjusts the header.
        stackHeader = (RelativeLayout) findViewById(R.id.stack_header);
        mSortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
        mSearchText = (EditText) findViewById(R.id.search_text);
        mSingleGroupTimePanel = (TextView) findViewById(R.id.timetext);

        // On this first launch mGroupType is still NONE, so launchGroupTypeActivity always takes
        // the full start path.
        initializeSpinner(newGroupType);
        launchGroupTypeActivity(newGroupType);

    }

    /**
     * The cast requires that every child reachable through sActivityMatcher implements SortBy; the
     * tumbler icon is changed only in landscape.
     */
    private void setIcons() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTumbler.setImageResource(getIconFromGroupType(mGroupType));
        }
        SortBy currentActivity = (SortBy) getLocalActivityManager()
                .getCurrentActivity();
        currentActivity.setFilterIcon();
    }

    /**
     * Asks the current child to show or hide its own sort and filter controls; this carries the
     * same SortBy requirement as setIcons.
     */
    private void sortFilterVisibility() {
        SortBy currentActivity = (SortBy) getLocalActivityManager()
                .getCurrentActivity();
        currentActivity.sortFilterVisibility();
    }

    /**
     * Portrait only. It assumes stackHeader's second child is a RelativeLayout whose children are
     * ViewGroups. The loop starts at index 1 and stops at the first child that is neither
     * INVISIBLE nor GONE. Example: children [a, b(GONE), c(VISIBLE)] make viewHeader sit left of
     * c. If the refresh control is not clickable, the sort/filter layout is also pinned to the
     * parent's right edge.
     */
    private void fixHeaderAlignment() {
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            ImageView refresh = (ImageView) findViewById(R.id.refresh);
            int childCount = stackHeader.getChildCount();
            if (childCount > 0) {
                RelativeLayout sortFilterLayout = (RelativeLayout) stackHeader
                        .getChildAt(1);
                int noOfLayouts = sortFilterLayout.getChildCount();
                if (noOfLayouts > 0) {
                    int loop = 1;
                    boolean isSiblingVisible = false;
                    ViewGroup nextSibling = null;
                    // find the first visible sibling after the first child
                    while (loop < noOfLayouts && !isSiblingVisible) {
                        nextSibling = (ViewGroup) sortFilterLayout.getChildAt(loop);
                        loop++;
                        if (nextSibling.getVisibility() == View.INVISIBLE
                                || nextSibling.getVisibility() == View.GONE) {
                            continue;
                        }
                        isSiblingVisible = true;

                    }
                    if (isSiblingVisible) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHeader
                                .getLayoutParams();
                        // addRule only changes the existing params object; no setLayoutParams call
                        // follows for viewHeader.
                        params.addRule(RelativeLayout.LEFT_OF, nextSibling.getId());
                    }
                    if (!refresh.isClickable()) {
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sortFilterLayout
                                .getLayoutParams();
                        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        sortFilterLayout.setLayoutParams(params1);
                    }
                }
            }
        }
    }

    /**
     * Local and online variants of the same category share one DialogItem icon. Any type not
     * listed, such as NONE, keeps the default tumbler controller icon.
     */
    private int getIconFromGroupType(int groupType) {
        int iconResource = R.drawable.ic_tumbler_controller_normal;
        switch (groupType) {
            case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION:
                iconResource = DialogItem.LOCATION.getLaunchIconResource();
                break;
            case GlobalConfig.STACK_GROUP_TYPE_FOLDER:
                iconResource = DialogItem.FOLDERS.getLaunchIconResource();
                break;
            case GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED:
                iconResource = DialogItem.SECURE.getLaunchIconResource();
                break;
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE:
            case GlobalConfig.STACK_GROUP_TYPE_TIMELINE:
                iconResource = DialogItem.TIMELINE.getLaunchIconResource();
                break;
            case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS:
                iconResource = DialogItem.ALBUMS.getLaunchIconResource();
                break;
            case GlobalConfig.STACK_GROUP_TYPE_TAG:
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS:
                iconResource = DialogItem.TAGS.getLaunchIconResource();
                break;
        }
        return iconResource;
    }

    /**
     * The whole body, including the header click listener, sits inside the portrait check, so in
     * landscape this method does nothing. Example: My Library with protected content and no
     * folders gives NON_STATE_ROOT_SECURE; online always gives NON_STATE_ROOT.
     */
    private void initializeSpinner(int newGroupType) {
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mLaunchType == MY_LIBRARY_LAUNCH) {

                if (isProtectedContent) {
                    if (showFolders) {
                        mDialogType = DialogType.NON_STATE_ROOT_FOLDERS_SECURE;
                    } else {
                        mDialogType = DialogType.NON_STATE_ROOT_SECURE;
                    }
                } else {
                    if (showFolders) {
                        mDialogType = DialogType.NON_STATE_ROOT_FOLDERS;
                    } else {
                        mDialogType = DialogType.NON_STATE_ROOT;
                    }

                }
            } else {
                mDialogType = DialogType.NON_STATE_ROOT;
            }
            // The dialog's position scheme has to match getGroupTypefromSpinnerPos, or the
            // highlighted item would differ from the launched type.
            int pos = getSpinnerPositionFromGroupType(newGroupType);
            if (mTumbler != null) {
                DialogManager.getDialogManager().setSelection(this, mDialogType, mTumbler,
                        mSpinnerText, mPrependString, pos);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG) && DEBUG)
                    Logger.i(TAG, "Something is wrong with my tumbler view cannot set the position",
                            pos);
            }

        
        // A new listener replaces the old one on every call. On a pick, the position is turned
        // into a group type, and the child is relaunched only when that type differs from
        // mGroupType. The selection text, visibility and icons are refreshed even when the same
        // item is picked again.
        viewHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTumbler != null) {
                    try {

                        DialogManager.getDialogManager().createDialog(
                                MotoGalleryActivityGroup.this, mDialogType, mTumbler,
                                new DialogManager.OnDialogItemClickListener() {
                                    @Override
                                    public void onItemClick(UIStateInterface state,
                                            DialogType dialogType, DialogItem item, int position) {
                                        if (Logger.isLoggable(TAG, Log.DEBUG) && DEBUG)
                                            Logger.i(TAG,
                                                    "mViewSpinner()::onItemSelected()::position=",
                                                    position);
                                        // The conversion depends on mLaunchType and showFolders,
                                        // so it must see the same values the dialog was built
                                        // with.
                                        int tempGroupType = getGroupTypefromSpinnerPos(position);
                                        if (mGroupType != tempGroupType) {

                                            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE
                                                    || mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {
                                                mIsTimelineFromBackGround = true;
                                            }
                                            launchGroupTypeActivity(tempGroupType);
                                        }

                                        DialogManager.getDialogManager().setSelection(
                                                MotoGalleryActivityGroup.this, dialogType,
                                                mSpinnerText, mPrependString, position);
                                        mSpinnerText.setVisibility(View.VISIBLE);
                                        if (mTumbler != null)
                                            mTumbler.setVisibility(View.VISIBLE);

                                        sortFilterVisibility();
                                        setIcons();
                                    }
                                });

                    } catch (IllegalStateException e) {
                    }

                }
            }
        });}

    }

    /**
     * Text placed before every category name in the spinner text; onCreate sets it to an empty
     * string before first use.
     */
    private String mPrependString = null;

    /**
     * A type missing from sActivityMatcher returns at once, with mGroupType and the preferences
     * left unchanged. Example: going from 20 (albums) to 22 (location) finds
     * StackGroup.sActivityInfo both times, so the current child only gets changeGroupType. Going
     * from 24 (timeline) to 20 finds different infos, so the search UI is reset and the StackGroup
     * child is started.
     */
    protected void launchGroupTypeActivity(int tempGroupType) {
        ActivityInfo newActivityInfo = sActivityMatcher.get(tempGroupType);

        if (newActivityInfo == null) {
            return;
        }
        boolean isSameActivityTransition = false;
        // On the very first launch mGroupType is NONE, so even a matching info cannot skip the
        // full start.
        if (tempGroupType != GlobalConfig.STACK_GROUP_TYPE_NONE && mGroupType != GlobalConfig.STACK_GROUP_TYPE_NONE) {
            isSameActivityTransition = (sActivityMatcher.get(mGroupType) == newActivityInfo);
        }

        // Assigned before the preference write and before any child call, so children that read
        // the host's state already see the new type.
        mGroupType = tempGroupType;

        // save the latest group type
        SharedPreferences settings = getSharedPreferences(
                sSharedPreferenceStorage[mLaunchType], MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("STACK_GROUP_TYPE", mGroupType);
        // apply commits asynchronously, so a category choice is remembered even if the process
        // ends soon after.
        editor.apply();

        LocalActivityManager localAM = getLocalActivityManager();
        Activity currentActivity = localAM.getCurrentActivity();

        // Both conditions are needed. A matching info whose current child is not a ComplexActivity
        // still takes the full start path.
        if (isSameActivityTransition && (currentActivity != null)
                && (currentActivity instanceof ComplexActivity)) {
            ComplexActivity complexActivity = (ComplexActivity) currentActivity;
            complexActivity.changeGroupType(mGroupType);
            sortFilterVisibility();
            setIcons();

        } else {
            resetCommonUI();

            // The intent is created once and stored in the static ActivityInfo, so later launches
            // and later host instances reuse it. The group type extra is written again before
            // every start.
            if (newActivityInfo.mIntent == null) {
                newActivityInfo.mIntent = new Intent();
                newActivityInfo.mIntent.setClass(this, newActivityInfo.mClassName);
            }

            newActivityInfo.mIntent.putExtra("STACK_GROUP_TYPE",
                    mGroupType);

            // Non-null only if a child with this id was started earlier. It is rebound to the new
            // type before startActivity brings it forward.
            Activity activity = localAM.getActivity(newActivityInfo.mId);

            if ((activity != null) && (activity instanceof ComplexActivity)) {
                ComplexActivity complexActivity = (ComplexActivity) activity;
                complexActivity.bindUIElements(mGroupType);
            }

            // The time-span flag survives only while a timeline type stays selected.
            if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_TIMELINE
                    && mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
                mIsTimeSpanSinglegroup = false;
            }

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE
                    || mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
                mIsGroupTypeChangedFromTimeline = true;
            }

            // Starting with an id that already exists reuses that child instead of creating
            // another one.
            localAM.startActivity(newActivityInfo.mId, newActivityInfo.mIntent);

            // This checks the child fetched before the start, so changeGridLayout runs only for a
            // child that already existed, never for one just created.
            if (activity != null && activity instanceof VariableGrid) {
                VariableGrid vg = (VariableGrid) activity;
                vg.changeGridLayout();
            }

            // After the start the new child is the current activity, so these calls reach it.
            // Header alignment is adjusted only on this full start path.
            sortFilterVisibility();
            setIcons();
            fixHeaderAlignment();
        }

    }

    /**
     * Detaches the previous child's watcher before clearing the text, so clearing the box does not
     * fire that child's callbacks.
     */
    private void resetCommonUI() {
        setTextChangeListener(null);
        mSearchText.setText("");
        mSearchText.setVisibility(View.GONE);
        mNoContentView.setVisibility(View.GONE);
    }

    private int getSpinnerPositionFromGroupType() {
        return getSpinnerPositionFromGroupType(mGroupType);
    }

    /**
     * Local and online variants map to the same position. Folder and secure views shift by one
     * when folders are shown. Example: secure is 5 with folders and 4 without. Any type not
     * listed, including NONE, gives 0.
     */
    private int getSpinnerPositionFromGroupType(int groupType) {
        int pos = 0;
        switch (groupType) {
            case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS:
                pos = 0;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION:
                pos = 1;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_TAG:
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS:
                pos = 2;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_TIMELINE:
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE:
                pos = 3;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_FOLDER:
                if (showFolders) {
                    pos = 4;
                } else {
                    pos = 3;
                }
                break;
            case GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED:
                if (showFolders) {
                    pos = 5;
                } else {
                    pos = 4;
                }
                break;
        }

        return pos;
    }

    /**
     * Works as the inverse of the position mapping and also uses mLaunchType, so an online host
     * turns positions 3, 4 and 5 into the online timeline. Positions outside 0–5 return
     * STACK_GROUP_TYPE_CAMERA_ROLL.
     */
    private int getGroupTypefromSpinnerPos(int position) {
        int groupType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;
        switch (position) {
            case 0:
                if (mLaunchType == MY_LIBRARY_LAUNCH) {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
                } else {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS;
                }
                break;
            case 1:
                if (mLaunchType == MY_LIBRARY_LAUNCH) {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_LOCATION;
                } else {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION;
                }
                break;
            case 2:
                if (mLaunchType == MY_LIBRARY_LAUNCH) {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_TAG;
                } else {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS;
                }
                break;
            case 3:
                if (mLaunchType == MY_LIBRARY_LAUNCH) {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
                } else {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE;
                }
                // Every time a timeline is picked, a check-in task is queued on the shared
                // ThreadPool with the app's content resolver, so it runs away from the UI thread.
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(
                        getApplication().getContentResolver(),
                        2,
                        "Tmblr;TmblrGroupType=Time"));
                break;
            // For My Library, position 4 means folders when folders are shown, secure when only
            // protected content exists, and timeline otherwise. Example: no folders and no
            // protected content give timeline, which also queues the check-in task.
            case 4:
                if (mLaunchType == MY_LIBRARY_LAUNCH) {
                    if (showFolders) {
                        groupType = GlobalConfig.STACK_GROUP_TYPE_FOLDER;
                    } else if (isProtectedContent) {
                        groupType = GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED;
                    } else {
                        groupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
                        ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(
                                getApplication().getContentResolver(),
                                2,
                                "Tmblr;TmblrGroupType=Time"));
                    }
                } else {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE;
                    ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(
                            getApplication().getContentResolver(),
                            2,
                            "Tmblr;TmblrGroupType=Time"));
                }
                break;
            // Only My Library with folders shown can reach the secure view at this position;
            // online hosts map it to the online timeline.
            case 5:
                if (mLaunchType == MY_LIBRARY_LAUNCH) {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED;
                } else {
                    groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE;
                    ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(
                            getApplication().getContentResolver(),
                            2,
                            "Tmblr;TmblrGroupType=Time"));
                }
                break;

        }
        return groupType;
    }

    /**
     * Keeps at most one watcher on mSearchText. Passing null removes the current watcher and
     * attaches nothing, which is how resetCommonUI clears it.
     */
    public void setTextChangeListener(TextWatcher txtWatcher) {

        if (mCurrentTextWatcher != null) {
            mSearchText.removeTextChangedListener(mCurrentTextWatcher);
        }
        if (txtWatcher != null) {
            mSearchText.addTextChangedListener(txtWatcher);
        }

        mCurrentTextWatcher = txtWatcher;
    }

    /**
     * Removes the watcher only if it is still the current one, so a child cannot detach a watcher
     * that another child registered later.
     */
    public void removeTextChangeListener(TextWatcher txtWatcher) {
        if (mCurrentTextWatcher == txtWatcher && txtWatcher != null) {
            mSearchText.removeTextChangedListener(mCurrentTextWatcher);
            mCurrentTextWatcher = null;
        }
    }

    /**
     * The static flags outlive this instance, so the transition flag and the time-span flag are
     * reset here before a new host is created.
     */
    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Destroyeeedd .......");

        super.onDestroy();

        if (mTumblerManager != null) {
            mTumblerManager.destroy();
            mTransitionInProgress = false;
        }
        mTumblerManager = null;

        mIsTimeSpanSinglegroup = false;
    }

    /**
     * While the tumbler is showing or a transition is running, only intents with the search
     * long-press action are dropped; every other intent still starts. Comparing from the constant
     * side also handles intents with no action.
     */
    @Override
    public synchronized void startActivityForResult(Intent intent, int requestCode) {
        if (!sIsTumblerShowing && !mTransitionInProgress) {
            super.startActivityForResult(intent, requestCode);
        } else {
            if (!Intent.ACTION_SEARCH_LONG_PRESS.equals(intent.getAction())) {
                super.startActivityForResult(intent, requestCode);
            }
            // do nothing
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Children receive pause through dispatchPause, along with whether the host is finishing,
        // so each child can tell a pause from a teardown.
        DialogManager.getDialogManager().onPause();
        getLocalActivityManager().dispatchPause(isFinishing());
    }

    /**
     * A non-null status message means storage is unusable, and the host finishes either way. With
     * internal memory present, it first starts the mass-storage-unavailable screen; otherwise it
     * only shows the message as a toast.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String message = BGUtils.getSDCardStatus(this);
        Boolean isInternalMemoryAbsent = BGUtils.getInternalMemoryStatus(this);

        if (message != null) {
            if (!isInternalMemoryAbsent) {
                Intent it = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                BGUtils.startActivityForResult(this, it, BGUtils.LAUNCH_NO_MASS_STORAGE);

            } else {
                Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
                toast.show();
            }

            finish();
            return;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * If the tumbler is still open, it is closed at the current type's position so the flow
     * settings and listeners are put back before the children stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (sIsTumblerShowing) {
            mTumblerManager.hideTumbler(getSpinnerPositionFromGroupType());
        }

        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE
                || mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {

            sHideSingleGroupTimeView = false;
        }
        // Children are stopped last, after the tumbler state and the time-view flag have been
        // restored.
        getLocalActivityManager().dispatchStop();
    }

    /**
     * Landscape only. It reuses the single MotoFlowView for a list of category names by saving the
     * child's flow settings and listeners in showTumbler and restoring them in hideTumbler.
     * Opening and closing must stay paired, or the child keeps the tumbler's geometry and click
     * handler.
     */
    private class TumblerManager {
        private MotoFlowView.OnItemClickListener mMotoFlowItemClickListener;

        private MotoFlowView.OnItemLongClickListener mMotoFlowItemLongClickListener;

        private MotoFlowView.OnScrollListener mMotoFlowScrollListener;

        private MotoFlowView.OnItemLongPressListener mMotoFlowItemLongPressListener;

        private MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener;

        private View.OnFocusChangeListener mMotoFlowFocusChangeListener;

        private MotoFlowListAdapter mMotoFlowListAdapter;

        private boolean mMotoFlowMainItemIsLive;

        private Vector3D mMotoFlowAlignmentAxis;

        private int mMainItemWidth;

        private int mMainItemHeight;

        private int mMainItemOffsetX;

        private int mMainItemOffsetY;

        private int mMotoflowVisibility;

        private int mNoContentVisibilty;

        private int mMotoFlowDepthEffect;

        private float mItemSpacing;

        private int mGroupTypeForFlow;

        /**
         * While the tumbler shows, tapping an item closes it and selects that position as the new
         * category.
         */
        private MotoFlowView.OnItemClickListener mTumblerClickListener = new MotoFlowView.OnItemClickListener() {

            @Override
            public void onItemClick(final int position) {
                hideTumbler(position);
            }
        };

        /**
         * The string array is picked from the same launch type, protected content and folder state
         * that the spinner position mapping uses, so the array index and the group type line up.
         * Example: online always uses the web album views array.
         */
        public TumblerManager(int newGroupType) {

            if (mLaunchType == MY_LIBRARY_LAUNCH) {

                if (isProtectedContent) {

                    if (showFolders) {
                        // secure && folders
                        mTumblerAdapter = new TumblerAdapter(R.array.cg_stackview_lib_views);
                    } else {
                        // secure && no folders
                        mTumblerAdapter = new TumblerAdapter(
                                R.array.cg_stackview_lib_views_no_folders);
                    }

                } else {
                    if (showFolders) {
                        // no secure && folders
                        mTumblerAdapter = new TumblerAdapter(R.array.cg_stackview_lib_views_ori);
                    } else {
                        // no secure && no folders
                        mTumblerAdapter = new TumblerAdapter(
                                R.array.cg_stackview_lib_views_normal);
                    }
                }
            } else {
                mTumblerAdapter = new TumblerAdapter(R.array.cg_stackview_web_album_views);
            }
            mTumblerAdapter.enableCasting(false);
            mSpinnerText.setText(mPrependString
                    + mTumblerAdapter.getSpinnerText(getSpinnerPositionFromGroupType(newGroupType)));
            mGroupTypeForFlow = newGroupType;
        }

        /**
         * Detaches the transition listener before dropping the flow view, so later transition
         * callbacks do not come back into this host.
         */
        public void destroy() {
            if (mMotoFlowView != null) {
                mMotoFlowView.setAdapterTransitionListener(null);
                mMotoFlowView = null;
            }
            mTumblerAdapter = null;
            mMotoFlowAlignmentAxis = null;
        }

        /**
         * During a transition, the listener sets the shared flag and hides the child's non-flow
         * elements. At the end it shows them again only if the tumbler is not showing, so the
         * category list stays alone on screen. Types 24 and 29 (timeline and online timeline in
         * sActivityMatcher) get one flow path and all other types another.
         */
        public void initTumbler() {
            mMFTransitionManager.initMotoFlowTumblerTransitions(MF_TRANSITION_DURATION);

            mMotoFlowView.setAdapterTransitionListener(new MotoFlowView.AdapterTransitionListener() {

                @Override
                public void onTransitionStart() {
                    Logger.d(TAG, "Widget Transition Start");
                    MotoGalleryActivityGroup.mTransitionInProgress = true;
                    setVisibleNonMotoFlowViewElements(false);
                }

                @Override
                public void onTransitionEnd() {
                    Logger.d(TAG, "Widget Transition End");
                    MotoGalleryActivityGroup.mTransitionInProgress = false;
                    if (mTumblerManager != null && !mTumblerManager.mIsTumblerShowing) {
                        setVisibleNonMotoFlowViewElements(true);
                    }
                }
            });

            mMotoFlowView.setTransition(mMFTransitionManager.getTumblerTransition());

            if (mGroupTypeForFlow != 24
                    && mGroupTypeForFlow != 29) {
                mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(3,
                        0, 0));
            } else {
                mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(0,
                        0, 0));
            }
        }

        /**
         * Instance copy of sIsTumblerShowing. The transition end callback reads this one, not the
         * static.
         */
        boolean mIsTumblerShowing = false;

        TumblerAdapter mTumblerAdapter;

        /**
         * saveFlowParams must run before any setter below overwrites the child's settings. The
         * adapter is set with the current type's position as the centred item. The scroll listener
         * is removed and item clicks go to mTumblerClickListener until hideTumbler restores them.
         */
        public void showTumbler() {
            mNoContentView.setVisibility(View.INVISIBLE);
            mMotoFlowView.setVisibility(View.VISIBLE);
            stackHeader.setVisibility(View.INVISIBLE);
            mSortLayout.setVisibility(View.INVISIBLE);

            mIsTumblerShowing = true;
            sIsTumblerShowing = true;

            saveFlowParams();

            // Setup flow params
            mMotoFlowView.setMainItemSize(400, 96);
            mMotoFlowView.setMainItemOffset(0, 0);
            mMotoFlowView.setItemSpacing(50);
            mMotoFlowView.setAlignmentAxis(Vector3D.AXIS_NONE);
            mMotoFlowView.setIsMainItemLive(false);
            mMotoFlowView.allowFastScroll(false);
            mMotoFlowView.setDepthEffect(2);

            // This path uses the flow view's current measured width and height, unlike the child
            // paths, which pass zeros.
            mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(1,
                    mMotoFlowView.getWidth(), mMotoFlowView.getHeight()));

            // Setup transitions
            mMFTransitionManager.showTumblerTransitions();

            // Setup Listeners
            mMotoFlowView.setAdapter(mTumblerAdapter, getSpinnerPositionFromGroupType(),
                    mTumblerAdapter.getCount());
            mMotoFlowView.setOnScrollListener(null);
            mMotoFlowView.setOnItemClickListener(mTumblerClickListener);

        }

        /**
         * mGroupTypeForFlow is set before restoreFlowParams so the timeline or non-timeline path
         * matches the chosen type. When the type changes, the new child is launched. When it does
         * not, the current child is rebound and relaunched, which lands on the same-activity path
         * and calls changeGroupType.
         */
        public void hideTumbler(int position) {
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE
                    || mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {
                // Paired with the toggle in switchCategory, so opening and closing over a timeline
                // leaves the flag as it was before.
                MotoGalleryActivityGroup.toggleTimeDisplay();
            }

            stackHeader.setVisibility(View.VISIBLE);
            mSortLayout.setVisibility(View.VISIBLE);

            int newGroupType = getGroupTypefromSpinnerPos(position);
            mGroupTypeForFlow = newGroupType;
            restoreFlowParams();
            mMotoFlowView.allowFastScroll(true);

            mIsTumblerShowing = false;
            sIsTumblerShowing = false;
            restoreListeners();

            mMFTransitionManager.hideTumblerTransitions();

            if (mGroupType != newGroupType) {
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE
                        || mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {
                    mIsTimelineFromBackGround = true;
                }
                launchGroupTypeActivity(newGroupType); // Setup the correct
                // stack view
                // adapter
            } else {

                Activity activity = getLocalActivityManager().getCurrentActivity();

                if ((activity != null) && (activity instanceof ComplexActivity)) {
                    ComplexActivity complexActivity = (ComplexActivity) activity;
                    complexActivity.bindUIElements(mGroupType);

                }
                launchGroupTypeActivity(mGroupType);

            }
            // Refreshed after the launch. It uses the chosen position's text, even when that type
            // was missing from sActivityMatcher and nothing was launched.
            mSpinnerText.setText(mPrependString
                    + mTumblerAdapter.getSpinnerText(getSpinnerPositionFromGroupType(
                            newGroupType)));
        }

        /**
         * Takes a snapshot of everything showTumbler changes, so restoreFlowParams and
         * restoreListeners can put it back. The long-press, centred and focus listeners are also
         * cleared so tumbler items cannot trigger the child's handlers.
         */
        private void saveFlowParams() {
            mMainItemWidth = mMotoFlowView.getMainItemWidth();
            mMainItemHeight = mMotoFlowView.getMainItemHeight();
            mMainItemOffsetX = mMotoFlowView.getMainItemOffsetX();
            mMainItemOffsetY = mMotoFlowView.getMainItemOffsetY();
            mItemSpacing = mMotoFlowView.getItemSpacing();
            mMotoFlowListAdapter = mMotoFlowView.getAdapter();
            mMotoFlowCurrentPos = mMotoFlowView.getMainItemIndex();

            mMotoFlowItemClickListener = mMotoFlowView.getOnItemClickListener();
            mMotoFlowItemLongClickListener = mMotoFlowView.getOnItemLongClickListener();
            mMotoFlowScrollListener = mMotoFlowView.getOnScrollListener();
            mMotoFlowItemLongPressListener = mMotoFlowView.getOnItemLongPressListener();
            mMotoFlowItemCenteredListener = mMotoFlowView.getOnItemCenteredListener();
            mMotoFlowFocusChangeListener = mMotoFlowView.getOnFocusChangeListener();
            mMotoflowVisibility = mMotoFlowView.getVisibility();

            mNoContentVisibilty = mNoContentView.getVisibility();
            mMotoFlowDepthEffect = mMotoFlowView.getDepthEffect();
            mMotoFlowMainItemIsLive = mMotoFlowView.isMainItemLive();
            mMotoFlowAlignmentAxis = mMotoFlowView.getAlignmentAxis();

            mMotoFlowView.setOnItemLongPressListener(null);
            mMotoFlowView.setOnItemCenteredListener(null);
            mMotoFlowView.setOnFocusChangeListener(null);
        }

        /**
         * If either saved dimension is not positive, both become the default resource size.
         * Example: a saved width of 0 with height 120 restores a square of the default size.
         */
        private void restoreFlowParams() {

            if (mMainItemWidth <= 0 || mMainItemHeight <= 0) {
                mMainItemWidth = mMainItemHeight = getResources().getDimensionPixelSize(
                        R.dimen.motoflowview_default_width_height);
            }

            mMotoFlowView.setMainItemSize(mMainItemWidth, mMainItemHeight);

            mMotoFlowView.setMainItemOffset(mMainItemOffsetX, mMainItemOffsetY);

            mMotoFlowView.setItemSpacing(mItemSpacing);

            if (mGroupTypeForFlow != 24
                    && mGroupTypeForFlow != 29) {
                mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(3,
                        0, 0));
            } else {
                mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(0,
                        0, 0));
            }

            mMotoFlowView.setDepthEffect(mMotoFlowDepthEffect);
            mMotoFlowView.setIsMainItemLive(mMotoFlowMainItemIsLive);
            mMotoFlowView.setAlignmentAxis(mMotoFlowAlignmentAxis);
        }

        /**
         * Reattaches exactly the six listeners that saveFlowParams captured, including any that
         * were null.
         */
        private void restoreListeners() {
            mMotoFlowView.setOnItemClickListener(mMotoFlowItemClickListener);
            mMotoFlowView.setOnItemLongClickListener(mMotoFlowItemLongClickListener);
            mMotoFlowView.setOnScrollListener(mMotoFlowScrollListener);
            mMotoFlowView.setOnItemLongPressListener(mMotoFlowItemLongPressListener);
            mMotoFlowView.setOnItemCenteredListener(mMotoFlowItemCenteredListener);
            mMotoFlowView.setOnFocusChangeListener(mMotoFlowFocusChangeListener);
        }
    }

    /**
     * Gives a title string for an item index; TumblerAdapter returns the same text as its spinner
     * label.
     */
    public interface TitleAdapter {

        public String getTitle(int index);
    }

    /**
     * Supplies the category names for the tumbler from a string array resource. Its constructor
     * also makes the empty-state title, the tumbler icon and the spinner text open the tumbler, so
     * those views must be non-null when it is built.
     */
    class TumblerAdapter extends MotoFlowListAdapter implements TitleAdapter {
        private String[] mTumblerChoices = null;

        private LayoutInflater mInflater;

        public TumblerAdapter(int arrayResource) {
            mTumblerChoices = getResources().getStringArray(arrayResource);
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            mEmptyTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchCategory();
                }
            });
            mTumbler.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchCategory();
                }
            });

            mSpinnerText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchCategory();
                }
            });
        }

        @Override
        public int getCount() {
            return mTumblerChoices.length;
        }

        /**
         * Tumbler items are views only; asking for a bitmap throws.
         */
        public Bitmap getImage(int index) {
            throw new UnsupportedOperationException();
        }

        /**
         * Reuses convertView when given. An index outside the array returns the view without
         * setting its text.
         */
        public View getView(int index, View convertView) {
            View root = convertView != null ? convertView
                    : mInflater.inflate(R.layout.tumbler_item, null);

            if (index >= 0 && index < mTumblerChoices.length) {
                final TextView textView = (TextView) root.findViewById(R.id.item);
                textView.setText(mTumblerChoices[index]);
            }

            return root;
        }

        /**
         * Positions at or past the end of the array give an empty string, so a position from a
         * type not in this array leaves the label blank.
         */
        public String getSpinnerText(int position) {
            return position < mTumblerChoices.length ? mTumblerChoices[position] : "";
        }

        public String getTitle(int index) {
            return getSpinnerText(index);
        }

        /**
         * Shows a toast instead of opening while a transition runs. It reads the last saved type
         * from preferences, defaulting to 24, instead of mGroupType. For timeline types (24 or 29)
         * it hides the time panel and flips the time-view flag before showing the tumbler.
         */
        public void switchCategory() {

            if (mTransitionInProgress) {
                Toast.makeText(getApplicationContext(), R.string.transition_in_progress,
                        Toast.LENGTH_SHORT).show();
            } else {
                int gType = -1;
                SharedPreferences settings = getSharedPreferences(
                        sSharedPreferenceStorage[mLaunchType], MODE_PRIVATE);

                if (settings != null) {
                    gType = settings.getInt("STACK_GROUP_TYPE",
                            24);
                }
                if ((gType == 29
                        || gType == 24)) {
                    mSingleGroupTimePanel.setVisibility(View.GONE);
                    toggleTimeDisplay();

                }
                Logger.d(TAG, "tumblerLauncher clicked");
                mTumblerManager.showTumbler();
            }
        }
    }

    /**
     * Flips the shared flag; it is called once when the tumbler opens and once when it closes over
     * a timeline.
     */
    private static void toggleTimeDisplay() {
        sHideSingleGroupTimeView = !sHideSingleGroupTimeView;
    }

    /**
     * Types 30, 27, 28 and 29 are the online group types in sActivityMatcher. For them, the search
     * request reports handled without opening search.
     */
    @Override
    public boolean onSearchRequested() {
        // search is not available for the online group types
        if (!(mGroupType
                == 30
                || mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS
                || mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS
                || mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE)) {
            return super.onSearchRequested();
        } else
            return true; // do nothing;

    }

    /**
     * During a transition, DPAD_UP presses and all ENTER and DPAD_CENTER events are consumed
     * without dispatch. Otherwise a DPAD_UP press opens the tumbler when it is closed and exists,
     * which happens only in landscape. The event counts as consumed even when the time-span flag
     * blocks opening.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent action) {
        boolean isConsumed = true;

        if (mTransitionInProgress) {
            if ((action.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && action.getAction() == KeyEvent.ACTION_DOWN)
                    || action.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || action.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                isConsumed = true; // do nothing
            } else {
                isConsumed = super.dispatchKeyEvent(action);
            }
        } else {
            if (!sIsTumblerShowing && action.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    && action.getAction() == KeyEvent.ACTION_DOWN && mTumblerManager != null
                    && mTumblerManager.mTumblerAdapter != null) {
                if (!mIsTimeSpanSinglegroup) {
                    mTumblerManager.mTumblerAdapter.switchCategory();
                }
            } else {
                isConsumed = super.dispatchKeyEvent(action);
            }
        }
        return isConsumed;
    }

    /**
     * Wraps the current child's retained object with the group and launch types, so the recreated
     * host can relaunch the same type and the child can get its data back.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "Saving Configuration data ...");
        Object myConfigData = null;
        NonConfigData configData = new NonConfigData(mGroupType, mLaunchType, null);
        Activity current = getLocalActivityManager().getCurrentActivity();
        if (current != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.d(TAG, "Saving Configuration data for child");
            myConfigData = current.onRetainNonConfigurationInstance();
            configData.mChildConfigData = myConfigData;
        }

        return configData;
    }

    /**
     * @return the non-configuration data saved for the current child activity, or null
     */
    public Object getLastNonConfigurationInstanceForChild() {
        // Children call this to get the object they returned from
        // onRetainNonConfigurationInstance, since the host's own retained object wraps it.
        NonConfigData myNonConfigData = (NonConfigData) getLastNonConfigurationInstance();
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "getLastNonConfigurationInstanceForChild::", myNonConfigData);
        if (myNonConfigData == null) {
            return null;
        } else {
            return myNonConfigData.mChildConfigData;
        }
    }

    /**
     * Forwarded to the current child; a running child is required here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "onContextItemSelected");
        return getLocalActivityManager().getCurrentActivity().onContextItemSelected(item);
    }

    /**
     * Re-entry guards for the three forwarding key methods. If a forwarded call comes back into
     * the same method, the nested call goes straight to super instead of to the child again. The
     * guard is cleared in finally after every call.
     */
    private boolean mOnKeyDownProcess = false;

    private boolean mOnKeyLongPress = false;

    private boolean mOnKeyMultiple = false;

    /**
     * The child sees the key first, and super handles it only when the child returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            Activity activity = getLocalActivityManager().getCurrentActivity();
            if (activity == null || mOnKeyDownProcess) {
                return super.onKeyDown(keyCode, event);
            } else {
                mOnKeyDownProcess = true;
                return activity.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
            }
        } finally {
            mOnKeyDownProcess = false;
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        try {
            Activity activity = getLocalActivityManager().getCurrentActivity();
            if (activity == null || mOnKeyLongPress) {
                return super.onKeyLongPress(keyCode, event);
            } else {
                mOnKeyLongPress = true;
                return activity.onKeyLongPress(keyCode, event) ? true : super.onKeyLongPress(
                        keyCode, event);
            }
        } finally {
            mOnKeyLongPress = false;
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        try {
            Activity activity = getLocalActivityManager().getCurrentActivity();
            if (activity == null || mOnKeyMultiple) {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            } else {
                mOnKeyMultiple = true;
                return activity.onKeyMultiple(keyCode, repeatCount, event) ? true : super
                        .onKeyMultiple(keyCode, repeatCount, event);
            }
        } finally {
            mOnKeyMultiple = false;
        }
    }

    /**
     * Key-up events go to the default handling only and are not forwarded to the child.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Options menus belong to the current child; the host only forwards creation, preparation and
     * selection.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "onCreateOptionsMenu");

        return getLocalActivityManager().getCurrentActivity().onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "onPrepareOptionsMenu");

        return getLocalActivityManager().getCurrentActivity().onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "onOptionsItemSelected");

        return getLocalActivityManager().getCurrentActivity().onOptionsItemSelected(item);
    }

    /**
     * Context menu creation is forwarded like the options menu, and item selection above is routed
     * to the same child.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfoIn) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "onCreateContextMenu");

        getLocalActivityManager().getCurrentActivity().onCreateContextMenu(menu, v, menuInfoIn);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Sets showFolders from whether the folder helper finds any rows, and passes the group type
     * back unchanged. The spinner is set up again only when asked, because onCreate calls this
     * before the views exist.
     */
    private int setShowFolders(int passedGroupType, boolean reinitializeSpinner) {

        FolderCursorHelper helper = new FolderCursorHelper(this);
        boolean rowsExist = helper.doRowsExist();

        if (rowsExist) {
            showFolders = true;
        } else {
            showFolders = false;
        }

        if (reinitializeSpinner) {
            initializeSpinner(passedGroupType);
        }
        return passedGroupType;
    }
}
