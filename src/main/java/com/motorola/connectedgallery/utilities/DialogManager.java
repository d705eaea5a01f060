/*
 * Builds and shows the gallery's pop-up dialogs: grid flyouts listing view, grouping and sort
 * choices, and a MotoConnect dialog listing computers. A caller gets the shared instance through
 * getDialogManager and calls createDialog. That method takes the item list from the state's
 * DialogSpec for SORT, or from the fixed lists in getSpecificDialogSpec for the other flyouts,
 * turns it into grid cells and shows a GridViewFlyerDialog anchored on the launch view. A tap
 * updates the launch view's icon and reports the chosen DialogItem to the listener. The manager
 * keeps the live dialogs, the last dialog type and the owning activity's class name, which
 * isSortDialogShowing checks, and onCancel drops the dialog references.
 */
package com.motorola.connectedgallery.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.connectedMedia.motoConnectDialog.GridViewDialogAdapter;
import com.motorola.connectedMedia.motoConnectDialog.GridViewFlyerDialog;
import com.motorola.connectedMedia.motoConnectDialog.MotoConnectDialog;
import com.motorola.connectedMedia.motoConnectDialog.MotoCustomDialog;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.motgallery.R;
import com.motorola.motoconnect.api.SettingsStore;

import java.util.ArrayList;

/**
 * Implements OnCancelListener so it can register itself on both kinds of dialog it shows and
 * forget a dialog once it is cancelled.
 */
public class DialogManager implements DialogInterface.OnCancelListener {

    // Preference name under which the MotoConnect computer list is stored
    public static final String MC_COMP_LIST_PREFERENCE_STRING = "BlurGalleryMCCompList";

    /**
     * Called from a flyout's item click with the state and type the dialog was created for, the
     * chosen item and that item's index in the dialog's item list.
     */
    public interface OnDialogItemClickListener {
        void onItemClick(UIStateInterface state, DialogType type, DialogItem item, int position);
    }

    /**
     * Each choice carries three resources: the title string and icon drawn in the grid cell, and
     * the launch icon copied onto the anchor view when the choice is tapped. NONE holds -1 in all
     * three.
     */
    public enum DialogItem {
        NONE(-1, -1, -1),
        // Sort By
        A_Z(R.string.sort_by_a_z, R.drawable.ic_control_view_by_a_to_z, R.drawable.ic_filter_view_by_a_to_z),
        MAP(R.string.sort_by_map, R.drawable.ic_control_view_by_map, R.drawable.ic_filter_view_by_map),
        DATE(R.string.sort_by_date, R.drawable.ic_control_sort_by_date, R.drawable.ic_filter_sort_by_date),
        // View By
        TIMELINE_NONE(R.string.group_by_none, R.drawable.ic_control_group_by_none, R.drawable.ic_filter_group_by_none),
        TIMELINE_DAY(R.string.group_by_day, R.drawable.ic_control_group_by_day, R.drawable.ic_filter_group_by_day),
        TIMELINE_WEEK(R.string.group_by_week, R.drawable.ic_control_group_by_week, R.drawable.ic_filter_group_by_week),
        TIMELINE_MONTH(R.string.group_by_month, R.drawable.ic_control_group_by_month, R.drawable.ic_filter_group_by_month),
        // Main State
        FOLDERS(R.string.folders, R.drawable.ic_control_folders, R.drawable.ic_filter_folders),
        /**
         * Shares its title and icons with FOLDERS, so the two differ only as the enum constant
         * reported to the listener.
         */
        COMBINED_AGGREGATE(R.string.folders, R.drawable.ic_control_folders, R.drawable.ic_filter_folders),
        LOCATION(R.string.locations, R.drawable.ic_control_locations, R.drawable.ic_filter_locations),
        TIMELINE(R.string.timeline, R.drawable.ic_control_timeline, R.drawable.ic_filter_timeline),
        TAGS(R.string.tags, R.drawable.ic_control_tags, R.drawable.ic_filter_tags),
        ALBUMS(R.string.albums, R.drawable.ic_control_albums, R.drawable.ic_filter_albums),
        SECURE(R.string.secure, R.drawable.ic_control_drm, R.drawable.ic_filter_drm)
        ;

        private final int mTitleResource;
        private final int mIconResource;
        private final int mLaunchIconResource;
        DialogItem(int titleResource, int iconResource, int launchIconResource){
            mTitleResource = titleResource;
            mIconResource = iconResource;
            mLaunchIconResource = launchIconResource;
        }

