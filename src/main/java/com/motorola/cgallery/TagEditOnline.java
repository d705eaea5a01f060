/*
 * Lets the user add and remove tags on one online media item, staging the edits locally and
 * sending them to the provider when Done is pressed. onCreate reads the media and provider
 * identifiers from the intent and looks up which tag operations the provider supports. onStart
 * then either restores the retained EditTagModel or starts a background thread that loads the
 * existing tags from a cursor and posts the list refresh back to the UI thread. The add button and
 * each row's icon change the model, which tracks net additions and removals. Done runs
 * SaveTagTask, which sends one delete batch and one upload batch and shows an ongoing notification
 * while it works. When the task ends it clears the "IS_TAG" preference, broadcasts "TagOnChange"
 * and closes the screen.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.widget.ActionBar;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.motgallery.AutoCompleteData;
import com.motorola.motgallery.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * mTagData is the one piece of state handed across configuration changes; the other fields are
 * rebuilt from the intent and the layout on each creation.
 */
public class TagEditOnline extends Activity {
    private static final String TAG = BGUtils.getCGTag("TagEditOnline");
    private String mMediaId;
    /**
     * When set, adding and removing are allowed whatever the provider's capability flags say, and
     * each added keyword is also written as a local tag.
     */
    private String mLocalMediaId = null;
    private String mProvider;
    private String mProviderAlbumId;
    private String mProviderUserId;
    /**
     * All four flags start false and stay false if the capability cache returns null; with no
     * local media id as well, onStart then shows the unsupported dialog.
     */
    private boolean isUploadTagAllowed = false;
    private boolean isDeleteKeywordTagAllowed = false;
    private boolean isDeletePeopleTagAllowed = false;
    private boolean isDeleteLocationTagAllowed = false;
    /**
     * Set to true by SaveTagTask's preference listener once "IS_TAG" is written as false.
     */
    private boolean mDone = false;
    /**
     * One field serves both the collection dialog and the save wait dialog; each show replaces the
     * reference, so later cancel calls act on whichever dialog is current.
     */
    private ProgressDialog mColProgressDialog;
    private TextView mPromptText;
    private ListView mTagList;
    private ImageButton mAddButton;
    private AutoCompleteTextView mAddText;
    private TextView mScreenTitle;
    private AutoCompleteData mAutoCompData;
    private Thread mColTagThread;
    private NotificationManager mNotificationManager;
    /**
     * Format string that receives the done count and the total through String.format in
     * showNotification.
     */
    private CharSequence mMessage;
    private CharSequence mFrom;
    private Notification mNotif;
    /**
     * Fired when the notification is tapped and opens CancelTagDlg.
     */
    private PendingIntent mContentIntent;
 
    private static final String IMG_URIS = "Uris"; 

    /**
     * Created along with the activity on the UI thread, so runnables posted from the collection
     * thread run on the UI thread.
     */
    private Handler mHandler = new Handler();

    private SaveTagTask mSaveTask;

    public static final int MIMETYPE_IMAGES = 1;

    public static final int MIMETYPE_VIDEOS = 2;

    /**
     * Column order matters: the index constants below are positions in this array, e.g.
     * PROVIDER_TAG_ID_INDEX 9 is "provider_tag_id", the tenth entry.
     */
    final String[] PROJECTION_FACE_TAGS = {
            "name",
            "type",
            "friend_provider_user_id",
            "location_x1",
            "location_x2",
            "location_y1",
            "location_y2",
            "longitude",
            "latitude",
            "provider_tag_id"
    };
    final int NAME = 0;
    final int TYPE = 1;
    final int FRIEND_ID = 2;
    final int PROVIDER_TAG_ID_INDEX = 9;

    /**
     * Codes for showErrorMessage; any code other than MAX_TAG_ERROR and UNSUPPORTED_TAG_ERROR,
     * including UNSUPPORTED_PROVIDER_ERROR, falls to the delete-error message.
     */
    final int MAX_TAG_ERROR = 0;
    final int UNSUPPORTED_TAG_ERROR = 1;
    final int UNSUPPORTED_PROVIDER_ERROR = 2;
    final int DELETE_TAG_ERROR = 3;

