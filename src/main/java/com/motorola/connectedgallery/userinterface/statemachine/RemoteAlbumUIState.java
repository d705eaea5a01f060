/*
 * Presents remote albums as a multi-select folder view backed by the RemoteAlbumCursor in the
 * public mCursor. createAdapter wraps that cursor in a RemoteAlbumAdapter and stores it both in
 * this class's own mAdapter and in the inherited one. onSave, onDestroy and deActivate clear the
 * own field before handing on to the superclass. Most query, search, dialog and init methods are
 * empty or return null or false, so the class mainly counts albums for the title and starts an
 * intent on item clicks.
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
import com.motorola.connectedgallery.model.RemoteAlbumCursor;
import com.motorola.connectedgallery.presenter.RemoteAlbumAdapter;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.utilities.AbstractStackableUIHost;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

public class RemoteAlbumUIState extends MultiSelectUIState {
    public static final String TAG = "RemoteAlbumUIS";

    /**
     * No method in this class assigns mCursor; getItemCountForTitle and createAdapter read
     * whatever it holds.
     */
    public RemoteAlbumCursor mCursor = null;

    /**
     * Hides the inherited mAdapter with the narrower UIStateCursorAdapter type; both fields must
     * be set and cleared together, as createAdapter and the three cleanup overrides do.
     */
    private UIStateCursorAdapter mAdapter = null;

    public RemoteAlbumUIState(Class<? extends Object> host, Handler bgHandler) {
        super(host, bgHandler);
    }

    /**
     * An overload taking an AbstractStackableUIHost; it does not override the init declared below
     * and does nothing.
     */
    public void init(Context context, Handler backgroundHandler, Handler uiHandler,
            AbstractStackableUIHost stackableActivityInterface,
            SwitchableUIModeInterface switchableModeInterface,
            StackableUIInterface stackableInterface) {

    }

    @Override
    public UIStateCursorAdapter createAdapter(Context context, BitmapRequester bitmapRequester){
        mAdapter = new RemoteAlbumAdapter(context, mCursor);
        // Superclass code such as getAdapter, enableMultiSelect and handleMultiSelectClick reads
        // only the inherited field.
        super.mAdapter = mAdapter;
        return mAdapter;
    }

    @Override
    public synchronized void onSave(){
        mAdapter = null;
        super.onSave();
    }

    @Override
    public synchronized void onDestroy(){
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public synchronized void deActivate(){
        mAdapter = null;
        super.deActivate();
    }

    /**
     * Returns an intent with no target component that carries only the push-to-stack flag; context
     * and position are not used.
     */
    public Intent createLaunchIntent(Context context, int position) {
        Intent launchIntent = new Intent();
        launchIntent.putExtra("PUSH_PRESENT_TO_STACK", true);
        return launchIntent;
    }

    @Override
    public void setFilter(Context context, Activity currentActivity, String[] source,
            String orderBy, Handler backgroundHandler, Handler uiHandler,
            StackableUIInterface stackableActivityInterface, boolean hideOfflineItemsFlag) {

    }

    @Override
    public boolean isSearchMode() {
        return false;
    }

    @Override
    public Cursor getDataCursor() {
        return null;
    }

    @Override
    public Cursor getSearchCursor() {
        return null;
    }

    @Override
    public Cursor getCurrentCursor() {
        // Returning null makes AbstractUIState.deActivate skip its cursor and adapter block, so
        // only the state fields are reset there.
        return null;
    }

    /**
     * Returns null while mCursor is null. Otherwise 0 or 1 albums pick count_album and 2 or more
     * pick count_albums, with the count as the format argument; for example, 5 rows give
     * count_albums formatted with 5.
     */
    @Override
    public String getItemCountForTitle(Context context) {
        int count = 0;
        String title = null;
        if (mCursor != null) {
            count = mCursor.getCount();
            int pluralId = (count <= 1 ? R.string.count_album : R.string.count_albums);

            title = context.getResources().getString(pluralId, count);
        }
        return title;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public boolean isHandlingServerStatusChange() {
        return false;
    }

    @Override
    public boolean isFolderView() {
        return true;
    }

    @Override
    public void setNewSearchFilter(Context context, String searchString, Handler backgroundHandler,
            Handler uiHandler, StackableUIInterface stackableActivityInterface) {
    }

    @Override
    public Cursor createCursor(Context context, String[] source, String orderBy,
            boolean hideOfflineItemsFlag) {
        return null;
    }

    /**
     * These three menu methods take no Activity, so they are separate overloads and do not
     * override AbstractUIState's menu callbacks.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void init(Context context, Handler bgHandler, Handler uiHandler,
            SwitchableUIModeInterface modeInterface, StackableUIInterface uiInterface,
            boolean setLastUsedCursor) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onItemClick(Activity currentActivity, int position) {
        Logger.d(TAG, new Object[]{"onItemClick()::position = ", position});
        Intent intent = createLaunchIntent(currentActivity, position);
        currentActivity.startActivity(intent);
    }

    @Override
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType dialogType) {
        return null;
    }

    /**
     * Overload without the Context, Activity and UI interface arguments; it does nothing.
     */
    public void handleDialogItemClick(Handler background, DialogManager.DialogType dialogType,
            DialogManager.DialogItem dialogItem, int dialogResult) {
    }

    @Override
    public void handleDialogItemClick(Context context, Activity currentActivity, Handler uiHandler,
            Handler bgHandler, DialogManager.DialogType dialogType, DialogManager.DialogItem type, int result,
            StackableUIInterface uiInterface) {
    }

    @Override
    public EntityDelta getEntity(int position) {
        return null;
    }

}