        public int getTitleResource(){
            return mTitleResource;
        }

        public int getIconResource(){
            return mIconResource;
        }

        public int getLaunchIconResource(){
            return mLaunchIconResource;
        }
    }

    /**
     * Selects which item list createDialog uses; the style is the theme id handed to
     * GridViewFlyerDialog when the flyout is built.
     */
    public enum DialogType {
        SORT(R.style.flyoutSortDialogStyle),
        STATE(R.style.flyoutDialogStyle),
        NON_STATE_ROOT(R.style.flyoutDialogStyle),
        NON_STATE_ROOT_SECURE(R.style.flyoutDialogStyle),
        NON_STATE_ROOT_FOLDERS(R.style.flyoutDialogStyle),
        NON_STATE_ROOT_FOLDERS_SECURE(R.style.flyoutDialogStyle),
        NON_STATE_TIMELINE(R.style.flyoutSortDialogStyle),
        NON_STATE_NON_TIMELINE(R.style.flyoutSortDialogStyle),
        /**
         * SERVER has no flyout style and matches none of the item-list cases in createDialog.
         */
        SERVER(-1);

        private int mStyle = -1;

        DialogType(int style){
            mStyle = style;
        }

        public int getStyle(){
            return mStyle;
        }
    }

    /**
     * Item list that a UI state supplies for a SORT flyout; getSpecificDialogSpec also builds one
     * for the fixed flyouts. The launch icon stays -1 until set.
     */
    public static class DialogSpec {

        private ArrayList<DialogItem> mResources = null;
        private int mLaunchIcon = -1;

        public DialogSpec(){
        }

        public void setItemResources(ArrayList<DialogItem> resources) {
            mResources = resources;
        }

        public void setLaunchIconResource(int resource) {
            mLaunchIcon = resource;
        }

        public ArrayList<DialogItem> getItemResources() {
            return mResources;
        }

        public int getLaunchIcon(){
            return mLaunchIcon;
        }
    }

    private static final String TAG = "DialogManager";
    /**
     * Lazily created shared instance, handed out by getDialogManager.
     */
    private static DialogManager mDialogManager;
    /**
     * Most recent flyout; replaced by each privateCreateDialog call and set to null by onCancel.
     */
    public GridViewFlyerDialog mFlyoutDialog = null;
    MotoConnectDialog mMotoConnectServerDialog = null;

    /**
     * Type and owning activity class of the last flyout that createDialog recorded;
     * isSortDialogShowing compares against both.
     */
    private DialogType mCurrentDialogType;
    private String mStrDialogOwnerName;

    public DialogManager(){};

    /**
     * Synchronized on the class, so two threads calling this at once cannot create two instances.
     */
    public static synchronized DialogManager getDialogManager () {
        if(null == mDialogManager) {
            mDialogManager = new DialogManager();
        }
        return mDialogManager;
    }

    /**
     * Maps items to grid cells one for one and in order, so a cell's position equals the item's
     * index. The title is resolved to text through the context, and the grid icon, not the launch
     * icon, is used. Example: [A_Z, DATE] becomes two cells.
     */
    private ArrayList<GridViewDialogAdapter.GridViewDialogResource> getGridDialogResources(Context context, ArrayList<DialogItem> dialogItems) {
        ArrayList<GridViewDialogAdapter.GridViewDialogResource> resources = new ArrayList<GridViewDialogAdapter.GridViewDialogResource>();
        for(int i=0; i < dialogItems.size(); i++) {
            DialogItem dialogItem = dialogItems.get(i);
            resources.add(new GridViewDialogAdapter.GridViewDialogResource(context.getString(dialogItem.getTitleResource()), dialogItem.getIconResource()));
        }

        return resources;
    }

    /**
     * Overload with no UI state. With SORT it shows nothing, because the SORT branch needs a state
     * to supply the items.
     */
    public synchronized void createDialog(Context context, DialogManager.DialogType type,
            final ImageView launchView, final DialogManager.OnDialogItemClickListener listener) {
        createDialog(context, null, type, launchView, listener);
    }

