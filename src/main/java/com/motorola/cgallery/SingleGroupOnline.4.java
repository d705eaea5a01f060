package com.motorola.cgallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.ISingleGroupPlugin;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.cmp.util.StringUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

import java.util.ArrayList;

/**
 * Shows one group of online media. Its state survives restarts through NonConfigData and the saved
 * bundle.
 */
public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester,
        VariableGrid, MotoFlowTransitionHostInterface, SortBy {

    private final static String TAG = BGUtils.getCGTag("SnglGrpOnln");
    private static boolean mIsLaunchFromDashboard = false;
    /**
     * Static, so these values outlive the instance and are shared by every instance.
     */
    private static String myUri = null;
    private static String myMimeType = null;
    private ProgressDialog mDataConnectivityDialog;
    
    protected TimeLineOnlineCursorHelper mCursorHelper;
    protected SingleGroupOnlineAdapter mSingleGroupAdapter;
	private NetworkListAdapter networkListAdapter;
    protected ISingleGroupPlugin mISingleGroupPlugin;
    protected MenuInflater mInflater;

    protected boolean mIsMultiSelectMode = false;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;    
    private DeleteHelper deleteHelper = null;
    
    private boolean isDeleteDialogShowing = false;
    private boolean isAlbumDeleteDialogShowing = false;
    private Dialog mAlbumDeleteDialog = null;
    private boolean motoFlowLongPress = false;
    private boolean[] mcheckedNetwork = null;
    /**
     * Checks connectivity off the UI thread and reports the result through mHandler.
     */
    private class checkOnlineTask extends AsyncTask<Void, Void, Boolean> {

    	@Override
        protected Boolean doInBackground(Void... params) {
    		return BGUtils.isConnected(getApplicationContext());
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
    		// 16: no connectivity, 15: connected
    		if(!result)
    			mHandler.sendEmptyMessage(16);
    		else
    			mHandler.sendEmptyMessage(15);
    	}
    }

    
    //================================================================
    // URI and data members
    private int mGroupType = -1;
    private String mStackId = null;

    private String mStackTitle = null;
    
    private ArrayList<ProviderDetailsOptions> mProviderDetailsList = null;
    private int mContentLocation = -1;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;
    private Uri mIntentUri = null;
    
    protected int mLastClickedPos = -1;
    protected int mLastSelectedPos = -1;
    protected int mCurrentLongClickedPos = -1;
    boolean isOrientationChange = false;
    
    private TextView mGroupItemCount;
    private TextView groupCount; 
    
    //================================================================
    // Interface to Filterable
    private String tag = null;
    // 11 is recently added criteria
    int mCurrentTimelineCriteria = 11;
    private long mContactId = -1;
    Dialog mNewTagDialog;
    AutoCompleteTextView tagEdit; 
    private boolean isGroupByShowing = false;
    private boolean isNetworkListShowing = false;
    
    
    public DeleteStateHandler mDeleteState = null;
    /**
     * Does nothing in multi-select mode, where the selection counter owns these views.
     */
    protected void populateScreenTitleCount(int count) {
        if (!mIsMultiSelectMode) {
        	int ress = R.string.count_items;
        	int res = R.string.count_item;

            if (mGroupItemCount != null) {
            	// Recently added (11) and any time span keep the per-item strings. Only criteria
            	// 12, 13 and 14 switch to day, week and month units.
            	if (mCurrentTimelineCriteria != 11 && !mIsTimeSpan) {
            		if(mCurrentTimelineCriteria == 12){
            			ress = R.string.count_days;
            			res = R.string.count_day;
            		}
            		else if(mCurrentTimelineCriteria == 13){
            			ress = R.string.count_weeks;
            			res = R.string.count_week;
            		}
            		else if(mCurrentTimelineCriteria == 14){
            			ress = R.string.count_months;
            			res = R.string.count_month;
            		}
                }
            	
            	mGroupItemCount.setVisibility(View.VISIBLE);
                
                // Count 0 takes the plural string with a plugin but the singular one without it. A
                // count of 1 takes the singular string either way.
                if(mISingleGroupPlugin != null){
            	if (count == 1) {
                    mGroupItemCount.setText(getResources().getString(res,count));
                } else {
                	mGroupItemCount.setText(getResources().getString(ress,count));
                }
                } else {
                	mGroupItemCount.setText(getResources().getString(count > 1 ? ress : res, count));
                }
            }

            if (groupCount != null) {
            	groupCount.setVisibility(View.VISIBLE);
            	if(mISingleGroupPlugin != null){
                	if (count == 1) {
                		groupCount.setText(getResources().getString(res,count));
                	} else {
                		groupCount.setText(getResources().getString(ress,count));
                	}
                } else {
                	groupCount.setText(getResources().getString(count > 1 ? ress : res, count));
                }
            }
        }
    }

    /**
     * Only mGroupItemCount is made visible here. groupCount just gets the new text.
     */
    protected void populateMultiSelectCounter(int count) {
        // Multiple items selected
        if (mGroupItemCount != null) {
            mGroupItemCount.setVisibility(View.VISIBLE);
            mGroupItemCount.setText(getResources().getString(R.string.num_selected, count));
        }

        if (groupCount != null) {
            groupCount.setText(getResources().getString(R.string.num_selected, count));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRestoreInstanceState()");
        }

        super.onRestoreInstanceState(savedInstanceState);

        // -1 means the group type is unset, so a value already set is kept. A bundle without the
        // key gives 20.
        if(mGroupType == -1)
        	mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);
        
        
        // Reopens the tag dialog with the text typed before the restart.
        if(savedInstanceState.getBoolean("IS_TAGDIALOG_SHOWING")){
        	tag = savedInstanceState.getString("TAG_TEXT"); 
    		addTag(tag);
        }
        // Both delete dialogs share the SELECTED_POSS key, so either one restores mPoss.
        if(savedInstanceState.getBoolean("IS_DEL_DIALOG_SHOWING")){
        	isDeleteDialogShowing = true;
        	mPoss = savedInstanceState.getInt("SELECTED_POSS");
        }else{
        	isDeleteDialogShowing = false;
        }
        if(savedInstanceState.getBoolean("IS_DEL_ALBUM_DIALOG_SHOWING")){
        	isAlbumDeleteDialogShowing = true;
        	mPoss = savedInstanceState.getInt("SELECTED_POSS");
        }else{
        	isAlbumDeleteDialogShowing = false;
        }
            if(savedInstanceState.getBoolean("is_groupby_showing")){
        	isGroupByShowing = true;
        	showDialog(2);
        }

        // onSaveInstanceState always writes this key, so the getInt default of 0 is not reached
        // for bundles saved here.
        mCurrentTimelineCriteria = savedInstanceState.getInt("current_timeline_criteria");
        
        if(savedInstanceState.getParcelable("helperObject")!= null){
        mDeleteState = (DeleteStateHandler) savedInstanceState.getParcelable("helperObject"); 
        }
        // Reopens the connectivity check as an indeterminate, cancelable progress dialog.
        if(savedInstanceState.getBoolean("IS_SHOWING")){
			
			mDataConnectivityDialog = ProgressDialog.show(this, null,
            		getString(R.string.check_data_connection), true, true);		
			myUri = savedInstanceState.getString("URI");
			myMimeType = savedInstanceState.getString("MIMETYPE");
        	
		}
    }
  

	@Override
    public Object onRetainNonConfigurationInstance() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRetainNonConfigurationInstance()");
        }

        // Marks this teardown as a configuration change rather than a finish.
        isOrientationChange = true;
        
        // The checked providers are captured only while the network list is open. Otherwise the
        // last captured array, possibly null, is passed on.
        if(isNetworkListShowing && networkListAdapter != null){
        	mcheckedNetwork = networkListAdapter.getNwCheckedList(); //to get the last selected provider item(s) for orientation change
        }
        
        
        // The selection list is null when the adapter was never built.
        final NonConfigData NCDData = new NonConfigData(mGroupType, mStackId, mProviderDetailsList, mStackTitle,
                                            mContentLocation, mStartTimeMS, mEndTimeMS, null, mIntentUri,
                                                mLastSelectedPos, mLastClickedPos, mIsMultiSelectMode,
                                                mSingleGroupAdapter == null ? null : mSingleGroupAdapter.getSelectedList(), mIsTimeSpan, mContactId, mcheckedNetwork);
               
        return NCDData;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onSaveInstanceState()::mGroupType=", mGroupType);
        }

        super.onSaveInstanceState(outState);
        outState.putInt("saved_instance_group_type", mGroupType);
        
        if(mNewTagDialog != null && mNewTagDialog.isShowing()){
        	outState.putBoolean("IS_TAGDIALOG_SHOWING", true);
        	outState.putString("TAG_TEXT", tagEdit.getText().toString());
        	}
        // The delete flags are always written, true or false, so a restore also clears a stale
        // flag.
        if(deleteHelper != null  && deleteHelper.mDialog != null &&   deleteHelper.mDialog.isShowing()){
        	outState.putInt("SELECTED_POSS", mPoss);
        	outState.putBoolean("IS_DEL_DIALOG_SHOWING", true);
        }else{
        	outState.putBoolean("IS_DEL_DIALOG_SHOWING", false);
        }
        if(mAlbumDeleteDialog != null  && mAlbumDeleteDialog.isShowing()){
        	outState.putInt("SELECTED_POSS", mPoss);
        	outState.putBoolean("IS_DEL_ALBUM_DIALOG_SHOWING", true);
        }else{
        	outState.putBoolean("IS_DEL_ALBUM_DIALOG_SHOWING", false);
        }
        
        outState.putInt("current_timeline_criteria", mCurrentTimelineCriteria);
        outState.putBoolean("is_groupby_showing", isGroupByShowing);

        if(mDeleteState != null)
        outState.putParcelable("helperObject", mDeleteState);
        // The URI and mime type saved here are read back into the static fields when the activity
        // is recreated. A request from the context menu uses mCurrentPos; any other request uses
        // position 0. mCursorHelper and mSingleGroupAdapter must be set whenever this dialog can
        // be showing.
        if(mDataConnectivityDialog != null && mDataConnectivityDialog.isShowing()){
        	outState.putBoolean("IS_SHOWING", true);
        	if(!mIsConextMenu){
        		outState.putString("URI", mCursorHelper.getMediaIDFromCursor(0));
        		outState.putString("MIMETYPE", mSingleGroupAdapter.getMimeTypeForPosition(0));
        	}else{
        		outState.putString("URI", mCursorHelper.getMediaIDFromCursor(mCurrentPos));
        		outState.putString("MIMETYPE", mSingleGroupAdapter.getMimeTypeForPosition(mCurrentPos));
        	}
        	
        }
    }
    
    

    private void getDataFromExtra() {

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mIntentUri = intent.getData();
        mProviderDetailsList = new ArrayList<ProviderDetailsOptions>();

        String action = intent.getAction();
        if ("com.motorola.blurgallery.ACTION_ALBUM_VIEW".equals(action)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "action= ", action.toString());
            }
            // if it is a Friend Feed loc!!
            if (mIntentUri != null && "com.motorola.blur.friendfeed".equals(mIntentUri.getAuthority())) {
                mContentLocation = 3;
                mGroupType = 26;

                return;
            }
        }
        
          
        // Outside the friend-feed case the intent must carry extras, since they are read without a
        // null check.
        mGroupType = extras.getInt("STACK_GROUP_TYPE", -1);
        mStackId = extras.getString("ID");
        mStackTitle = extras.getString("TITLE");
        String contactStr = extras.getString("CONTACT_ID");
        
        // mContactId stays -1 when the extra is empty or not a number.
        if(StringUtils.isNotEmpty(contactStr)){
            try {
                mContactId = Long.parseLong(contactStr);
            } catch(NumberFormatException nfe) {
                //ignore
            }
        }
        // Every non-friend-feed launch is treated as location 2.
        mContentLocation = 2;
        mStartTimeMS = extras.getLong("START_TIME", -1);
        mEndTimeMS = extras.getLong("END_TIME", -1);
        // Both times default to -1, so a missing range is not a span. Start 1000 with end 5000 is
        // a span.
        mIsTimeSpan = mStartTimeMS != mEndTimeMS;

        // getting the extra from intent
        ArrayList<ProviderDetails> providerList = extras.getParcelableArrayList("PROVIDER_LIST");
        
        getProviderDetailsList(providerList);
        
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                if (mProviderDetailsList != null) {
                    for (int i = 0; i < mProviderDetailsList.size(); i++) {
                        ProviderDetails providerDetails = mProviderDetailsList.get(i);
                        if (Logger.isLoggable(TAG, Log.DEBUG)){
                            Logger.i(TAG, 
                                     "getDataFromExtra() mProvider=", providerDetails.provider,
                                     "UserId =", providerDetails.providerUserId);
                    }
                }
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,
                         "getDataFromExtra() mGroupType=", mGroupType,
                         " mStackId=", mStackId,
                         "mContentLocation=", mContentLocation,
                         "mStartTimeMS = ", mStartTimeMS,
                         "mEndTimeMS = ", mEndTimeMS);
            }
            if (mStackTitle != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getDataFromExtra() mStackTitle=", mStackTitle);
            }
            if (mStackId != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getDataFromExtra() mStackId=", mStackId);
            }
        }
    }
    
    /**
     * Converts the given providers to options that are all marked true.
     */
    protected void getProviderDetailsList(ArrayList<ProviderDetails> arrayList) {
    	
    	if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getProviderDetailsList()");
        }
    	
    	// With nothing passed, every supported provider is used and the list is replaced.
    	if (arrayList == null || arrayList.size() <= 0) {
        	//when nothing is passed in Extra
        	
        	if (Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.v(TAG,"getProviderDetailsList() Nothing is passed in Extra ");
            }
        	
        	ArrayList<ProviderDetails> ProviderDetailsList = BGUtils.getSupportedProviders(this);

    		mProviderDetailsList = new ArrayList<ProviderDetailsOptions>();   		
    		
	    		for (ProviderDetails providerDetails : ProviderDetailsList) {
	    			ProviderDetailsOptions providerDetailsOptions =new ProviderDetailsOptions(providerDetails.provider, providerDetails.providerUserId, true);  			    			  			    					
	    			mProviderDetailsList.add(providerDetailsOptions);	    			
	    		}
        
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getProviderDetailsList() count=", arrayList.size());
            }
            // This branch appends to the existing list, so the caller must have created it first.
            for (ProviderDetails pd : arrayList) {
                ProviderDetailsOptions pdo =new ProviderDetailsOptions(pd.provider, pd.providerUserId, true);
                mProviderDetailsList.add(pdo);
            }
        }        
    }

    // -----------------------------CHANGE GROUP TYPE------------------------------/

    private void changeGroupType() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeGroupType() mGroupType=", mGroupType);
        }
    }

    
    
    //-----------------------------CONTEXT MENU------------------------------/
    protected int mCurrentPos = -1;
    protected boolean mStayAlive = false;
	private int mPoss = 0;
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo pos) {
        if (!mIsMultiSelectMode) {
            // Without a long press from the flow view, start with no clicked position
            if (mMotoFlowViewHelper != null && !motoFlowLongPress) {
                mCurrentLongClickedPos = -1;
            }
            // The flow-view long press flag is cleared so it applies to one menu only.
            motoFlowLongPress = false;

            AdapterView.AdapterContextMenuInfo tPos = (AdapterView.AdapterContextMenuInfo) pos;
            // A position from the adapter overrides the one kept from the flow view.
            if (null != tPos) {
                mCurrentLongClickedPos = tPos.position;
            }
			
            if (mCurrentLongClickedPos >= 0) {
                if (mInflater == null)
                    mInflater = getMenuInflater();
               
                // Single items get a per-item menu only in recently added or time-span views.
                // Grouped rows get the album menu instead.
                if ((mCurrentTimelineCriteria == 11 ||
                		mIsTimeSpan)) {
                	// Set contextMenu
	                int mimeType = mSingleGroupAdapter.getMimeTypeIntForPosition(mCurrentLongClickedPos);	
	                if (Logger.isLoggable(TAG, Log.DEBUG)) {
	                    Logger.i(TAG, "onCreateContextMenu()::mCurrentLongClickedPos=",
	                    		mCurrentLongClickedPos, " mimeType= ", mimeType, " mContentLocation=" + mContentLocation);
	                }
	                
	                // 1 is the image mime type
	                if (1 == mimeType) {
	                    mInflater.inflate(R.menu.single_item_context_menu_network_image, menu);
	                } else {
	                    mInflater.inflate(R.menu.single_item_context_menu_network_video, menu);
	                    if(mCurrentLongClickedPos != -1)
	                    {
	                    	String provider = mCursorHelper.getProvider(mCurrentLongClickedPos);
		                    // Play-on stays hidden when the provider is unknown or is youtube.
		                    if(provider == null || provider.equalsIgnoreCase("youtube"))
		                    {
		                    	BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on),false);
		                    }
		                    else
		                    {
		                    	BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on),true);
		                    }
	                    }
	                }
                // Friend media and dashboard launches cannot be deleted. Copy to media server is
                // hidden in every case.
                boolean isFriendMedia = mGroupType == 26 ||
                						 mContentLocation == 3
                						|| mIsLaunchFromDashboard;
                
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.delete), !isFriendMedia);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.copy_to_media_server),false);
                
                menu.setHeaderTitle(mimeType == 1 ? R.string.context_menu_header
                        : R.string.video_context_menu_header);
                } else {
                	//Set parent's context 	
                	mInflater.inflate(R.menu.group_item_context_menu_local_image, menu);
                    
                    // Set header;
                    menu.setHeaderTitle(R.string.context_album_header);
                    
                    // Remove items for online provider.
                    BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_to_album), false);
                }
            }
        }
    }

    private boolean mIsConextMenu = false;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    		
    	Activity mResolverActivity = getResolverActivity();
    	AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	int position;
    	// A menu opened from the flow view has no adapter info, so the position set at long press
    	// is used.
    	if(info == null){
    		position = mCurrentLongClickedPos;
    	}else{
    		position = info.position;
    	}
    	
    	if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onContextItemSelected()::item=", item.getItemId(), "position= ", position);
        }
    	
        // mCurrentPos is kept for onSaveInstanceState while the connectivity dialog is up.
        mCurrentPos = position;
      switch (item.getItemId()) {
      
      case R.id.slideshow: {
          mStayAlive = true;
          
          // Timeline rows carry their own window. The slideshow overwrites the activity's start
          // and end times, and later saves and NonConfigData carry these values.
          if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
              mStartTimeMS = ((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter).getStartTimeMS(position);
              mEndTimeMS = ((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter).getEndTimeMS(position);
          }
          
              BGUtils.launchSlideshow(this, makeImageGroupSpec(position));
          break;
      }

      case R.id.view: {
          mStayAlive = true;
          BGUtils.launchBrowseImages(this, makeImageGroupSpec(position), getUri(position), mIsLaunchFromDashboard);
          break;
      }
      
      case R.id.play_video: {
          mStayAlive = true;
          Logger.d(TAG,"playVideoUri::", getUri(position));
          launchVideoApplication(position);
          break;
      }    
        
      case R.id.picture_info: {
          mStayAlive = true;
          BGUtils.launchShowPictureInfo(this, getUri(position), makeImageGroupSpec(position), position, 
        		  	7, mCursorHelper.getLocalMediaId(position),null);
          break;
      }
      
      case R.id.video_info: {
          mStayAlive = true;
          BGUtils.launchShowVideoInfo(this, getUri(position), makeImageGroupSpec(position), position, 
        		  	7, mCursorHelper.getLocalMediaId(position),null);
          break;
      }
      
      case R.id.delete: {
    	deleteMedia(position);
        break;
      }
      
      case R.id.play_on:{
    	  mStayAlive = true;
    	  // This flag makes a saved state record the long-clicked item instead of position 0.
    	  mIsConextMenu = true;
    	  WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	  // With Wi-Fi off dialog 19 is shown. Otherwise connectivity is checked in the background
    	  // behind a progress dialog.
    	  if(!wm.isWifiEnabled()) {
    		  showDialog(19);
    	  } else {
    		  displayDataCheckProgressBar();
    		  new checkOnlineTask().execute();
    	  }
    	  break;
      }
      
      case R.id.copy_to_media_server:{
    	  mStayAlive = true;
    	    if(!BGUtils.isConnected(getApplicationContext())) {
				Toast.makeText(this, R.string.no_netaccess, Toast.LENGTH_LONG).show();
			}
	    	String uri =mCursorHelper.getMediaIDFromCursor(position); 
	        ArrayList<String> lsTitleString = new ArrayList<String>();
		    lsTitleString.add(uri);
		    
		    BGUtils.uploadDlna(this, null, 0L, mSingleGroupAdapter.getMimeTypeForPosition(position), lsTitleString, null, true, false);
        	break;
      }
      
        default: {
        	// A menu belonging to another activity is left alone
        	if(mResolverActivity != null && mResolverActivity != this) {
        		break;
        	}
        	super.onContextItemSelected(item);
            break;
        }
      }
      
      // Every item is reported as handled, including ones passed to the superclass.
      return true;
    }
    
    // ==============================================================================
    // OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu appears only once the adapter exists. Nothing is inflated here.
        return mSingleGroupAdapter != null;
    }
   
}
