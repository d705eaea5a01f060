package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapCache;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.CropImage;
import com.motorola.motgallery.R;
import java.util.ArrayList;

/**
 * Activity showing one group of media, either in a MotoFlowView or in a GridView. Stacked timeline
 * groups and single items share the same adapter field.
 */
public class SingleGroup extends Activity implements  ComplexActivity, BitmapRequester, VariableGrid, MotoFlowTransitionHostInterface,SortBy{

    
    
    private static final String TAG = BGUtils.getCGTag("SnglGrp");
    
    private int mGroupType = -1;
    private GridView mGridView;
    private RelativeLayout mNoImages;
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean mMotoFlowViewResumed = false;
    int mOrientation;
    private boolean bBlankAdapterSet = false;
    
    private ProgressDialog mDeletingDialog;
    private boolean updateOrientation = false;
    
    SingleGroupAdapter mSingleGroupAdapter;
    
    /* LayoutSpec related state */
    private LayoutSpec mCurrentSpec, mCurrentFolderSpec;
    private Cursor mCursor;
    
    /* for timeline view */
    TimeLineCursorHelper mCursorHelper;
    private String mStackTitle = null;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;
    
    
    /* for stack timeline / time span view */
    private TextView mGroupName;
    private TextView mTimePanel; // Time panel
    private TextView mInfoLine;
    
    /* for selection caching */
    int mFocusId = -1;
    /**
     * -1 means no click or selection recorded yet; getSelectionPosition falls back to the last
     * item.
     */
    int mLastClickedPos = -1;
    int mLastSelectedPos = -1;
    
    /**
     * Any value other than 11, while mIsTimeSpan is false, means this screen lists stacks of time
     * spans rather than single items.
     */
    int mCurrentTimelineCriteria = 11;
    
    /* Delete */
    DeleteHelper mDeleteHelper = null;
    private boolean isShowing = false;
    private boolean isMultiSelectMode = false;
    //multiselect
    int[] selectedItems;
    private boolean isOrientationChange = false;
    
    private Button[] mTagButtons;
    private MediaCursorHelper.TagInfo[] moreTags;
    private boolean isTagsVisibleOnScreen = false;
    
    private boolean mIsSDCardRegistered = false;
    
    private boolean mStatePaused = false;
    private boolean mIsDestroyed = false;
    private boolean isExpandList = false;
    
    private boolean bIsNewAdapter = false;
    
    private boolean mIsOnlineDataRegistered = false;
    private boolean pauseRefreshForEditLocation = false;
    
    Dialog mEditDialog = null;
    private boolean isGroupByShowing = false;
    private boolean inChecked = false;
    
    /* edit location dialog state */
    private Button dialogButton;
    EditText editText;
    private boolean isWifiOn;
    private String newLocation = null;
    
    public DeleteStateHandler mDeleteState = null;
    
    AlertDialog alertdialog;
    
    private DialogInterface.OnClickListener mMutiShotDialogConfBtnListener = null;
    
    private DialogUtils mDialogUtils = null;
    
    ArrayList<Uri> mSelectedImageUri = null;
    private AsyncTask<Void, Void, Boolean> mGeoTask = null;
    private ArrayList<Uri> mNonGeoUriList = new ArrayList<Uri>();
   
    ProgressDialog mLaunchingSavingDialog;

