/*
 * Lets the user turn one photo in quarter turns and saves the chosen angle for that photo, or for
 * every shot in its multishot group. The intent is resolved to a file path. The Scalado decoder
 * renders a display-sized preview into an RGB_565 buffer, which is copied into a Bitmap, and a
 * grab handle orbits the screen center. mPreviewRotation is the shared state: EXIF orientation
 * seeds it, the D-pad and handle drags change it, renderPreviewImage draws it, and save passes it
 * on. During a drag only the ImageView matrix turns; the Scalado preview is re-rendered when the
 * drag ends.
 */
package com.motorola.cgallery.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.motorola.android.widget.ActionBar;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.GalleryApplication;
import com.motorola.cgallery.XMPUtility;
import com.motorola.cgallery.multishot.MultishotCgActions;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;
import com.scalado.base.Image;
import com.scalado.base.Iterator;
import com.scalado.base.Size;
import com.scalado.caps.Decoder;
import com.scalado.caps.Rotation;
import com.scalado.caps.Session;
import com.scalado.caps.filter.Rotate;
import com.scalado.caps.screen.Screen;
import com.scalado.stream.FileStream;

import java.io.File;
import java.io.IOException;

public class RotateImage extends Activity {
    /**
     * Returned when the intent gives no usable file, Scalado setup fails or saving fails. Its
     * value equals RESULT_FIRST_USER, so callers can tell it apart from RESULT_OK and
     * RESULT_CANCELED.
     */
    public static final int RESULT_CODE_CANT_ROTATE = 1;
    /**
     * Message code handed to the multishot update along with mBackgroundHandler; its arrival
     * dismisses the progress dialog.
     */
    public static final int MESSAGE_ROTATION_SAVED = 20;
    public static final int PROGRESS_DIALOG_UPDATING_MULTISHOT = 1;

    /**
     * Absolute angle of the photo in degrees, kept in [0, 360) and seeded from EXIF orientation.
     * It is what the preview renders and what save writes, cast to int.
     */
    private float mPreviewRotation = 0.0f;
    /**
     * Extra view-matrix rotation applied in renderPreviewImage; the shown code only ever sets it
     * to 0.
     */
    private float mTempRotationDelta = 0.0f;
    private String mMultiShotGroupId = null;
    private String mMediaId = null;

    private int mDisplayWidth;
    private int mDisplayHeight;

    private ImageView mImageView;
    private ImageView mHandleView;
    private Matrix mImageMatrix;
    private Matrix mHandleMatrix;
    /**
     * Static, so shared by all instances. initHandle recomputes both from drawable sizes, and
     * updateHandle and the touch listener need them set first.
     */
    private static int halfHandleWidth;
    private static int orbitRadius;
    private static final int handlePadding = 10;
    /**
     * Screen center in pixels, set by updateHandle; the preview matrix and the touch geometry
     * pivot on it.
     */
    private int centerX;
    private int centerY;

    private String imagePath;
    /**
     * Stream on imagePath that the decoder reads from. It is replaced on every initScalado and
     * closed in save and onDestroy.
     */
    private FileStream fileStream;
    /**
     * Display-sized RGB_565 bitmap that receives the screen buffer's pixels; both share size and
     * format, so copyPixelsFromBuffer fits exactly.
     */
    private Bitmap bitmap;

    private Screen screen;
    private Image screenBuffer;
    private Rotate rotate;

    private GalleryApplication galleryApplication;

