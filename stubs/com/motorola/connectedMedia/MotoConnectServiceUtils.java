/*
 * Stand-in for the connected-media helpers around the remote-media service. The service's sync
 * state travels as a sticky broadcast (ACTION_STATUS, extra EXTRA_STATUS = status name), which
 * RemoteMediaProvider sends when it has scanned a computer.
 */
package com.motorola.connectedMedia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MotoConnectServiceUtils {
    public static final String ACTION_STATUS = "com.motorola.motoconnect.SYNC_STATUS";
    public static final String EXTRA_STATUS = "status";

    public static class MotoConnectStatusObserver {
        public enum MotoConnectStatus {
            NOT_STARTED, CURRENT_SYNCING, SYNCING_REFRESH, SYNCING_FINISHED
        }

        public enum ContentType {
            VIDEOS_IMAGES
        }

        public interface MotoConnectStatusChangeObserver {
            void onStatusChange(MotoConnectStatus status, ContentType type);
        }

        private static final MotoConnectStatusObserver sInstance = new MotoConnectStatusObserver();

        public static MotoConnectStatusObserver getStatusObserver() {
            return sInstance;
        }

        /** The last status the service announced; NOT_STARTED before any. */
        public MotoConnectStatus getStickyStatus(Context context, ContentType type) {
            Intent sticky = context.registerReceiver(null, new IntentFilter(ACTION_STATUS),
                    Context.RECEIVER_NOT_EXPORTED);
            String status = sticky == null ? null : sticky.getStringExtra(EXTRA_STATUS);
            return status == null ? MotoConnectStatus.NOT_STARTED : MotoConnectStatus.valueOf(status);
        }

        /** The app never registers a status observer, so there is nothing to remove. */
        public void unregisterReceiver(Context context, MotoConnectStatusChangeObserver observer) {
        }
    }
}
