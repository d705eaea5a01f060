package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity showing the items of one group, either as a timeline or a stack. It can share, geotag
 * and delete selected items. Its timeline grouping uses criteria 11 to 14, which the group-by
 * dialog and getTimelineIcon() both map as none, day, week and month.
 */
public class SingleGroup extends Activity implements ComplexActivity, BitmapRequester,
        VariableGrid, MotoFlowTransitionHostInterface, SortBy {

    private static final String TAG = BGUtils.getCGTag("SnglGrp");

    private static int mMultishotDialogId = -1;

    // First and last visible items
    private int mMinVisible = -1;
    private int mMaxVisible = 25;

    // For transition
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private int mGroupType = -1;

    private String mStackTitle = null;

    private ProgressDialog mDeletingDialog;

    int mCurrentTimelineCriteria = 11;

    DialogManager.OnDialogItemClickListener mDialogItemListener;

    // Total number of items being deleted, shown in the progress dialog.
    private int mTotalDeleteCount = 0;
    private boolean isMultiSelectMode = false;
    private boolean mStatePaused = false;
    private String addressText = null;
    private String newLocation = null;
    private boolean isWifiOn;
    private boolean isGroupByShowing = false;
    private DialogInterface.OnClickListener mMutiShotDialogConfBtnListener = null;
    int mOrientation;
    private DialogUtils mDialogUtils = null;
    AlertDialog alertdialog;

    SingleGroupAdapter mSingleGroupAdapter;
    TimeLineCursorHelper mCursorHelper;

    @Override
    public void setVisibleNonMotoFlowViewElements(final boolean bSet){
    }

    private ArrayList<SocialShare.MediaData> getMediaDatalist(int pos){
        ArrayList<SocialShare.MediaData> mediaDataList = new ArrayList<SocialShare.MediaData>();

        int[] selectedPositions;

        // pos -1, or multi-select mode, means the adapter's current selection is used. Any other
        // pos acts on that one item alone.
        if(pos ==-1 || isMultiSelectMode) {
            selectedPositions = mSingleGroupAdapter.getSelectedList();
        } else {
            selectedPositions = new int[]{pos};
        }

        // For a stack adapter the positions are first mapped through getSelectedGroupIds(), and
        // the result is what indexes the cursor.
        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            StackGroupTimelineAdapter adapter = (StackGroupTimelineAdapter) mSingleGroupAdapter;
            selectedPositions = adapter.getSelectedGroupIds(selectedPositions);
        }

        // Output order follows selectedPositions. getMediaIds() picks positions the same way, so
        // for the same pos and selection state the two lists correspond by index.
        for(int i=0; i<selectedPositions.length; i++) {

            String title = mCursorHelper.getTitle(selectedPositions[i]);
            String caption = mCursorHelper.getCaption(selectedPositions[i]);
            String description = mCursorHelper.getDescription(selectedPositions[i]);

            ArrayList<CgMedia.Media.Tag> mTags = null;
            MediaCursorHelper.TagsList tagList = mCursorHelper.getTagsListFromCursor(selectedPositions[i]);
            if(tagList != null){
                // Tags stay null, not an empty list, when the item has no tags. When it has tags,
                // they are added as normal tags first, then face tags, then location tags.
                int tagsCount = getTotalTagsCount(tagList);
                if(tagsCount>0) {
                    mTags = new ArrayList<CgMedia.Media.Tag>(tagsCount);
                    if(tagList.normalTagsList != null){
                        for(int j=0; j<tagList.normalTagsList.size(); j++){
                            mTags.add(TagUtils.createNormalTagData(tagList.normalTagsList.get(j)));
                        }
                    }
                    if(tagList.faceTagsList != null){
                        for(int j=0; j<tagList.faceTagsList.size(); j++){
                            mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(j)));
                        }
                    }
                    if(tagList.locationTagsList != null){
                        for(int j=0; j<tagList.locationTagsList.size(); j++){
                            mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(j)));
                        }
                    }
                }

            }
            SocialShare.MediaData md = new SocialShare.MediaData(title, caption, description, mTags);
            mediaDataList.add(md);
        }
        return mediaDataList;
    }

    private ArrayList<String> getMediaIds(int pos){

        final ArrayList<String> mediaIds = new ArrayList<String>();

        int[] selectedPositions;

        if(pos==-1 || isMultiSelectMode) {
            selectedPositions = mSingleGroupAdapter.getSelectedList();
        } else {
            selectedPositions = new int[]{pos};
        }

        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            StackGroupTimelineAdapter adapter = (StackGroupTimelineAdapter) mSingleGroupAdapter;
            selectedPositions = adapter.getSelectedGroupIds(selectedPositions);
        }

        for(int i=0; i<selectedPositions.length; i++) {
            String currentFile = mCursorHelper.getDataPathForPosition(selectedPositions[i]);

            String mimetype = mCursorHelper.getMimeTypeFromCursor(selectedPositions[i]);
            mediaIds.add(CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(currentFile, mimetype));
        }
        return mediaIds;
    }

    /**
     * Arguments are params[0], handed to BGUtils.updateLocationForMedia as the media key, and
     * params[1], the place name typed in. doInBackground always returns true, so onPostExecute
     * posts message 17.
     */
    private class saveLocationTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strParams) {
            double latitude = 0;
            double longitude = 0;

            List<Address> address;
            Geocoder geocoder = new Geocoder(SingleGroup.this);
            addressText = null;
            if (geocoder != null) {
                try {
                    // Up to two matches are requested, but only the first is used. Latitude and
                    // longitude stay 0 when there is no match or the lookup throws IOException.
                    address = geocoder.getFromLocationName(strParams[1], 2);
                    if (address != null && address.size() > 0) {
                        Address a = address.get(0);
                        if (a != null) {
                            // Label preference is "locality, admin area", then admin area alone,
                            // then country name. For example, locality "Springfield" and admin
                            // area "Illinois" give "Springfield, Illinois". If all three are null,
                            // addressText stays null.
                            if ((a.getLocality() != null) && (a.getAdminArea() != null)) {
                                addressText = a.getLocality() + ", " + a.getAdminArea();
                            }else if(a.getAdminArea() != null) {
                                addressText = a.getAdminArea();
                            }else if(a.getCountryName() != null) {
                                addressText = a.getCountryName();
                            }
                            latitude = a.getLatitude();
                            longitude = a.getLongitude();
                        }
                    }
                } catch (IOException e) {
                    Logger.e(TAG, "Exception in getting the geo location");
                }
            }

            // With Wi-Fi on, only a resolved label is saved, and it also becomes the stack title.
            // If nothing resolves, nothing is written and newLocation falls back to the current
            // title. With Wi-Fi off, the raw typed name is saved, and the title takes whatever
            // newLocation already holds.
            if (isWifiOn) {
                if (!TextUtils.isEmpty(addressText)) {
                    if(Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG,"Location TAG, Place Name = ", addressText);
                    }
                    mStackTitle = addressText;
                    newLocation = addressText;
                    BGUtils.updateLocationForMedia(strParams[0], addressText, getContentResolver(),latitude,longitude);
                } else {
                    newLocation = mStackTitle;
                }
            } else {
                mStackTitle = newLocation;
                BGUtils.updateLocationForMedia(strParams[0], strParams[1], getContentResolver(),latitude,longitude);
            }

            return true ;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mHandler.sendEmptyMessage(17);
            } else {
                mHandler.sendEmptyMessage(15);
            }
        }
    }

    @Override
    public void downloadFailed(final BitmapRequest bitmapRequest,
            final DownloadCompleteHandler.ErrorType errorType,
            final int httpStatusCode) {
    }

    @Override
    public void downloadStarted(final BitmapRequest bitmapRequest) {
    }

    @Override
    public boolean isActive() {
        return !mStatePaused;
    }

    @Override
    public void refreshScreen(final BitmapRequest bitmapRequest) {
        if (!mStatePaused) {
            // In portrait, every finished bitmap cancels the pending message 41 and posts a new
            // one 50 ms later. A burst of downloads therefore ends in a single refresh, with arg1
            // -1 meaning no single position.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                bitmapRequest.getListPosition();
                Message msg = Message.obtain();
                msg.what = 41;
                msg.arg1 = -1;
                mHandler.removeMessages(41);
                mHandler.sendMessageDelayed(msg, 50);
            } else {
                // In landscape, only positions inside the inclusive range mMinVisible..mMaxVisible
                // trigger a refresh. It is sent at once, and any still-pending 41 is dropped.
                final int position = bitmapRequest.getListPosition();
                if (position >= mMinVisible && position <= mMaxVisible) {
                    Message msg = Message.obtain();
                    msg.what = 41;
                    msg.arg1 = bitmapRequest.getListPosition();
                    mHandler.removeMessages(41);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void requestQueued(final BitmapRequest bitmapRequest) {
    }

    @Override
    public Dialog onCreateDialog(final int id, final Bundle args) {
        switch (id) {

            // Group by dialog
            case 1:
                // Cleared again both on item click and on dismiss. This flag is the only record
                // that the dialog is up.
                isGroupByShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.groupby));
                builder.setItems(R.array.view_by_options_day, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int item) {
                        // A row index outside 0..3 leaves -1 and passes it on to
                        // handleTimelineCriteriaChange.
                        int zoomLevel = -1;
                        switch(item) {
                            case 0:
                                // NONE
                                zoomLevel = 11;
                                break;
                            case 1:
                                // DAY
                                zoomLevel = 12;
                                break;
                            case 2:
                                // WEEK
                                zoomLevel = 13;
                                break;
                            case 3:
                                // MONTH
                                zoomLevel = 14;
                                break;
                        }
                        isGroupByShowing = false;
                        handleTimelineCriteriaChange(zoomLevel);
                    }
                });
                alertdialog = builder.create();
                alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        isGroupByShowing = false;

                    }
                });
                // This dialog is shown here and null is returned, so the activity does not manage
                // it and it is not restored after a configuration change.
                alertdialog.show();
                return null;

            // Multishot dialogs: server
            case 10: {
                return actionMultishotDialog(R.string.multishot_main_picture_server_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_server_action);
            }

            case 11: {
                return actionMultishotDialog(R.string.multishot_main_picture_server_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_server_action);
            }

            // Multishot dialogs: play on
            case 12: {
                return actionMultishotDialog(R.string.multishot_main_picture_playon_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_playon_action);
            }

            case 13: {
                return actionMultishotDialog(R.string.multishot_main_picture_playon_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_playon_action);
            }
            // Multishot dialogs: print
            case 14: {
                return actionMultishotDialog(R.string.multishot_main_picture_print_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_print_action);
            }
            case 15: {
                return actionMultishotDialog(R.string.multishot_main_picture_print_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_print_action);
            }
            // Multishot dialogs: quick upload
            case 24:
                return actionMultishotDialog(R.string.multishot_main_picture_quickupload_title,
                        R.string.multishot_main_picture_only_text,
                        R.string.multishot_main_picture_quickupload_action);
            case 25:
                return actionMultishotDialog(R.string.multishot_main_picture_quickupload_title,
                        R.string.multishot_main_picture_only_text_multiple,
                        R.string.multishot_main_picture_quickupload_action);
            // Multishot dialogs: share
            case 26:
                return actionMultishotDialog(R.string.multishot_main_picture_share_title,
                        R.string.multishot_main_picture_only_text,
                        R.string.multishot_main_picture_share_action);
            case 27:
                return actionMultishotDialog(R.string.multishot_main_picture_share_title,
                        R.string.multishot_main_picture_only_text_multiple,
                        R.string.multishot_main_picture_share_action);
            // Multishot dialogs: add to album
            case 28:
                return actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title,
                        R.string.multishot_main_picture_only_text,
                        R.string.multishot_main_picture_add_to_album_action);
            case 29:
                return actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title,
                        R.string.multishot_main_picture_only_text_multiple,
                        R.string.multishot_main_picture_add_to_album_action);

            // Indeterminate progress dialog
            case 100:

                final ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setMessage(getResources().getString(R.string.wait));
                // Cannot be dismissed with the back key. It has to be closed from code.
                loadingDialog.setCancelable(false);
                return loadingDialog;

            default:
                if(Logger.isLoggable(TAG, 3)) {
                    Logger.e(TAG, "showDialog called on unknown id?");
                }
                return null;
        }
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {

        // Common pre dialog handling for the multishot dialogs
        switch (id) {
            // Must list the same ids as the multishot cases in onCreateDialog. Managed dialogs are
            // reused, so the checkbox is unchecked again every time one is shown.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                if (dialog == null)
                    return;

                try {
                    final CheckBox mycheckbox = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.multishot_do_not_show_again_checkbox);
                    if (mycheckbox != null) {
                        mycheckbox.setChecked(false);
                        // Static, so it is shared by every SingleGroup instance. -1 means no
                        // multishot dialog is pending.
                        mMultishotDialogId = id;
                        mDialogUtils = DialogUtils.getInstance();
                    } else {
                        dialog.dismiss();
                        mMultishotDialogId = -1;
                        mDialogUtils = null;
                    }
                } catch (final Exception ee) {
                    Log.e(TAG, "onPrepareDialog:" + ee.toString());
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the multishot warning dialog.
     *
     * @param title_id string resource of the dialog title
     * @param item_id string resource of the format text
     * @param action_id string resource of the action inserted into the text
     * @return the dialog, or null if its layout could not be inflated
     */
    AlertDialog actionMultishotDialog(int title_id, int item_id, int action_id) {
        final View view = View.inflate(this, R.layout.multishot_dialog, null);
        if (view == null)
            return null;

        // First TextView
        TextView tx = (TextView) view.findViewById(R.id.multishot_dialog_textview);
        if (tx == null)
            return null;

        // Text with dynamic item_id
        tx.setText(String.format(getString(item_id), getString(action_id)));

        // Create a dialog with a proposition to stop showing multishot dialog
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_warning)
                .setView(view)
                .setTitle(getString(title_id))
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), mMutiShotDialogConfBtnListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling clears the shared DialogUtils state and the pending id, runs the
                    // back-key handling, then redraws the list.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // reset the multishot dialog state when it is cancelled
                        DialogUtils.getInstance().clear(SingleGroup.this);
                        mDialogUtils = null;
                        mMultishotDialogId = -1;
                        backKeyHandler();
                        if (mSingleGroupAdapter != null) {
                            mSingleGroupAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .create();

        return dlg;
    }

    /**
     * res is a status code or a progress value. 5000 starts deleting, 5001 means finished, and
     * 5002 posts message 18. Any other value is the number of the item now being deleted.
     */
    public void updateDeleteStatus(int res) {

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "update singlegroup delete status");
        }

        String msg1;

        // values here will be received from notification in stack
        if (res == 5000) {

            mDeletingDialog = ProgressDialog.show(this, null, getString(R.string.wait), true, false);
        } else if(res == 5002) {
            mHandler.sendEmptyMessage(18);
        } else {
            if(res == 5001){
                // Reset so the next delete run starts counting from zero.
                mTotalDeleteCount = 0;
                mHandler.sendEmptyMessage(13);
            } else {
                // The plural text is chosen only when more than one item is being deleted. For
                // example, res 3 with a total of 10 formats as 3 of 10 in the plural string.
                if (mTotalDeleteCount > 1) {
                    msg1 = getString(R.string.progress_deleting_items);
                } else {
                    msg1 = getString(R.string.progress_deleting_item);
                }
                msg1 = String.format(msg1, res, mTotalDeleteCount);
                // Progress may arrive before any 5000 status, in which case the dialog is created
                // here with the message.
                if (mDeletingDialog == null) {
                    mDeletingDialog = ProgressDialog.show(this, null, msg1, true, false);
                } else {
                    mDeletingDialog.setMessage(msg1);
                }
            }
        }
    }

    /**
     * Get the filter icon for the current timeline criteria
     *
     * @return drawable resource id of the icon
     */
    private int getTimelineIcon() {
        int icon;
        switch (mCurrentTimelineCriteria) {
            case 11:
                icon = R.drawable.ic_filter_group_by_none;
                break;
            case 12:
                icon = R.drawable.ic_filter_group_by_day;
                break;
            case 13:
                icon = R.drawable.ic_filter_group_by_week;
                break;
            case 14:
                icon = R.drawable.ic_filter_group_by_month;
                break;
            // Unknown criteria show the "none" icon.
            default:
                icon = R.drawable.ic_filter_group_by_none;
                break;
        }
            return icon;
    }

    @Override
    public void setFilterIcon() {

        ImageView sortIcon = (ImageView)findViewById(R.id.sort_group_button);

        sortIcon.setImageResource(getTimelineIcon());
        sortIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While a landscape flow transition is running, a toast is shown instead of
                // opening the sort dialog.
                if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                        && MotoGalleryActivityGroup.mTransitionInProgress
                        && (mMotoFlowViewHelper != null)) {
                    Toast.makeText(
                            SingleGroup.this,
                            getString(R.string.transition_in_progress),
                            Toast.LENGTH_SHORT).show();
                } else {
                    DialogManager.getDialogManager().createDialog(
                            SingleGroup.this, DialogManager.DialogType.NON_STATE_TIMELINE,
                            sortIcon, mDialogItemListener);
                }
            }
        });

    }

    /**
     * Hide the sort filter layout
     */
    private void hideSortLayout() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.sort_group_layout);
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the sort filter layout
     */
    private void showSortLayout() {
        // Group type 32 never shows the sort layout.
        if (mGroupType != 32) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.sort_group_layout);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void sortFilterVisibility() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.sort_group_layout);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.setLayoutParams(p);
        LinearLayout layout_motoconnect = (LinearLayout) findViewById(R.id.motoconnect_filter_layout);
        layout_motoconnect.setVisibility(View.GONE);
        // The sort layout follows the tumbler and is hidden when the tumbler is invisible. Group
        // type 32 overrides this with GONE.
        int visibility = View.VISIBLE;

        ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
        if ((tumbler != null) && (tumbler.getVisibility() == View.INVISIBLE)){
            visibility = View.INVISIBLE;
        }

        if(mGroupType == 32){
            visibility = View.GONE;
        }

        if (layout != null) {
            // Raised so siblings in the header do not draw over it.
            layout.bringToFront();
            layout.setVisibility(visibility);
            Logger.d(TAG, "manage layout visiblie");
        } else
            Logger.e(TAG, "The sort button layout is NULL, shouldn't be");
    }

    /**
     * Outside landscape, aligns the second child of the stack header to the
     * right when the refresh button is not clickable
     */
    private void fixHeaderAlignment() {

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout layout = null;
            RelativeLayout stackHeader = (RelativeLayout) this
                    .findViewById(R.id.stack_header);
            ImageView refresh = (ImageView) findViewById(R.id.refresh);
            int childCount = stackHeader.getChildCount();
            // getChildAt(1) returns null when the header has only one child, and in that case
            // nothing is changed.
            if (childCount > 0) {
                layout = (RelativeLayout) stackHeader.getChildAt(1);
            }

            if (layout != null && !refresh.isClickable()) {
                // align it to the parent's right
                RelativeLayout.LayoutParams rule = (RelativeLayout.LayoutParams) layout
                        .getLayoutParams();
                rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.setLayoutParams(rule);
            }
        }
    }

}