    private static final int alignmentFactor = 10;
    private static final String TAG = BGUtils.getCGTag("RotateImg");
    private Handler mBackgroundHandler;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // On failure the activity finishes before any view is set up, so none of the other init
        // steps run.
        if (!initState()) {
            setResult(RESULT_CODE_CANT_ROTATE);
            finish();
        }
        else {
            initWindow();
            initImage();

            // Must follow initWindow, which sets the display size, and initImage, which sets
            // mImageMatrix and mImageView; renderPreviewImage uses all of them.
            try {
                initScalado();
            } catch (Exception e) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"Error initializing Scalado", e});
                }
                setResult(RESULT_CODE_CANT_ROTATE);
                finish();
                return;
            }

            // Needs mPreviewRotation from initScalado so the handle starts at the EXIF angle.
            initHandle();
            initButtons();
            // Created on the UI thread, so the multishot update's completion message is handled
            // there. dismissDialog throws if the dialog was never shown, and that is only logged.
            mBackgroundHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_ROTATION_SAVED:
                            try {
                                dismissDialog(PROGRESS_DIALOG_UPDATING_MULTISHOT);
                            } catch (Exception e) {
                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.e(TAG, new Object[]{"dismiss PROGRESS_DIALOG_UPDATING_MULTISHOT: " + e.toString()});
                                }
                            }
                            break;
                        default:
                            super.handleMessage(msg);
                    }
                }
            };
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Unknown ids are logged and return null, so no dialog appears.
        ProgressDialog dialog = null;
        switch (id) {
            case PROGRESS_DIALOG_UPDATING_MULTISHOT:
                dialog = new ProgressDialog(this);
                dialog.setTitle(null);
                dialog.setMessage(getString(R.string.progress_updating_multishot_group));
                dialog.setIndeterminate(true);
                // Not cancelable: it stays up until MESSAGE_ROTATION_SAVED dismisses it.
                dialog.setCancelable(false);
                break;
            default:
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"showDialog called on unknown id?"});
                }
                break;
        }
        return dialog;
    }

    /**
     * Returns false unless the intent resolves to a file: URI. Content URIs are first mapped to
     * their file path, and their last segment becomes the fallback media id.
     */
    private boolean initState() {
        boolean ret = true;

        galleryApplication = (GalleryApplication)getApplication();

        Intent i = getIntent();
        Bundle extras = getIntent().getExtras();

        Uri data = i.getData();
        // The viewers pass the media's content uri (and maybe no id): rotate its file, under its id.
        String contentId = null;
        if (data != null && "content".equals(data.getScheme())) {
            contentId = data.getLastPathSegment();
            String path = XMPUtility.getFilePathFromURI(getContentResolver(), data);
            // A content URI with no resolvable path becomes null and is rejected below.
            data = path != null ? Uri.fromFile(new File(path)) : null;
        }

        if (data == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Caller didn't pass a uri in the intent.  Bailing out."});
            }
            ret = false;
        }
        else if (!data.getScheme().equals("file")) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Caller didn't specify a file uri.  Bailing out."});
            }
            ret = false;
        }

        if (data != null) {
            imagePath = data.getPath();
        }
        if (extras != null) {
            mMultiShotGroupId = extras.getString("multishotGroupId");
            mMediaId = extras.getString("mediaId");
        } else {
            mMultiShotGroupId = null;
            mMediaId = null;
        }
        // An explicit mediaId extra wins; a file URI with no extra leaves it null.
        if (mMediaId == null) {
            mMediaId = contentId;
        }

        return ret;
    }

    private void initWindow() {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.rotate_image);

        // The display size fixes the preview buffer size, the bitmap size and the center the
        // handle orbits.
        Display d = getWindowManager().getDefaultDisplay();
        mDisplayWidth = d.getWidth();
        mDisplayHeight = d.getHeight();
    }

    private void initImage() {
        mImageMatrix = new Matrix();
        mImageView = (ImageView) findViewById(R.id.rotate_image);
        mImageView.setImageMatrix(mImageMatrix);
        // MATRIX scale type makes the view draw through mImageMatrix, which is how drag rotation
        // is shown without re-rendering.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mTempRotationDelta = 0;
        mPreviewRotation = 0;
    }

    /**
     * Builds the decoder, session, rotate filter and screen, rendering into a display-sized
     * RGB_565 buffer. It runs again on configuration change, which re-reads EXIF; the caller then
     * puts back the angle chosen so far.
     */
    private void initScalado() throws Exception {
        int width = mDisplayWidth;
        int height = mDisplayHeight;
        int exif_orientation = 0;

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception ignore) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, new Object[]{"Ignoring exif error", ignore});
            }
        }

        // Runs again on configuration change, so the previous stream is closed before a new one is
        // opened; close errors are ignored.
        if (fileStream != null) {
            try {
                fileStream.close();
            }
            catch (IOException e) {
                // Nothing to do
            }
        }
        fileStream = new FileStream(imagePath, FileStream.Access.READ);

        Iterator decoder_iter = galleryApplication.getDecoderFactory().createDecoder(fileStream);
        // The first decoder the iterator yields is the one used.
        decoder_iter.step(0);
        Decoder decoder = (Decoder)decoder_iter.getObject();

        Session session = new Session(decoder);
        rotate = new Rotate(session);

        // Only the three rotate orientations map to angles. Normal, mirrored and undefined values,
        // and a failed EXIF read, all give 0.
        switch (exif_orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                mPreviewRotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                mPreviewRotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                mPreviewRotation = 270;
                break;
            default:
                mPreviewRotation = 0;
        }

        screenBuffer = new Image(new Size(width, height), Image.Config.RGB_565);
        screen = new Screen(session, screenBuffer);
        screen.setRenderMode(Screen.RenderMode.SPEED);

        bitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.RGB_565);
        renderPreviewImage();
    }

    private void initHandle() {
        // Both come from drawable heights: halfHandleWidth is half the handle's height, and
        // orbitRadius is half the dial's height minus handlePadding.
        halfHandleWidth = getResources().getDrawable(R.drawable.rotation_tool_grab_handle_normal).getIntrinsicHeight()/2;
        orbitRadius = getResources().getDrawable(R.drawable.rotation_tool).getIntrinsicHeight()/2 - handlePadding;
        mHandleMatrix = new Matrix();
        mHandleView = (ImageView) findViewById(R.id.rotate_anchor);
        mHandleView.setImageMatrix(mHandleMatrix);
        mHandleView.setScaleType(ImageView.ScaleType.MATRIX);
        mHandleView.setOnTouchListener(new RotateOnTouchListener());

        updateHandle();
    }

    private void initButtons() {
        ActionBar buttonBar = (ActionBar) findViewById(R.id.edit_buttons);

        Button save = new Button(this);
        save.setText(R.string.apply);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes in every case; on failure the caller gets RESULT_CODE_CANT_ROTATE.
                if (save()) {
                    setResult(RESULT_OK);
                }
                else {
                    setResult(RESULT_CODE_CANT_ROTATE);
                }
                finish();
            }
        });

        buttonBar.addButton(save);

        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        buttonBar.addButton(cancel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (fileStream != null) {
            try {
                fileStream.close();
            }
            catch (IOException e) {
                // Nothing to do
            }
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Returns true only when the update call reports success; for a group, the progress dialog is
     * shown only then. The stream is closed before the update, and the angle written is
     * mPreviewRotation cast to int.
     */
    private boolean save() {
        boolean ret = true;
        ContentResolver cr = getContentResolver();

        // flush image from in-memory cache, so it can be re-loaded later.
        LRUBitmapCache cache = BGUtils.getBitmapCache(this);
        if (cache != null) {
            cache.flush(imagePath, BitmapRequest.Type.MEDIASTORE_DB);
        }

        try {
            fileStream.close();
        } catch (IOException e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"IO Exception while closing the file stream", e});
            }
        }
        if (mMultiShotGroupId != null) {
            // Completion is reported back through mBackgroundHandler with MESSAGE_ROTATION_SAVED.
            ret &= MultishotCgActions.updateAllMutishotsRotation(mMultiShotGroupId, (int) mPreviewRotation, mBackgroundHandler, MESSAGE_ROTATION_SAVED, cr, ThreadPool.singleton());
            if(ret) {
                showDialog(PROGRESS_DIALOG_UPDATING_MULTISHOT);
            }
        } else {
            // So this is a single photo, not part of a multishot.
            ret &= MultishotCgActions.updateRotation(mMediaId, imagePath != null ? Uri.fromFile(new File(imagePath)) : null,
                    (int) mPreviewRotation, (Handler) null, 0, cr, ThreadPool.singleton());
        }

        return ret;
    }

    /**
     * Scrolls the handle drawable so its top-left sits above the center. For example, on a 480x800
     * display with halfHandleWidth 20 and orbitRadius 100, the offset is (220, 280).
     */
    private void updateHandle() {
        centerX = mDisplayWidth/2;
        centerY = mDisplayHeight/2;

        int handleX = centerX - halfHandleWidth;
        int handleY = centerY - orbitRadius - halfHandleWidth;

        mHandleView.scrollTo(-handleX, -handleY);
        rotateHandleTo(mPreviewRotation);
    }

    private void rotateHandleTo(float angle) {
        // The pivot (halfHandleWidth, orbitRadius + halfHandleWidth) in drawable coordinates lands
        // on the screen center after updateHandle's offset; in the 480x800 example, (20, 120) plus
        // (220, 280) gives (240, 400).
        mHandleMatrix.setRotate(angle, halfHandleWidth, orbitRadius+halfHandleWidth);
        mHandleView.setImageMatrix(mHandleMatrix);
        mHandleView.invalidate();
    }

    /**
     * Only exact 90, 180 and 270 select a Scalado rotation; any other angle, such as 45, renders
     * as TO_0. A preview error is swallowed, and whatever the buffer holds is still copied to the
     * bitmap.
     */
    private void renderPreviewImage() {
        Rotation rot;
        if (mPreviewRotation == 90)
            rot = Rotation.TO_90;
        else if (mPreviewRotation == 180)
            rot = Rotation.TO_180;
        else if (mPreviewRotation == 270)
            rot = Rotation.TO_270;
        else
            rot = Rotation.TO_0;

        rotate.set(rot);
        try {
            screen.preview().step(0);
        }
        catch (Exception e) {
        }

        bitmap.copyPixelsFromBuffer(screenBuffer.asBuffer());
        // The bitmap already shows mPreviewRotation, so this resets the view matrix and clears any
        // turn left from a drag.
        mImageMatrix.setRotate(mTempRotationDelta, centerX, centerY);
        mImageView.setImageMatrix(mImageMatrix);
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        // Up adds 90 degrees and down subtracts 90, and both consume the key; from 0, down gives
        // 270.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            keyRotate(90);
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyRotate(-90);
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void keyRotate(float angle) {
        // Normalizing keeps the angle in range; for example, 270 + 90 becomes 0.
        mPreviewRotation = normalizeDegrees(mPreviewRotation + angle);
        renderPreviewImage();
        rotateHandleTo(mPreviewRotation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display d = getWindowManager().getDefaultDisplay();
        mDisplayWidth = d.getWidth();
        mDisplayHeight = d.getHeight();

        // initScalado resets mPreviewRotation from EXIF, so the chosen angle is saved and restored
        // around it. If setup throws, the preview stays as it was, but the handle is still
        // recentered for the new size.
        float rotation = mPreviewRotation;
        try {
            initScalado();
            mPreviewRotation = rotation;
            renderPreviewImage();
        }
        catch (Exception e) {
        }

        updateHandle();
    }

    /**
     * The bitmap is already rendered at mPreviewRotation, so the view turns only by the
     * difference: with preview 90, a drag to 120 gives 30, and a drag to 45 gives -45, normalized
     * to 315.
     */
    private void rotateImageViewTo(float angle) {
        angle = normalizeDegrees(angle - mPreviewRotation);
        mImageMatrix.setRotate(angle, centerX, centerY);
        mImageView.setImageMatrix(mImageMatrix);
        mImageView.invalidate();
    }

    /**
     * Folds any angle into [0, 360) by whole turns; for example, -90 gives 270 and 450 gives 90.
     */
    private float normalizeDegrees(float degrees) {
        for (; degrees < 0; degrees += 360) {
        }
        for (; degrees >= 360; degrees -= 360) {
        }

        return degrees;
    }

    /**
     * A press must land on the handle; moves then turn only the view and the handle, and release
     * snaps to a quarter turn and re-renders.
     */
    private class RotateOnTouchListener implements View.OnTouchListener {
        /**
         * Angle in radians, measured clockwise from straight up about the screen center.
         */
        private double mRotateDelta = 0;
        private boolean isPressed = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();
            float rot = 0.0f;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: 
                    isPressed = false;

                    // Subtracting 90 makes angle 0 point straight up: at 0 the handle is at
                    // (centerX, centerY - orbitRadius), and at 90 it is at (centerX + orbitRadius,
                    // centerY).
                    int handleX = centerX + (int)(orbitRadius * Math.cos(Math.toRadians(mPreviewRotation-90.0f)));
                    int handleY = centerY + (int)(orbitRadius * Math.sin(Math.toRadians(mPreviewRotation-90.0f)));
                    int pad = halfHandleWidth + handlePadding;

                    // The hit box is a square of half-side halfHandleWidth + handlePadding; a
                    // press outside it leaves isPressed false, so later moves are ignored.
                    if (eventX < (handleX+pad) && eventX > (handleX-pad) && eventY < (handleY+pad) && eventY > (handleY-pad)) {
                        mRotateDelta = Math.toRadians(mPreviewRotation);
                        isPressed = true;
                        mHandleView.setImageResource(R.drawable.rotation_tool_grab_handle_pressed);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isPressed) {
                        // snap to the nearest quarter turn
                        double halfPI = Math.PI/2;
                        // Java's % keeps the sign of mRotateDelta. So 140 degrees leaves 50 and
                        // rounds up to 180, 130 leaves 40 and drops to 90, and -80 leaves -80 and
                        // goes to -90, which normalizes to 270.
                        double rem = mRotateDelta % halfPI;

                        if (rem > halfPI / 2) {
                            mRotateDelta += halfPI - rem;
                        }
                        else if (rem < -halfPI / 2) {
                            mRotateDelta -= halfPI + rem;
                        }
                        else {
                            mRotateDelta -= rem;
                        }

                        // A tap without a move keeps the current angle, since ACTION_DOWN seeded
                        // mRotateDelta with it.
                        rot = normalizeDegrees((float)(mRotateDelta * 180.0d / Math.PI));
                        mPreviewRotation = rot;
                        mTempRotationDelta = 0.0f;

                        renderPreviewImage();
                        rotateHandleTo(mPreviewRotation);
                        mHandleView.setImageResource(R.drawable.rotation_tool_grab_handle_normal);
                    }
                    isPressed = false;
                    break;
                case MotionEvent.ACTION_MOVE: 
                    if (isPressed) {
                        // dy is negative above the center, since screen y grows downward.
                        float dx = eventX - centerX;
                        float dy = eventY - centerY;

                        // Each branch turns the offset into a clockwise angle from straight up.
                        // (10, -10) gives -atan(-1) = 45 degrees, (10, 10) gives 45 + 90 = 135,
                        // and (-10, 10) gives -45 - 90 = -135, which normalizes to 225.
                        if (dy < 0) {
                            mRotateDelta = Math.atan(dx / dy);
                            mRotateDelta = -mRotateDelta;
                        } else if (dx > 0) {
                            mRotateDelta = Math.atan(dy / dx);
                            mRotateDelta += Math.PI / 2;
                        } else {
                            mRotateDelta = Math.atan(dy / dx);
                            mRotateDelta -= Math.PI / 2;
                        }

                        rot = normalizeDegrees((float)(mRotateDelta * 180.0d / Math.PI));
                        // Only the view matrix and the handle turn here; Scalado renders again on
                        // release.
                        rotateImageViewTo(rot);
                        rotateHandleTo(rot);
                    }
                    break;
            }
            // Every event is consumed so the view keeps receiving the rest of the gesture.
            return true;
        }
    }
}
