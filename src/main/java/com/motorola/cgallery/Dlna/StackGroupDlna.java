/*
 * Browses a DLNA server's folder tree as a stack of albums, reading rows from the DlnaUtil content
 * provider keyed by object id and parent object id. Tapping a row either shows children already in
 * the provider or asks ContentBrwGalleryActivity (started as a service in onCreate) to fetch them
 * with the progress bar on; refreshContent then decides whether to open SingleGroupDlna for
 * image/video folders or swap the list in place through changeScreen. mObjId tracks the current
 * container, and back walks up one level by looking up that container's parent. onScroll requests
 * further batches when the last loaded row becomes visible, guarded by isReqNxtBchInProcess. Two
 * receivers handle wifi loss, server disconnects, rescans and service stops.
 */
package com.motorola.cgallery.Dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.ProviderDetailsOptions;
import com.motorola.cgallery.StackGroupOnline;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.GallerySettings;
import com.motorola.motgallery.R;

public class StackGroupDlna extends StackGroupOnline implements IStackGroupPlugin, IDlnaUpdatesPlugin, IDlnaContentBrwObserver {
    
    private static final String TAG = BGUtils.getCGTag("StackGroupDlna");
    /**
     * Bundle keys written by onSaveInstanceState and read in onCreate, so a recreated screen
     * reopens the same container and restores whether a remote fetch was still pending.
     */
    private static final String SAVE_PRNTOBJID = "SAVEPARENTOBJID";
    private static final String SAVE_RMTFTPRG = "SAVERMTFTPRG";
    /**
     * Request code for SingleGroupDlna; onActivityResult only reacts to this code.
     */
    private static final int REQUEST_VIEW_SINGLE = 10;
    
    // Start of MENU
    private final int HOME_DEVICES = 0;
    /**
     * Option menu item ids, used as item ids in onPrepareOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int GOTO_START = 1; 
    private final int SETTINGS = 2;  
    /**
     * Dialog id for the rescan prompt, shown by both receivers and built in onCreateDialog.
     */
    private static final int PROMPT_FOR_RESCAN_KEY = 16;
    // End of MENU
    
    private String mObjId;
    /**
     * Landscape-only header views; they stay null in portrait, so displayProgressBar null-checks
     * them.
     */
    private RelativeLayout stack_header_dlna;
    /**
     * Set from the five-argument refreshContent and passed to onActivityQuit when back is pressed.
     */
    private String mRootObjId;
    /**
     * True while a remote fetch is outstanding. It starts true so onResume keeps the progress bar
     * up until the first refreshContent clears it; handleItemClick sets it again before each
     * remote fetch.
     */
    private boolean isRmtFtPrg = true;
    /**
     * Last title computed by populateScreenTitle, reused by the landscape header while the
     * progress bar shows. If a lookup finds nothing, the previous title stays.
     */
    private String tTitle = null;
    
    /**
     * Pairs the register in onResume with the unregister in onStop so mReceiver is never
     * registered twice or unregistered while not registered.
     */
    private boolean isRegisteredRec;
    /**
     * Set when onScroll requests a batch and cleared on resume or when a refresh reports the
     * download complete. Until then onScroll sends no further batch requests.
     */
    private boolean isReqNxtBchInProcess;
    /**
     * Registered in onCreate and unregistered in onDestroy, so unlike mReceiver it keeps listening
     * while the activity is stopped.
     */
    private BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The shared instance can still be unset here, so it is fetched before any handler
            // relies on it.
            if (mActivity == null) {
                mActivity = ContentBrwGalleryActivity.getInstance(StackGroupDlna.this);
            }
            