    // this is the context-menu listener on the MotoFlowView
    private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
            SingleGroup.this.onCreateContextMenu(menu, v, menuInfo);
        }
    };

    // this is the click listener on the MotoFlowView
    private MotoFlowView.OnItemClickListener mMotoFlowItemClickListener = new MotoFlowView.OnItemClickListener(){
        @Override
        public void onItemClick(int position) {
        	
            handleItemClick(position);
            // Redraws only the clicked position in the flow.
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);
            
        }
    };
    
    private boolean mMotoFlowVisibility = true;
    private boolean mStayAlive = false;

    private void startCreateViewProcess() {
    	
    	if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[] { "startCreateViewProcess()::mGroupType=", mGroupType, " getCount()=", mCursorHelper.getCount() });
        }       
    	mMotoFlowVisibility = true;
    	if (mCursorHelper.getCount() == 0) {
    		mMotoFlowVisibility = false;
            mNoImages.setVisibility(View.VISIBLE);
        }
    	if(mNoImages.getVisibility() == View.VISIBLE)
    	{
    		mNoImages.setVisibility(View.GONE);
    	}
        
	       // The adapter is built only once, while the field is null. The criteria and group type
	       // in effect at that moment decide its class and layout spec.
	       if (mSingleGroupAdapter == null) {
	            SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery", 0);
	            // Stack timeline adapters use the folder spec and the non-item grid layout.
	            // handleItemClick casts the adapter back to StackGroupTimelineAdapter under this
	            // same condition.
	            if ((mCurrentTimelineCriteria != 11) && !mIsTimeSpan) {
	                 mSingleGroupAdapter = new StackGroupTimelineAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria,prefs);
	                 registerObserver();
	                 bIsNewAdapter = true;
	                 changeGridLayout(false);
	                 mSingleGroupAdapter.setLayoutSpec(mCurrentFolderSpec);
	                
	            } else {
	                changeGridLayout(true);
	                // Group type 32 gets its own adapter subclass. Every other type uses the plain
	                // SingleGroupAdapter.
	                if(mGroupType == 32) {
	                    mSingleGroupAdapter = new DrmSingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria,prefs);
	                } else {
	                    mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria,prefs);
	                }
	                registerObserver();
	                bIsNewAdapter = true;
	                mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
	            }
	        }

	        populateScreenTitle();
	        populateScreenTitleCount(mSingleGroupAdapter.getCount());
	        //CheckIn Local Media Statistics
	        ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(),2,"LclMediaStats;CGNumMediaLcl="+mSingleGroupAdapter.getCount()));
	      formatForCameraRoll();
	
	        if (isMultiSelectMode) {
	            mSingleGroupAdapter.setMultiSelectMode();
	            //restore selections from selectedItems array
	            for (int i=0;i<selectedItems.length; i++){
	                mSingleGroupAdapter.setSelected(selectedItems[i]);
	            }
	            populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
	        }
	        mSingleGroupAdapter.setOrientation(mOrientation);
	        bindMainFrameElements(mGroupType, true);

    }    
    
    /* selection handling from intent received */
    private void returnChosenContent(int position) {
    	
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[] { "returnChosenContent position=",position });
        }
        Uri selected_uri = mSingleGroupAdapter.getMediaUriForPosition(position);
        BitmapCache cache = BGUtils.getBitmapCache(SingleGroup.this);
        int rotation = mCursorHelper.getOrientation(position);
        
        BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainWithData(position,selected_uri,
                mCursorHelper.getDataPathFromCursor(position),
                mCursorHelper.getMagic(position),
                mCursorHelper.getOrientation(position), 
                null,
                null,
                null,
                null, this,
                BitmapRequest.Resolution.LOW_RES,BitmapRequest.Type.MEDIASTORE_DB,false,false, rotation);
        
        Bitmap bitmap = cache.getBitmap(bitmapRequest);  
        
        // In crop mode the picked item goes to CropImage, and the final result is returned from
        // onActivityResult case 24. mStayAlive is set because this activity waits for that result.
        if(inChecked) {
          mStayAlive = true;
          Bundle myExtras = getIntent().getExtras();
          Intent intent = new Intent();
          intent.putExtras(myExtras);
          intent.setData(selected_uri);
          intent.setClass(getApplicationContext(), CropImage.class);
          startActivityForResult(intent, 24);
        } else {
          // Otherwise the result carries the item URI plus the low-resolution bitmap that the
          // cache returns for it, and the activity finishes at once.
          Intent result = new Intent(null, selected_uri);
          result.putExtra("data", bitmap);
          setResult(RESULT_OK, result);
          isExpandList = false;
          finish();
        }
        
        
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[] { "onActivityResult()::resultCode=", resultCode });
        }
        
        // Any result that is not a cancel ends multi-select before the request code is looked at.
        // Cases 2 and 4 below also end it on a cancel.
        if (resultCode !=  RESULT_CANCELED && isMultiSelectMode) {
        	
            stopMultiSelectMode();
            sendAdapterRefreshEvent(-1);
        }
        switch (requestCode) {
            case 3:
                mGroupType = 20;
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, new Object[] { "START_ACTIVITY_FOR_TIMELINE()::mGroupType=", mGroupType });
                }
                break;
            case 20:
                // Only a positive result code with data renames the stack title.
                if(resultCode > 0 && data!=null) {
                    mStackTitle = data.getStringExtra("title");
                    
                    if (mGroupName != null) {
                        mGroupName.setText(mStackTitle);
                    }
                }
                
                break;
            case 2:
            case 4: 
                if(isMultiSelectMode) {
                    stopMultiSelectMode();
                    sendAdapterRefreshEvent(-1);
                }
                
                break;
            case 24:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from the crop is assumed to come with a data intent. Its extras
                    // are passed on to our caller under the "inline-data" action.
                    Bundle extras = data.getExtras();
                    setResult(RESULT_OK,
                            new Intent().setAction("inline-data").putExtras(extras));
                    isExpandList = false;
                    finish();
                }
                break;
                
            case 7:
                if (resultCode == RESULT_OK) {
                    onEditComplete(data);
                } else {
                    Logger.d(TAG, new Object[] { "Edit op canceled!" });
                }
                break;
            default:
                break;
        }
    }
    
    private void onEditComplete(Intent data) {
        
        if (Logger.isLoggable(TAG, 3))
            Logger.d(TAG, new Object[]{"onEditComplete"});
    }
    
    
    private int getSelectionPosition() {
        /* last position selected or last item in the list, as default */
        int selecPos = mCursorHelper.getCount() - 1;

        // If this is timeline view then use last clicked item in the group to
        // get back to the last clicked item in timeline view.
        if ((mCurrentTimelineCriteria != 11) && (mLastClickedPos != -1)) {
            selecPos = mLastClickedPos;
        } else if (mLastSelectedPos != -1) {
            selecPos = mLastSelectedPos;
        } else if (mFocusId != -1){
        }
        
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[] { "getSelectionPosition()::selecPos=", selecPos });
        }

        // Falls back to the first item when nothing usable was found.
        if ((selecPos == -1) || (selecPos > mSingleGroupAdapter.getCount())) {
            selecPos = 0;
        }

        return selecPos;
    }
	    
    private void handleItemSelected(int position) {
        mSingleGroupAdapter.setCurrentSelectedItemLocation(position);
        if (!MotoGalleryActivityGroup.sHideSingleGroupTimeView) {
            if (mCurrentTimelineCriteria != 11 && !mIsTimeSpan) {
                if (mTimePanel != null) {
                    mTimePanel.setVisibility(View.GONE);
                }
            } else {
                if (!isTagsVisibleOnScreen) {
                    mSingleGroupAdapter.updateTimePanel(mTimePanel, position);
                }
            }
        }
        mLastSelectedPos = position;
    }
    /**
     * Both this and onDestroy lock the activity, so a click is never handled while teardown runs.
     */
    private synchronized void handleItemClick(int position) {
        
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[] { "handleItemClick()::position=", position });
        }

        int size = mCursorHelper.getCount();
        // Clamps a position past the end to the last item. For example, with 5 items a click at 7
        // becomes 4. With 0 items it becomes -1.
        this.mLastClickedPos = (size <= position) ? size - 1 : position;        
        // The local copy shadows the field and holds the clamped value for the rest of the method.
        int mLastClickedPos = this.mLastClickedPos;
        if (isMultiSelectMode) {
            handleMultiselectTouch(mLastClickedPos);
        } else {
            if ((mCurrentTimelineCriteria != 11) && !mIsTimeSpan) {
                // The casts rely on startCreateViewProcess having built a
                // StackGroupTimelineAdapter under this condition. Setting mIsTimeSpan sends later
                // clicks to the browse branch.
                mStartTimeMS = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getStartTimeMS(mLastClickedPos);
                mEndTimeMS = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getEndTimeMS(mLastClickedPos);
                mStackTitle = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getStackTitle(mLastClickedPos);
                mIsTimeSpan = true;
                mHandler.sendEmptyMessage(12);
            } else {
                launchBrowseImages(mLastClickedPos);
            }
        }
    }
    
    private void updateScreenInfo(int position) {
        if (mSingleGroupAdapter == null) {
            return;
        }
        // Ignores positions outside the adapter's current range.
        if (position < 0 || position >= mSingleGroupAdapter.getCount()) {
            return;
        }

        if ((mCurrentTimelineCriteria != 11) && !mIsTimeSpan) {
            if (mInfoLine != null) {
                mInfoLine.setVisibility(View.INVISIBLE);
            }
            if (mTimePanel != null) {
                mTimePanel.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isTagsVisibleOnScreen) {
                moreTags = mSingleGroupAdapter.updateTagPanel(mTagButtons, position);
            } else {
                // updateOrientation skips exactly one time panel refresh and is cleared right
                // after.
                if(!MotoGalleryActivityGroup.sHideSingleGroupTimeView && !updateOrientation) {
	                mSingleGroupAdapter.updateTimePanel(mTimePanel, position);
                }
                updateOrientation = false;
            }
        }

        mSingleGroupAdapter.updateImageInfo(mInfoLine, position);
    }
    
    /**
     * The anonymous listeners hold a reference to this activity. Clearing them here and in the
     * helper drops those references on destroy.
     */
    private void resetMotoFlowViewListeners(){
        mMotoFlowCreateContextMenuListener = null;
        mMotoFlowLongPressListener = null;
        mMotoFlowItemClickListener = null;
        mMotoFlowItemLongClickListener = null;
        mMotoFlowScrollListener = null;
        mMotoFlowItemCenteredListener = null;
    }

    @Override
    protected void onPause() {
        // Turns off the transition animation when this activity leaves the screen.
        overridePendingTransition(0,0);
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[] { "onPause()" });
        }

        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.mPaused = true;
        }

        mStatePaused = true;

        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.onPause();
            mMotoFlowViewResumed = false;
        }

        // Unregistering a receiver that is not registered throws, so the flag guards against this
        // and is cleared after the call.
        if (mIsSDCardRegistered) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }
        
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.stopReceivingRefreshRequests();
        }

        if (mHandler != null) {
            mHandler.removeMessages(41);
            mHandler.removeMessages(44);
        }

        // Records whether the delete dialog was up when the activity paused.
        if ((mDeleteHelper != null) && (mDeleteHelper.mDialog != null) && mDeleteHelper.mDialog.isShowing()) {
            isShowing = true;
        } else {
            isShowing = false;
        }

        if (mIsOnlineDataRegistered) {
            unregisterReceiver(mOnlineContentReceiver);
        mIsOnlineDataRegistered=false;
        }
        cleanupContentObserver();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.v(TAG, new Object[] { "onStop" });
        }
        super.onStop();
    }

    @Override
    protected synchronized void onDestroy() {

        mIsDestroyed = true;

        if (isGroupByShowing) {
            if (alertdialog != null) {
                alertdialog.dismiss();
                alertdialog = null;
            }
        }

        if (mDeleteState != null) {
            mDeleteState.registerAct(null);
        }
        if (mDeletingDialog != null){
            mDeletingDialog.dismiss();
            mDeletingDialog = null;
        }
        // Cancelling the geo task goes together with dropping its pending URI list.
        if(mGeoTask != null){
          mGeoTask.cancel(true);
          mNonGeoUriList = null;
        }
        // Dismiss launch Dialog
        if (mLaunchingSavingDialog != null) {
            mLaunchingSavingDialog.dismiss();
        }

        /*
         * Do not close and nullify the cursor if the activity was restarted for
         * orientation change.
         */
        if (mCursorHelper != null) {
            if (!isOrientationChange) {
                mCursorHelper.closeCursor(); 
                mCursor = null; 
            }
            // cleanCursorHelper runs even when the cursor is kept for an orientation change.
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }
        
       if (mGridView != null) {
            mGridView.setAdapter(null);
        }
        resetMotoFlowViewListeners();
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.resetMotoFlowViewListener();
            mMotoFlowViewHelper.resetMotoFlowViewAdapter();
            mMotoFlowViewHelper.onDestroy();
            mMotoFlowViewHelper=null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(41);
        }

        if ((mDeleteHelper != null) && (mDeleteHelper.mDialog != null) && mDeleteHelper.mDialog.isShowing()) {
            mDeleteHelper.mDialog.dismiss();
        }

        cleanAdapter();

        cleanupContentObserver();

        if (editText != null){
            editText.removeTextChangedListener(mLocationTextWatcher);
        }

        mMutiShotDialogConfBtnListener = null;

        // Clears any dialog state held for this activity by the shared DialogUtils instance.
        DialogUtils.getInstance().clear(SingleGroup.this);
        mDialogUtils = null;
        mSelectedImageUri = null;
        if(DialogManager.getDialogManager().mFlyoutDialog != null) {
            DialogManager.getDialogManager().onPause();
        }

        super.onDestroy();
    }

    private void initMotoFlowViewHelper(){
        if (mMotoFlowViewHelper != null){
            // Listeners and adapter are installed only when a helper exists. The flow starts at
            // mLastSelectedPos.
            mMotoFlowViewHelper.initListeners(mMotoFlowItemClickListener,mMotoFlowItemLongClickListener,mMotoFlowItemCenteredListener,
                    mMotoFlowLongPressListener,mMotoFlowScrollListener,mMotoFlowCreateContextMenuListener);
            mMotoFlowViewHelper.initAdapter(this, mSingleGroupAdapter,mLastSelectedPos);
            mMotoFlowViewHelper.setFlowPath(0);         
        }
    }
    
    private void promptDelete(int[] selectedPositions) {
                
        setResult(90);
        finish();
    }

    @Override
    public void changeGroupType(int newGroupType) {
    }

    @Override
    public void bindUIElements(int groupType) {
        bindMainFrameElements(groupType, false);
        changeGroupType(groupType);
    }

    /**
     * Uses the MotoFlowView when its helper exists, otherwise the grid. Either way the adapter is
     * notified at the end.
     */
    private void bindMainFrameElements(int groupType, boolean forceCreate) {
        int selectPos = getSelectionPosition();
    	if (mMotoFlowViewHelper != null) {
            // A new adapter is handed to the helper only once. The flag is cleared so later
            // rebinds just notify.
            if(bIsNewAdapter) {
                Logger.d(TAG, new Object[] { "Setting new adapter" });
                mMotoFlowViewHelper.setNewAdapter(this, mSingleGroupAdapter, selectPos);
                bIsNewAdapter = false;
                bBlankAdapterSet = false;
            }
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            // Callers outside view creation pass false, so the helper is resumed here rather than
            // waiting for onResume.
            if(!forceCreate) {
                Logger.d(TAG, new Object[] { "Calling out of turn MFV::onResume()" });
                mMotoFlowViewHelper.onResume(this, selectPos,true);
                mMotoFlowViewResumed = true;
            }
            // With no items the flow is hidden and the no-content view is shown instead.
            if(!mMotoFlowVisibility){
            	mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            	showNoContent();
            } else {
            	mMotoFlowViewHelper.setVisibility(View.VISIBLE);
            }
        } else if(mGridView != null) {
            mGridView.setAdapter(mSingleGroupAdapter);
            registerForContextMenu(mGridView);
            mGridView.setSelection(selectPos);
            mGridView.setOnItemClickListener(mGridViewItemClickListener);
            mGridView.setOnItemSelectedListener(mItemSelectedListener);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setOnScrollListener(mGridScrollListener);
        }
        mSingleGroupAdapter.notifyDataSetChanged();
    }

    public boolean isIdle() {
        // Assumes the adapter exists; it compares the adapter's recorded scroll state with idle.
        return mSingleGroupAdapter.mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    private void editLocation(String location) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cg_edit_location_dialog, null);
        editText = (EditText) v.findViewById(R.id.location_title_edit);
        // Prefills the field with the given location, or with the stack title when none is given.
        if (location != null) {
                editText.setText(location);
        } else {
            editText.setText(mStackTitle);
        }
        editText.addTextChangedListener(mLocationTextWatcher);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_location);
        builder.setView(v);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before the save starts, while the saving progress dialog is shown.
                pauseRefreshForEditLocation = true;
                isWifiOn = BGUtils.isNetworkAvailable(getApplicationContext());
                newLocation = editText.getText().toString().trim();
                if(Logger.isLoggable(TAG, 3)){
                	Logger.i(TAG, new Object[] {"Updating location, oldLocation = ", mStackTitle, " and newLocation = ", newLocation });
                }
                // The task receives the old name first and the new name second.
                String[] location = {mStackTitle, newLocation};
                new saveLocationTask().execute(location);
                mLaunchingSavingDialog = ProgressDialog.show(SingleGroup.this, null,
                        getResources().getString(R.string.saving_location));
            }
        });

        mEditDialog = builder.create();
        mEditDialog.show();

        // AlertDialog only returns its buttons after show(). OK starts disabled and is enabled
        // only if the prefilled text is non-empty.
        dialogButton = ((AlertDialog) mEditDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        dialogButton.setEnabled(false);
        if(editText.getText().length() != 0)
            dialogButton.setEnabled(true);
    }
}
