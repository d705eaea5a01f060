/*
 * Full-screen activity that shows one image from the intent's content or file URI, decoded through
 * Scalado into a screen-sized bitmap held by an ImageContext. onResume builds the views, loads the
 * image, then reads title and caption from XMP and the MediaStore for an info panel. onPause and
 * configuration changes close the context, and a configuration change rebuilds it at the new
 * screen size. One Handler carries both the self-rescheduling frame messages for multi-frame
 * images and the delayed hiding of the panel. Touches go first to a multi-touch detector for
 * pinch-zoom and twist-rotate, then to a standard detector for tap, double-tap and pan.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.sensor.MultiTouchGestureDetector;
import com.motorola.cgallery.activities.EditMediaInfo;
import com.motorola.cgallery.browse.ImageContext;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.XMPIOHelper;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public class ViewSingleImage extends Activity
{
    private static final String TAG = BGUtils.getCGTag("ViewSnglImg");
    ImageContext mContext;

    private GestureDetector defaultGestureDetector;
    private ImageView imageView;
    private View infoPanelView;
    private ViewGroup rootView;
    /**
     * Null after onPause or a configuration change until the next load, which is why every gesture
     * handler checks it first.
     */
    private ImageContext imageContext;
    private int screenWidth;
    private int screenHeight;
    private boolean metadataViewsVisible;
    private ImageMetadata imageMetadata;
    private Handler handler;
    /**
     * Non-null only when the image was copied out of a content URI; onDestroy deletes it. A null
     * value marks a file URI, which is the only case where the MediaStore is queried for metadata.
     */
    private File tempFile;
    /**
     * Kept across reloads, so a content URI is copied into the cache only on the first load, even
     * when onResume or onConfigurationChanged loads again.
     */
    private File imageFile;

    /**
     * Upper zoom bound shared by pinch clamping and the double-tap zoom-in.
     */
    private static final float MAX_ZOOM = 7.0f;
    /**
     * Milliseconds the info panel stays visible after the last showMetadataViews call.
     */
    private static final int METADATA_VIEWS_HIDE_TIMEOUT = 3000;

    /**
     * Created once with the activity; onResume wraps it in a new GestureDetector each time.
     */
    private final DefaultGestureListener panScrollGestureListener = new DefaultGestureListener();

    private Runnable hideMetadataViewsRunnable = new Runnable(){
        public void run() {
            hideMetadataViews();
        }
    };

    private static final String EXTRA_BROWSE_TYPE = "browse_type";
    /**
     * Message code for advancing a multi-frame image; it is also the key used to cancel pending
     * frames.
     */
    public static final int sAnimateGifFrame = 0xf;
    public int gifFrameCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With browse_type set, the activity starts the gallery browse action on the external
            // images collection, passing the flag on, and finishes.
            if (extras.getBoolean(EXTRA_BROWSE_TYPE, false)) {
                Intent intent = new Intent();
                intent.setAction("com.motorola.contracts.gallery.Intent.ActionBrowseImage");
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/png");
                intent.putExtra(EXTRA_BROWSE_TYPE, true);
                startActivity(intent);
                finish();
            }
        }
        // Free space is checked only when getSDCardStatus returns null or an empty string. Under
        // 80 MB, a storage-full toast, worded for removable or built-in storage, is shown and the
        // activity finishes.
        if (TextUtils.isEmpty(BGUtils.getSDCardStatus(this))) {
            float sdFreeMB = BGUtils.sdMegabytesAvailable();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[] {
                        "The free SD Size is " + sdFreeMB
                });
            }
            if (sdFreeMB < 80.0f) {
                if (Environment.isExternalStorageRemovable()) {
                    Toast.makeText(this, getString(R.string.sd_card_full), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.phone_memory_full), Toast.LENGTH_LONG)
                            .show();
                }
                finish();
            }
        }
        handler = new Handler(){
            public void handleMessage(Message msg) {
                if (msg.what == sAnimateGifFrame){
                    ImageContext gifImgCntxtContext = (ImageContext)msg.obj;
                    // Each frame message moves to the next frame, wrapping with the modulo (with 5
                    // frames, frame 4 goes back to 0). It renders and shows that frame, then posts
                    // the same context again. The delay is ten times the value generateFrame
                    // returned, so playback continues until removeMessages runs in onPause,
                    // onConfigurationChanged or onDestroy.
                    int curFrame = gifImgCntxtContext.getCurGifFrameNum();
                    curFrame = (curFrame + 1) % gifImgCntxtContext.getFrameCount();
                    int retTime = gifImgCntxtContext.generateFrame(curFrame);
                    gifImgCntxtContext.render();
                    imageView.setImageBitmap(gifImgCntxtContext.getBitmap());
                    Message newmsg = handler.obtainMessage(sAnimateGifFrame,msg.obj);
                    handler.sendMessageDelayed(newmsg,retTime * 0xa);
                }
            }
        };

        // Window features must be requested before setContentView, which initViews calls later in
        // onResume.
        initScreen();

        // createContext sizes the render buffer and bitmap from these values, and
        // onConfigurationChanged refreshes them.
        updateScreenSize();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Views are rebuilt on every resume, and the image is reloaded because onPause closed the
        // previous context. Metadata is read afterwards because it depends on the imageFile and
        // tempFile set by initImageFromIntent.
        initViews();
        initImageFromIntent(getIntent());

        populateMetadata();

        defaultGestureDetector = new GestureDetector(this, panScrollGestureListener);

        showMetadataViews();
    }
    
    @Override
    protected void onDestroy() 
    {
     super.onDestroy();
     // Pending frame messages carry the context as their object, so they are dropped along with
     // the activity before the cached copy is deleted.
     handler.removeMessages(sAnimateGifFrame);
     if ((tempFile != null) && tempFile.exists())
     {
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.d(TAG, new Object[] {"Deleting temp file ", tempFile});
          }
          tempFile.delete();
       }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
       super.onConfigurationChanged(newConfig);
       // The old context was sized for the previous screen, so it is closed and a new one is
       // decoded at the new dimensions. For content URIs, the cached imageFile is reused rather
       // than copied again.
       handler.removeMessages(sAnimateGifFrame);
       if(imageContext != null){
       imageContext.close();
       imageContext = null;
     }
       rootView.invalidate();

       updateScreenSize();
       initImageFromIntent(getIntent());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pending frame messages hold the context itself, so they are removed before it is closed.
        // Clearing the ImageView drops its reference to the context's bitmap.
        handler.removeMessages(sAnimateGifFrame);
        if(imageContext != null){
        imageContext.close();
        imageContext = null;
     }
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    private void initScreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SuppressWarnings("deprecation")
    private void updateScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        // Default display metrics, in pixels, become the render size passed to createContext.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initViews()
    {
        setContentView(R.layout.view_single_image);

        rootView = (ViewGroup)findViewById(R.id.root);
        imageView = (ImageView)findViewById(R.id.image);

        infoPanelView = findViewById(R.id.info_panel);
    }

    private void initImageFromIntent(Intent it) {
        Uri imageUri = it.getData();
        final String scheme = imageUri.getScheme();
        boolean success = false;
        try {
            // Content URIs are copied to a cache file, which also becomes tempFile for later
            // deletion. File URIs are read in place. Any other scheme leaves imageFile as it was.
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                if(imageFile == null)
                    imageFile = getInputFileFromContent(imageUri);
                tempFile = imageFile;
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                imageFile = new File(imageUri.getPath());
                tempFile = null;
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[] {"Don't know how to deal with uri ", imageUri});
                }
            }
            // A missing or zero-length file is not decoded, so success stays false and the no-data
            // toast appears.
            if ((imageFile != null) && (imageFile.length() > 0)) {
                imageContext = createContext(imageFile, screenWidth, screenHeight);
                imageContext.render();
                imageView.setImageBitmap(imageContext.getBitmap());
                // A positive frame count starts the frame loop after 100 ms, with the context as
                // the message object.
                gifFrameCount = imageContext.getFrameCount();
                if(gifFrameCount > 0)
                {
                    Message msg = handler.obtainMessage(sAnimateGifFrame,imageContext);
                    handler.sendMessageDelayed(msg,100);
                }
                success = true;
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[] {
                            "Couldn't save any image data (was empty or couldn't understand uri): ",
                            imageUri
                    });
                }
            }
        } catch (Exception ex) {
            // Any failure while copying, decoding or rendering shows the missing-picture drawable.
            // Because success is still false, the toast is shown as well.
            imageView.setImageResource(R.drawable.ic_missing_thumbnail_picture);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG,ex, new Object[] {
                        "Failed to create an input file from uri ", imageUri
                });
            }
        }
        if (!success) {
            Toast.makeText(this, R.string.no_image_data_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void populateMetadata()
    {
        // A null result means neither a title nor a caption was found, and showMetadataViews will
        // then keep the panel hidden.
        imageMetadata = getImageMetadataFromFile(imageFile);
        if (imageMetadata != null)
        {
            TextView tv = (TextView)infoPanelView.findViewById(R.id.title);
            tv.setText(imageMetadata.title);

            tv = (TextView)infoPanelView.findViewById(R.id.caption);
            tv.setText(imageMetadata.caption);
        }
    }

    private File getInputFileFromContent(Uri imageUri)
        throws FileNotFoundException, IOException {
        // The cache file gets a random numeric suffix. The copy runs in 8 KB chunks until read
        // returns -1, and both streams are closed even if copying throws.
        File output_file = new File(getCacheDir(), "vsi_temp" + new Random().nextInt());
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(output_file));
        try {
            ContentResolver cr = getContentResolver();
            InputStream is = cr.openInputStream(imageUri);
            try {
                byte[] buf = new byte[8192];
                while (true) {
                    int bytes_read = is.read(buf);
                    if (bytes_read == -1) break;
                    bos.write(buf, 0, bytes_read);
                }
            } finally {
                is.close();
            }
            bos.flush();
        } finally {
            bos.close();
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {"Wrote ", output_file.length(), " to ", output_file});
        }
        return output_file;
    }

    private void toggleMetadataViews()
    {
        if (metadataViewsVisible)
        {
            hideMetadataViews();
        }
        else
        {
            showMetadataViews();
        }
    }

    private void showMetadataViews()
    {
        // Only show metadata views if we've have metadata to show
        if (imageMetadata != null)
        {
            infoPanelView.setVisibility(View.VISIBLE);
            metadataViewsVisible = true;

            // Make sure we remove any previous runnables we have posted (so the views only hide
            // METADATA_VIEWS_HIDE_TIMEOUT milliseconds after showMetadataViews() is last called).
            handler.removeCallbacks(hideMetadataViewsRunnable);
            handler.postDelayed(hideMetadataViewsRunnable, METADATA_VIEWS_HIDE_TIMEOUT);
        }
    }

    private void hideMetadataViews()
    {
        // Runs from the delayed runnable, from the tap toggle and at each pinch. It does not check
        // imageMetadata.
        infoPanelView.setVisibility(View.GONE);
        metadataViewsVisible = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The multi-touch detector gets the event first. Anything it does not consume goes to the
        // tap and scroll detector and is always reported as handled.
        boolean handled = mtgd.onTouchEvent(event);
        if (!handled)
        {
            defaultGestureDetector.onTouchEvent(event);
            handled = true;
        }
        return handled;
    }

    private final MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener multiTouchGestureListener =
        new MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener(){
        // Angle accumulated across the twist callbacks of one gesture; resetMembers zeroes both
        // fields when the gesture ends.
        private float cumulativeRotation = 0f;
        private boolean rotationChanged = false;

        public void onPinch(float ratio, float Cx, float Cy)
        {
            if (imageContext != null)
            {
                hideMetadataViews();
                // Zoom is multiplied by the pinch ratio and clamped to 1..MAX_ZOOM. For example,
                // zoom 6 with ratio 1.5 gives 9, which is stored as 7.
                float new_zoom = imageContext.getScreen().getZoom() * ratio;
                if (new_zoom < 1)
                    new_zoom = 1;
                else if (new_zoom > MAX_ZOOM)
                    new_zoom = MAX_ZOOM;
                imageContext.getScreen().setZoom(new_zoom);
                render();
            }
        }

        public void onTwist(float angle_delta, float Cx, float Cy)
        {
            // Twisting is ignored while zoomed. Here only the ImageView matrix changes; the image
            // is re-rendered with the rotation at endMultiTouch.
            if ((imageContext != null) && !imageContext.isZoomed())
            {
                // twist amount will always start at 0 upon each touch.  To support multi twist, i.e. an original
                // rotation then another twist on top of that, we make sure we maintain a cumulative amount
                cumulativeRotation += angle_delta;

                // Keep the rotation within the range 0-359; the loops below wrap it around,
                // i.e. -90 => 270
                while (cumulativeRotation < 0)
                {
                    cumulativeRotation += 360f;
                }
                while (cumulativeRotation >= 360f)
                {
                    cumulativeRotation -= 360f;
                }

                // set the rotation pivot to the center of the screen buffer
                imageContext.getRotationMatrix().setRotate(cumulativeRotation,
                    imageContext.getScreenBuffer().getDimensions().getWidth() / 2f,
                    imageContext.getScreenBuffer().getDimensions().getHeight() / 2f);

                imageView.setImageMatrix(imageContext.getRotationMatrix());
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.invalidate();
                rotationChanged = true;
            }
        }

        public void endMultiTouch()
        {
            if ((imageContext != null) && rotationChanged)
            {
                // Commit the rotation via Scalado's rotation API in 90 degree increments, then reset
                // the ImageView matrix and rotation angle.
                cumulativeRotation += imageContext.rotationAngle;
                // Adding the committed angle makes the snap absolute. With rotationAngle 90 and a
                // twist of 100, the sum 190 falls in the 180 range, so TO_180 is applied and 180
                // is stored back.
                while (cumulativeRotation >= 360f)
                {
                    cumulativeRotation -= 360f;
                }
                Rotation r;
                // Sums from 45 up to 315 snap to the nearest of 90, 180 and 270. Any other value
                // ends as TO_0 with the angle reset to 0.
                if ((cumulativeRotation >= 315f) && (cumulativeRotation < 45f))
                {
                    r = Rotation.TO_0;
                    cumulativeRotation = 0f;    // reset
                }
                else if ((cumulativeRotation >= 225f) && (cumulativeRotation < 315f))
                {
                    r = Rotation.TO_270;
                    cumulativeRotation = 270f;
                }
                else if ((cumulativeRotation >= 135f) && (cumulativeRotation < 225f))
                {
                    r = Rotation.TO_180;
                    cumulativeRotation = 180f;
                }
                else if ((cumulativeRotation >= 45f) && (cumulativeRotation < 135f))
                {
                    r = Rotation.TO_90;
                    cumulativeRotation = 90f;
                }
                else
                {
                    r = Rotation.TO_0;
                    cumulativeRotation = 0f;
                }

                // The preview matrix is cleared before rendering, so the twist preview is not
                // applied on top of the re-rendered, rotated bitmap.
                imageView.setImageMatrix(null); // clear the matrix that's currently set to the ImageView
                imageContext.getRotate().set(r);
                render();
                // This becomes the base that the next gesture's twist is added to.
                imageContext.rotationAngle = (int)cumulativeRotation;
            }
            // Runs at the end of every multi-touch gesture, including pinches, so each twist
            // starts from zero.
            resetMembers();
        }

        private void render()
        {
            imageContext.render();
            imageView.setImageBitmap(imageContext.getBitmap());
        }

        private void resetMembers()
        {
            cumulativeRotation = 0f;
            rotationChanged = false;
        }
    };

    private final MultiTouchGestureDetector mtgd = new MultiTouchGestureDetector(multiTouchGestureListener);

    private class DefaultGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap toggles the info panel only when the image is not zoomed.
            if ((imageContext != null) && !imageContext.isZoomed())
            {
                toggleMetadataViews();
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            boolean handled = false;
            // A double tap delivers its down, move and up events here, so acting only on ACTION_UP
            // toggles once per double tap. When zoomed, zoom returns to 1; otherwise it jumps to
            // MAX_ZOOM with pan reset to 0,0.
            if ((imageContext != null) && (e.getAction() == MotionEvent.ACTION_UP))
            {
                if (imageContext.isZoomed())
                {
                    imageContext.setZoom(1f, null);
                }
                else
                {
                    imageContext.setZoom(MAX_ZOOM, null);
                    imageContext.setPan(0f, 0f);
                }
                imageContext.render();
                imageView.setImageBitmap(imageContext.getBitmap());
                handled = true;
            }
            return handled;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (imageContext != null)
            {
                // panning only applies to a zoomed image
                if (!imageContext.isZoomed())
                    return false;
                Size screen_size = imageContext.getScreen().getDimensions();
                float panx = imageContext.getScreen().getPanX();
                float pany = imageContext.getScreen().getPanY();
                // Pixel distance is converted to pan units where the full screen width spans 2. On
                // a 480-pixel-wide screen, a 120-pixel drag moves pan by 0.5, and each axis is
                // then clamped to -1..1.
                float new_panx = panx + (distanceX * 2/screen_size.getWidth());
                float new_pany = pany + (distanceY * 2/screen_size.getHeight());
                if (new_panx > 1.0f)
                    new_panx = 1.0f;
                else if (new_panx < -1.0f)
                    new_panx = -1.0f;
                if (new_pany > 1.0f)
                    new_pany = 1.0f;
                else if (new_pany < -1.0f)
                    new_pany = -1.0f;
                imageContext.getScreen().setPan(new_panx, new_pany);
                imageContext.render();
                imageView.setImageBitmap(imageContext.getBitmap());
            }
            return true;
        }
    }

    /**
     * Filled field by field by the XMP and provider readers. dateAdded comes from the provider's
     * date-taken column and only feeds the title fallback.
     */
    private class ImageMetadata
    {
        public String title;
        public String caption;
        public Date dateAdded;

        @Override
        public String toString()
        {
            return "ImageMetaData: title=" + title + " caption=" + caption + " dateAdded=" + dateAdded;
        }
    }

    private ImageContext createContext(File input_file, int width, int height)
        throws Exception
    {
        ImageContext image_context = new ImageContext();

        // Orientation stays 0 when EXIF can't be read, and the switch's default case then shows
        // the image unrotated.
        int exif_orientation = 0;
        try
        {
            ExifInterface exif = new ExifInterface(input_file.getAbsolutePath());
            exif_orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        catch (Exception e)
        {
            // Can fail to read exif for a number of reasons (e.g. file format is unsupported).
        }

        FileStream stream = new FileStream(input_file.getAbsolutePath(), FileStream.Access.READ);
        // The application's decoder factory returns null when no decoder can read the file; the
        // stream is closed before throwing in that case.
        Iterator decoder_iter = ((GalleryApplication)getApplication()).getDecoderFactory().
            createDecoder(stream);
        if (decoder_iter == null) // no decoder exists for the input file
        {
            stream.close();
            throw new Exception("Scalado has no decoder for the input file");
        }
        decoder_iter.step(0);
        Decoder decoder = (Decoder)decoder_iter.getObject();
        Session session = new Session(decoder);
        Rotate rotate = new Rotate(session);
        // Only the three pure rotations are applied; mirrored and transposed orientations are
        // shown unrotated. rotationAngle records the starting angle that twist snapping adds to.
        switch (exif_orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate.set(Rotation.TO_90);
                image_context.rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate.set(Rotation.TO_270);
                image_context.rotationAngle = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate.set(Rotation.TO_180);
                image_context.rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // fall through
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:   // fall through
            case ExifInterface.ORIENTATION_TRANSPOSE:       // fall through
            case ExifInterface.ORIENTATION_TRANSVERSE:      // fall through
            default:
                rotate.set(Rotation.TO_0);
                image_context.rotationAngle = 0;
                break;
        }
        // The screen buffer and bitmap are both RGB_565 at the requested size. The stream is
        // handed to the context still open rather than closed here.
        Image screen_buffer = new Image(new Size(width, height), Image.Config.RGB_565);
        Screen screen = new Screen(session, screen_buffer);
        screen.setRenderMode(Screen.RenderMode.SPEED);
        screen.preview().step(0);

        image_context.setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565),
            decoder.getDimensions(), screen, rotate, screen_buffer, true, false, stream);

        return image_context;
    }

    private ImageMetadata getImageMetadataFromFile(File input_file)
    {
        ImageMetadata meta = new ImageMetadata();

        // XMP is read first, and the provider fills only fields that are still null, so XMP title
        // and caption take precedence. The provider is consulted only when tempFile is null, that
        // is, for file URIs.
        updateImageMetadataFromXmp(meta, input_file);
        if(tempFile == null)
            updateImageMetadataFromMediaProvider(meta, input_file);
        // Falls back to the date taken as the title, in the default locale's date format. A date
        // alone is therefore enough to keep the metadata non-null.
        if ((meta.title == null) && (meta.dateAdded != null))
        {
            // if we have a date add, let's use that for a "date taken"
            meta.title = DateFormat.getDateInstance().format(meta.dateAdded);
        }

        // If we have no metadata, don't show the views
        if ((meta.title == null) && (meta.caption == null))
            meta = null;
        else
        {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[] {meta.toString()});
                }
            }
        }
        return meta;
    }

    private void updateImageMetadataFromXmp(ImageMetadata meta, File input_file)
    {
        EditMediaInfo.MediaInfo info = new EditMediaInfo.MediaInfo();
        info.file = input_file;
        // Blank or whitespace-only XMP values are skipped, which leaves the field null for the
        // provider lookup.
        if (XMPIOHelper.readXMPPacket(info))
        {
            if (meta.title == null)
            {
                if (info.title != null)
                {
                    info.title = info.title.trim();
                    if (info.title.length() > 0)
                    {
                        meta.title = info.title;
                    }
                }
            }
            if (meta.caption == null)
            {
                if (info.caption != null)
                {
                    info.caption = info.caption.trim();
                    if (info.caption.length() > 0)
                    {
                        meta.caption = info.caption;
                    }
                }
            }
        }
    }

   private void updateImageMetadataFromMediaProvider(ImageMetadata meta, File input_file)
    {
        // With no file, the query is skipped and only an info message is logged.
        if ((null != input_file) && (null != input_file.getAbsolutePath())) {
        String fileString = input_file.getAbsolutePath();
            // Matches the MediaStore row whose DATA path equals this file's absolute path. The
            // projection order fixes the column indexes 0, 1 and 2 read below, and only the first
            // row is used.
            Cursor cur = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[]{
                            MediaStore.Images.ImageColumns.TITLE,
                            MediaStore.Images.ImageColumns.DESCRIPTION,
                            MediaStore.Images.ImageColumns.DATE_TAKEN}, MediaStore.Images.ImageColumns.DATA+"=?",
                            new String[]{fileString}, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

            try {
                if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
                    if (meta.title == null) {
                        String title = cur.getString(0);
                        if (title != null && title.length() > 0) {
                            meta.title = title;
                        }
                    }
                    if (meta.caption == null) {
                        String caption = cur.getString(1);
                        if (caption != null && caption.length() > 0) {
                            meta.caption = caption;
                        }
                    }
                    if (meta.dateAdded == null) {
                        long dateTime = cur.getLong(2);
                        // A date of 0 or less is treated as missing.
                        if (dateTime > 0) {
                            meta.dateAdded = new Date(dateTime);
                        }
                    }
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        } else {
            Logger.i(TAG, new Object[] {
                "updateImageMetadataFromMediaProvider() File is null"
            });
        }
    }

}
