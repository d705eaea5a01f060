package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.StackableInterface;

/**
 * Interface for UIStates
 */
public interface UIStateInterface extends StackableInterface {

    // Legal UI states
    public static enum UILifeState {
        UNINITIALIZED,
        CREATED,
        RESUMED,
        PAUSED,
        SAVED,
        STOPPED,
        DESTROYED
    }

    // UI States while searching
    public static enum QueryState {
        QUERY_NOT_INITIATED,
        QUERY_IN_PROGRESS,
        QUERY_COMPLETED
    }

    public static final String TAG = "UIStateInterface";
    public static final String ACTIVITY_STATE_POPPED_FROM_STACK = "ActivityPoppedFromStack";

    public void init(Context context, Handler bgRunner, Handler uiRunner,
                     SwitchableUIModeInterface switchableUIHost, StackableUIInterface uiInterfaceCallback, boolean isBackPressed);
    public void reinit(Context context, Handler bgRunner, Handler uiRunner,
                     SwitchableUIModeInterface switchableUIHost, StackableUIInterface uiInterfaceCallback, boolean isBackPressed);
    /**
     * Hosts call this on a state popped from the stack, before the current state is deactivated
     * and destroyed.
     */
    public void activate(Activity activity, Handler bgRunner, Handler uiRunner);
    /**
     * Hosts call this before pushing the state onto the stack, and before onDestroy.
     */
    public void deActivate();
    public void onCreate();

    /**
     * Handle Resume and Pause life cycle states.
     * onResume and onPause should be paired up.
     */
    public void onResume();
    public void onPause();
    public void onSave();
    public void onStop();
    public void onDestroy();

    // UI entry points
    public boolean onCreateOptionsMenu(Activity activity, Menu menu);
    public boolean onPrepareOptionsMenu(Activity activity, Menu menu);
    public boolean onMenuItemSelected(Activity activity, int featureId, MenuItem item, int oppositeDialogType);
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType dialogType);

    /**
     * Handles a click on a dialog item. Both an activity and a context are passed in.
     * @param context
     * @param activity
     * @param bgRunner
     * @param uiRunner
     * @param dialogType
     * @param dialogItem
     * @param oppDialogType
     * @param uiHost
     */
    public void handleDialogItemClick(Context context, Activity activity, Handler bgRunner, Handler uiRunner,
                                             DialogManager.DialogType dialogType, DialogManager.DialogItem dialogItem, int oppDialogType, StackableUIInterface uiHost);

    public boolean onBackPressed(Activity activity);

    // Life cycle events driven externally
    /**
     * Handle configuration changes
     * @param context
     * @param newConfig
     */
    public void onConfigurationChanged(Context context, Configuration newConfig);
    public String getTitle(Context context);

    public void setFilter(Context context, Activity activity, String[] filterParams, String orderParam,
                            Handler bgRunner, Handler uiRunner, StackableUIInterface uiHost, boolean hideOffline);

    // Context Menu
    public void onCreateContextMenu(Activity activity, ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo, int selectedMediaType);

    // Search
    /**
     * Sets a new search term as the filter of this state.
     * @param context
     * @param newSearchTerm
     * @param bgRunner
     * @param uiRunner
     * @param uiHost
     */
    public void setNewSearchFilter(Context context, String newSearchTerm, Handler bgRunner,
                            Handler uiRunner, StackableUIInterface uiHost);
    public boolean isSearchMode();

    /**
     * Associate the updated UIhost with UI states.
     * @param uiHostUpdated
     */
    public void setUpdatedUIHost(StackableUIInterface uiHostUpdated);
    public StackableUIInterface getUpdatedUIHost();

    // Utility methods
    public UILifeState getCurrentState();
    public QueryState getQueryState();
    public boolean shouldShowProgressOnStart();
    public int getOrientation();
    public void setOrientation(int orientation);
    public boolean isSwitchable();
}
