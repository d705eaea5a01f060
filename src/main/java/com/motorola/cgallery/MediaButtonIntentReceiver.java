/*
 * Turns play/pause media-button broadcasts into a gallery-specific broadcast. The key event is
 * read from the intent and mapped to a command, and only play/pause yields one. A key-down then
 * sends MEDIA_BUTTON_RECEIVED_ACTION. Both down and up events stop an ordered broadcast here.
 */
package com.motorola.cgallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.motorola.blur.util.Logger;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "BGMBIntentReceiver";
    private static final boolean DEBUG = true;
    /**
     * Action of the broadcast sent on each play/pause key-down; components registered for it react
     * to the button.
     */
    public static final String MEDIA_BUTTON_RECEIVED_ACTION = "com.motorola.blur.gallery.mediabutton";
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive() called:  ", intent.getAction().toString());

        String intentAction = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // The key-event extra may be absent, and with no event there is nothing to map, so the
            // intent is ignored.
            if (event == null) {
                return;
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();
            Logger.v(TAG, "Blur Music: ACTION_MEDIA_BUTTON " + "keycode=" + keycode
                    + " action=" + action + " eventtime=" + eventtime);
            // Only KEYCODE_MEDIA_PLAY_PAUSE sets a command; any other key leaves it null, so the
            // intent is neither rebroadcast nor aborted.
            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Logger.v(TAG, "KEYCODE_MEDIA_PLAY_PAUSE received");
                    command = "playpause";
                    break;
            }
            if (command != null) {
                // One press arrives as ACTION_DOWN then ACTION_UP; broadcasting only on down gives
                // one broadcast per press.
                if (action == KeyEvent.ACTION_DOWN) {
                    Logger.v(TAG, "launchnig veido app after receiving play/pause");
                    Intent mIntent = new Intent();
                    mIntent.setAction(MEDIA_BUTTON_RECEIVED_ACTION);
		    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.sendBroadcast(mIntent);
                }
                // This runs for both down and up, so lower-priority receivers of an ordered
                // media-button broadcast see neither event. abortBroadcast only applies to ordered
                // broadcasts, hence the check.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }
}
