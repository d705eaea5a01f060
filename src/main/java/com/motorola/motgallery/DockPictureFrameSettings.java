/*
 * A settings screen for the dock slideshow with three preferences: the picture source list, a
 * picture entry and the timer. When the chosen source is a single picture, a tag album or a folder
 * and nothing is saved for it yet, a picker activity is started for a result. onActivityResult
 * then stores the returned name (and id or URI) in shared preferences and only then makes that
 * source current. A cancelled picker puts the list back to the source that was in effect.
 * updatePrompt redraws every summary from mPictureSourceIndex and mSlideShowTimerIndex, and
 * DockPictureSetupReader reads the stored keys back.
 */
package com.motorola.motgallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

public class DockPictureFrameSettings extends PreferenceActivity implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Keys shared with DockPictureSetupReader. PictureSrc has the same text as PictureSourceKey,
     * and SlideShowTime the same as DockSlideShowTimerKey, so each pair names one stored
     * preference.
     */
    public static final String PictureSrc      = "pref_dock_picture_source";
    public static final String PictureName     = "pref_dock_picture_name";
    public static final String PictureUri      = "pref_dock_picture_uri";
    public static final String SlideShowTime   = "pref_dock_slide_show_timer";
    public static final String TimeArea        = "pref_dock_show_current_time";
    public static final String StatusArea      = "pref_dock_show_statusarea";
    public static final String FolderName      = "pref_dock_folder_name";
    public static final String FolderID        = "pref_dock_folder_id";
    public static final String TagName         = "pref_dock_tag_name";

    /**
     * Picture source values stored under PictureSrc.
     * */
    public static final int AllPictures        = 2;
    /**
     * These match DockPictureSetupReader's MY_PICTURE, TAG_ALBUM and FOLDER, so the switches below
     * mix the two sets of names freely.
     */
    public static final int MyCaptures         = 3;
    public static final int TaggedAlbum        = 4;
    public static final int MyFolder           = 5;

    private static final String PictureSourceKey    = "pref_dock_picture_source";
    private static final String DockPictureKey      = "pref_dock_picture";
    private static final String DockSlideShowTimerKey = "pref_dock_slide_show_timer";

    /**
     * Default returned by getStringByKey when nothing is saved; comparing against it tells whether
     * a picker must be started.
     */
    private static final String theNull = "null";
    private static final String TAG = BGUtils.getCGTag("DckSldShwStngs");

    private ListPreference     mPictureSource;

    private Preference         mPicture;
    private ListPreference     mSlideShowTimer;

    /**
     * The source actually in effect; it can differ from the list's value while a picker is open.
     * Being 1-based, it is reduced by one to index the string arrays.
     */
    private int                 mPictureSourceIndex = 0;
    private String              mSlideShowTimerIndex = "0";

    private int                 mLastPicturePosition = -1;

    /**
     * Nothing clears it: setValue after a cancelled picker calls no listener, so every source
     * change is handled.
     */
    private boolean             handleChangeEvent   = true;
    /**
     * Set once a source or a picked item is applied and never reset; onKeyDown reads it on Back.
     */
    private boolean             mPicSourceOrIndexChanged  = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.v(TAG, "onCreate");
        }
        addPreferencesFromResource(R.xml.dock_slideshow_settings);
        mPictureSource     = (ListPreference) findPreference(PictureSourceKey);
        mPictureSource.setOnPreferenceChangeListener(this);
        mPicture           = findPreference(DockPictureKey);
        mPicture.setOnPreferenceClickListener(this);
        // The stored list value, for example "2", becomes the current source.
        mPictureSourceIndex = Integer.valueOf(mPictureSource.getValue());
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.d(TAG," ", DockPictureSetupReader.init(this).getPictureSrc());
        }

        mSlideShowTimer    = (ListPreference) findPreference(DockSlideShowTimerKey);
        mSlideShowTimer.setOnPreferenceChangeListener(this);
        mSlideShowTimerIndex = mSlideShowTimer.getValue();

        // Needs both preferences looked up above, since it writes their summaries.
        updatePrompt();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // reset the picture position when the picture source or the choice has changed
        if(keyCode == KeyEvent.KEYCODE_BACK && mPicSourceOrIndexChanged){
            mLastPicturePosition = 0;
        }

        return super.onKeyDown(keyCode, event);
    }
    private void updatePrompt() {
        // Source values start at 1 while arrays start at 0: source 2 reads summaries[1].
        String pictureSrcSummaries = getResources().getStringArray(R.array.pref_dock_picture_source_summaries)[mPictureSourceIndex-1];
        mPictureSource.setSummary(pictureSrcSummaries);

        String[] pictureSrcChoices = getResources().getStringArray(R.array.pref_dock_picture_source_choices);
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.v(TAG, "updatePrompt");
        }
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.v(TAG, String.valueOf(mPictureSourceIndex));
        }

        // Picker-backed sources show the saved name and keep the entry enabled so it can reopen
        // the picker. All pictures and my captures show their choice label and disable it.
        switch (mPictureSourceIndex) {
        case 0:
            mPicture.setSummary(R.string.pref_dock_picture_summary);
            mPicture.setEnabled(false);
            break;
        case DockPictureSetupReader.SINGLE_PICTURE:
        case DockPictureSetupReader.TAG_ALBUM:
        case DockPictureSetupReader.FOLDER:
            mPicture.setSummary(getStringByKey(mPictureSourceIndex));
            mPicture.setEnabled(true);
            break;
        case DockPictureSetupReader.ALL_PICTURE:
        case DockPictureSetupReader.MY_PICTURE:
            mPicture.setSummary(pictureSrcChoices[mPictureSourceIndex-1]);
            mPicture.setEnabled(false);
            break;
        default:
            break;
        }
        // For example, a timer value of "3" shows as "3 Seconds".
        mSlideShowTimer.setSummary(mSlideShowTimerIndex+" Seconds");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onPreferenceChange has already let the list keep the new value, so a cancel compares it
        // with the source in effect. Example: the source is 2, the user picks 4 with no tag saved
        // and cancels, and the list is set back to "2".
        if (resultCode == RESULT_CANCELED) {
            if (mPictureSourceIndex != Integer.valueOf(mPictureSource.getValue())) {
                // the picker was cancelled, restore the previous source; setValue calls no listener
                mPictureSource.setValue(String.valueOf(Integer.valueOf(mPictureSourceIndex)));
                updatePrompt();
            }
            return;
        }
        SharedPreferences.Editor      ed;
        ed = mPicture.getEditor();

        // Request codes match startMGSetting: 100 tag album, 200 folder, 300 single picture. The
        // source changes only when the needed extras are present.
        switch (requestCode) {
        case 100:
            String name = (String)data.getExtras().get("name");
            if ( name != null ) {
                if(Logger.isLoggable(TAG, Log.DEBUG)){
                    Logger.v(TAG, name);
                }

                ed.putString(TagName         , name);
                mPictureSourceIndex = TaggedAlbum;
            }
            break;

        case 200:
            String folderName = (String)data.getExtras().get("name");
            String folderID = (String)data.getExtras().get("id");
            if ( folderName != null && folderID != null) {
                if(Logger.isLoggable(TAG, Log.DEBUG)){
                    Logger.v(TAG, folderName);
                }

                ed.putString(FolderName         , folderName);
                ed.putString(FolderID         , folderID);
                mPictureSourceIndex = MyFolder;
            }
            break;

        case 300:
            String pictureName = (String)data.getExtras().get("fileName");
            Uri pictureUri     = (Uri)data.getExtras().get("fileUri");
            if ( (pictureName != null) && (pictureUri!=null) ) {
                if(Logger.isLoggable(TAG, Log.DEBUG)){
                    Logger.v(TAG, pictureName);
                }
                if(Logger.isLoggable(TAG, Log.DEBUG)){
                    Logger.v(TAG, pictureUri.toString());
                }

                ed.putString(PictureName         , pictureName);
                ed.putString(PictureUri         , pictureUri.toString());
                mPictureSourceIndex = DockPictureSetupReader.SINGLE_PICTURE;
            }
            break;
        default:
            break;
        }
        // Reached for every non-cancelled result, so the change flag is set even when no extras
        // were found or the request code is unknown.
        ed.apply();
        updatePrompt();
        mPicSourceOrIndexChanged = true;
    }

    /**
     * For sources 1, 4 and 5 it only starts the picker and leaves mPictureSourceIndex alone, since
     * onActivityResult applies it later. Any other value takes effect at once.
     */
    private void startMGSetting(int index) {
        Intent i = new Intent();
        switch(index){
            case DockPictureSetupReader.SINGLE_PICTURE:
                i.setClassName("com.motorola.gallery", "com.motorola.gallery.ImageGallery");
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.setDataAndType(i.getData(), "image/*");
                i.putExtra("fileNameAsked", true);
                startActivityForResult(i, 300);
                break;
            case TaggedAlbum:
                i.setClassName("com.motorola.gallery", "com.motorola.gallery.AlbumsNavigator");
                i.putExtra("listPickMode", 1);
                startActivityForResult(i, 100);
                break;
            case MyFolder:
                i.setClassName("com.motorola.gallery", "com.motorola.gallery.AlbumsNavigator");
                i.putExtra("listPickMode", 2);
                startActivityForResult(i, 200);
                break;
            default:
                mPictureSourceIndex = index;
                updatePrompt();
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.v(TAG, preference.getKey());
        }
        // Reopens the picker for the list's current source, which lets the user swap the saved
        // item without changing source.
        if(preference.getKey().equals(DockPictureKey)){
            int pictureSource = Integer.valueOf(mPictureSource.getValue());
            startMGSetting(pictureSource);
            updatePrompt();
        }
        return true;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true below lets the list store the new value even while a picker is still
        // pending.
        if (preference == mPictureSource) {
            if (handleChangeEvent) {
                String newIndexValue = (String) newValue;
                int newIndex = Integer.valueOf(newIndexValue);
                switch(newIndex){
                case DockPictureSetupReader.SINGLE_PICTURE:
                case TaggedAlbum:
                case MyFolder:
                    // The text "null" means no item is saved for that source, so the picker opens.
                    // Otherwise the saved item is reused; for example, source 4 with a saved tag
                    // name becomes current at once.
                    if(getStringByKey(newIndex).equals(theNull)){
                        startMGSetting(Integer.valueOf(newIndexValue));
                    }else{
                        // the folder, tag ,or picture already exists, need to update the mPictureSourceIndex
                        mPictureSourceIndex = newIndex;
                        updatePrompt();
                        mPicSourceOrIndexChanged = true;
                    }
                    break;
                default:
                    mPictureSourceIndex = newIndex;
                    updatePrompt();
                    mPicSourceOrIndexChanged = true;
                    break;
                }
            } else {
                handleChangeEvent = true;
            }
        } else {
            // The timer is the only other preference given this listener.
            mSlideShowTimerIndex = (String) newValue;
            updatePrompt();
        }
        return true;
    }
    /**
     * Maps a picker-backed source to the key of its saved name. Any other value leaves the key as
     * "", and the lookup then yields the stored value or "null".
     */
    private String getStringByKey(int key) {
        String tempKey = "";
        switch(key){
            case DockPictureSetupReader.SINGLE_PICTURE:
                tempKey = PictureName;
                break;
            case TaggedAlbum:
                tempKey = TagName;
                break;
            case MyFolder:
                tempKey = FolderName;
                break;
            default:
                break;
        }

        return PreferenceManager
        .getDefaultSharedPreferences(this).getString(tempKey, theNull);
    }
}
