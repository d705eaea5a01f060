package com.motorola.cgallery;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.location.GeoTaggingUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

import java.io.IOException;
import java.util.ArrayList;

public class SingleGroup extends Activity implements ComplexActivity,
BitmapRequester,VariableGrid,MotoFlowTransitionHostInterface,SortBy{

    private static final String TAG = BGUtils.getCGTag("SnglGrp");
    TimeLineCursorHelper mCursorHelper;
    SingleGroupAdapter mSingleGroupAdapter;
    private TextView mDateLable;
    DeleteHelper mDeleteHelper = null;
    private int mTotalDeleteCount = 0;
    private boolean isMultiSelectMode = false;
    private boolean mIsDestroyed = false;
    private boolean mIscontainsMultiShot = false;
    ArrayList<Uri> mSelectedImageUri = null;
    private String mShareType = null;
    private boolean mIsRemGeoDlgShowing = false;
    private ArrayList<Uri> mNonGeoUriList = new ArrayList<Uri>();
    private Animation mFadeOut = null;

    /**
     * Pairs an image view with the bitmap meant for it.
     */
    static class RefreshData {
        public ImageView iv;
        public Bitmap bitmap;
    }

    /**
     * Holds the group, time range, cursor and selection state passed to the constructor. The
     * fields keep the references given, so the cursor and the selected array are shared with the
     * caller rather than copied.
     */
    private static class NonConfigData {
        boolean NVDisMultiSelectMode;
        int NCDlastSelectedPos = 0;
        int NCDlastClickedPos = 0;
        int[] NCDselected;
        String NCDmStackId;
        String NCDmStackTitle;
        int NCDmContentLocation;
        boolean NCDmUnknownFolder;
        int NCDmGroupType;
        long NCDmStartTimeMS;
        long NCDmEndTimeMS;

        Cursor NCDcursor = null;

        NonConfigData(int GroupType, String StackId, boolean UnknownFolder,
                      String StackTitle, int ContentLocation,
                      long StartTimeMS, long EndTimeMS, Cursor cursor,
                      int lastSelectedPos, int lastClickedPos,
                      boolean isMultiSelectMode, int[] selected) {

            NCDcursor = cursor;
            NCDmStackId = StackId;
            NCDmUnknownFolder = UnknownFolder;
            NCDlastSelectedPos = lastSelectedPos;
            NCDlastClickedPos = lastClickedPos;
            NCDmGroupType = GroupType;
            NVDisMultiSelectMode = isMultiSelectMode;
            NCDselected = selected;
            NCDmStackTitle = StackTitle;
            NCDmContentLocation = ContentLocation;
            NCDmStartTimeMS = StartTimeMS;
            NCDmEndTimeMS = EndTimeMS;
        }
    }


    private class CreateDeleteHelper implements Runnable {

        @Override
        public void run() {
            if (mSelectedImageUri != null) {
                // The delete count follows the selection size, or 0 when there is no selection;
                // message 22 is sent once the helper exists.
                mTotalDeleteCount = mSelectedImageUri.size();
                mDeleteHelper = new DeleteHelper(SingleGroup.this,
                        mSelectedImageUri, null, mIscontainsMultiShot);
            } else {
                mTotalDeleteCount = 0;
                mDeleteHelper = new DeleteHelper(SingleGroup.this, mSelectedImageUri,
                                                  null, mIscontainsMultiShot);
            }
            if (mDeleteHelper != null) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "mDeleteHelper is not null");
                }
                mHandler.sendEmptyMessage(22);
            } else {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "mDeleteHelper is null");
                }
            }
        }
    }

    private class SocialLaunch implements Runnable {

        private String mUploadType;
        private CharSequence mTitle;
        int[] mPositions;
        private boolean mIsContainsMultishot;

        SocialLaunch(String uploadType, CharSequence title, int[] positions,
                                boolean iscontainsmultishot) {
            mUploadType = uploadType;
            mTitle = title;
            mPositions = positions;
            mIsContainsMultishot = iscontainsmultishot;
        }

        @Override
        public void run() {
            // Bails out whenever the activity has been destroyed, checked again after each adapter
            // lookup, since any of them may finish after teardown.
            if (mSingleGroupAdapter != null && !mIsDestroyed) {
                // For this adapter the selected positions are first mapped to its group ids, and
                // every lookup below uses the mapped array.
                if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                    mPositions = ((StackGroupTimelineAdapter) mSingleGroupAdapter)
                            .getSelectedGroupIds(mPositions);
                }
                if (mIsDestroyed) {
                    return;
                }
                ArrayList<String> templocalMediaIds =
                        mSingleGroupAdapter
                                .getLocalMediaIdsForPositions(mPositions);
                ArrayList<String> localMediaIds = templocalMediaIds;
                if (mIsDestroyed) {
                    return;
                }
                ArrayList<SocialShare.MediaData> tempMds =
                        mSingleGroupAdapter
                                .getMediaDataObjectsForPositions(mPositions);
                ArrayList<SocialShare.MediaData> mds = tempMds;
                if (mIsDestroyed) {
                    return;
                }
                ArrayList<Uri> uris = null;
                if (GeoTaggingUtils.GeoTaggingFeatureEnabled(SingleGroup.this)) {
                    // When the user chose not to share geotags, the list made earlier by
                    // GeoInfoHandlerTask is used and the field is cleared, so each stripped list
                    // is consumed by one launch only. If it is still null, nothing is shared.
                    if (GeoTaggingUtils.getUserPref(SingleGroup.this) ==
                            GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                        uris = mNonGeoUriList;
                        mNonGeoUriList = null;
                    } else { // Share geotags.
                        if (mIsDestroyed) {
                            return;
                        }
                        uris = mSingleGroupAdapter
                                .getMediaUriForPositions(mPositions);
                        // Hands the original URIs to the handler as message 23 before sharing
                        // them.
                        Message msg = Message.obtain();
                        msg.obj = uris;
                        msg.what = 23;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    if (mIsDestroyed) {
                        return;
                    }
                    uris = mSingleGroupAdapter
                            .getMediaUriForPositions(mPositions);

                }
                // Sharing starts only with at least one URI; a null or empty list ends the run
                // silently.
                if (uris != null && uris.size() > 0) {
                        BGUtils.launchSocialSharingForMedia(SingleGroup.this,
                        mUploadType, uris, localMediaIds, mds, mTitle,
                        mIsContainsMultishot, new ActionCallBack());
                }
            }
        }
    }

    private class GeoInfoHandlerTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showDialog(100);
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            // In multi-select mode only the selected items are processed; otherwise every row of
            // the cursor is.
            ArrayList<Uri> uriList = null;
            boolean returnValue = true;
            if (isMultiSelectMode) {
                int[] positions = mSingleGroupAdapter.getSelectedList();
                uriList =
                        mSingleGroupAdapter.getMediaUriForPositions(positions);
            } else {
                uriList = new ArrayList<Uri>();
                for (int x = 0; x < mCursorHelper.getCount(); ++x) {
                    uriList.add(mCursorHelper.getUriFromCursor(x));
                }
            }
            // On success mNonGeoUriList holds the location-stripped URIs that SocialLaunch reads
            // later. Either caught exception makes the task report false.
            try {
                mNonGeoUriList = GeoTaggingUtils.getLocInfoRemovedUri(
                    SingleGroup.this, uriList);
            } catch (IllegalArgumentException ex) {
                Logger.e(TAG,
                "IllegalArgumentException. Ex = " + ex);
                returnValue = false;
            } catch (IOException ex) {
                Logger.e(TAG,
                "OutofMemory exception. Ex = " + ex);
                returnValue = false;
            }
            return returnValue;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, message 21 carries mShareType on to the handler while dialog 100 stays
            // up. On failure the partial list is dropped, the dialog is closed, its flag is reset
            // and a not-enough-space toast is shown.
            if (result) {
            Message msg = Message.obtain();
            msg.what = 21;
            msg.obj = mShareType;
            mHandler.sendMessage(msg);
            } else {
                mNonGeoUriList = null;
                dismissDialog(100);
                mIsRemGeoDlgShowing = false;
                Toast t = Toast.makeText(SingleGroup.this, R.string.not_enough_space,
                Toast.LENGTH_LONG);
                t.show();
            }
        }

    }

    /**
     * Forwards a message id from the sharing dialogs to the handler, but only while the handler
     * exists and the activity is not destroyed.
     */
    public class ActionCallBack implements DialogUtils.IActionCallBack {
        public ActionCallBack() {

        }
        @Override
        public void doneSendMessage(int messageid) {
            if (mHandler != null && !mIsDestroyed) {
                mHandler.sendEmptyMessage(messageid);
            }
        }
    }

    private class LocalFadeOutAnimationListener implements
                                                   Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // The date label stays in the layout but is hidden once the fade ends.
            mDateLable.setVisibility(View.INVISIBLE);
            // Reset the fade out duration
            mFadeOut.setDuration(500);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
