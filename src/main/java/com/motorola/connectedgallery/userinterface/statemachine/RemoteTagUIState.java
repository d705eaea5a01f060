/*
 * Drives the tag list screen as a multi-select state: it builds a RemoteTagAdapter over the tag
 * cursor held in mCursor, formats a tag-count title from that cursor, wraps cursor rows as
 * TagEntity objects and opens MediaExplorerActivity when an item is clicked. Most query, search,
 * filter, menu and dialog hooks are empty or return a fixed null, false or true. The lifecycle
 * methods clear this class's own adapter reference before handing off to the superclass.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.motorola.blur.util.Logger;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.RemoteTagCursor;
import com.motorola.connectedgallery.model.TagEntity;
import com.motorola.connectedgallery.presenter.RemoteTagAdapter;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

public class RemoteTagUIState extends MultiSelectUIState {
    
    public static final String TAG = "RemoteTagASD";

    private final RemoteTagCursor mCursor = null;
    /**
     * Has the same name as the superclass field, so it is a separate field: createAdapter writes
     * both, while deActivate, onSave and onDestroy clear only this one before delegating.
     */
    private UIStateCursorAdapter mAdapter = null;

    public RemoteTagUIState(Class<? extends Object> host, Handler bgHandler) {
        super(host, bgHandler);
    }
  
    /**
     * Clears the local adapter reference first, then lets the superclass run its own teardown;
     * onSave and onDestroy below follow the same order.
     */
    public synchronized void deActivate() {
        mAdapter = null;
        super.deActivate();
    }

    public synchronized void onSave() {        
        mAdapter = null;
        super.onSave();
    }

    public synchronized void onDestroy() {
        mAdapter = null;
        super.onDestroy();
    }

    public void init(Context context, Handler backgroundHandler, Handler uiHandler, 
            SwitchableUIModeInterface switchableModeInterface, StackableUIInterface stackableUIInterface, 
            boolean uiSwitcher) {
    }
    
    public void setFilter(Context context, Activity currentActivity,
                String[] filterColumn, String filterValue, Handler backgroundHandler, 
                Handler uiHandler, StackableUIInterface stackableActivityInterface, boolean hideOffline) {
        //Do nothing
    }

    public void setNewSearchFilter(Context context, String searchString, Handler backgroundHandler,
            Handler uiHandler, StackableUIInterface stackableActivityInterface) {
    }

    /**
     * Builds one adapter over mCursor and stores that same instance in this class's field and in
     * the superclass field before returning it.
     */
    public UIStateCursorAdapter createAdapter(Context context,
            BitmapRequester bitmapRequestor) {
        mAdapter = new RemoteTagAdapter(context, mCursor, bitmapRequestor);
        super.mAdapter = mAdapter;
        return mAdapter;
    }

    public boolean isSearchMode() {
        return false;
    }

    public Cursor getDataCursor() {        
        return null;
    }

    public Cursor getSearchCursor() {
        return null;
    }

    public Cursor getCurrentCursor() {
        return null;
    }

    /**
     * Chooses the plural string only when the count exceeds one: a count of 3 uses count_tags,
     * while 1 and 0 both use count_tag, and the count is passed as the format argument. Returns
     * null when there is no cursor.
     */
    public String getItemCountForTitle(Context context) {
        String titleText = null;
        
        if(mCursor != null) {
            int numItems = mCursor.getCount();
            int singleCountString = R.string.count_tag;
            int multiCountString = R.string.count_tags;
        
            int countString = numItems > 1 ? multiCountString : singleCountString;
            titleText = context.getResources().getString(
                                                countString,
                                                numItems);
        }
        return titleText;
    }

    public String getTitle(Context context) {
        return null;
    }

    
    public boolean isHandlingServerStatusChange() {
        return false;
    }

    public boolean isFolderView() {
        return true;
    }
    
    /**
     * Ignores position, so every item opens MediaExplorerActivity by explicit class, with the
     * StackableUIInterface.PUSH_PRESENT_TO_STACK extra set to true.
     */
    public Intent createLaunchIntent(Context context, int position) {
        Intent launchAlbumsIntent = new Intent();
        launchAlbumsIntent.setClass(context, MediaExplorerActivity.class);
        launchAlbumsIntent.putExtra(StackableUIInterface.PUSH_PRESENT_TO_STACK, true);
        return launchAlbumsIntent;
    }
 
    
    
    /**
     * Gets its intent from createLaunchIntent, so changing that method changes what a click opens;
     * currentActivity must not be null.
     */
    public void onItemClick(Activity currentActivity, int position) {
        Logger.d(TAG, "onItemClick()::position = ", position);
        Intent launchAlbumsIntent = createLaunchIntent(currentActivity, position);
        currentActivity.startActivity(launchAlbumsIntent);
    }

    
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuContext) {
    }

    
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public void destroy() {
    }

    
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType dialogType) {
        return null;
    }

    public void handleDialogItemClick(Context context, Activity host,
            Handler handler, Handler backgroundHandler, DialogManager.DialogType dialogType,
            DialogManager.DialogItem dialogItem, int pos, StackableUIInterface backPress) {
    }
    
    
    public Cursor createCursor(Context context, String[] whereArgs, String whereFilter,
            boolean hideOffline) {
    	return null;
    }
    
    /**
     * Creates a new TagEntity for the given row on each call, or returns null when there is no
     * cursor; position is not range-checked here.
     */
    public EntityDelta getEntity(int position) {
        return mCursor != null ? new TagEntity(mCursor, position) : null;
    }
}
