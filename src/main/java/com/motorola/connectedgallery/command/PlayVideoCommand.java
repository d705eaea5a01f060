/*
 * Looks up a remote video by server id and file id and hands it to a player activity through a
 * PLAY action intent. The result is SUCCESS only when the video is found and the activity start is
 * issued. If the lookup returns null or throws MCException, the result stays FAILED, and the
 * exception is logged.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.content.Intent;

import com.motorola.blur.util.Logger;
import com.motorola.motoconnect.api.MCException;
import com.motorola.motoconnect.api.Videos;
import com.zecter.api.parcelable.ZumoVideo;

public class PlayVideoCommand extends AbstractSynchronousCommand {
    
    public static final String TAG = "PlayVideoCommand";


    private final int mRemoteFileId;    
    private final String mRemoteServerId;
        
    /**
     * Constructor. Stores the server id and the remote file id of the video.
     */
    public PlayVideoCommand(String serverId, int remoteFileId) {
        mRemoteFileId = remoteFileId;
        mRemoteServerId = serverId;
    }
       
    @Override
    public Result execute(Activity activity) {
        Result result = Result.FAILED;

        // Only MCException from the lookup is caught. Any other exception, such as one thrown by
        // startActivity, propagates to the caller.
        try {
            Videos mVideos = new Videos();
            ZumoVideo video = mVideos.getVideoById(mRemoteServerId, mRemoteFileId);
            if (video != null) {
                Logger.d(TAG, "Video =", video);
                Intent intent = new Intent("com.zecter.droid.activities.video.PLAY");
                intent.putExtra("com.zecter.droid.activities.video.zumo_video", video);
                // SINGLE_TOP together with REORDER_TO_FRONT brings an existing player activity
                // forward instead of stacking a new instance.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("com.zecter.droid.activities.video.skin", true);
                activity.startActivity(intent);
                result = Result.SUCCESS;
            }
        } catch (MCException ex) {
            Logger.e(TAG, "getVideo error:" + ex.toString());
        }
        return result;
    }

}
