/*
 * Lets the user edit keyword tags on one or more media URIs, or, in camera mode, on a list of tag
 * names passed in by the caller and handed back as the result. In media mode a background thread
 * collects the tags common to every URI into an EditTagModel, which the list adapter renders and
 * which add and remove actions change while recording net additions and removals. Pressing done
 * either returns the camera tags or runs SaveTagTask, which detaches and attaches tags per URI,
 * mirrors them into XMP metadata, queues additions for server sync and updates an ongoing
 * notification. The model is carried across rotation through onRetainNonConfigurationInstance, and
 * a shared preference flag that turns false stops the save loop.
 */
package com.motorola.cgallery;

import static com.motorola.blur.util.Logger.d;
import static com.motorola.blur.util.Logger.e;
import static com.motorola.blur.util.Logger.isLoggable;
import static com.motorola.blur.util.Logger.v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.AutoCompleteData;
import com.motorola.motgallery.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TagEdit extends Activity {
    private static final String TAG = BGUtils.getCGTag("TagEdit");
    private static final int REFRESH_VIEW = 2;
    /**
     * Tag limit checked by addTags when editing media; camera mode uses the smaller
     * MAX_TAGS_CAMERA instead.
     */
    private static final int MAX_TAGS = 20;
    private static final int MAX_TAGS_CAMERA = 5;
    /**
     * The mere presence of this extra switches the screen into camera mode; its value is never
     * read.
     */
    private final String CAMERA_KEY = "onlyInput";
    /**
     * Extra key used both to read the incoming camera tag list and to return the edited list in
     * the result intent.
     */
    private static final String CAMERA_TAGS = "Tags";
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int MAX_TAGS_REACHED = 1;
    /**
     * Set from the preference listener in SaveTagTask and polled, then reset, by its save loop
     * before each URI.
     */
    private boolean mDone = false;
    /**
     * Filled only outside camera mode, from a comma-separated extra; its size is the total shown
     * in the notification and the count in the limit dialog.
     */
    private ArrayList<Uri> mURIs = new ArrayList<Uri>();
    private boolean mCameraTag = false;
    /**
     * When true, each saved URI's tag list is packed into the activity result.
     */
    private boolean isSocialShare = false;
    ArrayList<CgMedia.Media.Tag> mTagsList = null;
    /**
     * Created on the UI thread, so runnables posted from the collection thread run on the main
     * looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Checked by saveSetAutoComp so a pool task that runs after destruction does not build an
     * adapter.
     */
    private boolean mDestroy = false;
    /**
     * After the first onStart, later starts rerun the collection only if a previous run was cut
     * short.
     */
    private boolean mColStarted = false;
    private ArrayAdapter<String> autoCompAdapter = null;
    /**
     * Receives REFRESH_VIEW from the thread-pool task and installs the new suggestion adapter on
     * the UI thread, since views cannot be touched from the pool.
     */
    Handler mSubHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    mAddText.setAdapter(autoCompAdapter);
                    mAddText.invalidate();
                    break;
            }
        }
    };

    /**
     * Shared by the UI, the collection thread, the adapter and the save task; holds both the
     * visible list and the pending changes.
     */
    EditTagModel mTagData;

    // UI widgets
    private TextView mPromptText;
    private TextView mScreenTitle;
    private AutoCompleteTextView mAddText;
    private ImageButton mAddButton;
    /**
     * Used first for the collection spinner and later for the wait dialog shown while saving, so
     * each use cancels any earlier one.
     */
    private ProgressDialog mColProgressDialog;
    private ListView mTagList;
    // local tag Information
    private Thread mColTagThread;

    // tag data
    private AutoCompleteData mAutoCompData;
    // tag operator
    TagManager mTagMgr;

    // Notification widgets
    private NotificationManager mNotificationManager;
    /**
     * Notification title chosen by createFromTitle from the media types in mURIs.
     */
    private CharSequence mFrom;
    /**
     * Format string that receives the current index and the URI count.
     */
    private CharSequence mMessage;
    private Notification mNotif;
    private PendingIntent mContentIntent;
    private SaveTagTask mSaveTask;

    /**
     * Copies the unsent input text into the model so onStart can restore it on the new instance
     * along with the tag lists.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        if (isLoggable(TAG, Log.DEBUG)) {
            d(TAG, "onRetainNonConfigurationInstance");
        }
        mTagData.mInputTxt = mAddText.getText();
        return mTagData;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isLoggable(TAG, Log.DEBUG)) {
            d(TAG, "onConfigurationChanged()");
        }
        super.onConfigurationChanged(newConfig);
    }

    public static final int MIMETYPE_IMAGES = 1;
    public static final int MIMETYPE_VIDEOS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isLoggable(TAG, Log.DEBUG)) {
            d(TAG, "onCreate");
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_tag_edit);

        mTagMgr = TagManager.instance();
        mTagData = new EditTagModel();
        // setDataByExtra feeds camera tags into the auto-complete data
        mAutoCompData = new AutoCompleteData(getContentResolver(), this);
        setDataByExtra();
        initUI();
        initNotifData();
        mTagList = (ListView) findViewById(R.id.Taglist);
        mTagList.setAdapter(new EfficientAdapter(this));
        mTagList.setFocusable(true);
        mTagList.setClickable(true);

        mScreenTitle = (TextView) findViewById(R.id.edit_tags_top_text);
        mScreenTitle.setText(R.string.tag_edit_label);
    }

    @Override
    public void onStart() {
        if (isLoggable(TAG, Log.DEBUG)) {
            d(TAG, "onStart");
        }
        super.onStart();

        Object data = getLastNonConfigurationInstance();

        if (data == null) {
            // first start, or collection was cancelled by onStop
            if (!mColStarted || mTagData.mColDone) {
                initData();
            }

        } else {
            // screen rotate
            EditTagModel org = (EditTagModel)data;
            // Only the collections are copied; the fresh model keeps its own mColDone flag, which
            // starts false.
            mTagData.mTags = org.mTags;
            mTagData.mAddTags = org.mAddTags;
            mTagData.mRemoveTags = org.mRemoveTags;
            mTagData.mTagNameAndType = org.mTagNameAndType;
            mAddText.setText(org.mInputTxt);
            if (org.mColDone) {
                // collection was cancelled, start it again
                if (isLoggable(TAG, Log.DEBUG)) {
                    d(TAG, "start data col thread again");
                }
                initData();
            }
        }
        // Marks that a collection has been started, so a later plain restart does not recollect
        // and overwrite edits.
        mColStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isLoggable(TAG, Log.DEBUG)) {
            d(TAG, "onStop");
        }
        // Cancelling the dialog first means the runnable posted by stopTagColDlg will find it
        // hidden and skip the list refresh.
        if (mColProgressDialog != null) {
            mColProgressDialog.cancel();
        }
        // Joining blocks the UI thread until initTagList next checks mColDone, which happens once
        // per URI.
        if (mColTagThread != null && mColTagThread.isAlive()) {
            cancelTagColThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        // A pending refresh must not touch the views of a destroyed activity.
        mSubHandler.removeMessages(REFRESH_VIEW);
    }

    /**
     * Sets the flag polled between URIs by initTagList and waits for the thread to end; if the
     * wait is interrupted it returns without the thread having finished.
     */
    private void cancelTagColThread() {
        // cancel the thread
        mTagData.mColDone = true;
        // wait for the thread
        if (mColTagThread != null) {
            try {
                mColTagThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        // Camera mode gets its tags from the intent, so there are no URIs to query and no spinner.
        if (!mCameraTag) {
            mTagData.mColDone = false;
            mColProgressDialog = ProgressDialog.show(this, null, getResources().getString(
                    R.string.tag_collect));
            // The steps run in order on the worker thread: fill the model, then post the dialog
            // dismissal and list refresh to the UI thread, then updateUI.
            mColTagThread = new Thread(new Runnable() {

                public void run() {
                    initTagList();
                    stopTagColDlg();
                    updateUI();
                }
            });
            mColTagThread.start();
        }
    }

    /**
     * Only camera mode shows the remaining-tag prompt; in media mode the call changes nothing.
     */
    void updateUI() {

        // out of tags count
        if (mCameraTag) {
            mPromptText = (TextView)findViewById(R.id.prompt);
            // Example: 3 tags gives 2 remaining, and 7 tags is clamped to 0.
            int remainTags = MAX_TAGS_CAMERA - mTagData.mTags.size();
            if (remainTags < 0) {
                remainTags = 0;
            }
            String num = getResources().getString(R.string.tag_remain, remainTags);
            String tag = getResources().getString(R.string.tags_prompt);
            mPromptText.setText(tag + ": " + num);
        }
    }

    void stopTagColDlg() {
        // The dialog and the adapter must be touched on the UI thread. The list refreshes only if
        // the dialog is still up; once onStop has cancelled it, onStart restarts a collection that
        // onStop cut short.
        mHandler.post(new Runnable() {
            public void run() {
                if (mColProgressDialog.isShowing()) {
                    mColProgressDialog.cancel();
                    ((BaseAdapter)mTagList.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    private void initUI() {
        mAddText = (AutoCompleteTextView)findViewById(R.id.addtxt);
        // The adapter is built on a pool thread and installed later through mSubHandler, so
        // suggestions may appear a moment after the field.
        setAutoCompAdapter();
        mAddButton = (ImageButton)findViewById(R.id.addbtn);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTags();

            }
        });

        ActionBar actionBar = (ActionBar)findViewById(R.id.edit_tags_done);
        Button saveButton = new Button(this);
        saveButton.setText(R.string.done);
        saveButton.setTextColor(getResources().getColor(R.color.black));
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Either saves in the background or finishes at once; the button is disabled so a
                // second tap cannot start another save.
                saveTag();
                saveButton.setEnabled(false);
                if (mColProgressDialog != null) {
                    mColProgressDialog.cancel();
                }
                // The wait dialog is not cancelable by the user and stays until onPostExecute
                // cancels it.
                mColProgressDialog = ProgressDialog.show(TagEdit.this, null, getResources()
                        .getString(R.string.wait), true, false);
            }
        });

        actionBar.addButton(saveButton);

    }

    /**
     * Reads launch options: the social share flag, then either the camera tag list or the URIs to
     * edit.
     */
    private void setDataByExtra() {
        Intent intent = this.getIntent();
        if (intent != null) {
            isSocialShare = intent.getBooleanExtra("SOCIAL_SHARE_LAUNCH", false);
            // get data from intent
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey(CAMERA_KEY)) {
                    mCameraTag = true;
                    // Camera tags go straight into mTags and not into mAddTags, so they count
                    // toward the limit but are not treated as pending changes.
                    ArrayList<String> list = (ArrayList<String>)extras.get(CAMERA_TAGS);
                    if (list != null) {
                        for (String t : list) {
                            mTagData.mTags.add(t);
                            mAutoCompData.setData(t);
                        }
                    }
                } else {

                    String uriPaths = "";
                    if (extras.containsKey("com.motorola.contracts.gallery.Intent.ExtraUris")
                            && (extras.get("com.motorola.contracts.gallery.Intent.ExtraUris") != null)) {
                        uriPaths = extras.get("com.motorola.contracts.gallery.Intent.ExtraUris").toString();
                    }
                    if (isLoggable(TAG, Log.DEBUG)) {
                        v(TAG, "URI=", uriPaths);
                    }
                    // The extra's string form is split on commas and each piece is parsed as a URI
                    // without further checks.
                    String[] uris = uriPaths.split(",");
                    for (String t : uris) {
                        mURIs.add(Uri.parse(t));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the suggestion adapter off the UI thread from the current auto-complete data;
     * called at start and after every add.
     */
    private void setAutoCompAdapter() {
        ThreadPool.singleton().submit(new saveSetAutoComp());
    }

    /**
     * Collects the tags shared by all selected media into the tag model.
     */
    private void initTagList() {

        List<ITag> intersectionPhoto = null;
        int i = 0;
        ContentResolver cr = getContentResolver();
        // cache the tagList for get all tags,not image data.
        List<ITag> data;
        // A single URI loads only that media's tags; several URIs load the full tag table once and
        // reuse it for every per-URI lookup.
        if (mURIs != null && mURIs.size() == 1) {
            // get the list data for single media uri
            data = mTagMgr.getTagForSingleMedia(cr, mURIs.get(0));
        } else {
            data = mTagMgr.getTags(cr);
        }

        for (Uri u : mURIs) {
            if (mTagData.mColDone) {
                break;
            }
            List<ITag> intersectionIn = mTagMgr.queryTagListForURIWithoutRefresh(cr, data, u);
            if (i == 0) {
                intersectionPhoto = intersectionIn;
            }
            if (i > 0) {
                // Removes in place from the first URI's list any tag whose id is missing from the
                // current URI's list.
                Iterator<ITag> iterator = intersectionPhoto.iterator();
                while (iterator.hasNext()) {
                    ITag t = iterator.next();
                    if (!isContainTagID(intersectionIn, t.getId())) {
                        iterator.remove();
                    }
                }
            }

            // Once nothing is shared no later URI can add a tag back, so the remaining URIs are
            // skipped.
            if (intersectionPhoto.isEmpty()) {
                break;
            }
            ++i;
        }
        // only colTag finished then update
        if (!mTagData.mColDone && (intersectionPhoto.isEmpty() == false)) {
            LinkedList<String> TempTagsArrList = new LinkedList<String>();

            for (ITag t : intersectionPhoto) {
                TempTagsArrList.add(t.getName());
                mTagData.mTagNameAndType.put(t.getName(), t.getType());
            }
            // Names are sorted alphabetically before replacing the visible list; the name-to-type
            // map is filled for the PEOPLE marker.
            Collections.sort(TempTagsArrList);
            mTagData.mTags = TempTagsArrList;
        }
    }

    /**
     * Reads mTagData.mTags on every call rather than holding a copy, so any change to the model
     * must be followed by notifyDataSetChanged.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mTagData.mTags.size();
        }

        public Object getItem(int position) {
            // The position itself serves as both item and id.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            ViewHolder holder;

            // Rows are inflated once and reused; the holder caches child views so rebinding skips
            // findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.new_tagedit_list_item, null);
                holder = new ViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.text);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.pplTag = (ImageView)convertView.findViewById(R.id.ppltag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final String t = mTagData.mTags.get(position);
            // Types come only from initTagList, so tags the user typed in have no type and show no
            // person marker.
            String tagType = mTagData.mTagNameAndType.get(t);
            holder.text.setText(t);
            if (tagType != null && tagType.equals("PEOPLE")) {
                holder.pplTag.setVisibility(View.VISIBLE);
            } else {
                holder.pplTag.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind so a recycled row removes the tag it currently
            // shows, not the one it first showed.
            holder.icon.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    removeTags(t);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
            ImageView pplTag;
            int pos;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        final AlertDialog.Builder b = new AlertDialog.Builder(this);

        switch (id) {
            case MAX_TAGS_REACHED:
                b.setIcon(android.R.drawable.ic_dialog_alert);
                b.setTitle(R.string.max_tags_error_title);
                String message = "";
                // With several URIs the message is prefixed with their count, for example 4
                // followed by the limit text.
                if (mURIs.size() == 1 || mCameraTag) {
                    b.setMessage(R.string.max_tags_error_message);
                } else {
                    message = mURIs.size() + " " + getResources().getString(R.string.tag_limit_message);
                    b.setMessage(message);
                }
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface v, int x) {
                    }
                });

                dialog = b.create();
                break;
            case 0:
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Helper method that checks to see if a tag has been entered into the
     * textfield and if it is adds the tag to the list.
     */
    void addTags() {
        if (isLoggable(TAG, Log.DEBUG)) {
            d(TAG, "addTags");
        }

        if (mCameraTag && mTagData.getCount() >= MAX_TAGS_CAMERA) {
            showDialog(MAX_TAGS_REACHED);
        } else if (mTagData.getCount() >= MAX_TAGS) {
            showDialog(MAX_TAGS_REACHED);
        } else {
            // The text is trimmed, so input of only spaces becomes empty and addTag rejects it.
            String tag = mAddText.getText().toString().trim();
            if (mTagData.addTag(this, tag)) {
                updateUI();
                mTagList.requestLayout();
            }
            // The field is cleared and the text fed to the suggestions even when addTag rejected
            // it as empty or duplicate.
            mAddText.setText("");
            mAutoCompData.setData(tag);
            setAutoCompAdapter();
        }
    }

    /**
     * Delete selected tags.
     */
    void removeTags(String tag) {
        if (isLoggable(TAG, Log.DEBUG)) {
            d(TAG, "removeTags:", tag);
        }

        int pos = mTagData.removeTag(tag);
        if (pos >= 0) {
            ((BaseAdapter)mTagList.getAdapter()).notifyDataSetChanged();
        }
    }

    void saveTag() {
        // Camera mode always returns its list and finishes; otherwise a save runs only if there
        // are net additions or removals, else the screen just closes.
        if (!saveCameraTag() && !mTagData.isEmpty()) {

            // The notification first shows 0 of the URI count; the task raises it per URI and the
            // activity finishes in onPostExecute.
            showNotification(0, mURIs.size());

            mSaveTask = new SaveTagTask(this);
            mSaveTask.execute((URL)null);
        } else {
            finish();
        }
    }

    /**
     * Returns the whole current list, not the changes, as the result, and reports whether camera
     * mode handled the save.
     */
    boolean saveCameraTag() {
        boolean result = false;

        if (mCameraTag) {
            Intent intent = new Intent();
            ArrayList<String> tags = new ArrayList<String>();
            tags.addAll(mTagData.mTags);
            intent.putExtra(CAMERA_TAGS, tags);
            setResult(RESULT_OK, intent);
            result = true;
        }
        return result;
    }

    /**
     * Registers for preference changes when built so another screen can stop the save by turning
     * the IS_TAG flag false; it unregisters in finalize.
     */
    class SaveTagTask extends AsyncTask<URL, Integer, Integer> implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        private ArrayList<String> mExistTags = new ArrayList<String>();
        private Context mContext;

        SaveTagTask(Context context) {
            mContext = context;
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        protected void finalize() throws Throwable {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            super.finalize();
        }

        public void onSharedPreferenceChanged(SharedPreferences prefs,
                String key) {

            // Only a change of IS_TAG to false cancels; the save loop sees it at the start of the
            // next URI, so the current one is finished first.
            if (key.equals("IS_TAG")) {
                boolean isTag = prefs.getBoolean(key, true);
                if (!isTag) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        d(TAG, "Set mDone to cancel the thread");
                    }
                    mDone = true;
                }
            }
        }

        @Override
        protected Integer doInBackground(URL... urls) {
            if (isLoggable(TAG, Log.DEBUG)) {
                d(TAG, "doInBackground");
            }

            try {
                // IS_TAG is set true before the loop so a later change to false is seen by the
                // listener as a cancel request.
                GlobalConfig.setPrefsBoolean(TagEdit.this, "IS_TAG",
                        true);
                ContentResolver cr = getContentResolver();
                HashSet<String> addTags = mTagData.mAddTags;
                LinkedList<String> removeTags = mTagData.mRemoveTags;

                // Sets the notification title before the first progress update uses it.
                createFromTitle();
                int total = mURIs.size();
                int index = 1;
                // One XMP tag object is reused for every call; only its name changes, and its type
                // stays keyword.
                XMPUtility.XMPTag xmpTag = new XMPUtility.XMPTag();
                xmpTag.tagType = GlobalConfig.TAG_TYPE_KEYWORD;
                for (Uri u : mURIs) {
                    if (mDone) {
                        mDone = false;
                        if (isLoggable(TAG, Log.DEBUG)) {
                            e(TAG, "Cancel Thread");
                        }
                        break;
                    }

                    // remove for single photo
                    for (String tag : removeTags) {
                        // A removal applies only where the named tag is actually attached to this
                        // media; otherwise that URI is skipped for it.
                        ITag it = mTagMgr.queryTagForSingleMedia(cr, tag, u);
                        if (it != null) {
                            mTagMgr.detachTagFromURI(cr, it, u);
                            xmpTag.tagName = it.getName();
                            XMPUtility.removeSubjectTagInXMP(cr, u, xmpTag);
                        }
                    }

                    ArrayList<OnlineLocalConnectionHelper.TagInfo> TagInfoList =
                            new ArrayList<OnlineLocalConnectionHelper.TagInfo>();
                    // add for single photo
                    for (String tagName : addTags) {
                        // The tag name also serves as its id when attaching, and likewise in the
                        // sync entry below.
                        TagManager.Tag tag = new TagManager.Tag(tagName, tagName, null);
                        mTagMgr.attachTagToURI(cr, tag, u, false);
                        xmpTag.tagName = tag.getName();
                        XMPUtility.appendSubjectTagInXMP(cr, u, xmpTag);

                        // create a list of tags to be synced with server
                        OnlineLocalConnectionHelper.TagInfo tagToBeUploaded =
                                new OnlineLocalConnectionHelper.TagInfo();
                        tagToBeUploaded.tagId = tagName;
                        tagToBeUploaded.tagName = tagName;
                        tagToBeUploaded.tagType = GlobalConfig.TAG_TYPE_KEYWORD;
                        tagToBeUploaded.xCentrePercent = -1.0f;
                        TagInfoList.add(tagToBeUploaded);
                    }
                    // Server sync is requested only for URIs that received at least one addition;
                    // removals are not sent here.
                    if (TagInfoList.size() > 0) {
                        // send list of tags to be synced with server;
                        OnlineLocalConnectionHelper.addTagsToMedia(mContext, u, TagInfoList);
                    }
                    // Example: with 10 URIs the notification reads 1 and 10 after the first URI,
                    // 10 and 10 after the last.
                    publishProgress(index, total);
                    index++;
                    // The result intent is replaced for each URI, so after the loop it holds the
                    // tag list of the last URI processed.
                    if (isSocialShare) {
                        mTagsList = OnlineLocalConnectionHelper.getTagsListFromCursor(
                                mContext, u);
                        Intent intent = new Intent();
                        if (mTagsList != null) {
                            SocialShare.MediaData mediaData =
                                    new SocialShare.MediaData(null, null, null, mTagsList);
                            intent.putExtra("com.motorola.blur.socialshare.MEDIA_DATA_PARCELABLE_KEY",
                                    mediaData.getParcelable());
                        }
                        setResult(RESULT_OK, intent);
                    }
                }

            } catch (Exception e) {
                if (isLoggable(TAG, Log.DEBUG)) {
                    e(TAG, e.toString());
                }
            }
            return 0;
        }

        /**
         * True only when the name is in mExistTags and a fresh query shows it attached to the
         * given URI.
         */
        private boolean isTagExist(String tag, Uri u) {
            boolean result = false;

            if (mExistTags.size() != 0) {
                if (mExistTags.contains(tag)) {
                    List<ITag> data = mTagMgr.queryTagListForURI(getContentResolver(), u);
                    if (data != null) {
                        result = isContainTag(data, tag);
                    }
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            showNotification(progress[0], progress[1]);

        }

        @Override
        protected void onPostExecute(Integer result) {
            if (isLoggable(TAG, Log.DEBUG)) {
                d(TAG, "onPostExecute");
            }
            destroyTagThread();
            TagEdit.this.finish();
            // cancel Progress dialog.
            if (mColProgressDialog.isShowing()) {
                mColProgressDialog.cancel();
            }
        }
    }

    /**
     * The format receives the index and the URI count, for example 3 and 10.
     */
    private void showNotification(int index, int total) {
        mNotif.setLatestEventInfo(TagEdit.this, mFrom, String.format(mMessage.toString(),
                index, mURIs.size()), mContentIntent);
        mNotificationManager.notify(GlobalConfig.TAG_NOTIFICATION_ID, mNotif);
    }

    private void initNotifData() {
        // Camera mode builds no notification objects, since its save path finishes without
        // touching them.
        if (!mCameraTag) {
            mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            mMessage = getText(R.string.notf_msg);

            // Instantiate an ongoing Notification that the user cannot clear
            mNotif = new Notification(R.drawable.stat_notify_mulitple_tags, "", System
                    .currentTimeMillis());
            // Marks the notification as ongoing and not clearable, so it stays until
            // destroyTagThread cancels it.
            mNotif.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

            // PendingIntent that will start a new
            // activity.
            mContentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                    CancelTagDlg.class), 0);

        }

    }

    /**
     * Uses a bit mask over URI strings: one containing images then one containing video gives 3,
     * picks the combined title and stops; only images gives 1 and the picture title.
     */
    void createFromTitle() {
        // Create From title
        int mimetype = 0;
        for (Uri uri : mURIs) {
            String mimetypName = uri.toString();
            if (mimetypName.contains("images")) {
                mimetype |= MIMETYPE_IMAGES;
            } else if (mimetypName.contains("video")) {
                mimetype |= MIMETYPE_VIDEOS;
            }
            if (mimetype == (MIMETYPE_IMAGES | MIMETYPE_VIDEOS)) {
                mFrom = getText(R.string.notf_title_all);
                break;
            }
        }

        // If no URI string matches either word the mask stays 0 and mFrom keeps its earlier value.
        if (mimetype == MIMETYPE_IMAGES) {
            mFrom = getText(R.string.notf_title_pic);
        } else if (mimetype == MIMETYPE_VIDEOS) {
            mFrom = getText(R.string.notf_title_vid);
        }
    }

    // destroy Tag thread
    void destroyTagThread() {

        // cancel notification
        mNotificationManager.cancel(GlobalConfig.TAG_NOTIFICATION_ID);

        if (GlobalConfig.getPrefsBoolean(this, "IS_TAG")) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                d(TAG, "destroyTagThread");
            }
            GlobalConfig.setPrefsBoolean(this, "IS_TAG", false);
            Intent intent = new Intent("TagOnChange");
            sendBroadcast(intent);
        }
    }

    /**
     * Exact, case-sensitive name match; returns on the first hit.
     */
    static boolean isContainTag(List<ITag> list, String tag) {
        boolean result = false;

        for (ITag t : list) {
            if (tag.equals(t.getName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Matches by id rather than name; initTagList uses it to intersect per-URI tag lists.
     */
    static boolean isContainTagID(List<ITag> list, String tagId) {
        boolean result = false;

        for (ITag t : list) {
            if (tagId.equals(t.getId())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Runs on a pool thread, builds the adapter from the current suggestion data, then asks
     * mSubHandler to install it on the UI thread.
     */
    private class saveSetAutoComp implements Runnable {

        public void run() {
            if (mDestroy == false) {

                autoCompAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.tag_suggestion_dropdown_list, mAutoCompData.getData());
                mSubHandler.sendEmptyMessage(REFRESH_VIEW);
            }
        }
    }

    /**
     * mTags is the list shown; mAddTags and mRemoveTags hold only net changes from the loaded
     * tags. Example: loaded {a}; removing a puts it in mRemoveTags, adding a again just takes it
     * back out, leaving both sets empty.
     */
    static class EditTagModel {
        Editable mInputTxt;
        LinkedList<String> mTags = new LinkedList<String>();
        HashSet<String> mAddTags = new HashSet<String>();
        LinkedList<String> mRemoveTags = new LinkedList<String>();
        HashMap<String, String> mTagNameAndType = new HashMap<String, String>();
        boolean mColDone = false;

        /**
         * Rejects empty names and names already shown in any letter case: adding Beach when beach
         * is listed shows a toast and returns false.
         */
        boolean addTag(Context c, String tag) {
            boolean ret = true;
            if (tag == null || tag.length() == 0) {
                ret = false;
            } else {
                String contain = GlobalConfig.containCaseInsensitive(mTags, tag);
                if (contain != null) {
                    // show a Toast message for Duplicate value.
                    if (isLoggable(TAG, Log.DEBUG)) {
                        d(TAG, "Add existed tag=", tag);
                    }
                    Toast.makeText(c, R.string.tag_already_exists, Toast.LENGTH_SHORT).show();
                    ret = false;
                } else {
                    if (isLoggable(TAG, Log.DEBUG)) {
                        d(TAG, "Add New tag=", tag);
                    }

                    mTags.add(tag);
                    // Re-adding a tag removed earlier in this session cancels that removal instead
                    // of recording an addition.
                    if (mRemoveTags.contains(tag)) {
                        mRemoveTags.remove(tag);
                    } else {
                        mAddTags.add(tag);
                    }

                }
            }

            return ret;
        }

        /**
         * Returns the tag's former index, or -1 when the name is empty, null or not shown; a tag
         * added this session is simply forgotten instead of recorded as a removal.
         */
        int removeTag(String tag) {
            int pos = -1;
            if (tag != null && tag.length() != 0 && mTags.contains(tag)) {
                if (isLoggable(TAG, Log.DEBUG)) {
                    e(TAG, "TagData Remove ", tag, " from List");
                }
                pos = mTags.indexOf(tag);
                mTags.remove(tag);

                if (mAddTags.contains(tag)) {
                    mAddTags.remove(tag);
                } else {
                    mRemoveTags.add(tag);
                }

            }

            return pos;
        }

        int getCount() {
            if (isLoggable(TAG, Log.DEBUG)) {
                d(TAG, "Count=", mTags.size());
            }

            return mTags.size();
        }

        /**
         * True when there are no net changes to save, even if tags were added and removed again.
         */
        boolean isEmpty() {
            return mRemoveTags.isEmpty() && mAddTags.isEmpty();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Down on the directional pad from the input field or add button moves focus into the tag
        // list and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && (getCurrentFocus() == mAddButton || getCurrentFocus() == mAddText)) {
            mTagList.requestFocus();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
