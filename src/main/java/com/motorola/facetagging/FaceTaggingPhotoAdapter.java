/*
 * Backs a strip of face-tagging cards: three fixed entries (Keyword, Contact, Me) followed by up
 * to MAX_ITEMS recently tagged friends, newest first. The constructor builds the fixed entries,
 * resolves the Me contact from the device profile, then rebuilds the friend list from one
 * SharedPreferences string. Every add or reorder writes that string back through storePreference.
 * Contact friends get pictures from the shared IdentityPictureCache, and other friends get them
 * from files in a hidden external-storage folder. Both caches report changes to mHandler, which
 * redraws the list, and cleanAdapter undoes that registration.
 */
package com.motorola.facetagging;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.picturecache.FriendNameCache;
import com.motorola.cgallery.picturecache.IdentityPictureCache;
import com.motorola.cgallery.picturecache.PictureKey;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.util.ContactsUtils;
import com.motorola.motgallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/* ***********************************************************************
 * The Keyword, All Contacts and Me icons are fixed (they cant be updated nor can they be
 * removed).
 * There are 2 other types ->
 * a) Contact: Photo is taken from the contact picture cache.
 * b) Non-contact: LOCAL storage is used to update and retrieve photo.
 * 
 * Information that we need to store:
 * a) Is it a non-contact or a contact. Name.
 * b) If it is a contact, then its CID. if it is a non-contact, then its NAME
 * is also the KEY.
*****************************************************************************/

public class FaceTaggingPhotoAdapter extends BaseAdapter {
    private static final String TAG = BGUtils.getCGTag("FcTagnPhtAdptr");
    /**
     * Preference file holding the friend list string under RAW_FRIEND_INFO_STRING; it is read once
     * in the constructor and rewritten in full by storePreference.
     */
    private static final String PREFS_NAME = "MostRecentTaggedFriends";

    // Static storage.
    private static final String RAW_FRIEND_INFO_STRING = "RAW_FRIEND_IDS_STRING";
    /**
     * Fixed entries occupy indices 0 to NO_OF_FIXED_PHOTOS-1, and every friend search, insertion
     * and store starts at this index, so fixed entries are never moved, evicted or persisted.
     */
    private static final int NO_OF_FIXED_PHOTOS = 3;
    /**
     * Indexed by position for the fixed entries; getView replaces the Me icon with the Me
     * contact's picture.
     */
    private static final int[] FIXED_PHOTO_ICON_RES = {R.drawable.ic_tag_keyword,
        R.drawable.empty_friend, R.drawable.empty_friend};
    private static final int[] FIXED_PHOTO_NAME_RES = {R.string.keyword, R.string.contact, R.string.me};

    // Fixed photos first, followed by the most recently tagged friends.
    private ArrayList<PicInfo> mPhotos = new ArrayList<PicInfo>(MAX_ITEMS + NO_OF_FIXED_PHOTOS);

    private Context mContext;

    /**
     * Kept in PicInfo.mType, but persistence and picture lookup branch on mContactId (-1 versus
     * positive) rather than on this value.
     */
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_NON_CONTACT = 1;
    public static final int TYPE_FIXED = 2;

    /**
     * Index of the Me entry, the last fixed one; getBitmap treats only positions below it as plain
     * resource icons.
     */
    private static final int ME = 2;

    private FriendNameCache mFriendNames;
    private IdentityPictureCache mFriendImages;

    public FaceTaggingPhotoAdapter(Context c) {
        mContext = c;

        mFriendImages = IdentityPictureCache.singleton(mContext, MyLooper.singleton());

        mFriendImages.setMaxPhotoLengthPixels(100);

        mFriendNames = FriendNameCache.singleton(mContext, MyLooper.singleton());

        // Both caches post to mHandler, and they stay registered until cleanAdapter removes it.
        mFriendImages.addOnCacheChangedListener(mHandler);
        mFriendNames.addOnCacheChangedListener(mHandler);

        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        String tempFriendIdsString = settings.getString(RAW_FRIEND_INFO_STRING, null);

        // Add the default 3 fixed PicInfos on the top.
        PicInfo picInfo;
        int i;
        // Adds only Keyword and Contact; the loop leaves i at 2, so the Me entry below takes its
        // name from FIXED_PHOTO_NAME_RES[2].
        for (i = 0; i < (NO_OF_FIXED_PHOTOS - 1); i++) {
            picInfo = new PicInfo(TYPE_FIXED, -1, mContext.getResources()
                    .getString(FIXED_PHOTO_NAME_RES[i]), null);
            mPhotos.add(picInfo);
        }

        Long meContactId = null;
        // The first column of the profile row is parsed as the Me contact id; with no cursor or no
        // row, the Me entry keeps -1 and so has no cached picture.
        Cursor cursor = ContactsUtils.loadProfile(mContext);
        if ((null != cursor) && (cursor.moveToFirst())) {
            meContactId = Long.parseLong(cursor.getString(0));
        }
        if (null != cursor) {
            cursor.close();
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "meContactId()=", meContactId);
        }