    public void showMotoConnectDialog(Context context, MotoConnectDialog.OnChangeListener listener, View anchor) {
        boolean autoUploadEnabled = false;
        // Reads the first row of the settings provider. Only the exact text "true" in
        // au_feature_enabled enables the auto-upload footer; a null cursor or an empty result
        // leaves it off.
        Cursor cursor = context.getContentResolver().query(SettingsStore.CONTENT_URI, null, null,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String AUFeatureEnabled;
            AUFeatureEnabled = cursor.getString(cursor
                    .getColumnIndexOrThrow("au_feature_enabled"));
            autoUploadEnabled = AUFeatureEnabled.equals("true");
        } else {
            Log.e(TAG, "failure to get settings provider!  assuming not allowed!");
        }

        // Closed on both paths, after the flag has been read.
        if (cursor != null) {
            cursor.close();
        }

        MotoConnectDialog.LayoutPackage MotoconnectLayoutPack;
        // The auto-upload pack adds a second footer layout with its title and summary views, the
        // enabled and disabled strings and the preference key; the other pack omits all of these.
        if (autoUploadEnabled) {
            MotoconnectLayoutPack = new MotoConnectDialog.LayoutPackage(R.layout.motoconnect_dialog,
                    R.id.motoconnect_computerlist,
                    R.layout.motoconnect_dialog_footer,
                    R.id.hide_offline_checkbox,
                    R.id.hide_offline_text,
                    R.layout.motoconnect_computerlist_item,
                    R.id.computer_name,
                    R.id.offline_text,
                    R.id.complist_item_checkbox,
                    R.id.motoconnect_loadingpclist,
                    R.id.bubble_arrow,
                    R.layout.motoconnect_dialog_autoupload_footer,
                    R.id.autoUploadEnabledTextTitle,
                    R.id.autoUploadEnabledTextSummary,
                    R.string.autoupload_enabled,
                    R.string.autoupload_disabled,
                    R.string.autoupl_pref_enable_key);
        } else {
            MotoconnectLayoutPack = new MotoConnectDialog.LayoutPackage(R.layout.motoconnect_dialog,
                    R.id.motoconnect_computerlist,
                    R.layout.motoconnect_dialog_footer,
                    R.id.hide_offline_checkbox,
                    R.id.hide_offline_text,
                    R.layout.motoconnect_computerlist_item,
                    R.id.computer_name,
                    R.id.offline_text,
                    R.id.complist_item_checkbox,
                    R.id.motoconnect_loadingpclist,
                    R.id.bubble_arrow);
        }

        // A new dialog is built on each call and replaces any earlier reference; the computer list
        // preference name is passed to it.
        mMotoConnectServerDialog = new MotoConnectDialog(context,
                R.style.bubbleDialogStyle,
                MC_COMP_LIST_PREFERENCE_STRING, MotoconnectLayoutPack);

        if (listener != null) {
            mMotoConnectServerDialog.setOnCheckedSetChangeListener(listener);
        }

        mMotoConnectServerDialog.setAnchorView(anchor);
        // Lets onCancel clear the reference once the dialog is cancelled, so
        // isMotoConnectionDialogShowing then returns false.
        mMotoConnectServerDialog.setOnCancelListener(this);
        mMotoConnectServerDialog.show();
    }

    public boolean isMotoConnectionDialogShowing() {
        // False before the first show and after a cancel, since the reference is null in both
        // cases.
        return mMotoConnectServerDialog != null ? mMotoConnectServerDialog.isShowing() : false;
    }

    /**
     * True only while a SORT, NON_STATE_TIMELINE or NON_STATE_NON_TIMELINE flyout is showing and
     * was recorded for the activity class of the given context. The context must be an Activity,
     * because it is cast to one.
     */
    public boolean isSortDialogShowing(Context context) {
        String ownerName = ((Activity) context).getComponentName().getClassName();

        return (mFlyoutDialog != null
                && (mCurrentDialogType == DialogType.SORT || mCurrentDialogType == DialogType.NON_STATE_TIMELINE || mCurrentDialogType == DialogType.NON_STATE_NON_TIMELINE)
                && mFlyoutDialog.isShowing()
                && mStrDialogOwnerName != null
                && mStrDialogOwnerName.equals(ownerName));
    }

