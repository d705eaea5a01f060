/*
 * Lazily creates one shared reader of the dock slideshow settings, kept in a static field, that
 * reads the keys written by DockPictureFrameSettings from the default shared preferences. It keeps
 * the context from the first init call; later calls return the same instance, and
 * getDockPictureSetupReader returns null before any init. Defaults apply when nothing is stored:
 * source ALL_PICTURE, the text "null" for names, URI and folder id, time shown, status area
 * hidden, and a timer of "3".
 */
package com.motorola.motgallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

public class DockPictureSetupReader {
    /**
     * Stored as decimal text under PictureSrc. They start at 1, which the settings screen relies
     * on when it subtracts one to index its arrays.
     */
    public static final int SINGLE_PICTURE = 1;
    public static final int ALL_PICTURE    = 2;
    public static final int MY_PICTURE     = 3;
    public static final int TAG_ALBUM      = 4;
    public static final int FOLDER         = 5;

    private SharedPreferences mPre;
    private Context     mContext= null;
    /**
     * Created once by init; the context given later is ignored.
     */
    private static DockPictureSetupReader mSelf = null;
    private static final String TAG = BGUtils.getCGTag("DckPicStupRdr");
    private static final String theNull = "null";


    /*Returns the shared instance, creating it on first use*/
    public static DockPictureSetupReader init(Context context) {
        if (mSelf == null){
            mSelf = new DockPictureSetupReader(context);
        }
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.d(TAG," ", mSelf.getPictureSrc(), " ", mSelf.getPictureName(), " ", mSelf.getIfShowTime(), " ", mSelf.getIfShowStatusArea());
        }
        return mSelf;
    }

    public static DockPictureSetupReader getDockPictureSetupReader() {
        return mSelf;
    }

    public static boolean ifInited() {
        return mSelf != null;
    }

    private DockPictureSetupReader(Context context) {
        mContext = context;
        mPre = getPreference();
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.i(TAG," ", getPictureSrc(), getPictureName(), getIfShowTime(), getIfShowStatusArea());
        }
    }

    private SharedPreferences getPreference() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    public int getPictureSrc(){
        // Integer.toOctalString(2) is "2", the same as decimal for values below 8, so the default
        // parses back to ALL_PICTURE.
        return Integer.valueOf(mPre.getString(DockPictureFrameSettings.PictureSrc ,Integer.toOctalString(ALL_PICTURE)));
    }
    public String getPictureName(){
        // Returns the text "null", not a null reference, when no picture was ever chosen.
        return mPre.getString(DockPictureFrameSettings.PictureName     , theNull);
    }
    public String getPictureUri(){
        return mPre.getString(DockPictureFrameSettings.PictureUri     , theNull);
    }
    public String getFolderName(){
        return mPre.getString(DockPictureFrameSettings.FolderName     , theNull);
    }
    public String getFolderID(){
        return mPre.getString(DockPictureFrameSettings.FolderID     , theNull);
    }
    public String getTagAlbum(){
        return mPre.getString(DockPictureFrameSettings.TagName      , theNull);
    }
    public boolean getIfShowTime() {
        return mPre.getBoolean(DockPictureFrameSettings.TimeArea, true);
    }
    public boolean getIfShowStatusArea(){
        return mPre.getBoolean(DockPictureFrameSettings.StatusArea, false);
    }

    public String getSlideShowTimer() {
        // The timer is kept as text, in seconds, and defaults to "3".
        return mPre.getString(DockPictureFrameSettings.SlideShowTime, "3");
    }
}