            if (intent.getAction().equals("com.motorola.blur.gallery.dlna.DISCONNECT")) {
                Logger.i(TAG, "DISCONNECT");
                showDialog(PROMPT_FOR_RESCAN_KEY);
            } else if ("com.motorola.blur.gallery.dlna.rescanServers".equals(action)) {
                finish();
            } else if ("com.motorola.Dlna.dlnastop".equals(action)) {
                // Clearing the flag makes the cleanUp run from onDestroy shut down mActivity even
                // if state was saved earlier.
                isSaveInstanceCalled = false;
                finish();
            }
        }
    };
    
    // Leaves for the dashboard when wifi drops, prompts for a rescan on disconnect
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Logger.i(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION");
                NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a fully DISCONNECTED detailed state triggers leaving; other wifi states
                // fall through. The return skips the disconnect check below, because this activity
                // is already finishing.
                if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    Toast.makeText(StackGroupDlna.this, R.string.wifi_disconnected, Toast.LENGTH_LONG).show();
                    sendBroadcast(new Intent("com.motorola.dlna.service.playerstop"));
                    Intent dashboard = new Intent();
                    dashboard.setClass(StackGroupDlna.this, Dashboard.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboard);
                    finish();
                    return;
                }
            }
            
            if (action.equals("com.motorola.blur.gallery.dlna.DISCONNECT")) {
                Logger.i(TAG, "DISCONNECT");
                showDialog(PROMPT_FOR_RESCAN_KEY);
            }
        }
    };
    
    /**
     * Last count given to populateScreenTitleCount. displayProgressBar uses it to pick the
     * landscape count text: 0 or 1 selects count_album, 2 or more selects count_albums.
     */
    private int mItmCnt;
    private TextView mSpinner_text_dlna;
    private TextView mGroup_title_count_dlna;
    /**
     * True from onCreate until onStop. onActivityResult uses it to tell a plain return from
     * SingleGroupDlna (flag false after onStop) from a return into a recreated activity (flag
     * true).
     */
    private boolean isOnCreateCalled;
    /**
     * Set when state is saved, so cleanUp leaves mActivity running for the recreated screen.
     * Cleared on resume and on the dlna-stop broadcast.
     */
    private boolean isSaveInstanceCalled;
    /**
     * Instance obtained from ContentBrwGalleryActivity.getInstance. It is fetched lazily in
     * several places because it may still be null, and it is set back to null in onDestroy.
     */
    private ContentBrwGalleryActivity mActivity;
    /**
     * Server name from the launching intent; used as the title at the root object "0" and
     * forwarded to SingleGroupDlna.
     */
    private String mCurrentServerName;
    
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate stackgroup");

        mCurrentServerName = getIntent().getStringExtra("ServerName");
        isOnCreateCalled = true;

        // Registers this screen as the browse observer and starts ContentBrwGalleryActivity as a
        // service, so fetch results can be delivered to this screen.
        ContentBrwGalleryActivity.registerObserver(StackGroupDlna.this);
        Intent tempIntent = new Intent(StackGroupDlna.this, ContentBrwGalleryActivity.class);
        startService(tempIntent);
        
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVE_PRNTOBJID)) {
                String tPrntObjId = (String)savedInstanceState.get(SAVE_PRNTOBJID);
                mObjId = tPrntObjId;

                // The restored id is written into the intent because the no-argument createCursor
                // builds its query from the intent extras, so the restored container is listed
                // instead of the one first launched.
                getIntent().putExtra("parentobjid", tPrntObjId);
                isRmtFtPrg = savedInstanceState.getBoolean(SAVE_RMTFTPRG, false);
            }
        }

        mIStackGroupPlugin = this;
        super.onCreate(savedInstanceState);
        
        if (mActivity == null) {
            mActivity = ContentBrwGalleryActivity.getInstance(StackGroupDlna.this);
        }
        
        // Progress is shown from the start; refreshContent hides it once content arrives.
        displayProgressBar(true);
        IntentFilter i1 = new IntentFilter();
        i1.addAction("com.motorola.blur.gallery.dlna.rescanServers");
        i1.addAction("com.motorola.Dlna.dlnastop");
        registerReceiver(mDisconnectReceiver, i1);

        // With mRefreshContent null, the refresh-view steps in displayProgressBar,
        // removeProgresBar and initActivityUI are skipped by their null checks.
        mRefreshContent = null;

        // stack_header
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            stack_header_dlna = (RelativeLayout) findViewById(R.id.stack_header_dlna);
            stack_header_dlna.setVisibility(View.VISIBLE);
            mSpinner_text_dlna = (TextView) findViewById(R.id.spinner_text_dlna);
            mGroup_title_count_dlna = (TextView) findViewById(R.id.group_title_count_dlna);
        }
    }
    
    /**
     * Opens the tapped row. If the provider already holds rows whose obj_parent_id is the tapped
     * id, refreshContent shows them at once. Otherwise the progress bar goes up and useMe asks the
     * service to fetch them. For example, tapping object "12" with no cached children calls
     * useMe("12", serviceId, position) and sets isRmtFtPrg. mObjId is updated in both cases, so
     * back and onResume act on the tapped container.
     */
    protected void handleItemClick(int position) {
        String tObjId;
        int tServiceId;

        if (mActivity == null) {
            mActivity = ContentBrwGalleryActivity.getInstance(this);
        }

        if (mActivity == null || mCursorHelper == null) {
            return;
        }
        tObjId = ((DlnaStackOnlineCursorHelper)mCursorHelper).getObjIdFromCursor(position);
        tServiceId = ((DlnaStackOnlineCursorHelper)mCursorHelper).getServiceIdFromCursor(position);
        ((DlnaStackOnlineCursorHelper)mCursorHelper).getTitle(position);

        String[] tSelArgs = new String[1];
        tSelArgs[0] = tObjId;
        Cursor tCursor = getContentResolver().query(DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                "obj_parent_id=?", tSelArgs, null);

        mObjId = tObjId;
        if (tCursor != null && tCursor.getCount() > 0) {
            refreshContent(tObjId, false, position);
        } else {
            isRmtFtPrg = true;
            displayProgressBar(true);
            ContentBrwGalleryActivity.useMe(tObjId, tServiceId, position);
        }
        
        if (tCursor != null) {
            tCursor.close();
        }
    }
    
    /**
     * Builds the long-press menu. All three groups are hidden first, then one is shown according
     * to the row's mime type int: VIDEO, IMAGE, or 0 for the default group. Any other value,
     * including -1 when there is no cursor helper, leaves every group hidden and sets no header.
     * The position is kept in mCurrentLongClickedPos for onContextItemSelected.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        AdapterView.AdapterContextMenuInfo pos = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if (pos != null) {
            mCurrentLongClickedPos = pos.position;
        }

        int tObjType = -1;
        String tTitle = "";
        if (mInflater == null) {
            mInflater = getMenuInflater();
        }
        mInflater.inflate(R.menu.contentbrwgallery_context_menu, menu);
        menu.setGroupVisible(R.id.network_video, false);
        menu.setGroupVisible(R.id.network_image, false);
        menu.setGroupVisible(R.id.default_cmenu, false);
        if (mCursorHelper != null && mCurrentLongClickedPos != -1) {
            tObjType = ((DlnaStackOnlineCursorHelper)mCursorHelper).getMimeTypeIntFromCursor(mCurrentLongClickedPos);
            tTitle = ((DlnaStackOnlineCursorHelper)mCursorHelper).getTitle(mCurrentLongClickedPos);
        }
        if (tObjType == DlnaUtil.VIDEO) {
            menu.setGroupVisible(R.id.network_video, true);
            menu.setHeaderTitle(tTitle);
        } else if (tObjType == DlnaUtil.IMAGE) {
            menu.setGroupVisible(R.id.network_image, true);
            menu.setHeaderTitle(tTitle);
        } else if (tObjType == 0) {
            menu.setGroupVisible(R.id.default_cmenu, true);
            menu.setHeaderTitle(tTitle);
        }
    }
    
    /**
     * Falls back to the stored long-press position when the item carries no menu info. Only the
     * view item does anything, yet every selection returns true.
     */
    public boolean onContextItemSelected(MenuItem aItem) {
        AdapterView.AdapterContextMenuInfo tMenuInfo = (AdapterView.AdapterContextMenuInfo)aItem.getMenuInfo();
        int tPosi = -1;
        if (tMenuInfo != null) {
            tPosi = tMenuInfo.position;
        } else {
            tPosi = mCurrentLongClickedPos;
        }
        switch (aItem.getItemId()) {
            case R.id.view:
                handleItemClick(tPosi);
                break;
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items; onPrepareOptionsMenu clears and rebuilds them each
        // time the menu opens.
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
       
        MenuItem item; 
        // The order arguments 0, 1, 2 put gallery home first even though its id is 1.
        item = menu.add(0, GOTO_START, 0, R.string.gallery_home);
        item.setIcon(R.drawable.ic_menu_gallery_home);
        item = menu.add(0, HOME_DEVICES, 1, R.string.home_devices); 
        item.setIcon(R.drawable.ic_menu_media_servers_new);
        item = menu.add(0, SETTINGS, 2, R.string.settings);
        item.setIcon(android.R.drawable.ic_menu_preferences);
        
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    public boolean onOptionsItemSelected(MenuItem aItem) {
        Intent intent;
        switch (aItem.getItemId()){
            // Reopens the device finder with a rescan and clears the activities above it. Unlike
            // GOTO_START, this screen is not finished explicitly.
            case HOME_DEVICES:
                intent = new Intent();
                intent.setClass(this, DeviceFinderGalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Rescan", true);
                intent.putExtra("frmStackGpDlna", true);
                intent.putExtra("DeviceType", DlnaUtil.DEVICE_DMS);
                startActivity(intent);
                
                break;
                
            case GOTO_START:
                intent = new Intent();
                intent.setClass(this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                
                finish();
                break;
                
            case SETTINGS:
                intent = new Intent();
                intent.setClass(this, GallerySettings.class);
                startActivity(intent);
                // Passing 0, 0 opens settings without a transition animation.
                overridePendingTransition(0, 0);
                
                break;
        } 

        return true;
    }
    
    public void startPlayOn(int position) {
    }
    
    private void startShareMedia(int position, boolean isVideo) {
        
    }
    
    private void launchPictureInfo(int position) {
        
    }
    
    private void launchVideoInfo(int position) {
        
    }
    
    /**
     * Decides what to show for tObjId once its children are available. Root "0" without the
     * playable flag just relists the root. Otherwise the first child row decides: image or video
     * opens SingleGroupDlna and leaves the progress bar for it, audio shows the no-content
     * message, and any other type lists tObjId in place. No children gives a toast.
     */
    public void refreshContent(String tObjId, boolean isPlayableMedia, int tPosition) {
        Logger.i(TAG, "refreshContent:: tObjId=",tObjId);
        // Any call here means the pending remote fetch is over, even on the early return below.
        isRmtFtPrg = false;

        boolean isDismissProgBar = true;

        if (mCursorHelper == null || tObjId == null) {
            displayProgressBar(false);
            return;
        }

        // Equivalent to: tObjId is not "0", or isPlayableMedia is true.
        if (!tObjId.equals("0") || (tObjId.equals("0") && isPlayableMedia)) {
            String[] tSelArgs = null;
            tSelArgs = new String[1];
            tSelArgs[0] = tObjId;
            Cursor c = getContentResolver().query(DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                    "obj_parent_id=?", tSelArgs, null);

            if (c != null) {
                int tObjType;
                int tServiceId;
                String tPrntObjId;
                boolean isDownCmpt;
                
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    tObjType = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_TYPE_INDEX);
                    tServiceId = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_SERVICE_ID_INDEX);
                    tPrntObjId = c.getString(DlnaUtil.REMOTECONTENT_OBJ_PARENT_ID_INDEX);

                    // Only the first child's type is checked, so a container whose first row is an
                    // image opens SingleGroupDlna even if later rows differ.
                    if (tObjType == DlnaUtil.IMAGE || tObjType == DlnaUtil.VIDEO) {
                        isDismissProgBar = false;

                        if (mActivity == null) {
                            mActivity = ContentBrwGalleryActivity.getInstance(this);
                        }

                        isDownCmpt = mActivity.isDownloadComplete(tServiceId);
                        launchTimeLineActivity(tPrntObjId, tServiceId, isDownCmpt);
                    } else if (tObjType == DlnaUtil.AUDIO) {
                        mNoAlbums.setVisibility(View.VISIBLE);
                        TextView tNoContent = (TextView)mNoAlbums.findViewById(R.id.no_content_text);
                        tNoContent.setText(R.string.no_gallery_content);
                    } else {
                        changeScreen(false, tObjId);
                    }
                } else {
                    Toast.makeText(this, R.string.no_media_to_display, Toast.LENGTH_LONG).show();
                }
            }

            if (c != null) {
                c.close();
            }
        } else if (!isPlayableMedia) {
            changeScreen(false, tObjId);
        }

        if (isDismissProgBar) {
            displayProgressBar(false);
        }

    }
    
    /**
     * Lists the container named by the intent's parentobjid extra, which changeScreen and onCreate
     * keep current.
     */
    protected boolean createCursor() {
        return createCursor(false, null);
    }
    
    /**
     * Replaces the cursor helper, closing the old one first. tForObjId selects
     * createCursorForObjId(tQryObj); otherwise the query comes from the intent. It returns false
     * when no cursor was produced, yet mCursorHelper stays non-null. With rows present, the title
     * is refreshed from row 0's parent id.
     */
    private boolean createCursor(boolean tForObjId, String tQryObj) {
        boolean status = true;
        
        if (mCursorHelper != null) {
            mCursorHelper.closeCursor();
            mCursorHelper = null;
        }

        mCursorHelper = new DlnaStackOnlineCursorHelper(this);
        Cursor tempCursor = null;
        if (tForObjId) {
            tempCursor = ((DlnaStackOnlineCursorHelper)mCursorHelper).createCursorForObjId(tQryObj);
        } else {
            tempCursor = ((DlnaStackOnlineCursorHelper)mCursorHelper).createCursor(getIntent());
        }
        if (tempCursor == null) {
            status = false;
        }

        if (mCursorHelper != null && mCursorHelper.getCount() > 0 ) {
            String tPObjid = ((DlnaStackOnlineCursorHelper)mCursorHelper).getParentIdFromCursor(0);
            populateScreenTitle(tPObjid);
        }

        return status;
    }
    
    /**
     * Started for result so onActivityResult can restore this list when SingleGroupDlna returns.
     * The downloadcomplete extra comes from mActivity.isDownloadComplete for the service.
     */
    private void launchTimeLineActivity(String tPrntObjId, int tServiceId, boolean isDownCmpt) {

        Intent intent = new Intent();
        intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION);
        intent.putExtra("parentobjid", tPrntObjId);
        intent.putExtra("serviceid", tServiceId);
        intent.putExtra("downloadcomplete", isDownCmpt);
        
        if (mCurrentServerName != null) {
            intent.putExtra("ServerName", mCurrentServerName);
        }

        intent.setClass(getApplicationContext(), com.motorola.cgallery.Dlna.SingleGroupDlna.class);
        startActivityForResult(intent, REQUEST_VIEW_SINGLE);
        overridePendingTransition(0, 0);
    }
    
    /**
     * Back is always consumed. When rows exist, mActivity is told which root and service the user
     * is leaving, then handleBackKey moves up a level or finishes. Other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mCursorHelper.getCount() > 0) {
                    int serviceId = ((DlnaStackOnlineCursorHelper)mCursorHelper).getServiceIdFromCursor(0);
                    Logger.i(TAG, "KEYCODE_BACK:: serviceId=",serviceId, " mRootObjId=", mRootObjId);
                    if (mActivity == null) {
                        mActivity = ContentBrwGalleryActivity.getInstance(this);
                    }
                    mActivity.onActivityQuit(mRootObjId, serviceId);
                }
                
                displayProgressBar(false);
                handleBackKey();
                handled = true;
                break;
        }
        return handled;
    }
    
    /**
     * Moves one level up. It looks up the current container's row by obj_id and lists its parent,
     * for example mObjId "12" with parent "5" becomes mObjId "5" and lists "5". A missing row or
     * an empty parent leaves the screen as is and returns false. At root "0" or with no current
     * id, the activity finishes.
     */
    private boolean handleBackKey() {
        boolean status = false;
        Cursor c;

        if (mObjId != null && !mObjId.equals("0")) {
            String[] tSelArgs = new String[1];
            tSelArgs[0] = mObjId;
            c = getContentResolver().query(DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                    "obj_id=?", tSelArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String tPObj = c.getString(DlnaUtil.REMOTECONTENT_OBJ_PARENT_ID_INDEX);
                if (tPObj != null && !"".equals(tPObj)) {
                    mObjId = tPObj;
                    changeScreen(false, tPObj);
                    status = true;
                }
            }

            if (c != null) {
                c.close();
            }

        } else {
            finish();
        }

        return status;
    }
    
    /**
     * isObjCriteria true queries by object id. False writes tObject into the intent first, so
     * createCursor() and any later recreation list the same container. An existing adapter just
     * swaps cursors; otherwise the whole view is built.
     */
    private void changeScreen(boolean isObjCriteria, String tObject) {
        
        if (isObjCriteria) {
            createCursor(true, tObject);
        } else {
            getIntent().putExtra("parentobjid", tObject);
            createCursor();
        }

        if (mStackGroupOnlineAdapter != null) {
            mStackGroupOnlineAdapter.changeCursor(mCursorHelper);
            refreshAdapterView(-1);
        } else {
            startCreateViewProcess();
        }
        
        populateScreenTitle(tObject);
    }
    
    /**
     * Title for a container: at root "0" or null it is the server name. Otherwise it is the
     * container's own title, taken only when its row exists and has a non-empty parent. The result
     * appears in mSpinnerText when both are non-null.
     */
    protected void populateScreenTitle(String tObject) {
        Cursor c;
        String[] tSelArg;

        if (tObject != null && !"0".equals(tObject)) {
            tSelArg = new String[1];
            tSelArg[0] = tObject;
            c = getContentResolver().query(DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                    "obj_id=?", tSelArg, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String tPrnt = c.getString(DlnaUtil.REMOTECONTENT_OBJ_PARENT_ID_INDEX);
                
                if (tPrnt != null && !"".equals(tPrnt)) {
                    Cursor tmpCursor = getContentResolver().query(DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                            "obj_id=?", tSelArg, null);
                    if (tmpCursor != null && tmpCursor.getCount() > 0) {
                        tmpCursor.moveToFirst();
                        tTitle = tmpCursor.getString(DlnaUtil.REMOTECONTENT_OBJ_TITLE_INDEX);
                    }
                    if (tmpCursor != null) {
                        tmpCursor.close();
                    }
                }

            } 

            if (c != null) {
                c.close();
            }
        } else {
            tTitle = mCurrentServerName;
        }

        if (tTitle != null && mSpinnerText != null) {
            mSpinnerText.setVisibility(View.VISIBLE);
            mSpinnerText.setText(tTitle);
        }
    }
    
    /**
     * Saves the current container, taken as row 0's parent id, only when rows exist and that id is
     * non-empty. Setting isSaveInstanceCalled makes the following cleanUp keep mActivity alive for
     * the recreated screen.
     */
    protected void onSaveInstanceState(Bundle outState) {
        if (mCursorHelper != null && mCursorHelper.getCount() > 0) {
            String tPrntId = ((DlnaStackOnlineCursorHelper)mCursorHelper).getParentIdFromCursor(0);
            if (tPrntId != null && !"".equals(tPrntId)) {
                outState.putString(SAVE_PRNTOBJID, tPrntId);
                outState.putBoolean(SAVE_RMTFTPRG, isRmtFtPrg);
            }
        }
        isSaveInstanceCalled = true;
        super.onSaveInstanceState(outState);
    }
    
    
    /**
     * Shuts down mActivity only when no state save preceded this, meaning the screen is going away
     * for good.
     */
    public void cleanUp() {
        
        if (!isSaveInstanceCalled) {
            
            if (mActivity != null) {
                mActivity.cleanUp();
            }
        }
    }
    
    /**
     * Shows or hides the progress bar. In landscape, while it spins, the base title and count are
     * swapped for the DLNA header filled from tTitle and mItmCnt; hiding reverses the swap. The
     * refresh view and divider are hidden either way.
     */
    private void displayProgressBar(boolean isDisplay) {
        if (mProgressBar != null) {
            if (isDisplay) {
                mProgressBar.setVisibility(View.VISIBLE);
                // stackgroup title
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mSpinnerText.setVisibility(View.INVISIBLE);
                    mGroupItemCount.setVisibility(View.INVISIBLE);
                    if ((mSpinner_text_dlna != null)&&(tTitle!=null)){
                        mSpinner_text_dlna.setText(tTitle);
                        mSpinner_text_dlna.setVisibility(View.VISIBLE);
                    }
                    if (mGroup_title_count_dlna != null) {
                        int res = (mItmCnt <=1) ? R.string.count_album : R.string.count_albums;
                        String itmCnt = getResources().getString(res, mItmCnt);
                        mGroup_title_count_dlna.setText(itmCnt);
                        mGroup_title_count_dlna.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                // stackgroup title
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    mSpinnerText.setVisibility(View.VISIBLE);
                    mGroupItemCount.setVisibility(View.VISIBLE);
                    if (mSpinner_text_dlna!=null) {
                        mSpinner_text_dlna.setVisibility(View.INVISIBLE);
                    }
                    if (mGroup_title_count_dlna!=null) {
                        mGroup_title_count_dlna.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        if (mRefreshContent != null) {
            if (mDivider != null) {
                mDivider.setVisibility(View.GONE);
            }
            mRefreshContent.setVisibility(View.GONE);
        }

    }
    
    /**
     * Uses GONE rather than INVISIBLE, so these views also give up their layout space.
     */
    protected void removeProgresBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.GONE);
        }

        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hides the tumbler, refresh view and divider that the base UI set up, since this screen does
     * not use them.
     */
    protected void initActivityUI() {
        super.initActivityUI();
        if (mTumbler != null) {
            mTumbler.setVisibility(View.GONE);
        }

        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.GONE);
        }

        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }
    
    protected void populateScreenTitle() {
        super.populateScreenTitle();
        if (mTumbler != null) {
            mTumbler.setVisibility(View.GONE);
        }
    }
    
    protected boolean getAlbumsLive(ProviderDetailsOptions providerDetailsOptions) {
        return false;
    }
    
    protected void showEmptyAlbum() {
    }
    
    /**
     * Builds the list from the current cursor helper. Any old adapter is cleaned and replaced by a
     * new DlnaAlbumOnlineAdapter. In multi-select mode the saved selectedItems are re-applied and
     * the counter updated before binding.
     */
    protected void startCreateViewProcess() {
        populateScreenTitle();
        if (mCursorHelper != null) {
            populateScreenTitleCount(mCursorHelper.getCount());
            mMotoFlowVisibility = true;
        }

        if (mNoAlbums != null && mNoAlbums.getVisibility() == View.VISIBLE) {
            mNoAlbums.setVisibility(View.GONE);
        }
        
        if (mStackGroupOnlineAdapter != null) {
            mStackGroupOnlineAdapter.cleanAdapter();
            mStackGroupOnlineAdapter = null;
        }
        
        mStackGroupOnlineAdapter = new DlnaAlbumOnlineAdapter(this, mHandler, this, mCursorHelper,
                getSharedPreferences("com.motorola.connectedgallery", Context.MODE_PRIVATE));

        mStackGroupOnlineAdapter.setLayoutSpec(mCurrentSpec);
        if (isMultiSelectMode) {
            if (selectedItems != null) {
                mStackGroupOnlineAdapter.setMultiSelectMode();
                for (int i = 0; i < selectedItems.length; i++) {
                    mStackGroupOnlineAdapter.setSelected(selectedItems[i]);
                }
                populateMultiSelectCounter(mStackGroupOnlineAdapter.getSelectedCount());
            }
        }
        mStackGroupOnlineAdapter.setOrientation(mOrientation);
        bindMainFrameElements(mStackGroupOnlineAdapter, mGroupType, true);
    }
    
    /**
     * mReceiver is registered here unless it still is (a resume without a stop in between), and
     * isRegisteredRec keeps onStop's unregister balanced. The observer dropped in onPause is
     * registered again, and the current container's stack is requested anew.
     */
    protected void onResume() {
        // Cleared so an onDestroy after this resume runs the full cleanUp.
        isSaveInstanceCalled = false;
        super.onResume();
        
        if (!isRegisteredRec) {
            isRegisteredRec = true;
            IntentFilter f = new IntentFilter();
            f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            f.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            f.addAction("com.motorola.blur.gallery.dlna.DISCONNECT");
            registerReceiver(mReceiver, f);
        }

        if (mActivity != null) {
            ContentBrwGalleryActivity.registerObserver(this);
            if (mObjId != null && !"".equals(mObjId)) {
                ContentBrwGalleryActivity.useMeStack(mObjId, -1, -1);
            }
        }

        // Any batch request still in flight is forgotten, so onScroll may request again after
        // resume.
        isReqNxtBchInProcess = false;
        if (isRmtFtPrg) {
            displayProgressBar(true);
        } else {
            displayProgressBar(false);
        }
        if (mOrientation == 1) {
            if ( mStackGroupOnlineAdapter == null) {
                startCreateViewProcess();
            } else {
                refreshAdapterView(-1);
            }
        }

    }
    
    /**
     * Builds the rescan prompt. OK reopens the device finder with a rescan. Both the cancel button
     * and cancelling by back stop the player by broadcast and return to the dashboard; each path
     * finishes this screen.
     */
    public Dialog onCreateDialog(int id, Bundle extras) {
        AlertDialog dialog;
        switch (id) {
            case PROMPT_FOR_RESCAN_KEY:
                if (mActivity == null) {
                    mActivity = ContentBrwGalleryActivity.getInstance(StackGroupDlna.this);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.browsing_failed));
                builder.setMessage(getString(R.string.prompt_for_rescan_server));
                builder.setCancelable(true);

                builder.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setClass(StackGroupDlna.this, DeviceFinderGalleryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Rescan", true);
                        intent.putExtra("DeviceType", DlnaUtil.DEVICE_DMS);
                        startActivity(intent);
                        
                        finish();
                        
                    }
                });

                builder.setNegativeButton(getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendBroadcast(new Intent("com.motorola.dlna.service.playerstop"));
                        Intent intent = new Intent();
                        intent.setClass(StackGroupDlna.this, Dashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        
                        finish();
                    }
                });
                
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface d) {
                        sendBroadcast(new Intent("com.motorola.dlna.service.playerstop"));
                        Intent intent = new Intent();
                        intent.setClass(StackGroupDlna.this, Dashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        
                        finish();
                        
                    }

                });
                builder.setOnKeyListener(DlnaUtil.mOnKeyListener);
                dialog = builder.create();
                return dialog;
            default:
                dialog = null;
        }
        return dialog;
    }
    
    /**
     * Clearing isOnCreateCalled marks that the activity survived in the background, so
     * onActivityResult will restore the list when SingleGroupDlna returns.
     */
    protected void onStop() {
        super.onStop();
        if (isRegisteredRec) {
            isRegisteredRec = false;
            unregisterReceiver(mReceiver);
        }
        displayProgressBar(false);
        isOnCreateCalled = false;
    }

    /**
     * mDisconnectReceiver was registered in onCreate, so it is unregistered here.
     */
    protected synchronized void onDestroy() {
        Logger.i(TAG, "onDestroy");
        unregisterReceiver(mDisconnectReceiver);
        cleanUp();
        mActivity = null;
        super.onDestroy();
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int request_code, int result_code, Intent data){
		switch(request_code){	
			case REQUEST_VIEW_SINGLE:
			    // For a plain return, mObjId still names the image or video folder opened from
			    // handleItemClick. handleBackKey then relists that folder's parent, the list the
			    // user left, and makes it current.
			    if (!isOnCreateCalled) {
			        handleBackKey();
			    }
			break;
			default:
			break;
	    }
	}
	
	/**
	 * Callback form that also records the root id. The batch guard is cleared only once the
	 * service reports the download complete, so partial batches do not trigger new requests.
	 */
	public void refreshContent(String tObjId, boolean isPlayableMedia, int tPosition, boolean isDownloadCompleted, int totalChildrenCount) {
        if (isDownloadCompleted) {
            isReqNxtBchInProcess = false;
        }
        mRootObjId = tObjId;
	    refreshContent(tObjId, isPlayableMedia, tPosition);
	}
	


    protected void getAlbumCountLive(boolean forceRefresh) {
    }

    protected void handleActionUpdateAlbumCount(Intent intent) {
    }
    /**
     * onPause. Unregisters the content browse observer.
     */
    @Override
    protected void onPause() {
        if (mActivity != null) {
            ContentBrwGalleryActivity.unRegisterObserver();
        }

        super.onPause();
    }
    
    /**
     * Total child count reported for the current container; -1 until a lookup succeeds, after
     * which the last known value is kept.
     */
    private int mTotalNoOfItems = -1;
    /**
     * Loads more rows when the list is scrolled to its end. The total comes from the NUM_ITEMS
     * column of the parent of the last visible row. Example: 20 rows loaded, total 50, first
     * visible 15 with 5 visible gives last 20 == 20 < 50, so fetchNextBatchContents(parent, id of
     * row 19, service, 20, 50) runs, unless the parent is "0" or the service id is 0.
     */
    public void onScroll(View view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
       
        if (mActivity != null) {
            int tLastVisibleItem = firstVisibleItem + visibleItemCount;
            int tTotalNoOfDBItems = mCursorHelper.getCount();
            if (tLastVisibleItem > 0) {

                String pObjId = ((DlnaStackOnlineCursorHelper) mCursorHelper)
                        .getParentIdFromCursor(tLastVisibleItem - 1);
                String[] tSelArgs = null;
                tSelArgs = new String[1];
                tSelArgs[0] = pObjId;

                Cursor c = getContentResolver().query(
                        DlnaUtil.CONTENT_URI,
                        DlnaUtil.PROJECTION,
                        "obj_id=?",
                        tSelArgs, null);

                int tmpNumOfItems;
                if (c != null) {

                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        tmpNumOfItems = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_NUM_ITEMS_INDEX);
                        mTotalNoOfItems = tmpNumOfItems;
                    }
                    c.close();
                }
            }
        
            if (mTotalNoOfItems != -1) {
                if ((tLastVisibleItem == tTotalNoOfDBItems)
                        && (tTotalNoOfDBItems < mTotalNoOfItems)) {

                    if (!isReqNxtBchInProcess) {
                        String pObjId = ((DlnaStackOnlineCursorHelper) mCursorHelper)
                                .getParentIdFromCursor(tLastVisibleItem - 1);
                        String objId = ((DlnaStackOnlineCursorHelper) mCursorHelper)
                                .getObjIdFromCursor(tLastVisibleItem - 1);
                        int itemPosi = tTotalNoOfDBItems;

                        int serviceId = ((DlnaStackOnlineCursorHelper) mCursorHelper)
                                .getServiceIdFromCursor(tLastVisibleItem - 1);

                        if (!pObjId.equals("0") && (serviceId != 0)) {
                            isReqNxtBchInProcess = true;
                            displayProgressBar(true);
                            mActivity.fetchNextBatchContents(pObjId, objId,
                                    serviceId, itemPosi, mTotalNoOfItems);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The count is kept for the landscape header that displayProgressBar shows.
     */
    protected void populateScreenTitleCount(int count) {
        mItmCnt = count;
        super.populateScreenTitleCount(count);
    }


   
}