    TagManager mTagMgr;

    /**
     * Created fresh in onCreate; onStart may then swap in the collections from a retained
     * instance.
     */
    EditTagModel mTagData;

    @Override
    public Object onRetainNonConfigurationInstance() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onRetainNonConfigurationInstance");
        }
        mTagData.mInputTxt = mAddText.getText();
        return mTagData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onCreate");
        }
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_tag_edit);

        mTagData = new EditTagModel();

        initUI();

        // read bundle data to get media id, provider, provider user id, album id
        setDataByExtra();

        // check provider capabilities
        checkProviderCapabilities();

        // Has to run before any save, since showNotification uses mNotif, mFrom's manager and
        // mContentIntent prepared here.
        initNotifData();

        // The adapter reads mTagData.mTags on each call, so the list shows whichever list object
        // the model points at.
        mTagList = (ListView) this.findViewById(R.id.Taglist);
        mTagList.setAdapter(new EfficientAdapter(this));

        mScreenTitle = (TextView) this.findViewById(R.id.edit_tags_top_text);
        mScreenTitle.setText(R.string.tag_edit_label);
    }

    private void checkProviderCapabilities() {
        // check which tag operations the provider supports
        String provider = Character.toUpperCase(mProvider.charAt(0)) + mProvider.substring(1);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, " mProvider =", provider);
        }
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        // A null result leaves every flag at its default false.
        SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider);
        if (capabilities != null) {
            isUploadTagAllowed = capabilities.canCreateContentKeyword(true);
            isDeleteKeywordTagAllowed = capabilities.canDeleteContentKeyword(true);
            isDeletePeopleTagAllowed = capabilities.canDeleteContentPerson(null);
            isDeleteLocationTagAllowed = capabilities.canDeleteContentLocation();           
        }
    }

    @Override
    public void onStart() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onStart");
        }
        super.onStart();
        if (isUploadTagAllowed || isDeleteKeywordTagAllowed || isDeleteLocationTagAllowed ||
                isDeletePeopleTagAllowed || mLocalMediaId != null) {
            // collect data. if restart, the data will be read from
            // no-configuration-instance
            Object data = getLastNonConfigurationInstance();
            if (data == null) {
                initData();
            } else {
                // mColDone and mInputTxt are not copied into the new model, so its mColDone starts
                // false again.
                EditTagModel org = (EditTagModel) data;
                mTagData.mTags = org.mTags;
                mTagData.mAddTags = org.mAddTags;
                mTagData.mRemoveTags = org.mRemoveTags;
                mTagData.mTagsId = org.mTagsId;
                mTagData.mTagType = org.mTagType;
                mTagData.mTagUid = org.mTagUid;
                mAddText.setText(org.mInputTxt);

                if (org.mColDone) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "start data col thread again");
                    }
                    initData();
                }
            }
        } else {
            showUnsupportedErrorMessage();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onStop");
        }
        if (mColProgressDialog != null) {
            mColProgressDialog.cancel();
        }
        if (mColTagThread != null && mColTagThread.isAlive()) {
            cancelTagColThread();
        }
    }
    
    private void cancelTagColThread() {
        // The flag tells a later instance that collection did not finish. The thread itself does
        // not read it, so join returns only once initTagList and the post have completed.
        mTagData.mColDone = true;
        if (mColTagThread != null) {
            try {
                mColTagThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        // The dialog is shown before the thread starts, so stopTagColDlg always has a dialog
        // reference to check.
        mColProgressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.tag_collect));
        // collect the tags in the background
        mColTagThread = new Thread(new Runnable() {
            public void run() {
                // Fills mTagData off the UI thread; the list is told of the change only by the
                // notifyDataSetChanged that stopTagColDlg posts.
                initTagList();
                stopTagColDlg();

                updateUI();
            }
        });
        mColTagThread.start();
    }

    void updateUI() {

    }

    void stopTagColDlg() {
        // Runs against whatever dialog mColProgressDialog holds when the runnable executes; if
        // that dialog is no longer showing, the list is not refreshed here.
        mHandler.post(new Runnable() {            
            // This code block will run on UI thread.
            public void run() {
              if (mColProgressDialog.isShowing()) {
                mColProgressDialog.cancel();
                ((BaseAdapter)TagEditOnline.this.mTagList.getAdapter()).notifyDataSetChanged();
              }
            }
        });
    }

    private void initUI() {
        // Edit for the new tag

        mAddText = (AutoCompleteTextView) this.findViewById(R.id.addtxt);

        mAutoCompData = new AutoCompleteData(getContentResolver(), this);

        setAutoCompAdapter();

        // Add button
        mAddButton = (ImageButton) this.findViewById(R.id.addbtn);
        mAddButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
               addTags();
            }
        });

        ActionBar actionBar = (ActionBar)this.findViewById(R.id.edit_tags_done);
        // Final so the listener can disable it after the first press, which stops a second tap
        // from starting another SaveTagTask.
        final Button saveButton = new Button(this);
        saveButton.setText(R.string.done);
        saveButton.setTextColor(getResources().getColor(R.color.black));
        saveButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            saveTag();
            saveButton.setEnabled(false);
            if(mColProgressDialog != null) mColProgressDialog.cancel();
            mColProgressDialog = ProgressDialog.show(TagEditOnline.this, null,
                getResources().getString(R.string.wait));
          }
        });
        actionBar.addButton(saveButton);
    }

    private void setDataByExtra() {
        // Any extra that is absent leaves its field null; with no intent every identifier stays
        // null.
        Intent intent = this.getIntent();
        if (intent != null) {
            mMediaId = intent.getStringExtra("MEDIAID");
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Media ID=" + mMediaId);
            }
            mProvider = intent.getStringExtra("PROVIDER");
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Provider=" + mProvider);
            }

            mProviderUserId = intent.getStringExtra("PROVIDERUSERID");
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Provider user id=" + mProviderUserId);
            }

            mProviderAlbumId = intent.getStringExtra("PROVIDERALBUMID");
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Provider album id=" + mProviderAlbumId);
            }

            mLocalMediaId = intent.getStringExtra("LOCAL_MEDIA_ID");
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "local Media Id=" + mLocalMediaId);
            }

        }
    }

    private void setAutoCompAdapter() {
        // Builds a new adapter from the current suggestion data each time, so a tag just added
        // shows up in later suggestions.
        ArrayAdapter<String> autoCompAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, mAutoCompData.getData());
        mAddText.setAdapter(autoCompAdapter);
    }

    private void initTagList() {
        // Reads tags with type "UNKNOWN". A null cursor or one with zero rows leaves mTagData
        // unchanged. Maps are keyed by tag name, so two rows with the same name keep both names in
        // the list but only the last row's id, type and uid.
        ContentResolver cr = getContentResolver();
        Cursor c = ProviderUtils.getMediaTagsCached(cr, mProvider, mProviderUserId, mMediaId, "UNKNOWN", null, PROJECTION_FACE_TAGS);
        if (c != null) {
            if (c.getCount() > 0) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getColumnCount=", c.getColumnCount() , " getCount=" , c.getCount());
                }
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getTagsListFromCursor()::=NO Tags for you");
                }
                c.close();
                return;
            }

            LinkedList<String> nameList = new LinkedList<String>();
            Map <String, String> mapTagId = new HashMap<String, String>();
            Map <String, String> mapTagType = new HashMap<String, String>();
            Map <String, String> mapTagUid = new HashMap<String, String>();
            if (c.moveToFirst()) {
                do {
                    String type = c.getString(TagEditOnline.this.TYPE);
                    String pTagId = c.getString(TagEditOnline.this.PROVIDER_TAG_ID_INDEX);
                    String uid = c.getString(TagEditOnline.this.FRIEND_ID);
                    // location tags are not listed
                    if ("LOCATION".equalsIgnoreCase(type)) {
                        // continue inside do-while still evaluates moveToNext, so skipped location
                        // rows do not stall the loop.
                        continue;
                    }

                    String tagName = c.getString(TagEditOnline.this.NAME);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                       Logger.i(TAG, "Tag Name = " + tagName);
                    }
                    nameList.add(tagName);
                    mapTagId.put(tagName, pTagId);
                    mapTagType.put(tagName, type);
                    // Empty friend ids are not stored, so mTagUid.get returns null for those
                    // names.
                    if (!TextUtils.isEmpty(uid)) {
                        mapTagUid.put(tagName, uid);
                    }
                } while (c.moveToNext());
            }
            c.close();

            // Applies pending edits on top of fresh provider data, e.g. provider [b, a], user
            // removed a and added c: [b] then [b, c], sorted [b, c]; removeAll drops every copy of
            // a removed name.
            nameList.removeAll(mTagData.mRemoveTags);
            nameList.addAll(mTagData.mAddTags);
            Collections.sort(nameList);
            // The model's references are replaced whole, not mutated; the adapter sees the new
            // list on its next getCount.
            mTagData.mTags = nameList;
            mTagData.mTagsId = mapTagId;
            mTagData.mTagType = mapTagType;
            mTagData.mTagUid =  mapTagUid;
        }
    }

    private void showUnsupportedErrorMessage() {
            // Pressing OK finishes the activity, since no tag operation can be performed for this
            // item.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setIcon(android.R.drawable.ic_dialog_alert);
            b.setTitle(R.string.max_tags_error_title);
            b.setMessage(R.string.unsupported_error_message);
            b.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }
            );
            b.show();
    }

    private void showErrorMessage(int type) {
            // All error dialogs share the same title; only the message varies by type.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setIcon(android.R.drawable.ic_dialog_alert);
            b.setTitle(R.string.max_tags_error_title);
            if (type == MAX_TAG_ERROR) {
                b.setMessage(R.string.max_tags_error_message);
            } else if (type == UNSUPPORTED_TAG_ERROR) {
                b.setMessage(R.string.unsupported_tags_error_message);
            } else {
                b.setMessage(R.string.delete_tags_error_message);
            }
            b.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        // No action; the button only closes the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }
            );
            b.show();
    }

    /**
     * Adding needs upload permission or a local media id. The cap counts every listed tag,
     * existing ones included, so with 20 tags shown nothing more can be added.
     */
    void addTags() {
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "addTags");
        }

        if (!isUploadTagAllowed && mLocalMediaId == null) {
            showErrorMessage(UNSUPPORTED_TAG_ERROR);
            return;
        }
        if (mTagData.getCount() >= 20) {
            showErrorMessage(MAX_TAG_ERROR);
            return;
        }
        String tag = mAddText.getText().toString().trim();
        String provider = Character.toUpperCase(mProvider.charAt(0)) + mProvider.substring(1);
        // For a provider named "YouTube" in any case, every '<' and '>' is removed, e.g. "<a>b"
        // becomes "ab".
        if (provider.equalsIgnoreCase("YouTube")) {
            String tempTag = "";
            for (int i = 0; i < tag.length(); i++)
                if (tag.charAt(i) != '>' && tag.charAt(i) != '<')
                    tempTag += tag.charAt(i);
            tag = tempTag;
        }

        // addTag rejects empty and duplicate names; the field is cleared and the suggestions are
        // updated whether or not it accepted the tag.
        if (mTagData.addTag(tag, this)) {
            updateUI();
            mTagList.requestLayout();
        }

        // clear the text
        mAddText.setText("");

        // add/update auto complete data
        mAutoCompData.setData(tag);
        setAutoCompAdapter();
    }

    /**
     * Only the keyword-delete flag or a local media id permits removal, whatever the tag's type; a
     * position of 0 or more means the tag was found and taken off the list.
     */
    void removeTags(String tag) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "removeTags:", tag);
        }
        if (!isDeleteKeywordTagAllowed && mLocalMediaId == null) {
            showErrorMessage(DELETE_TAG_ERROR);
            return;
        }
        int position = mTagData.removeTag(tag);
        if (position >= 0) {
            ((BaseAdapter)mTagList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * With no net additions or removals, the screen closes without contacting the provider.
     * Otherwise a 0-of-1 notification appears and the upload task starts.
     */
    void saveTag() {
        if (mTagData.isEmpty()) {
            finish();
        } else {
            showNotification(0, 1);
            mSaveTask = new SaveTagTask(this);
            mSaveTask.execute((URL) null);
        }
    }

    private void showNotification(int count, int total) {
        // E.g. count 0 and total 1 are formatted into mMessage as the notification text.
        mNotif.setLatestEventInfo(this, mFrom, String.format(mMessage.toString(), count, total),
                mContentIntent);
        mNotificationManager.notify(GlobalConfig.TAG_NOTIFICATION_ID, mNotif);
    }
    
    /**
     * The ongoing and no-clear flags keep the user from swiping the notification away;
     * destroyTagThread removes it by id.
     */
    private void initNotifData(){
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mMessage = getText(R.string.notf_msg);
        mNotif = new Notification(R.drawable.stat_notify_mulitple_tags, "", System
                .currentTimeMillis());
        mNotif.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        mContentIntent = PendingIntent.getActivity(this, 0, new Intent(this, CancelTagDlg.class), 0);
        
    }

    /**
     * Runs the provider calls on a background thread and reports progress to the notification. The
     * preference listener is registered when the task is built.
     */
    class SaveTagTask extends AsyncTask<URL, Integer, Integer> implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        private ArrayList<String> mExistTags = new ArrayList<String>();

        private Context mContext;

        SaveTagTask(Context context) {
            mContext = context;
            // Listens on the default shared preferences for changes to "IS_TAG".
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            pref.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        protected void finalize() throws Throwable {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            pref.unregisterOnSharedPreferenceChangeListener(this);
            super.finalize();
        }

        /**
         * Only "IS_TAG" matters; a false value, with a missing key read as true, sets mDone.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ( ! "IS_TAG".equals(key)) {
              return;
            }
            if(!sharedPreferences.getBoolean(key, true)) {
                  mDone = true;
            }
            return;
        }

        /**
         * Sets "IS_TAG" true first so that destroyTagThread later sees it and broadcasts. It sends
         * all removals as one batch, then all additions as one batch. Any exception is logged and
         * swallowed, and the result is always 0, so onPostExecute runs either way.
         */
        protected Integer doInBackground(URL... urls) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "doInBackground");
            }
            try {
                GlobalConfig.setPrefsBoolean(TagEditOnline.this, "IS_TAG", true);

                getContentResolver();
                HashSet<String> addTags = mTagData.mAddTags;
                LinkedList<String> removeTags = mTagData.mRemoveTags;
                Map <String, String> mapTagId = mTagData.mTagsId;
                Map <String, String> mapTagType = mTagData.mTagType;
                Map <String, String> mapTagUid = mTagData.mTagUid;

                // Only one progress step is published, after both batches, so the notification
                // goes from 0 of 1 to 1 of 1.
                int i = 1;
                createFromTitle();

                List<Map> lsTagsRemove  = new ArrayList<Map>();

                for (String tag : removeTags) {
                Map map = new HashMap ();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG,"remove Tags =" + tag);
                }
                // Prefers the provider's tag id and falls back to the name when the id is missing
                // or empty, e.g. a tag added before collection ran has no id entry and is sent by
                // name.
                if(mapTagId != null && mapTagId.get(tag) != null 
                    && !"".equals(mapTagId.get(tag))) {
                    map.put("entityid", mapTagId.get(tag));
                } else {
                    map.put("entityid", tag);
                }
                map.put("provider", mProvider);
                map.put("provideruserid", mProviderUserId);
                map.put("PROVIDER_MEDIA_ID", mMediaId);
                map.put("provideralbumid", mProviderAlbumId);
                CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
                tagHolder.type = "KEYWORD";
                // Only a type recorded exactly as "PEOPLE" is sent as a person tag; its friend id
                // comes from mTagUid and may be null.
                if(mapTagType != null && mapTagType.get(tag) != null 
                    && mapTagType.get(tag).equals("PEOPLE")) {
                    tagHolder.type = "PEOPLE";
                    tagHolder.friendProviderUserId = mapTagUid.get(tag);
                }
                tagHolder.tagName = tag;
                // Every coordinate is -1 for both removals and additions.
                tagHolder.x1 = -1;
                tagHolder.y1 = -1;
                tagHolder.x2 = -1;
                tagHolder.y2 = -1;
                map.put("tag", tagHolder);
                lsTagsRemove.add(map);
                }
                // Each batch call is skipped when its list is empty, so a save with only additions
                // makes no delete call.
                if (removeTags.size() > 0) {
                    ProviderUtils.deleteTagMultiple(TagEditOnline.this, lsTagsRemove, null);
                }

                List<Map> lsTags  = new ArrayList<Map>();
                // Added tags are always keywords, with the name also placed in
                // friendProviderUserId; when a local media id exists, a local tag is written per
                // name before the upload batch is sent.
                for (String tagName : addTags) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG,"add Tags =" + tagName );
                    }
                    CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
                    tagHolder.type = "KEYWORD";
                    tagHolder.tagName = tagName;
                    tagHolder.friendProviderUserId = tagName;
                    tagHolder.x1 = -1;
                    tagHolder.y1 = -1;
                    tagHolder.x2 = -1;
                    tagHolder.y2 = -1;

                    Map map = new HashMap ();
                    map.put("provider", mProvider);
                    map.put("provideruserid", mProviderUserId);
                    map.put("PROVIDER_MEDIA_ID", mMediaId);
                    map.put("provideralbumid", mProviderAlbumId);
                    map.put("tag", tagHolder);
                    lsTags.add(map);
                    if(mLocalMediaId != null) {
                        OnlineLocalConnectionHelper.createLocalTag(TagEditOnline.this,
                             mLocalMediaId, GlobalConfig.TAG_TYPE_KEYWORD, tagName, null, -1, -1, -1, -1);
                    }
                }

                if (addTags.size() > 0) {
                    ProviderUtils.uploadMediaTagMultiple(TagEditOnline.this, lsTags, null);
                }


                publishProgress(i++, 1);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }

            return 0;
        }

        private boolean isTagExist(String tag, Uri uri) {
            // Returns false straight away unless the name is in mExistTags; otherwise it checks
            // for an exact name match in the tag list queried for uri.
            if (mExistTags.size() == 0 || (!mExistTags.contains(tag))) {
                return false;
            }

            List<ITag> list = mTagMgr.queryTagListForURI(getContentResolver(), uri);
            boolean isExist = false;
            if (list != null) {
                isExist = TagEditOnline.isContainTag(list, tag);
            }

            if (isExist) {
                return true;
            }
            return false;
        }

        /**
         * progress[0] is the done count and progress[1] the total, as passed to publishProgress.
         */
        protected void onProgressUpdate(Integer... progress) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {

            }

            showNotification(progress[0], progress[1]);

        }

        /**
         * Clears the notification and preference state before finishing, then cancels the wait
         * dialog shown by the Done button.
         */
        protected void onPostExecute(Integer result) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "onPostExecute");
            }
            destroyTagThread();
            TagEditOnline.this.finish();
            if (mColProgressDialog.isShowing()) {
                mColProgressDialog.cancel();
            }

        }

    }

    /**
     * Sets the notification title used by showNotification.
     */
    void createFromTitle() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "createFromTitle called");
        }
        mFrom = getText(R.string.notf_title_pic);
    }

    /**
     * The notification is cancelled every time, but the broadcast is sent only while "IS_TAG" is
     * true; writing it false also reaches SaveTagTask's listener.
     */
    void destroyTagThread() {

        mNotificationManager.cancel(GlobalConfig.TAG_NOTIFICATION_ID);

        if (GlobalConfig.getPrefsBoolean(TagEditOnline.this, "IS_TAG")) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "destroyTagThread");
            }
            GlobalConfig.setPrefsBoolean(TagEditOnline.this, "IS_TAG", false);
            Intent intent = new Intent("TagOnChange");
            sendBroadcast(intent);
        }

    }

    /**
     * mTags is what the list shows, mAddTags holds names new in this session, and mRemoveTags
     * holds names the item had that were removed. Re-adding a removed name takes it off
     * mRemoveTags instead of queuing an upload, so removing "x" and adding "x" sends nothing for
     * x.
     */
    static class EditTagModel {

        LinkedList<String> mTags = new LinkedList<String>();

        HashSet<String> mAddTags = new HashSet<String>();

        LinkedList<String> mRemoveTags = new LinkedList<String>();

        Map <String, String> mTagsId = new HashMap<String, String>();

        Map <String, String> mTagType = new HashMap<String, String>();

        Map <String, String> mTagUid = new HashMap<String, String>();

        /**
         * Set only in onRetainNonConfigurationInstance, to carry the input text into the next
         * instance.
         */
        Editable mInputTxt;

        boolean mColDone = false;

        /**
         * The duplicate check against mTags ignores case, but the mRemoveTags lookup does not. So
         * removing "Beach" and then adding "beach" queues both a delete of "Beach" and an upload
         * of "beach".
         */
        boolean addTag(String tag, Context context) {
            if (tag != null && tag.length() != 0) {
                String t = GlobalConfig.containCaseInsensitive(mTags, tag);
                if (t == null) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Add New tag=", tag);
                    }
                    mTags.add(tag);
                    if (mRemoveTags.contains(tag)) {
                        mRemoveTags.remove(tag);
                    } else {
                        mAddTags.add(tag);
                    }
                } else {
                    // duplicated tag
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Add existed tag=", tag);
                    }
                    Toast.makeText(context, R.string.tag_already_exists,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * The check is case-sensitive and the result is the tag's former index. A tag added in
         * this session is simply dropped from mAddTags; an earlier one is queued for deletion.
         */
        int removeTag(String tag) {
            if (tag != null && tag.length() != 0) {
                if (mTags.contains(tag)) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG,"TagData Remove ", tag , " from List");
                    }
                    int pos = mTags.indexOf(tag);
                    mTags.remove(tag);
                    if (mAddTags.contains(tag)) {
                        mAddTags.remove(tag);
                    } else {
                        mRemoveTags.add(tag);
                    }
                    return pos;
                }
            }
            return -1;
        }

        int getCount() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Count=", mTags.size());
            }
            return mTags.size();
        }

        /**
         * True when there are no net changes, even if mTags is non-empty, which makes saveTag
         * close the screen without calls.
         */
        boolean isEmpty() {
            return mRemoveTags.isEmpty() && mAddTags.isEmpty();
        }

    }

    /**
     * Exact, case-sensitive name match; tag must be non-null, since equals is called on it.
     */
    static boolean isContainTag(List<ITag> list, String tag) {
        for (ITag t : list) {
            if (tag.equals(t.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by id rather than name; id must be non-null.
     */
    static boolean isContainTagID(List<ITag> list, String id) {
        for (ITag t : list) {
            if (id.equals(t.getId())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed;
        if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && ((getCurrentFocus() == mAddButton)
                || (getCurrentFocus() == mAddText))) {
            mTagList.requestFocus();
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    /**
     * Each row shows the name at that position in mTagData.mTags and marks person tags.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mTagData.mTags.size();
        }

        /**
         * Returns the position, not the tag name.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "getView(", position, ")");
            }
            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no need
            // to reinflate it. We only inflate a new View when the convertView
            // supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.new_tagedit_list_item, null);

                // Creates a ViewHolder and store references to the children
                // views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.tagType = (ImageView)convertView.findViewById(R.id.ppltag);
                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageViews.
                holder = (ViewHolder) convertView.getTag();
            }        

            final String t = mTagData.mTags.get(position);
            holder.text.setText(t);
            // Names added in this session have no type entry, so their person marker stays
            // invisible.
            String type = mTagData.mTagType.get(t);
            if(!TextUtils.isEmpty(type)) {
                      if( type.equals("PEOPLE")) {
                         holder.tagType.setVisibility(View.VISIBLE);
                      } else {
                         holder.tagType.setVisibility(View.INVISIBLE);
                      }
            } else {
                      holder.tagType.setVisibility(View.INVISIBLE);
            }
            // Rebound on every bind because row views are recycled; it captures the name, not the
            // position, so removal targets the tag shown when the row was bound.
            holder.icon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    removeTags(t);
                }
            });
            return convertView;

        }

        /**
         * Caches a row's child views, stored as the row view's tag so that recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            TextView text;

            ImageView icon;

            ImageView tagType;

            int pos;
        }

    }
}
