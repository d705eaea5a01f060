/*
 * Collects autocomplete suggestions in one list: the names of all tags from TagManager and, only
 * when requested at construction, the display names of all contacts. getData fills the list and
 * returns a snapshot array. Both sources feed their values through setData, which adds a string
 * only when GlobalConfig.containCaseInsensitive finds no match, so each value appears once.
 */
package com.motorola.motgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.ITag;
import com.motorola.cgallery.TagManager;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteData {
    /**
     * Never cleared, so repeated getData calls keep earlier entries, and setData's check stops
     * them from being added twice.
     */
    private ArrayList<String> mAllTagsList;
    private ContentResolver mResolver;
    private Context mContext;
    private boolean isContactsNeeded  = false;

    public AutoCompleteData(ContentResolver cr,Context context)
    {
        mResolver = cr ;
        mContext = context;
        mAllTagsList = new ArrayList<String>();
    }
    public AutoCompleteData(ContentResolver cr,Context context, boolean isContactsNeeded)
    {
        mResolver = cr ;
        mContext = context;
        mAllTagsList = new ArrayList<String>();
        this.isContactsNeeded = isContactsNeeded;
    }

    public String[] getData(){

        // Contacts are loaded before tags, so when a tag matches a contact name already present,
        // setData skips the tag and the contact's spelling stays.
        if (isContactsNeeded) {
            getAllContacts();
        }
        getAllTags();
        return mAllTagsList.toArray(new String[mAllTagsList.size()]);
    }

    public void setData(String tag){
        if (GlobalConfig.containCaseInsensitive(mAllTagsList,tag) == null) {
            mAllTagsList.add(tag);
        }
    }

    private void getAllContacts()
    {
        Cursor peopleCursor = mResolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                null,
                null,
                null);
        // A null cursor or zero rows adds nothing. The loop runs getCount times from the first
        // row, reading column 0, the only column requested.
        if(peopleCursor!=null && peopleCursor.getCount()>0 ) {
            peopleCursor.moveToFirst();
            for (int i = 0; i < peopleCursor.getCount(); i++) {
                String peopleName = peopleCursor.getString(0);
                setData(peopleName);
                peopleCursor.moveToNext();
            }
        }
        // Closed whether or not it had rows.
        if (peopleCursor != null) {
            peopleCursor.close();
        }

    }
    private void getAllTags() {
        List<ITag> allTags = TagManager.instance().getTags(mResolver);
        for (ITag tag : allTags) {
            setData(tag.getName());
        }
    }
}