        picInfo = new PicInfo(TYPE_FIXED, (null == meContactId)
                ? -1
                : meContactId, mContext.getResources().getString(FIXED_PHOTO_NAME_RES[i]), null);
        mPhotos.add(picInfo);

        if (null != tempFriendIdsString) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "FaceTaggingPhotoAdapter()::tempFriendList=",
                        tempFriendIdsString);
            }
            // Entries are joined by "::". The limit of MAX_ITEMS matches the cap the add methods
            // keep, since they never let more than MAX_ITEMS friends exist.
            String[] friendIdsArray = tempFriendIdsString.split("::", MAX_ITEMS);
            if (null != friendIdsArray) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "FaceTaggingPhotoAdapter()::friendList::size=",
                            friendIdsArray.length);
                }
                for (i = 0; i < friendIdsArray.length; i++) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "FaceTaggingPhotoAdapter()::friendList[", i, "]=",
                                friendIdsArray[i]);
                    }
                    // Each entry splits into at most three fields. "11;;42;;x" gives a contact
                    // with id 42 and a null name, and "12;;N;;P" gives a non-contact named N with
                    // photo path P. Entries with an unknown type or too few fields are skipped.
                    String[] tempString = friendIdsArray[i].split(PreferenceItem.separator,
                            PreferenceItem.MAX_FIELDS_IN_A_TAG);
                    PicInfo tempPicInfo = null;
                    if ((tempString.length > 0)
                            && (PreferenceItem.FRIEND_TYPE_CONTACT
                                    .equals(tempString[PreferenceItem.POSITION_OF_FRIEND_TYPE]))) {
                        if (tempString.length > 1) {
                            // The contact name is left null; getView fills it in from the contacts
                            // provider the first time the card is bound.
                            tempPicInfo = new PicInfo(TYPE_CONTACT,
                                    Long.parseLong(tempString[PreferenceItem.POSITION_OF_CID_NAME]),
                                    null, null);
                        }
                    } else if ((tempString.length > 0)
                            && (PreferenceItem.FRIEND_TYPE_NON_CONTACT
                                    .equals(tempString[PreferenceItem.POSITION_OF_FRIEND_TYPE]))) {
                        if ((tempString.length > 1) && (tempString.length > 2)) {
                            tempPicInfo = new PicInfo(TYPE_NON_CONTACT, -1,
                                    tempString[PreferenceItem.POSITION_OF_CID_NAME],
                                    tempString[PreferenceItem.POSITION_OF_PHOTO_FILE_PATH]);
                        }
                    }
                    if (null != tempPicInfo)
                        mPhotos.add(tempPicInfo);
                }
            }
        }
    }

    /**
     * Counts the fixed entries too, so it is never below NO_OF_FIXED_PHOTOS.
     */
    public int getCount() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getCount()::mPhotos.size()=", mPhotos.size());
        }
        return mPhotos.size();
    }

    /**
     * Positions 0 and 1 decode their fixed icons. Me and all friends go through the contact-id
     * test, so a Me entry with id -1 is looked up as a local file by its name. Any lookup that
     * yields null falls back to the default contact thumbnail.
     */
    public Bitmap getBitmap(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getBitmap()::position=", position);
        }
        Bitmap mBitmap = null;
        if (position < ME) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    FIXED_PHOTO_ICON_RES[position]);
        } else {
            // Positive ids read the picture cache; anything else, such as the -1 used for
            // non-contacts, reads the local photo file named after the entry.
            long cid = mPhotos.get(position).mContactId;
            if (cid > 0) {
                mBitmap = mFriendImages.getValue(new PictureKey(cid, null));
            } else {
                mBitmap = getPhotoFromDirectory(mPhotos.get(position).mName);
            }
            if (mBitmap == null) {
                mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_thb_contact_photo);
            }
        }
        return mBitmap;
    }

    /**
     * May be null for a contact friend loaded from preferences until getView has bound its card.
     */
    public String getName(int position) {
        return mPhotos.get(position).mName;
    }

    /**
     * Returns -1 for non-contacts, and for Me when no profile row was found.
     */
    public long getContactId(int position) {
        return mPhotos.get(position).mContactId;
    }

    public void addNewFriend(String name) {

    }

    /**
     * Matches by name, ignoring case. A match is moved to the front; otherwise a new entry is
     * inserted at NO_OF_FIXED_PHOTOS, evicting the oldest entry first when the list is full.
     * Example: with 23 entries (20 friends), adding a new name drops index 22, deletes its photo
     * file if it has one, and inserts the new entry at index 3.
     */
    public void addNonContactInMostRecentlyTaggedList(String name, String filePath) {
        boolean isPresent = false;
        int i;
        for (i = NO_OF_FIXED_PHOTOS; i < mPhotos.size(); i++) {
            PicInfo tempPicInfo = mPhotos.get(i);
            if (name.equalsIgnoreCase(tempPicInfo.mName)) {
                isPresent = true;
                break;
            }
        }
        // If the contact is already present, then just update the location.
        if (isPresent) {
            updateMostRecentlyTaggedList(i);
            storePreference();
        } else {
            // This means that the contact is not already present. But we need
            // to check
            // whether we have to hit out maximum limit or not.
            PicInfo newPicInfo = new PicInfo(TYPE_NON_CONTACT, -1, name, filePath);
            if (mPhotos.size() >= MAX_TOTAL_ITEMS_IN_ACTION_BAR) {
                PicInfo tempPicInfo = mPhotos.get(mPhotos.size() - 1);
                if (null != tempPicInfo.photoFilePath) {
                    File file = new File(tempPicInfo.photoFilePath);
                    // Only non-contact entries carry a file path; contact entries evicted here
                    // have none, so nothing is deleted for them.
                    file.delete();
                }
                mPhotos.remove(mPhotos.size() - 1);
            }
            mPhotos.add(NO_OF_FIXED_PHOTOS, newPicInfo);
            storePreference();
        }
    }

    /**
     * A name equal to the Me string, ignoring case, is ignored, which keeps the Me contact out of
     * the recent list. Otherwise this works like the non-contact version but matches on contact
     * id, so a renamed contact is still found.
     */
    public void addContactInMostRecentlyTaggedList(long friendId, String friendName) {

        if ((null != friendName)
                && (friendName.equalsIgnoreCase(mContext.getResources().getString(R.string.me)))) {
            return;
        }

        boolean isPresent = false;
        int i;
        for (i = NO_OF_FIXED_PHOTOS; i < mPhotos.size(); i++) {
            PicInfo tempPicInfo = mPhotos.get(i);
            if (tempPicInfo.mContactId == friendId) {
                isPresent = true;
                break;
            }
        }
        // If the contact is already present, then just update the location.
        if (isPresent) {
            updateMostRecentlyTaggedList(i);
            storePreference();
        } else {
            // This means that the contact is not already present. But we need
            // to check
            // whether we have to hit out maximum limit or not.
            PicInfo newPicInfo = new PicInfo(TYPE_CONTACT, friendId, friendName, null);
            if (mPhotos.size() >= MAX_TOTAL_ITEMS_IN_ACTION_BAR) {
                PicInfo tempPicInfo = mPhotos.get(mPhotos.size() - 1);
                if (tempPicInfo.photoFilePath != null) {
                    File file = new File(tempPicInfo.photoFilePath);
                    file.delete();
                }
                mPhotos.remove(mPhotos.size() - 1);
            }
            mPhotos.add(NO_OF_FIXED_PHOTOS, newPicInfo);
            storePreference();
        }
    }

    /**
     * Moves the friend at position to the front of the friend section by removing it and inserting
     * a copy at NO_OF_FIXED_PHOTOS; fixed positions are ignored. Example: with friends A, B, C at
     * indices 3, 4, 5, calling this with 5 gives C, A, B.
     */
    public void updateMostRecentlyTaggedList(int position) {
        if (position >= NO_OF_FIXED_PHOTOS) {
            PicInfo tempPicInfo = mPhotos.get(position);
            PicInfo copiedPicInfo = new PicInfo(tempPicInfo.mType, tempPicInfo.mContactId,
                    tempPicInfo.mName, tempPicInfo.photoFilePath);
            mPhotos.remove(position);
            mPhotos.add(NO_OF_FIXED_PHOTOS, copiedPicInfo);
            storePreference();
        }
    }

    /**
     * Serialises one friend. Entries with id -1 become "12;;name;;path" and contacts become
     * "11;;id;;x", where "x" only fills the third field. A contact's name is not stored and is
     * looked up again after a reload.
     */
    private String getPreferenceItem(int i) {
        String friendIdString = "";
        if (-1 == mPhotos.get(i).mContactId) {
            friendIdString = PreferenceItem.FRIEND_TYPE_NON_CONTACT + PreferenceItem.separator;
            friendIdString += mPhotos.get(i).mName + PreferenceItem.separator;
            friendIdString += mPhotos.get(i).photoFilePath;
        } else {
            friendIdString = PreferenceItem.FRIEND_TYPE_CONTACT + PreferenceItem.separator;
            friendIdString += String.valueOf(mPhotos.get(i).mContactId)
                    + PreferenceItem.separator;
            friendIdString += "x";
        }
        return friendIdString;
    }

    /**
     * Rewrites the whole friend list from index NO_OF_FIXED_PHOTOS, joined by "::" as the
     * constructor expects. It reads that index unconditionally, and each caller reaches this only
     * after at least one friend exists. apply() commits the write asynchronously.
     */
    private void storePreference() {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        StringBuilder friendIdString = new StringBuilder(getPreferenceItem(NO_OF_FIXED_PHOTOS));
        for (int i = NO_OF_FIXED_PHOTOS + 1; i < mPhotos.size(); i++) {
            friendIdString.append("::").append(getPreferenceItem(i));
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "storePreference()::friendList=", friendIdString.toString());
        }
        editor.putString(RAW_FRIEND_INFO_STRING, friendIdString.toString());
        editor.apply();
    }

    public void removeItem(int position) {

    }

    /**
     * Data for one card. mContactId is -1 for non-contacts and for Me without a profile, and mName
     * may be null for a contact until getView resolves it.
     */
    private static class PicInfo {
        int mType;
        long mContactId;
        String mName;
        String photoFilePath;

        PicInfo(int type, long ContactId, String name, String filePath) {
            mType = type;
            mContactId = ContactId;
            mName = name;
            photoFilePath = filePath;
        }

        public void updateName(String mName) {
            this.mName = mName;
        }

        public void updateFriendId(long mContactId) {
            this.mContactId = mContactId;
        }
    }

    // These message are handled when the cache has changed (or new data has
    // loaded)
    private static final int MESSAGE_CACHE_HAS_NEW_VALUES = 1000;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter. A MESSAGE_CACHE_HAS_NEW_VALUES message redraws the list, so getView
     * re-reads pictures from the caches.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mHandler()::handleMessage()::Msgid = ", msg.what);
            }
            switch (msg.what) {
                case MESSAGE_CACHE_HAS_NEW_VALUES:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "mHandler()::MESSAGE_CACHE_HAS_NEW_VALUES");
                    }
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Returns the position itself; data is read through getName, getContactId and getBitmap.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given, so the picture and name are set on every call to avoid
     * showing a previous card's content.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "[Jordan]::getView()::position=", position);
        }
        View mView = null;
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mLayoutInflater.inflate(R.layout.cg_face_tag_drag_drop_bar_card, null, false);
        } else {
            mView = convertView;
        }

        ImageView mImage = (ImageView) mView.findViewById(R.id.photo);
        TextView mText = (TextView) mView.findViewById(R.id.name);
        if (position < NO_OF_FIXED_PHOTOS) {
            mImage.setImageResource(FIXED_PHOTO_ICON_RES[position]);
            mText.setText(mPhotos.get(position).mName);
            // The Me card keeps its fixed name but shows the Me contact's cached picture, or the
            // default thumbnail when the cache returns null.
            if (position == ME) {
                Bitmap photo = mFriendImages.getValue(new PictureKey(mPhotos.get(position).mContactId,
                        null));
                if (photo == null)
                    photo = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.ic_thb_contact_photo);
                mImage.setImageBitmap(photo);
            }
        } else {
            Bitmap photo = null;
            String tempName = "UNKNOWN";
            long cid = mPhotos.get(position).mContactId;
            // If contact_id == -1, then check for locally saved name. Otherwise go for the CID.
            if (cid > 0) {
                photo = mFriendImages.getValue(new PictureKey(cid, null));
                // A null name marks a contact restored from preferences. The display name is
                // queried by contact id, and a missing row, a null value or any exception leaves
                // "UNKNOWN".
                if (mPhotos.get(position).mName == null) {

                    Cursor cursor = null;
                    try {
                        cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI,
                                new String[] { Contacts.DISPLAY_NAME }, "_id=?",
                                new String[] { String.valueOf(cid) }, null);
                        if ((cursor != null) && cursor.moveToFirst()) {
                            String correctname = cursor.getString(0);
                            if (correctname != null)
                                tempName = correctname;
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    tempName = mPhotos.get(position).mName;
                }
            } else {
                // Get stuff from local storage
                photo = getPhotoFromDirectory(mPhotos.get(position).mName);
                tempName = mPhotos.get(position).mName;
            }
            if (photo == null)
                photo = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_thb_contact_photo);
            mImage.setImageBitmap(photo);
            mText.setText(tempName);
            // Stores the resolved name, including "UNKNOWN", so the provider query runs only the
            // first time a contact card is bound after loading.
            mPhotos.get(position).updateName(tempName);

        }
        return mView;
    }

    /**
     * Undoes the listener registration made in the constructor; call it when the adapter is no
     * longer used.
     */
    public void cleanAdapter() {
        this.mFriendImages.removeOnCacheChangedDataListener(mHandler);
        this.mFriendNames.removeOnCacheChangedDataListener(mHandler);
    }

    /**
     * Friend cap; together with the fixed entries, the list never grows past
     * MAX_TOTAL_ITEMS_IN_ACTION_BAR, which is 23.
     */
    static final int MAX_ITEMS = 20;
    static final int MAX_TOTAL_ITEMS_IN_ACTION_BAR = (MAX_ITEMS + NO_OF_FIXED_PHOTOS);

    // The way we store our information in Preferences is as:
    // FRIEND_TYPE;;CID or name;;photo file path ("x" for contacts).
    // Items are joined with "::".
    private static final class PreferenceItem {
        public static final int POSITION_OF_FRIEND_TYPE = 0;
        public static final int POSITION_OF_CID_NAME = 1;
        public static final int POSITION_OF_PHOTO_FILE_PATH = 2;
        public static final int MAX_FIELDS_IN_A_TAG = 3;

        public static final String FRIEND_TYPE_CONTACT = "11";
        public static final String FRIEND_TYPE_NON_CONTACT = "12";
        public static final String separator = ";;";
    }

    /**
     * Reads a non-contact's photo from the hidden folder on external storage, using
     * FaceTagEditor.encode of the name as the file name. A missing file or a failed read yields
     * null, and the canRead check only logs.
     */
    private Bitmap getPhotoFromDirectory(String name) {
        final String TAGGED_FRIEND_PHOTOS_BASE_DIR = "/.taggedFriendPhotos/";

        Bitmap thumbNail = null;
        String baseDir = Environment.getExternalStorageDirectory() + TAGGED_FRIEND_PHOTOS_BASE_DIR;
        String photoActivePath = baseDir + FaceTagEditor.encode(name, null);
        File outFile = new File(photoActivePath);
        if (outFile.canRead()) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "outFile.canWrite");
            }
        }
        try {
            FileInputStream ins = new FileInputStream(outFile);
            thumbNail = BitmapFactory.decodeStream(ins);
            ins.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumbNail;
    }

}
