package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.activities.EditOnlineAlbumInfo;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

import java.util.ArrayList;

/**
 * Shows one online group's items in a grid. The options menu depends on the group type, on
 * multi-select mode and on the provider of the first row.
 */
public class SingleGroupOnline extends Activity
        implements ComplexActivity, BitmapRequester, VariableGrid, MotoFlowTransitionHostInterface, SortBy {

    private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");
    private static boolean mIsLaunchFromDashboard = false;

    protected boolean mIsMultiSelectMode = false;
    private int mPoss = 0;
    private DeleteAlbumHelper deleteAlbumHelper = null;
    private Dialog mAlbumDeleteDialog = null;

    private int mGroupType = -1;
    private String mStackId = null;
    private String mStackTitle = null;
    private int mContentLocation = -1;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;
    private Uri mIntentUri = null;

    protected TimeLineOnlineCursorHelper mCursorHelper;
    private RelativeLayout mNoImages;
    public boolean deleteStarted = false;
    Dialog mNewTagDialog;
    boolean isTagsVisibleOnScreen = false;
    private String tag = null;
    protected int mOrientation;

    protected SingleGroupOnlineAdapter mSingleGroupAdapter;
    AutoCompleteTextView tagEdit;
    int mCurrentSortCriteria = 1;
    int mCurrentTimelineCriteria = 11;
    private long mContactId = -1;
    protected boolean mStayAlive = false;

    /**
     * Checks connectivity off the UI thread and reports back on the UI thread: message 16 when not
     * connected, 15 when connected.
     */
    private class checkOnlineTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return BGUtils.isConnected(getApplicationContext());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                mHandler.sendEmptyMessage(16);
            } else {
                mHandler.sendEmptyMessage(15);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is inflated again on every call, so it is cleared first; without this the items
        // would pile up each time the menu opens.
        menu.clear();

        //If our main data adapter is not present in the layout, there is no data so far, do not show menu
        if ( mSingleGroupAdapter == null ||
                MotoGalleryActivityGroup.sIsTumblerShowing ||
                (mCursorHelper != null && mCursorHelper.getCount() == 0 && mNoImages.getVisibility() == View.VISIBLE) )
        {
            return false;
        }


        int menu_res;
        switch( mGroupType ){
            case 28:
                menu_res = R.menu.single_grid_menu_tags;
                break;
            case 27:
                menu_res = R.menu.single_grid_menu_albums;
                break;
            case 29:
            {
                if (mIsTimeSpan)
                {
                    menu_res = R.menu.single_grid_menu_timespan;
                }
                else
                {
                    menu_res = R.menu.single_grid_menu_timeline;
                }
                break;
            }
            case 30:
                menu_res = R.menu.single_grid_menu_location;
                break;
            case 26:
                menu_res = R.menu.single_grid_menu_friend_album;
                break;
            default:
                return false;
        }

        // mIsLaunchFromDashboard is static, so it is shared by every instance, and when set it
        // overrides the menu picked for the group type.
        if( mIsLaunchFromDashboard )
            menu_res = R.menu.single_grid_menu_friend_album;

        getMenuInflater().inflate(menu_res, menu);

        if( mIsLaunchFromDashboard )
            menu.findItem( R.id.view_contact ).setEnabled( false );

        // The normal menu group and the two pick groups are never visible together; the
        // multi-select flag picks one side.
        menu.setGroupVisible(R.id.single_grid_topmenu, !mIsMultiSelectMode);
        menu.setGroupVisible(R.id.pickmenu, mIsMultiSelectMode);
        menu.setGroupVisible(R.id.pickmenu_for_selected, mIsMultiSelectMode);

        // Only the first row's provider decides whether play_on is offered for the whole group; a
        // null provider or "youtube" (any letter case) hides it.
        String Provider = mCursorHelper.getProvider(0);
        if(Provider!= null && !Provider.equalsIgnoreCase("youtube"))

        {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on), true);
            if(mIsMultiSelectMode && mGroupType == 27)
                menu.findItem(R.id.play_on).setEnabled(mSingleGroupAdapter.getSelectedCount() > 0);

        } else {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on), false);
        }


        if (mIsMultiSelectMode) {

            BGUtils.handleSelectUnSelectOptionMenus(mSingleGroupAdapter.getSelectedCount(),
                    mSingleGroupAdapter.getCount(), menu,
                    R.id.select_all, R.id.unselect_all);

            menu.setGroupEnabled(R.id.pickmenu_for_selected,
                    mSingleGroupAdapter.getSelectedCount() > 0);

            BGUtils.setMenuItemVisibility(menu.findItem(R.id.create_album), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.share), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_to_album), false);

            BGUtils.setMenuItemVisibility(menu.findItem(R.id.print), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload_item), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on), false);
            
            if (mSingleGroupAdapter != null && mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter ) {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_tag), false);
            }

        } else {

            // Show tags and hide tags are offered only in landscape and only for timeline criteria
            // 11 or a time span; isTagsVisibleOnScreen makes exactly one of the pair visible.
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.hide_tags), mOrientation == Configuration.ORIENTATION_LANDSCAPE && isTagsVisibleOnScreen && ((mCurrentTimelineCriteria == 11) || mIsTimeSpan) );
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.show_tags), mOrientation == Configuration.ORIENTATION_LANDSCAPE && !isTagsVisibleOnScreen && ((mCurrentTimelineCriteria == 11) || mIsTimeSpan) );

            if(mGroupType == 28 || mGroupType == 30)
            {
                menu.findItem(R.id.create_album).setEnabled(false);
                if(mGroupType == 28)
                    menu.findItem(R.id.edit_tag).setEnabled(false);
            }
            if (30 == mGroupType)
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.edit_location), false);
            if(mIsTimeSpan)
                menu.findItem(R.id.create_album).setEnabled(false);

        }

        // These four items are hidden in every mode, after the mode-specific settings above.
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.share_album), false);
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload_album), false);
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload), false);
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload_item), false);

        if (mIsMultiSelectMode) {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload_item), false);
        }

        menu.findItem(R.id.album_info);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.slideshow:
                mStayAlive = true;
                BGUtils.launchSlideshow(SingleGroupOnline.this, getUri(0), makeImageGroupSpec(0));
                return true;

            case R.id.gallery_home:
                BGUtils.launchGalleryHome(SingleGroupOnline.this);
                return true;

            case R.id.camera:
                BGUtils.launchCamera(SingleGroupOnline.this);
                return true;

            case R.id.camerasettings:
                mStayAlive = true;
                BGUtils.launchSettings(SingleGroupOnline.this);
                return true;

            case R.id.selectitems:
                startMultiSelectMode();
                return true;

            case R.id.select_all:
                selectOrUnselectAll(true);
                return true;

            case R.id.unselect_all:
                selectOrUnselectAll(false);
                return true;

            case R.id.delete:
                // Only the first tap starts a delete; later taps do nothing until deleteStarted is
                // cleared.
                if (!deleteStarted) {
                    deleteStarted = true;
                    deleteMedia(-1);
                }
                return true;

            case R.id.add_tag:
                showUnsupportedErrorMessageIfRequired();
                return true;

            case R.id.hide_tags:
                showHideTags(false); //Hide the tags
                return true;

            case R.id.show_tags:
                showHideTags(true); //show the tags.
                return true;

             case R.id.play_on:
                mStayAlive = true;
                WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                // With Wi-Fi off, dialog 19 is shown and nothing else happens; otherwise the
                // progress bar is shown first and the connectivity check runs in the background.
                if (!wm.isWifiEnabled()) {
                    showDialog(19);
                } else {
                    displayDataCheckProgressBar();
                    new checkOnlineTask().execute();
                }
                return true;

            case R.id.edit_album:
                mStayAlive = true;
                launchEditOnlineAlbumInfo(0);
                return true;

            case R.id.edit_location:
                return true;

            case R.id.album_info:
                mStayAlive = true;
                launchShowOnlineAlbumInfo(0);
                return true;

            case R.id.view_contact:
                {
                    mStayAlive = true;
                    long contactId = mContactId;
                    // The contact id is looked up only once, and only for content location 3. The
                    // friend_id of the first row is treated as a raw contact id. A failed lookup
                    // caches 0, which is not -1, so later taps neither retry nor launch.
                    if( contactId == -1 && 3 == mContentLocation ){
                        String projection[] = new String[] {
                                "friend_id",
                        };
                        Cursor c = getContentResolver().query(mIntentUri, projection, null, null, null);
                        if( null != c ){
                            if( c.moveToFirst() ){
                                contactId = getContactId(c.getLong(0), this);
                                mContactId = contactId;
                            }
                            c.close();
                            c = null;
                        }
                    }
                    // A zero or negative id means no contact was found, so the contact is not
                    // opened.
                    if( contactId > 0 ){
                        BGUtils.launchViewContact( this, contactId);
                    }
                }
                return true;

            case R.id.view_by_network:
                showDialog(1);
                return true;

            case R.id.delete_album:
                if( Logger.isLoggable(TAG, 3) )
                    Logger.i(TAG, "Deleting album");
                final int selectPos = getSelectionPosition();
                deleteAlbum(selectPos);
                return true;

            case R.id.edit_tag: {
                return true;
            }

            case R.id.upload: {
                mStayAlive = true;
                if (!BGUtils.isConnected(getApplicationContext())) {
                    Toast.makeText(this, R.string.no_netaccess, Toast.LENGTH_LONG).show();
                }
                upload_album_dlna();
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Outside multi-select the unsupported dialog is always shown. In multi-select, the tag dialog
     * opens as soon as any one selected item's provider can create a content keyword.
     */
    private void showUnsupportedErrorMessageIfRequired() {

        Boolean isUploadTagAllowed = false;

        if (mIsMultiSelectMode) {
            // The entries are positions passed to getProvider; a null or empty list leaves tagging
            // disallowed.
            int[] selectIdlist = mSingleGroupAdapter.getSelectedList();
            if ((selectIdlist != null) && (selectIdlist.length > 0)) {
                for (int i = 0; i < selectIdlist.length; i++) {
                    String Provider = mCursorHelper.getProvider(selectIdlist[i]);
                    ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
                    SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(Provider);

                    // A null capability leaves the flag unchanged. It is still false here, because
                    // the loop stops at the first true.
                    if (capabilities != null) {
                        isUploadTagAllowed = capabilities.canCreateContentKeyword(true);
                    }
                    if (isUploadTagAllowed) {
                        break;
                    }
                }
            }
        }

        if (!isUploadTagAllowed) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setIcon(android.R.drawable.ic_dialog_alert);
            b.setTitle(R.string.max_tags_error_title);
            b.setMessage(R.string.unsupported_error_message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int x) {
                    // Dismissing the unsupported message also ends multi-select.
                    stopMultiSelectMode();
                }
            });
            b.show();
        } else {
            // tag is null after this check in every case, so the dialog always opens with an empty
            // box.
            if (tag != null)
                tag = null;
            addTag(tag);
        }
    }

    /**
     * Maps a raw contact id to its aggregate contact id. It returns 0 when there is no row or the
     * query throws, and the cursor is closed on every path, including the early return.
     */
    private long getContactId(long rawContactId, Context context) {
        Cursor c = null;

        try {
            Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                    rawContactId);
            c = context.getContentResolver().query(rawContactUri, new String[] {
                    ContactsContract.RawContacts.CONTACT_ID
            }, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "Could not find raw contact");
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        // This warning is also logged after a caught exception, next to the error above.
        Logger.w(TAG, "Could not find raw contact");

        return 0;
    }

    /**
     * Builds and shows the new-tag dialog. Save stays disabled while the trimmed text is empty,
     * and Cancel ends multi-select.
     */
    private void addTag(String tagText) {
        mNewTagDialog = new Dialog(SingleGroupOnline.this);
        mNewTagDialog.setContentView(R.layout.cg_face_tag_edit_tag_dialog);
        mNewTagDialog.setTitle(getString(R.string.create_new_tag));
        tagEdit = (AutoCompleteTextView) mNewTagDialog.findViewById(R.id.edit_tag_edit_box);
        tagEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is on the "enter" key
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the keyboard
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Consuming Enter only hides the keyboard; the tag is saved only through the
                    // Save button.
                    mgr.hideSoftInputFromWindow(tagEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        tagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                tagEdit.dismissDropDown();
                // Returning false lets the editor's default action run after the drop-down is
                // closed.
                return false;
            }
        });
        if (tagText != null) {
            tagEdit.setText(tagText);
        }

        final Button buttonSave = (Button) mNewTagDialog.findViewById(R.id.new_album_button_save);

        // The TextWatcher fires only on later edits, so the starting enabled state of Save is set
        // here from the initial text.
        if (tagEdit.getEditableText().toString().trim().length() > 0) {
            buttonSave.setEnabled(true);
        } else {
            buttonSave.setEnabled(false);
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untrimmed text is passed on; trimming is used only to decide whether Save is
                // enabled.
                launchAddTagMultiple(tagEdit.getText().toString());
                mNewTagDialog.dismiss();
            }
        });

        Button buttonCancel = (Button) mNewTagDialog.findViewById(R.id.new_album_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMultiSelectMode();
                mNewTagDialog.dismiss();
            }
        });

        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tagEdit.getEditableText().toString().trim().length() > 0) {
                    buttonSave.setEnabled(true);
                } else {
                    buttonSave.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        mNewTagDialog.show();
    }

    /**
     * Message 6 is posted only on a real change, so picking the current criteria does not refresh
     * again.
     */
    private void handleTimelineCriteriaChange(int newTimelineCriteria) {
        if (mCurrentTimelineCriteria != newTimelineCriteria) {
            mCurrentTimelineCriteria = newTimelineCriteria;
            mHandler.sendEmptyMessage(6);
        }
    }

    /**
     * For content location 3, only contentLocation and position are set, and the other fields keep
     * their ImageGroupSpec defaults. The timeline adapter always starts at position 0.
     */
    private ImageGroupSpec makeImageGroupSpec(int position) {
        ImageGroupSpec spec = new ImageGroupSpec();

        if( 3 != mContentLocation ){
            ArrayList<ProviderDetails> ProviderDeatilsList = getSelectedProviderDetailsList();
            spec.groupType = mGroupType;
            spec.albumId = mStackId;
            spec.selectedProviderList= ProviderDeatilsList;
            spec.stackTitle = mStackTitle;
            spec.startTime = mStartTimeMS;
            spec.endTime = mEndTimeMS;
        }
        spec.contentLocation = mContentLocation;
        if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter)
            spec.position = 0;
        else
            spec.position = position;
        Logger.d(TAG,"SPEC::",spec);
        return spec;
    }

    /**
     * Calling this again while already in multi-select does nothing. The counter starts at 0
     * because nothing is selected yet.
     */
    protected void startMultiSelectMode() {
        if( Logger.isLoggable(TAG, 3))
            Logger.i(TAG, "startMultiSelectMode()" );
        if (!mIsMultiSelectMode) {
            mIsMultiSelectMode = true;
            mSingleGroupAdapter.setMultiSelectMode();
            refreshAdapterView(-1);
            populateMultiSelectCounter(0);
            mSingleGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Identifies the album by provider, provider user id and provider album id at this position;
     * the sort order sent is always 1.
     */
    private void launchEditOnlineAlbumInfo(int position) {
        Intent intent = new Intent(this, EditOnlineAlbumInfo.class);
        intent.putExtra("provider", mCursorHelper.getProvider(position));
        intent.putExtra("providerUserId", mCursorHelper.getProviderUserId(position));
        intent.putExtra("providerAlbumId", mCursorHelper.getProviderAlbumId(position));
        intent.putExtra("sortCriteria", mCurrentSortCriteria);
        intent.putExtra("sortOrder", 1);
        mStayAlive = true;
        startActivity(intent);
    }

    /**
     * Nothing happens when the provider or album id is null or empty. Shared albums go through
     * deleteAlbumHelper. Others need ProviderUtils.canDeleteAlbum to allow the delete, then a
     * confirmation.
     */
    private void deleteAlbum(final int selectPos) {
        mPoss = selectPos;
        Activity mResolverActivity = getResolverActivity();
        if (!TextUtils.isEmpty(mCursorHelper.getProvider(selectPos)) &&
                !TextUtils.isEmpty(mCursorHelper.getProviderAlbumId(selectPos))) {
            // "-1" is sent as the user name when the cursor gives no user ids.
            String username = "-1";
            if (isAlbumShared(selectPos)) {
                deleteAlbumHelper.startDelete(mResolverActivity);
                mAlbumDeleteDialog = deleteAlbumHelper.getDialog();
            } else {
                String[] userIds = mCursorHelper.getProviderUserIdsFromCursor(selectPos);
                if (userIds != null && userIds.length > 0) {
                    username = userIds[0];
                }
                boolean isallowed = ProviderUtils.canDeleteAlbum(mResolverActivity, mCursorHelper.getProvider(selectPos), username, mCursorHelper.getProviderAlbumId(selectPos));
                if (!isallowed) {
                    Toast.makeText(mResolverActivity,
                            R.string.default_album_cant_delete, Toast.LENGTH_SHORT).show();
                }
                else {
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setIcon(android.R.drawable.ic_dialog_alert);
                    b.setTitle(R.string.confirm_delete_title);
                    String albumName = BGUtils.getAlbumNameFromAlbumId(mCursorHelper.getProvider(selectPos), mCursorHelper.getProviderAlbumId(selectPos), mResolverActivity);
                    b.setMessage(getResources().getString(R.string.confirm_delete_web_album, albumName));
                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete itself runs in the handler as message 202, with the
                            // position in arg1, and only after the user confirms.
                            Message msg = Message.obtain();
                            msg.what = 202;
                            msg.arg1 = selectPos;
                            mHandler.sendMessage(msg);
                        }
                    });
                    b.setNegativeButton(android.R.string.cancel, null);
                    mAlbumDeleteDialog = b.create();
                    mAlbumDeleteDialog.show();
                }

            }
        }
    }
}
