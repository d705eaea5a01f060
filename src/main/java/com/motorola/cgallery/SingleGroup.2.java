package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

/**
 * A single group screen that can run on its own or hosted inside a parent activity; view lookups
 * and the content view then go through the parent.
 */
public class SingleGroup extends Activity implements ComplexActivity, BitmapRequester, VariableGrid, 
        MotoFlowTransitionHostInterface, SortBy {
    
    private static final String TAG = BGUtils.getCGTag("SnglGrp");
    
    /**
     * Static, so the pending multishot dialog id is shared by every instance; -1 means none.
     */
    private static int mMultishotDialogId               = -1;
    int mOrientation;
    
    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            // Restores the 500 ms duration after refreshAdapterView stretched one run to 1000 ms.
            mDateLable.setVisibility(View.INVISIBLE);
            mFadeOut.setDuration(500L);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Carries one bitmap and its target view, so a single item can be updated without notifying
     * the adapter.
     */
    static class RefreshData {
        public Bitmap bitmap;
        public ImageView iv;
    }
    
    private int mMinVisible = -1;
    private int mMaxVisible = 25;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean bBlankAdapterSet = false;
    
    private int mGroupType = -1;
    private String mStackTitle = null;

    private int mContentLocation = 1;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean  mIsTimeSpan = false;
    int mLastClickedPos = -1;
    int mLastUseCasePos = -1;
    int mLastSelectedPos = -1;
    int mCurrentLongClickedPos = -1;
    private int serviceMode = 0;
    int mCurrentTimelineCriteria = 11;
    private boolean isMultiSelectMode = false;
    private boolean isTagsVisibleOnScreen = false;
    private boolean mStatePaused = false;
    private boolean mIsDestroyed = false;
    private boolean isExpandList = false;
    private boolean bIsNewAdapter = false;
    private BGUtils.ContentListener mContentObserver = null;
    private boolean isGroupByShowing = false;

    private boolean mMotoFlowVisibility = true;
    
    
    // dialogs
    private DialogInterface.OnClickListener mMutiShotDialogConfBtnListener = null;
    private DialogUtils mDialogUtils = null;

    // ui elements
    private RelativeLayout mNoImages;
    private TextView mDateLable;
    private TextView mTimePanel;

    private TextView mInfoLine;
    private GridView mGridView;
    private ImageView tumbler;
    
    // animation
    private LocalFadeOutAnimationListener mFadeOutAnimListener = new LocalFadeOutAnimationListener();
    private Animation mFadeOut = null;
    
    // workers
    private Cursor mCursor;
    private LayoutSpec mCurrentFolderSpec;
    private LayoutSpec mCurrentSpec;
    SingleGroupAdapter mSingleGroupAdapter;
    TimeLineCursorHelper mCursorHelper;
    DialogManager.OnDialogItemClickListener mDialogItemListener;
    EditText editText;
    private Button dialogButton;

    private Runnable mLaunchFadeOutAnimation = new Runnable() {
        
        @Override
        public void run() {
            
            mDateLable.startAnimation(mFadeOut);
        }
    };

    private AbsListView.OnScrollListener mGridScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Skips empty callbacks that repeat the last recorded position.
            if (visibleItemCount == 0 && mLastSelectedPos == firstVisibleItem) {
                return;
            }
            // While paused, scroll positions are not recorded, so the saved location stays as it
            // was at pause.
            if (mStatePaused) {
                return;
            }
            mLastSelectedPos = firstVisibleItem;
            mContentLocation = firstVisibleItem;
            mMinVisible = firstVisibleItem;
            // The end is exclusive: first item 10 with 15 visible gives 10 to 25.
            mMaxVisible = firstVisibleItem + visibleItemCount;
            
            // The stacked adapter maps the grid position through getSelectedGroupIds. That result,
            // not the grid position, indexes the cursor for the date.
            if (mSingleGroupAdapter != null && mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                int[] position = new int[1];
                position[0] = firstVisibleItem;
                int[] grpPos = ((StackGroupTimelineAdapter)mSingleGroupAdapter).getSelectedGroupIds(position);
                if (grpPos != null && grpPos.length > 0) {
                    firstVisibleItem = grpPos[0];
                }
            }
            
            // Group type 32 never updates the date label.
            if (mCursorHelper != null && (mGroupType != 32)) {
                String date_text = DateFormat.format(getResources().getString(R.string.date_string_pattern), 
                        mCursorHelper.getDateTakenFromCursor(firstVisibleItem)).toString();
                // Text is set only when it changes, ignoring case, so scroll callbacks do not
                // reset it every frame.
                if (mDateLable.getText() == null) {
                    mDateLable.setText(date_text);
                } else if (!date_text.equalsIgnoreCase(mDateLable.getText().toString())) {
                    mDateLable.setText(date_text);
                }
            }
        }
    
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mStatePaused) {
                return;
            }
            switch (scrollState) {
                // Flinging and touch scrolling keep the date label shown and cancel pending
                // handler messages 41 and 43.
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mSingleGroupAdapter.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                    mDateLable.setVisibility(View.VISIBLE); 
                    mHandler.removeMessages(43);
                    mHandler.removeMessages(41); 
                  break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Run directly rather than posted, so the fade starts as soon as scrolling
                    // stops.
                    mLaunchFadeOutAnimation.run();
                    if (mSingleGroupAdapter!=null) {
                        mSingleGroupAdapter.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    }
                  break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mDateLable.setVisibility(View.VISIBLE);     
                    mHandler.removeMessages(43);
                    mHandler.removeMessages(41);
                  break;
                default:
                  break;
            }
        }
    };

    private boolean mStayAlive = false;
    private Drawable mSingleViewSelector = null;
    private void cleanAdapter() {
        if (mSingleGroupAdapter != null) {
            // A failed unregister is only logged, so the adapter is still cleaned and dropped.
            try {           
                mSingleGroupAdapter.unregisterDataSetObserver(mSingleGroupDataSetObserver);
            } catch (Exception ie) {
                Logger.v(TAG, ie.toString());
            }
            mSingleGroupAdapter.cleanAdapter();
            mSingleGroupAdapter = null;
        } 
    }

    private void registerObserver() {
        // Registration errors are only logged; with no adapter there is nothing to register.
        try {
            if (mSingleGroupAdapter != null) {
                mSingleGroupAdapter.registerDataSetObserver(mSingleGroupDataSetObserver);
            }
        } catch (Exception ie) {
            Logger.v(TAG, ie.toString());
        }
    }

    private void cleanupContentObserver() {
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            // The callback is cleared after unregistering, so the observer keeps no link back to
            // this activity.
            mContentObserver.setCallback(null);
            mContentObserver = null;
        }
    }

    private void changeTimelineOrder () {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "changeTimelineOrder() mCurrentTimelineCriteria=", mCurrentTimelineCriteria);
        }

        isMultiSelectMode = false;
        mCurrentLongClickedPos = 0;
        SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery",Context.MODE_PRIVATE);

        // Criteria 11 always gets a fresh SingleGroupAdapter. Other criteria reuse a
        // StackGroupTimelineAdapter by switching its criteria, and rebuild only when the current
        // adapter is of another type.
        if  (mCurrentTimelineCriteria == 11) {
            cleanAdapter();
            mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs );
            registerObserver();
            bIsNewAdapter = true;
            changeGridLayout(true);
            mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
            mSingleGroupAdapter.setServiceMode(serviceMode);
        } else {
            if  (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                ((StackGroupTimelineAdapter) mSingleGroupAdapter).changeTimelineCriteria(mCurrentTimelineCriteria);
            } else {
                cleanAdapter();
                mSingleGroupAdapter = new StackGroupTimelineAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs);
                registerObserver();
                bIsNewAdapter = true;
            }
            changeGridLayout(false);
            mSingleGroupAdapter.setLayoutSpec(mCurrentFolderSpec);
        }
    
        // This block decides the final grid layout. Criteria 12, 13 and 14 hide the info line and
        // time panel and use changeGridLayout(false); any other value uses changeGridLayout(true).
        if ( (mCurrentTimelineCriteria == 12) ||
                (mCurrentTimelineCriteria == 13) ||
                (mCurrentTimelineCriteria == 14) ) {
            if ( mInfoLine != null ) {
                mInfoLine.setVisibility( View.INVISIBLE );
            }
            if ( mTimePanel != null ) {                
                mTimePanel.setVisibility( View.INVISIBLE );
            }
            changeGridLayout(false);            
        } else {
            if ( mInfoLine != null ) {
                mInfoLine.setVisibility( isTagsVisibleOnScreen ? View.VISIBLE : View.INVISIBLE );
            }
            if ( mTimePanel != null ) {
                mTimePanel.setVisibility( View.VISIBLE );
            }
            changeGridLayout(true);
        }
        
        // The adapter is non-null here, since both branches above leave one in place.
        populateScreenTitleCount(mSingleGroupAdapter.getCount());
        mSingleGroupAdapter.setOrientation(mOrientation);

        bindMainFrameElements(mGroupType, true);
    }
    
    /**
     * Synchronized on this, like moveBackFromTimespan and refreshAdapterView, so cursor swaps and
     * refreshes never interleave.
     */
    private  synchronized void changeToTimespan () {
        
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "changeToTimespan() title=", mStackTitle);               
        }

        isExpandList = true;
        changeGridLayout(true);
        
        // Saved so moveBackFromTimespan can scroll the grid back to this position.
        mLastUseCasePos = mLastClickedPos;
         

        isMultiSelectMode = false;
        mCurrentLongClickedPos = 0;
        // The old helper is kept until the new adapter is bound and closed only after that, so the
        // grid never reads a closed cursor. If no new cursor can be made, it is closed at once and
        // nothing else changes.
        TimeLineCursorHelper tempCursorHelper = mCursorHelper;
        mCursorHelper = null;
        mCursor = null;
        if (createCursor() == false) {
            if (tempCursorHelper != null) {
                tempCursorHelper.closeCursor();
            }
            return;
        }

        cleanAdapter();
        SharedPreferences prefs = this.getSharedPreferences("com.motorola.connectedgallery",Context.MODE_PRIVATE);
        mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs);
        registerObserver();
        mSingleGroupAdapter.setServiceMode(serviceMode);
        bIsNewAdapter = true;
        mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
        mSingleGroupAdapter.setOrientation(mOrientation);
        populateScreenTitleCount(mSingleGroupAdapter.getCount());
        populateScreenTitle();
        bindMainFrameElements(mGroupType,true);
        
        if (tempCursorHelper != null) {
            tempCursorHelper.closeCursor();
        }
       
        // Hide the date selection spinner, if it is currently shown in the menubar.
        ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
        if (tumbler!= null) {
            tumbler.setVisibility(View.INVISIBLE);
        } 

        if ( mTimePanel != null ) {
            mTimePanel.setVisibility( View.VISIBLE );
        }

        if ( mInfoLine != null ) {            
            mInfoLine.setVisibility( isTagsVisibleOnScreen ? View.VISIBLE : View.INVISIBLE );
        }
    }
    
    private synchronized void moveBackFromTimespan() {
    
        isExpandList = false;
        mIsTimeSpan = false;
        // -1 marks that no time span is set.
        mEndTimeMS = -1;
        mStartTimeMS = -1;
        
        TimeLineCursorHelper tempCursorHelper = mCursorHelper;
        mCursorHelper = null;
        mCursor = null;
        if (createCursor() == false) {  
            if (tempCursorHelper != null) {
                tempCursorHelper.closeCursor();
            }
            return;
        }

        // An empty result switches back to criteria 11 and sends message 8 instead of building an
        // adapter.
        if (mCursorHelper.getCount() == 0) {
            handleTimelineCriteriaChange(11);
            mHandler.sendEmptyMessage(8);
            return;
        }

        SharedPreferences prefs = this.getSharedPreferences("com.motorola.connectedgallery",Context.MODE_PRIVATE);

        if  (mCurrentTimelineCriteria == 11) {
            cleanAdapter();
            mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs );
            registerObserver();
            mSingleGroupAdapter.setServiceMode(serviceMode);
            bIsNewAdapter = true;
            changeGridLayout(true);
            mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
        } else {
            if  (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                ((StackGroupTimelineAdapter) mSingleGroupAdapter).changeTimelineCriteria(mCurrentTimelineCriteria);
            } else {
                cleanAdapter();
                mSingleGroupAdapter = new StackGroupTimelineAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs);
                registerObserver();
                bIsNewAdapter = true;
            }
           changeGridLayout(false);
           mSingleGroupAdapter.setLayoutSpec(mCurrentFolderSpec);
        }
        mSingleGroupAdapter.setOrientation(mOrientation);
        // The title is kept only for group type 24 and cleared for all other types.
        if ( mGroupType != 24) {
            mStackTitle = null;
        }

        populateScreenTitleCount(mSingleGroupAdapter.getCount());
        populateScreenTitle();
        bindMainFrameElements(mGroupType,true);
        
        if (tempCursorHelper != null) {
            tempCursorHelper.closeCursor();
        }
        
        if (mSingleGroupAdapter.getCount() != 0) {
            if (mNoImages.getVisibility() == View.VISIBLE) {
                mNoImages.setVisibility(View.INVISIBLE);
                
            }
        }

        if ( mGridView != null ) {
            // Returns to the position saved when the time span was entered.
            mGridView.setSelection(mLastUseCasePos);
        } else if (mMotoFlowViewHelper != null) {
        }
        
        // The date selection spinner comes back only for group type 24 in service mode 0.
        if (mGroupType == 24)
          {            
            ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
            if (tumbler!= null && serviceMode == 0)
              {            
                 tumbler.setVisibility(View.VISIBLE);
                 
              }
          }
        
        if (mTimePanel != null) {
            mTimePanel.setVisibility(View.INVISIBLE);
        }

        if (mInfoLine != null) {
            mInfoLine.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // When hosted in a parent, the parent owns the content view, so the layout is applied only
        // when standalone.
        Activity activity = getResolverActivity();
        if (activity == null || activity == this) {
            super.setContentView(layoutResID);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        Activity activity = getResolverActivity();
        // getResolverActivity never returns null, so this finishes only a standalone instance, and
        // only while mStayAlive is false.
        if ((!mStayAlive && activity == this) || activity == null) {
            finish();
        }
    }

    @Override
    public View findViewById(int id) {
        // Lookups go to the parent's hierarchy when hosted, matching setContentView above.
        Activity activity = getResolverActivity();
        if (activity != this && activity != null) {
            return activity.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }
    
    private void refreshAdapterView(int position, RefreshData rdata) {
        refreshAdapterView(position, position, rdata);
    }

    private void refreshAdapterView(int position) {
        refreshAdapterView(position, position, null);
    }

    /**
     * startPosition -1 means a full refresh that also updates the title count. A non-null rdata
     * only puts its bitmap into its ImageView, without notifying the adapter. Anything else
     * notifies the whole adapter.
     */
    private synchronized void refreshAdapterView(int startPosition, int endPosition, RefreshData rdata) {

        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "refreshAdapterView()  position=", Integer.valueOf(startPosition));
        }
        
        // Refreshes that arrive after destroy are ignored.
        if (mIsDestroyed) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "Aborting refresh coz we are destroyed");
            }
            return;
        }
        
        // With no adapter, the view creation process is started instead of a refresh.
        if (mSingleGroupAdapter == null) {
            startCreateViewProcess();
            return;
        }

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "refreshAdapterView()  cursor count=", mCursorHelper.getCount());               
        }

        // With an empty cursor the views are still notified first. Then either the time span is
        // left or the no-content screen is shown.
        if (mCursorHelper.getCount() == 0 ) {
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(startPosition, endPosition);
                if (startPosition ==  -1) {
                    populateScreenTitleCount(mMotoFlowViewHelper.getAdapterCount());
                }
            } else if (mGridView != null) {
                if (startPosition ==  -1) {
                    mSingleGroupAdapter.notifyDataSetChanged();
                    populateScreenTitleCount(mSingleGroupAdapter.getCount());
                } else if (rdata != null) {
                    if (Logger.isLoggable(TAG, 3))  {
                        
                    }
                    rdata.iv.setImageBitmap(rdata.bitmap);
                }
                else {
                    mSingleGroupAdapter.notifyDataSetChanged();
                }
            }
            if (mIsTimeSpan) {
                moveBackFromTimespan();
            } else {
                mMotoFlowVisibility = false;
                showNoContent();
            }
            return;
        }
        
        if (mNoImages.getVisibility() == View.VISIBLE) {
            mNoImages.setVisibility(View.INVISIBLE);
            mMotoFlowVisibility = true;
        }
        // Rebind the main frame when a blank adapter was set and the device is in landscape.
        if( this.bBlankAdapterSet && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
        	this.bIsNewAdapter = true;
        	mMotoFlowVisibility = true;
			bindMainFrameElements(mGroupType,true); 
        }

        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(startPosition, endPosition);
            if (startPosition ==  -1) {
                populateScreenTitleCount(mMotoFlowViewHelper.getAdapterCount());
            }
            if (isMultiSelectMode) {
                populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            }
        } else if (mGridView != null) {
            if (startPosition == -1) {
                mSingleGroupAdapter.notifyDataSetChanged();
                populateScreenTitleCount(mSingleGroupAdapter.getCount());                        
                if (isMultiSelectMode) {
                    populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
                }
            }
            else if (rdata != null) {
                if (Logger.isLoggable(TAG, 3))  {
                    
                }
                rdata.iv.setImageBitmap(rdata.bitmap);
            }
            else {
                mSingleGroupAdapter.notifyDataSetChanged();
            }
            mDateLable.setVisibility(View.VISIBLE);
            // The fade after a refresh lasts 1000 ms. The listener resets it to 500 ms when it
            // ends, so later scroll-idle fades are shorter.
            mFadeOut.setDuration (1000L);
            mDateLable.startAnimation(mFadeOut);
        }
        populateScreenTitle();
    } 
    
     /**
      * Only the flow view is notified here; the grid view observes the adapter itself.
      */
     private DataSetObserver mSingleGroupDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();  
            }
        }
    };

    //keeping a watch on the edit box for target location.
    private TextWatcher mLocationTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Text that is only whitespace keeps the button disabled.
            if (( editText.getEditableText().toString().trim().length() > 0) ) {
                dialogButton.setEnabled(true);
            } else {
                dialogButton.setEnabled(false);
            }
        }
    };

    private Activity getResolverActivity() {
        // Never null: a standalone activity resolves to itself.
        Activity resolver = getParent();
        return resolver != null ? resolver : this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logger.d(TAG, "Oncreating..." + this);
    
        // Data is read before the UI is built, and the grid layout is applied only after both.
        initActivityData(savedInstanceState);
        initActivityUI();
        changeGridLayout();
        
        // The shared DialogUtils is kept only when initData accepts the saved state.
        if ( DialogUtils.getInstance().initData(savedInstanceState, this) )
        {            
            mDialogUtils = DialogUtils.getInstance();
        }
        
        MotoGalleryActivityGroup.sHideSingleGroupTimeView = false;
        mMutiShotDialogConfBtnListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AlertDialog alertDialog = (AlertDialog)dialog;
                // The checkbox may be absent from the dialog, hence the null check below.
                CheckBox mycheckbox = (CheckBox) alertDialog.findViewById(R.id.multishot_do_not_show_again_checkbox);
                switch (whichButton) {
                // Only the positive button acts; other buttons leave the dialog state as it is.
                case DialogInterface.BUTTON_POSITIVE:

                    // Set before the next activity starts, so onUserLeaveHint does not finish this
                    // one when the user leaves for it.
                    mStayAlive = true;
                    if( mycheckbox != null )
                    {
                        if (mycheckbox.isChecked()) {
                                DialogUtils.getInstance().setDoNotShowAgain();
                        }
                    }
                    DialogUtils.getInstance().startActivityNow();
                    mMultishotDialogId = -1;
                    mDialogUtils = null;
                }
            }
        };

        mDialogItemListener = new DialogManager.OnDialogItemClickListener() {

            @Override
            public void onItemClick(UIStateInterface state, DialogManager.DialogType type,
                    DialogManager.DialogItem itemType, int pos) {
                int stackGroupTimelineType = -1;
                // Positions 0 to 3 map to criteria 11 to 14; any other position passes -1 on.
                switch(pos) {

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

                    default:
                        break;
                }
                isGroupByShowing = false;
                handleTimelineCriteriaChange(stackGroupTimelineType);
            }
        };
    }
}
