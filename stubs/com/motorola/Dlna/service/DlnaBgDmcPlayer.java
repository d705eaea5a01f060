/*
 * Stands in for the DLNA service's renderer controller (action
 * com.motorola.Dlna.service.action.RENDERER_CONTROLLER, bound as IDlnaDmcPlayerService). It plays
 * on the renderer chosen in the device finder by tracking the renderer's state: the item shown,
 * playing or paused, position against the item's duration, and volume. While a video plays, the
 * progress (percent) goes to IDlnaDmcPlayerCallback every second; at its end
 * com.motorola.dlna.service.playbackcomplete is broadcast.
 */
package com.motorola.Dlna.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.motorola.blur.util.Logger;
import com.motorola.contracts.dlna.service.IDlnaDmcPlayerCallback;
import com.motorola.contracts.dlna.service.IDlnaDmcPlayerService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing on any device: playback is modelled as elapsed time and a locally kept volume,
 * where a DLNA controller sends the item and its play, pause, seek and volume commands to a
 * network renderer through UPnP AVTransport and RenderingControl.
 */
public class DlnaBgDmcPlayer extends Service {
    private static final String TAG = "DlnaBgDmcPlayer";
    private static final int MAX_VOLUME = 100;
    private static final int VOLUME_STEP = 5;
    private final List<IDlnaDmcPlayerCallback> mCallbacks = new CopyOnWriteArrayList<IDlnaDmcPlayerCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mItem;
    private boolean mPlaying;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;
    private int mVolume = MAX_VOLUME / 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String item = intent.getStringExtra("IMAGEURI");
            play(item != null ? item : intent.getStringExtra("URL"),
                    "VideoPlayOn".equals(intent.getStringExtra("PlayOnType")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void play(String item, boolean video) {
        mHandler.removeCallbacks(mTick);
        if (DlnaNetwork.sRenderer < 0 || item == null) {
            mItem = null;
            mPlaying = false;
            report(-1, "No renderer or nothing to play");
            return;
        }
        mItem = item;
        mDuration = video ? durationOf(item) : 0;
        mPosition = 0;
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = true;
        Logger.i(TAG, "playing ", item, " on renderer ", DlnaNetwork.sRenderer, " duration ", mDuration);
        if (mDuration > 0) mHandler.postDelayed(mTick, 1000);
    }

    private long durationOf(String item) {
        Uri u = Uri.parse(item);
        try {
            if ("content".equals(u.getScheme())) {
                Cursor c = getContentResolver().query(u, new String[] { "duration" }, null, null, null);
                try {
                    if (c != null && c.moveToFirst() && c.getLong(0) > 0) return c.getLong(0);
                } finally {
                    if (c != null) c.close();
                }
            }
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            if ("file".equals(u.getScheme())) r.setDataSource(u.getPath());
            else r.setDataSource(this, u);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            r.release();
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        }
    }

    private long position() {
        long p = mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
        return mDuration > 0 ? Math.min(p, mDuration) : p;
    }

    private int progress() {
        return mDuration > 0 ? (int) (position() * 100 / mDuration) : 0;
    }

    private void setPlaying(boolean playing) {
        mPosition = position();
        mStartedAt = SystemClock.uptimeMillis();
        mPlaying = playing;
        mHandler.removeCallbacks(mTick);
        if (playing && mDuration > 0) mHandler.postDelayed(mTick, 1000);
    }

    private final Runnable mTick = new Runnable() {
        public void run() {
            boolean ended = position() >= mDuration;
            if (ended) {
                setPlaying(false);
                sendBroadcast(new Intent("com.motorola.dlna.service.playbackcomplete"));
            } else {
                mHandler.postDelayed(this, 1000);
            }
            report(progress(), null);
        }
    };

    /** Sends the progress, or the error when one is given. */
    private void report(int progress, String error) {
        for (IDlnaDmcPlayerCallback cb : mCallbacks) {
            try {
                if (error != null) cb.sendErrorReport(error);
                else cb.setProgress(progress);
            } catch (RemoteException e) {
                mCallbacks.remove(cb);
            }
        }
    }

    private void step(Bundle item) {
        if (item == null) return;
        String uri = item.getString("IMAGEURI");
        play(uri != null ? uri : item.getString("URL"), "VideoPlayOn".equals(item.getString("PlayOnType")));
        for (IDlnaDmcPlayerCallback cb : mCallbacks) {
            try {
                cb.progressUpdate(Integer.parseInt(item.getString("Position", "-1")));
            } catch (Exception e) {
                Logger.w(TAG, "progressUpdate ", e);
            }
        }
    }

    private final IDlnaDmcPlayerService.Stub mBinder = new IDlnaDmcPlayerService.Stub() {
        public boolean isPlaying() {
            return mPlaying;
        }

        public long position() {
            return DlnaBgDmcPlayer.this.position();
        }

        public long duration() {
            return mDuration;
        }

        public int getProgress() {
            return progress();
        }

        public int getMaxVolume() {
            return MAX_VOLUME;
        }

        public int getCurVolume() {
            return mVolume;
        }

        public void keyVolume(int keyCode) {
            int step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? VOLUME_STEP
                    : keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -VOLUME_STEP : 0;
            mVolume = Math.max(0, Math.min(MAX_VOLUME, mVolume + step));
        }

        public void nextOnline(Bundle item) {
            step(item);
        }

        public void prevOnline(Bundle item) {
            step(item);
        }

        /** The pause key toggles between paused and playing. */
        public void pause() {
            if (mItem != null) setPlaying(!mPlaying);
        }

        public void seekProgress(int progress) {
            mPosition = mDuration * Math.max(0, Math.min(100, progress)) / 100;
            mStartedAt = SystemClock.uptimeMillis();
        }

        public void seekStopTouch() {
            report(progress(), null);
        }

        /** A renderer was chosen again: the current item starts over on it. */
        public void startNewSession() {
            if (mItem != null) {
                mPlaying = false;
                mPosition = 0;
                setPlaying(true);
            }
        }

        public void stopPlayerService() {
            mHandler.removeCallbacks(mTick);
            mItem = null;
            mPlaying = false;
            mPosition = 0;
            stopSelf();
        }

        public void registerCallBack(IDlnaDmcPlayerCallback callback) {
            if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
        }

        public void unregisterCallBack(IDlnaDmcPlayerCallback callback) {
            mCallbacks.remove(callback);
        }
    };
}