    /**
     * Chooses the item list by type, shows the flyout and only then records the owner and type. A
     * non-null context must be an Activity, because its class name is read through a cast.
     */
    public synchronized void createDialog(Context context, UIStateInterface state, DialogType type,
            final ImageView launchView, final OnDialogItemClickListener listener) {
        Logger.d(TAG, "createDialog +");
        Logger.d(TAG, "create Dialog state:", state, " type:", type);
        ArrayList<DialogItem> dialogItems = null;
        DialogSpec dialogSpec = null;
        switch(type){
            case SORT:
                if(state != null){
                    dialogSpec = state.getDialogSpec(type);
                    // Both the spec and its list must be present; otherwise control falls through
                    // to the return below.
                    if(dialogSpec != null && dialogSpec.getItemResources() != null){
                        dialogItems = dialogSpec.getItemResources();
                        privateCreateDialog(context, state, type, launchView, listener, dialogItems);
                        break;
                    }
                }
                // No sort spec available: nothing is shown and the owner is left unchanged
                return;
            case STATE:
            case NON_STATE_ROOT:
            case NON_STATE_ROOT_SECURE:
            case NON_STATE_ROOT_FOLDERS:
            case NON_STATE_ROOT_FOLDERS_SECURE:
            case NON_STATE_TIMELINE:
            case NON_STATE_NON_TIMELINE:
                // These types use the fixed lists, which getSpecificDialogSpec never returns as
                // null.
                dialogSpec = getSpecificDialogSpec(type);
                dialogItems = dialogSpec.getItemResources();
                privateCreateDialog(context, state, type, launchView, listener, dialogItems);
                break;
            default :
                new RuntimeException("Please use the dialog which has been implemented");
        }
        // Recording happens after the dialog is shown, so a later isSortDialogShowing call from
        // the same activity can match it.
        if (context != null){
            mStrDialogOwnerName = ((Activity) context).getComponentName().getClassName();
            mCurrentDialogType = type;
        }

        Logger.d(TAG, "createDialog -");
    }

    /**
     * The item list is captured by the click handler below, so a tapped position maps straight
     * back to the item it was built from.
     */
    private void privateCreateDialog(Context context, UIStateInterface state, DialogType type,
            final ImageView launchView, final OnDialogItemClickListener listener, final ArrayList<DialogItem> dialogItems) {

        ArrayList<GridViewDialogAdapter.GridViewDialogResource> dialogResources = getGridDialogResources(context, dialogItems);
        MotoCustomDialog.CustomDialogLayoutElements dialogLayoutElements = new MotoCustomDialog.CustomDialogLayoutElements(R.layout.motoconnect_flyout_dialog,
                R.id.flyer_grid_view, R.id.dialog_arrow_top);
        GridViewDialogAdapter.GridViewDialogItemElements gridViewDialogItemElements = new GridViewDialogAdapter.GridViewDialogItemElements(R.id.flyer_dialog_imageview,
                R.id.flyer_dialog_textview, R.layout.gridview_flyout_item_layout);

        mFlyoutDialog = new GridViewFlyerDialog(context, type.getStyle(),
                dialogLayoutElements, gridViewDialogItemElements, dialogResources);
        if (launchView != null) {
            mFlyoutDialog.setAnchor(launchView);
        }
        // Registered so that a cancel clears mFlyoutDialog; onCancel clears the MotoConnect
        // reference at the same time.
        mFlyoutDialog.setOnCancelListener(this);

        mFlyoutDialog.setOnItemClickListener(new MotoCustomDialog.OnItemClickListener() {
            public void onItemClick(View view, int pos) {
                // pos indexes dialogItems because the grid cells were built from it in the same
                // order. For example, tapping cell 1 of [A_Z, DATE] sets DATE's launch icon and
                // reports DATE with position 1.
                if(launchView != null && dialogItems != null && dialogItems.get(pos) != null) {
                    launchView.setImageResource(dialogItems.get(pos).getLaunchIconResource());
                }
                // The launch view is updated before the listener runs.
                if(listener != null && dialogItems != null && dialogItems.get(pos) != null) {
                    listener.onItemClick(state, type, dialogItems.get(pos), pos);
                }
            }
        }, true);

        mFlyoutDialog.show();

    }

    /**
     * Shows the item at pos of the fixed list for type without opening a dialog. The launch icon
     * goes into imageView, and prependText followed by the item's title goes into textView. For
     * example, NON_STATE_TIMELINE with pos 2 picks TIMELINE_WEEK. A pos past the end of the list
     * returns without change, and pos must not be negative.
     */
    public void setSelection(Context context, DialogType type, final ImageView imageView,
            final TextView textView, String prependText, int pos) {
        // SORT and SERVER produce empty lists here, so for them any non-negative pos returns
        // early.
        DialogSpec dialogItems = getSpecificDialogSpec(type);
        ArrayList<DialogItem> items = dialogItems.getItemResources();

        if (pos >= items.size() || items == null || items.get(pos) == null) {
            return;
        }

        if (imageView != null) {
            imageView.setImageResource(items.get(pos).mLaunchIconResource);
            imageView.invalidate();
        }

        if (textView != null) {
            textView.setText(prependText + context.getText(items.get(pos).mTitleResource));
        }
    }

    /**
     * Text-only overload; no icon is changed.
     */
    public void setSelection(Context context, DialogType type, final TextView textView,
            String prependText, int pos) {
        setSelection(context, type, null, textView, prependText, pos);
    }

    /**
     * Builds a fresh spec on each call, and the list order becomes the grid order. Types without a
     * case, SORT and SERVER, get an empty list rather than null, and the launch icon stays -1.
     */
    public DialogSpec getSpecificDialogSpec(DialogType type) {
        DialogSpec spec = new DialogSpec();
        ArrayList<DialogItem> items = new ArrayList<DialogItem>();
        switch(type){
            // For Main Menu
            case STATE:
                items.add(DialogItem.TIMELINE);
                items.add(DialogItem.ALBUMS);
                items.add(DialogItem.LOCATION);
                // nestedFolder is fixed at 1, so the main menu always ends with
                // COMBINED_AGGREGATE, giving four items.
                int nestedFolder = 1;
                if(nestedFolder == 1) {
                    items.add(DialogItem.COMBINED_AGGREGATE);
                }
                break;
            case NON_STATE_ROOT:
                items.add(DialogItem.ALBUMS);
                items.add(DialogItem.LOCATION);
                items.add(DialogItem.TAGS);
                items.add(DialogItem.TIMELINE);
                break;
            case NON_STATE_ROOT_SECURE:
                items.add(DialogItem.ALBUMS);
                items.add(DialogItem.LOCATION);
                items.add(DialogItem.TAGS);
                items.add(DialogItem.TIMELINE);
                items.add(DialogItem.SECURE);
                break;
            case NON_STATE_ROOT_FOLDERS:
                items.add(DialogItem.ALBUMS);
                items.add(DialogItem.LOCATION);
                items.add(DialogItem.TAGS);
                items.add(DialogItem.TIMELINE);
                items.add(DialogItem.FOLDERS);
                break;
            case NON_STATE_ROOT_FOLDERS_SECURE:
                items.add(DialogItem.ALBUMS);
                items.add(DialogItem.LOCATION);
                items.add(DialogItem.TAGS);
                items.add(DialogItem.TIMELINE);
                items.add(DialogItem.FOLDERS);
                items.add(DialogItem.SECURE);
                break;
            // For timeline flyout
            case NON_STATE_TIMELINE:
                items.add(DialogItem.TIMELINE_NONE);
                items.add(DialogItem.TIMELINE_DAY);
                items.add(DialogItem.TIMELINE_WEEK);
                items.add(DialogItem.TIMELINE_MONTH);
                break;
            // For non-timeline flyout
            case NON_STATE_NON_TIMELINE:
                items.add(DialogItem.A_Z);
                items.add(DialogItem.DATE);
                break;
            default:
                break;
        }

        spec.setItemResources(items);
        return spec;
    }

    public void onResume(){

    }

    public void onPause(){

    }

    /**
     * Registered on both dialog kinds, so cancelling either one clears both references; the
     * recorded owner and type are kept.
     */
    public void onCancel(DialogInterface dialog) {
        // The dialog has been cancelled; drop the references to it.
        mFlyoutDialog = null;
        mMotoConnectServerDialog = null;
    }

    /**
     * Cancels whatever is still open before dropping the references. It also forgets the owner, so
     * isSortDialogShowing turns false.
     */
    private void clearDialogs() {
        if (mFlyoutDialog != null) {
            mFlyoutDialog.cancel();
            mFlyoutDialog = null;
        }
        if (mMotoConnectServerDialog != null) {
            mMotoConnectServerDialog.cancel();
            mMotoConnectServerDialog = null;
        }
        mStrDialogOwnerName = null;
    }

}
