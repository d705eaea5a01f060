/*
 * Runs one face-tagging session over a displayed image. It adds a bottom bar of tag choices as its
 * own window, then a bracket window over the image that the user can move and resize. A tag is
 * saved when the user taps a bar item or drops a dragged bar card onto the bracket. Positions are
 * converted between screen pixels and percentages of the image through the ImageInfo's image
 * context, and each tag is written both through the tag database helper and into the image file's
 * XMP data. Keyword tags and typed names go through an edit dialog, and a name that matches no
 * contact is saved on a worker thread. A finished session goes through one of the stopFaceTagging
 * methods, which remove the windows, release the adapter and clear the context, image info and
 * listener.
 */
package com.motorola.facetagging;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.AutoCompleteContactsAdapter;
import com.motorola.cgallery.AutoCompleteTagsAdapter;
import com.motorola.cgallery.BrowseImages;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.ProviderCapabilityCache;
import com.motorola.cgallery.TagDBHelper;
import com.motorola.cgallery.browse.ImageContext;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.XMPIOHelper;
import com.motorola.motgallery.R;
import com.scalado.base.Point;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds all state for one session. The listeners created here run on the UI thread; only the body
 * of createNonContactRunnable runs on a worker thread before it posts back.
 */
public class FaceTagEditor {

    private static final String TAG = BGUtils.getCGTag("FcTgEdtr");
    private static final boolean DEBUG = false;
    /**
     * The value String.indexOf returns when a character is absent; isAllowed compares against it.
     */
    private static final int NOT_FOUND = -1;

    /**
     * Describes the image being tagged. imageContext converts between screen and image coordinates
     * and gives the canvas and image sizes. id and mimeType are passed to the tag database, and
     * filePath is where XMP tags are written; setFaceTagInDB saves nothing when filePath is null.
     */
    public static class ImageInfo {
        String id;
        String mimeType;
        String filePath;
        long dateTaken;
        ImageContext imageContext;

        public ImageInfo(String id, String mimeType, String filePath, long dateTaken, ImageContext imageContext) {
            super();
            this.id = id;
            this.mimeType = mimeType;
            this.filePath = filePath;
            this.dateTaken = dateTaken;
            this.imageContext = imageContext;
            if (DEBUG) {
                Logger.i(TAG, "ImageContext.id=" + id + ",mimeType="+ mimeType+",filePath="+filePath+",dateTaken="+dateTaken+",imageContext="+imageContext);
            }
        }
    }

    /**
     * Result handed to Listner.onCompletion. On a cancel only result is set, so the other fields
     * keep their defaults. contactId is null for keyword tags and for names that match no contact.
     */
    public static class TagStatus {
        public String tagId;
        public int tagType;
        public String tagName;
        public String contactId;
        public NormalisedLocation normalisedLocation;
        public int result;
    }

    /**
     * Tag box as whole-number percentages of the image's width and height. centreX and centreY
     * locate the box centre and width and height give its size; for example 25, 40, 10, 12 is a
     * box centred a quarter of the way across and 40 percent of the way down.
     */
    public static class NormalisedLocation {
        public int centreX;
        public int centreY;
        public int width;
        public int height;
    }

    /**
     * Supplies the bar items. The click and drop code treats positions 0 and 1 as the keyword and
     * typed-name entries, and any later position as a contact with a name and id.
     */
    private FaceTaggingPhotoAdapter photoAdapter;
    private Gallery tagGallery;
    private LinearLayout tagbarLayout;
    private ImageView faceLayoutTopRight;
    private ImageView faceLayoutTopLeft;
    private ImageView faceLayoutBottomLeft;
    private ImageView faceLayoutBottomRight;
    private ImageView faceLayoutCross;
    private ImageView faceLayoutImage;
    /**
     * Bracket window; null until the private startFaceTagging adds it, and null again after either
     * stopFaceTagging.
     */
    private RelativeLayout faceLayout;
    /**
     * Non-null only while a tag dialog exists; the dialog's cancel listener clears it, and
     * createKeywordEntryEditBox builds a new dialog only when this is null.
     */
    private Dialog mNewTagDialog;
    /**
     * Cursor behind the dialog's suggestions; the dialog's cancel listener closes it.
     */
    private Cursor mSuggestionCursor;
    /**
     * Floating copy of a bar card while it is dragged; set by the long-click listener and cleared
     * by stopDragging.
     */
    private RelativeLayout dragView;

    private Listner mListner;
    private BrowseImages mContext;
    private ImageInfo mImageInfo;
    public enum Boundary {
        Inside, LeftEdge, RightEdge, TopEdge, BottomEdge;
    }

    /**
     * Set by a long press on the bracket. While it is true, the bracket's touches go to
     * handleTouchEventsForFaceTag instead of the gesture detector.
     */
    private boolean mIsFaceTagInMotion = false;
    /**
     * True while a bar card is dragged; the gallery's touch listener then forwards moves to
     * dragView and the lift to stopDragging.
     */
    private boolean mIsViewInMotion = false;
    /**
     * True while the corner handles are shown; stopResizingFaceTag clears it, directly or through
     * the runnable posted 3 seconds after the last touch.
     */
    private boolean mIsFaceTagInResize = false;
    /**
     * Gallery position of the dragged card, read by stopDragging to decide what kind of tag to
     * save.
     */
    int mPositionBeingDragged;
    /**
     * Window parameters of the dragged card, created in startDragging and updated in place by
     * dragView on every move.
     */
    WindowManager.LayoutParams mWindowParams;
    WindowManager mWindowManager;
    /**
     * 3 for a keyword tag, 2 for a person tag. It chooses the dialog title, the suggestion source
     * and the save path, so it must be set before createKeywordEntryEditBox(NormalisedLocation) is
     * called.
     */
    private int mTagType;
    /**
     * Created on the constructing thread; it schedules stopResizingFaceTagRunnable on that thread.
     */
    private Handler handler;
    /**
     * Progress dialog shown while the worker thread saves a typed name; the worker's UI runnable
     * cancels it.
     */
    private ProgressDialog mLaunchingContactDialog = null;
    /**
     * Screen size, used by isFaceTagOutOfBound to locate the centred canvas.
     */
    int mScreenWidth = 0;
    int mScreenHeight = 0;

    /**
     * Side in pixels of a bracket started from a point, and the fallback size when the bracket has
     * not been laid out yet.
     */
    static final int FACE_TAG_STD_HEIGHT_WIDTH = 150;
    /**
     * Smallest side in pixels that a corner drag may leave.
     */
    static final int FACE_TAG_MIN_HEIGHT_WIDTH = 75;
    /**
     * With a non-empty provider and content that is not shared, bar taps and long presses are
     * checked against that provider's capabilities. The first constructor leaves these at null and
     * false, so its sessions skip the check.
     */
    private String mProvider;
    private boolean mIsShared;
    private boolean mIsFriendsContent;

    /**
     * @throws InstantiationException if a parameter is null or a screen dimension is zero
     */
    public FaceTagEditor(BrowseImages context, ImageInfo imageInfo, int screenWidth, int screenHeight, Listner listner) throws InstantiationException {
        super();
        if (DEBUG) {
            Logger.i(TAG, "constructor");
        }
        // Screen sizes of zero are refused along with null arguments, under the same message.
        if (context ==null || imageInfo==null || listner==null || screenWidth==0 || screenHeight==0) {
            throw new InstantiationException("Parameters cannot be null");
        }
        mContext = context;
        mImageInfo = imageInfo;
        mListner = listner;

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        this.mProvider = null;
        this.mIsShared = false;
        this.mIsFriendsContent = false;
        handler = new Handler();
        // Runs last, because initTagBar reads mContext; it shows the bar at once, while the
        // bracket appears only when startFaceTagging is called.
        initTagBar();
    }

    /**
     * @throws InstantiationException if a parameter is null or a screen dimension is zero
     */
    public FaceTagEditor(BrowseImages context, ImageInfo imageInfo, int screenWidth, int screenHeight, Listner listner, String provider, boolean isShared, boolean isFriendsContent) throws InstantiationException {
        super();
        if (DEBUG) {
            Logger.i(TAG, "constructor");
        }
        if (context ==null || imageInfo==null || listner==null || screenWidth==0 || screenHeight==0) {
            throw new InstantiationException("Parameters cannot be null");
        }
        mContext = context;
        mImageInfo = imageInfo;
        mListner = listner;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        // Same as the first constructor except for the provider settings, which turn on the
        // capability checks in the bar's listeners.
        this.mProvider = provider;
        this.mIsShared = isShared;
        this.mIsFriendsContent = isFriendsContent;
        handler = new Handler();
        initTagBar();
    }

    /**
     * Gesture handling for the bracket while it is not moving. A single tap is consumed and does
     * nothing; a long press sets mIsFaceTagInMotion, so the rest of that gesture is routed to
     * handleTouchEventsForFaceTag.
     */
    private GestureDetector.SimpleOnGestureListener defaultGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed (MotionEvent e){
            if (DEBUG) {
                Logger.i(TAG, "onSingleTapConfirmed");
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (DEBUG) {
                Logger.i(TAG, "onLongPress");
            }
            if (!mIsFaceTagInMotion) {
                mIsFaceTagInMotion = true;
            }
        }
    };

    /**
     * Uppercase hex digits for the two characters that follow each '_' escape.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Escapes a string for use as a file name. ASCII letters, digits, '-' and the characters in
     * allow are kept; every other run becomes its UTF-8 bytes written as '_' and two uppercase hex
     * digits. With allow null, "Ann Lee" gives "Ann_20Lee" and "é" gives "_C3_A9". '_' itself is
     * escaped to "_5F", so escapes cannot be confused with plain text. Null input gives null, and
     * a string needing no escapes is returned as is.
     */
    public static String encode(String s, String allow) {
        if (s == null) {
            return null;
        }
        // Lazily-initialized buffers.
        StringBuilder encoded = null;

        int oldLength = s.length();

        // This loop alternates between copying over allowed characters and
        // encoding in chunks. This results in fewer method calls and
        // allocations than encoding one character at a time.
        int current = 0;
        // Each pass copies one run of allowed characters, then escapes the run of disallowed
        // characters that follows.
        while (current < oldLength) {
            // Start in "copying" mode where we copy over allowed chars.

            // Find the next character which needs to be encoded.
            int nextToEncode = current;
            while (nextToEncode < oldLength
                    && isAllowed(s.charAt(nextToEncode), allow)) {
                nextToEncode++;
            }

            // If there's nothing more to encode...
            if (nextToEncode == oldLength) {
                // current is still 0 only when the first scan reached the end, which means no
                // character needed escaping.
                if (current == 0) {
                    // We didn't need to encode anything!
                    return s;
                } else {
                    // Presumably, we've already done some encoding.
                    encoded.append(s, current, oldLength);
                    return encoded.toString();
                }
            }

            // Created only once the first character that needs escaping is found.
            if (encoded == null) {
                encoded = new StringBuilder();
            }

            if (nextToEncode > current) {
                // Append allowed characters leading up to this point.
                encoded.append(s, current, nextToEncode);
            }

            // Switch to "encoding" mode.

            // Find the next allowed character.
            current = nextToEncode;
            // Starts one past current, since the character at current is already known to need
            // escaping.
            int nextAllowed = current + 1;
            while (nextAllowed < oldLength
                    && !isAllowed(s.charAt(nextAllowed), allow)) {
                nextAllowed++;
            }

            // Convert the substring to bytes and encode the bytes as
            // '_'-escaped octets.
            String toEncode = s.substring(current, nextAllowed);
            try {
                // Encoding a whole run at once keeps a surrogate pair together, so a character
                // outside the basic plane becomes its four UTF-8 bytes rather than two separately
                // encoded halves.
                byte[] bytes = toEncode.getBytes("UTF-8");
                int bytesLength = bytes.length;
                for (int i = 0; i < bytesLength; i++) {
                    encoded.append('_');
                    // High nibble first: the byte 0xC3 masks to 0xC0 and shifts to 12, giving 'C';
                    // the next line's mask gives 3.
                    encoded.append(HEX_DIGITS[(bytes[i] & 0xf0) >> 4]);
                    encoded.append(HEX_DIGITS[bytes[i] & 0xf]);
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this branch is not expected
                // to run.
                throw new AssertionError(e);
            }

            current = nextAllowed;
        }

        // Encoded could still be null at this point if s is empty.
        return encoded == null ? s : encoded.toString();
    }

    /**
     * True for ASCII letters, digits, '-', and any character found in allow; a null allow adds
     * nothing. Characters such as '_', '.', '/' and spaces are escaped unless listed in allow.
     */
    private static boolean isAllowed(char c, String allow) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (c >= '0' && c <= '9')
                || "-".indexOf(c) != NOT_FOUND
                || (allow != null && allow.indexOf(c) != NOT_FOUND);
    }

    /**
     * Builds and shows the tag bar window and wires its three listeners: a tap tags the bracket
     * with the item, a long press starts dragging a copy of the item's card, and raw touches on
     * the gallery move or drop that copy.
     */
    private void initTagBar() {
        // Makes sure the thumbnail folder used by createNonContactRunnable exists before any tag
        // can be saved.
        photoDirectoryCreated = checkPhotoFileDirector();
        tagbarLayout = (LinearLayout) LinearLayout.inflate(mContext,
                R.layout.cg_face_tag_drag_drop_bar, null);
        tagGallery = (Gallery) tagbarLayout
                .findViewById(R.id.tag_bar_gallery);

        WindowManager.LayoutParams tagBarParams = new WindowManager.LayoutParams();
        tagBarParams.height = LayoutParams.WRAP_CONTENT;
        tagBarParams.width = LayoutParams.MATCH_PARENT;
        tagBarParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // FLAG_NOT_FOCUSABLE keeps key input with the window beneath, while the bar still receives
        // touches.
        tagBarParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        tagBarParams.windowAnimations = 0;
        tagBarParams.format = android.graphics.PixelFormat.TRANSLUCENT;

        // Fetched once and kept; every later add, update and remove goes through this window
        // manager.
        if (mWindowManager == null) {
            mWindowManager = (android.view.WindowManager)(mContext.getSystemService(Context.WINDOW_SERVICE));
        }
        if (DEBUG) {
            Logger.i(TAG, " mWindowManager.addView() for gallery=" + tagGallery);
        }
        mWindowManager.addView(tagbarLayout, tagBarParams);
        photoAdapter = new FaceTaggingPhotoAdapter(mContext);
        tagGallery.setAdapter(photoAdapter);
        // Starts the selection at position 2, the first position after the two entries the click
        // handler treats specially.
        tagGallery.setSelection(2);
        tagGallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {

                // For unshared content from a named provider, the provider's capabilities are
                // checked first. Position 0 needs keyword creation and every other position needs
                // person creation, with the FRIEND rules applying to friends' content. A refusal
                // shows a toast naming the provider and returns without tagging; a null cache or
                // null capabilities lets tagging go ahead.
                if (mIsShared) {
                    // shared content needs no capability check
                } else {
                    if (mProvider != null && !TextUtils.isEmpty(mProvider)) {
                        final ContentResolver cr = mContext.getContentResolver();
                        long providerId = DeviceSetup.getProviderId(cr, mProvider);
                        // Falls back to the raw provider string when no display name is found.
                        String mPrettyName = DeviceSetup.getProviderPrettyName(cr, providerId);
                        if (TextUtils.isEmpty(mPrettyName)) {
                            mPrettyName = mProvider;
                        }
                        ProviderCapabilityCache capcache = ProviderCapabilityCache
                                .getInstance(mContext);
                        if (capcache != null) {
                            final SNPhotoProvider.Capabilities caps =
                                    capcache.getCapabilities(mProvider);
                            if (mIsFriendsContent) {
                                if (position == 0) {
                                    if (caps != null && !caps.contentIsAllowed("FRIEND", "CREATE", "KEYWORD")) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_keytag_substring_friend),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    if (caps != null && !caps.contentIsAllowed("FRIEND", "CREATE", "PERSON")) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_peopletag_substring_friend),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } else {
                                if (position == 0) {
                                    if (caps != null && !caps.canCreateContentKeyword(true)) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_keytag_substring),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    if (caps != null && !caps.canCreateContentPerson(null)) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_peopletag_substring),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // The bracket's current screen rectangle is the area that gets tagged.
                int[] start_location = new int[2];
                faceLayout.getLocationOnScreen(start_location);
                int tagFrameX1 = start_location[0];
                int tagFrameY1 = start_location[1];
                int tagFrameX2 = start_location[0] + faceLayout.getWidth();
                int tagFrameY2 = start_location[1] + faceLayout.getHeight();
                // Passes the top-left corner and the size; getNormalisedLocation works out the
                // centre from these.
                NormalisedLocation normalisedLocation = getNormalisedLocation(tagFrameX1, tagFrameY1, faceLayout.getWidth(), faceLayout.getHeight());
                // Positions 0 and 1 open the text dialog, whose Save button finishes the tag. Any
                // other position is a contact and is saved at once.
                if( position == 0){
                    // keyword tag
                    mTagType = 3;
                    createKeywordEntryEditBox(normalisedLocation);
                }else if (position == 1){
                    // non-contact tag
                    mTagType = 2;
                    createKeywordEntryEditBox(normalisedLocation);
                } else{
                    // removing the face window from display
                    mWindowManager.removeView(faceLayout);
                    String name = photoAdapter.getName(position);
                    long contactId = photoAdapter.getContactId(position);

                    // Saving tag in DB
                    setFaceTagInDB(normalisedLocation, 2, name, contactId);
                    photoAdapter.updateMostRecentlyTaggedList(position);
                    TagStatus tagStatus = new TagStatus();
                    tagStatus.contactId = String.valueOf(contactId);
                    tagStatus.tagType = 2;
                    tagStatus.tagName = name;
                    tagStatus.normalisedLocation = normalisedLocation;
                    tagStatus.result = GlobalConfig.TAG_CREATED;
                    stopFaceTagging(tagStatus);
                }
            }
        });
        // A long press lifts a copy of the item's card into its own window at the item's screen
        // position and size, then hides the item, so the gallery's touch listener can drag and
        // drop the copy.
        tagGallery.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                    int position, long id) {

                // if Face tag is Focused then remove focus and hide bubble
                if (mIsFaceTagInResize) {
                    stopResizingFaceTag();
                }
                if (DEBUG) {
                    Logger.i(TAG, "onItemLongClick");
                }
                if (mIsShared) {
                    // shared content needs no capability check
                } else {
                    // Same capability checks as the tap handler.
                    if (mProvider != null && !TextUtils.isEmpty(mProvider)) {
                        final ContentResolver cr = mContext.getContentResolver();
                        long providerId = DeviceSetup.getProviderId(cr, mProvider);
                        String mPrettyName = DeviceSetup.getProviderPrettyName(cr, providerId);
                        if (TextUtils.isEmpty(mPrettyName)) {
                            mPrettyName = mProvider;
                        }
                        ProviderCapabilityCache capcache = ProviderCapabilityCache
                                .getInstance(mContext);
                        if (capcache != null) {
                            final SNPhotoProvider.Capabilities caps = capcache
                                    .getCapabilities(mProvider);
                            if (mIsFriendsContent) {
                                if (position == 0) {
                                    if (caps != null && !caps.contentIsAllowed("FRIEND", "CREATE", "KEYWORD")) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_keytag_substring_friend),
                                                Toast.LENGTH_LONG).show();
                                        // Returning true consumes the long press, so no drag
                                        // starts after a refusal.
                                        return true;
                                    }
                                } else {
                                    if (caps != null && !caps.contentIsAllowed("FRIEND", "CREATE", "PERSON")) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_peopletag_substring_friend),
                                                Toast.LENGTH_LONG).show();
                                        return true;
                                    }
                                }
                            } else {
                                if (position == 0) {
                                    if (caps != null && !caps.canCreateContentKeyword(true)) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_keytag_substring),
                                                Toast.LENGTH_LONG).show();
                                        return true;
                                    }
                                } else {
                                    if (caps != null && !caps.canCreateContentPerson(null)) {
                                        Toast.makeText(mContext, mPrettyName + " " + mContext.getString(R.string.error_peopletag_substring),
                                                Toast.LENGTH_LONG).show();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Remembered for stopDragging, which runs on a later touch event.
                mPositionBeingDragged = position;
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mReturnView = inflater.inflate(
                        R.layout.cg_face_tag_drag_drop_bar_card, null, false);

                dragView = (RelativeLayout) mReturnView
                        .findViewById(R.id.face_tag_album_layout);
                ImageView image = (ImageView) mReturnView
                        .findViewById(R.id.photo);
                TextView name = (TextView) mReturnView
                        .findViewById(R.id.name);

                int[] start_location = new int[2];
                image.setImageBitmap(photoAdapter.getBitmap(position));
                name.setText(photoAdapter.getName(position));
                v.getLocationOnScreen(start_location);
                int h = v.getHeight();
                int w = v.getWidth();
                // The original item stays hidden during the drag; on a missed drop stopDragging
                // calls notifyDataSetChanged on the adapter.
                v.setVisibility(View.INVISIBLE);
                startDragging(dragView, w, h, start_location[0],
                        start_location[1]);

                return false;
            }
        });

        // Uses raw screen coordinates because the dragged card lives in its own window placed at
        // screen positions. Returning false lets the gallery handle each event as well, so it
        // still scrolls and reports taps and long presses.
        tagGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (DEBUG) {
                    Logger.i(TAG, "tagGallery.setOnTouchListener.onTouch, action=" + action);
                }
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                // Lifting the finger during a card drag decides whether the card landed on the
                // bracket.
                if (action == MotionEvent.ACTION_UP) {
                    if (DEBUG) {
                        Logger.i(TAG,
                                "in ACTION_UP event case");
                    }
                    if (mIsViewInMotion) {
                        if (DEBUG) {
                            Logger.i(TAG,
                                    "in mIsViewInMotion event case");
                        }
                        stopDragging(x, y);
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (DEBUG) {
                        Logger.i(TAG,
                                "in ACTION_MOVE event case");
                    }
                    if (mIsViewInMotion) {
                        dragView(x, y);
                    }
                }

                return false;
            }

        });

    }

    /**
     * Start Face tagging at a location given in percent of the image dimensions.
     *
     * @param normalisedLocation Location of the face tag.
     *
     */

    public void startFaceTagging(NormalisedLocation normalisedLocation){
        // Turns percentages back into a screen rectangle. A centre percentage times the image size
        // over 100 gives image pixels: 25 on a 2000-pixel-wide image gives 50000 / 100 = 500,
        // which is then mapped to the screen. Multiplying before dividing avoids losing the
        // fraction early.
        if (DEBUG) {
            Logger.i(TAG, "startFaceTagging normalisedLocation=" + normalisedLocation);
        }
        int centreX = normalisedLocation.centreX;
        int centreY = normalisedLocation.centreY;

        int xFactor = normalisedLocation.centreX * mImageInfo.imageContext.getImageWidth();

        int yFactor =  (normalisedLocation.centreY *
                mImageInfo.imageContext.getImageHeight());

        xFactor = xFactor /100;
        yFactor = yFactor / 100;

        Point fTagCentre = mImageInfo.imageContext.getScreenCoordinatesFromImage(new Point(xFactor,yFactor));
        // The size is mapped as the distance between the screen images of (0,0) and
        // (width,height), so only the scale counts and the pan offset cancels out.
        int widthFactor = normalisedLocation.width * mImageInfo.imageContext.getImageWidth();
        widthFactor = widthFactor / 100;
        int heightFactor = normalisedLocation.height * mImageInfo.imageContext.getImageHeight();
        heightFactor = heightFactor / 100;
        Point fZeroCordinates  = mImageInfo.imageContext.getScreenCoordinatesFromImage(new Point(0,0));
        Point fTagExtremeCordinates  = mImageInfo.imageContext.getScreenCoordinatesFromImage(new Point(widthFactor,heightFactor));

        startFaceTagging(fTagCentre.getX() + 0, fTagCentre.getY(),
                Math.abs(fTagExtremeCordinates.getX() - fZeroCordinates.getX()),
                Math.abs(fTagExtremeCordinates.getY() - fZeroCordinates.getY()));
    }

    /**
     * Starts a 150 by 150 bracket centred on a screen point, such as where the user touched.
     */
    public void startFaceTagging(int rawCentreX,int rawCentreY) {
        if (DEBUG) {
            Logger.i(TAG, "startFaceTagging");
        }
        startFaceTagging(rawCentreX, rawCentreY,FACE_TAG_STD_HEIGHT_WIDTH,FACE_TAG_STD_HEIGHT_WIDTH);
    }

    /**
     * Start Face tagging
     *
     * @param X Screen x of the centre of the Broken Brackets.
     * @param Y Screen y of the centre of the Broken Brackets.
     * @param width Width of the Broken Brackets.
     * @param height Height of the Broken Brackets.
     *
     */
    private void startFaceTagging(int X, int Y, int width, int height) {
        if (DEBUG) {
            Logger.i(TAG, "startFaceTagging1");
        }

        // Check whether rawCordinates can be used for face tagging
        if (isFaceTagOutOfBound(X, Y, 0 ,0)!= Boundary.Inside){
            Toast.makeText(mContext, R.string.start_face_tagging, Toast.LENGTH_LONG).show();
            TagStatus tagStatus = new TagStatus();
            tagStatus.result = GlobalConfig.TAG_CANCELLED;
            stopFaceTagging(tagStatus);
        }else{

            // Each call inflates fresh views and replaces every bracket field.
            View mReturnValue = View.inflate(mContext, R.layout.cg_face_tag, null);
            faceLayout = (RelativeLayout) mReturnValue
                    .findViewById(R.id.face_tag_layout);
            faceLayoutCross = (ImageView) mReturnValue.findViewById(R.id.tag_cross);
            faceLayoutImage = (ImageView) mReturnValue.findViewById(R.id.tag_frame);
            faceLayoutTopLeft = (ImageView) mReturnValue.findViewById(R.id.frame_left_top);
            faceLayoutBottomLeft = (ImageView) mReturnValue.findViewById(R.id.frame_left_bottom);
            faceLayoutTopRight = (ImageView) mReturnValue.findViewById(R.id.frame_right_top);
            faceLayoutBottomRight = (ImageView) mReturnValue.findViewById(R.id.frame_right_bottom);

            // The cross cancels the session: it removes a card still being dragged and the bracket
            // window, then reports TAG_CANCELLED.
            faceLayoutCross.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutCross.onClick");
                    }
                    if (dragView != null){
                        mWindowManager.removeView(dragView);
                    }
                    mWindowManager.removeView(faceLayout);

                    TagStatus tagStatus = new TagStatus();
                    tagStatus.result = GlobalConfig.TAG_CANCELLED;
                    stopFaceTagging(tagStatus);
                }

            });

            // Created once per bracket, so the detector keeps its state across the events of one
            // gesture.
            final GestureDetector default_detector = new GestureDetector(
                    this.mContext, defaultGestureListener);

            faceLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isEventConsumed = true;

                    if (DEBUG) {
                        Logger.i(TAG, "faceLayout.setOnTouchListener.onTouch");
                    }
                    // After a long press, the events of that gesture move the bracket instead of
                    // going to the detector.
                    if (mIsFaceTagInMotion) {
                        handleTouchEventsForFaceTag(event);
                    } else {
                        isEventConsumed = default_detector.onTouchEvent(event);
                    }

                    return isEventConsumed;

                }
            });

            // Dragging this handle keeps the top and right edges fixed. The new width is the right
            // edge minus the finger x and the new height is the finger y minus the top. With the
            // top-left at (100,200) and width 150 the right edge is 250; a finger at (90,380)
            // gives 160 by 180 at (90,200).
            faceLayoutBottomLeft.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    final int action = event.getAction();
                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutBottomLeft.setOnTouchListener.onTouch, action=" + action);
                    }

                    int[] start_location = new int[2];
                    faceLayout.getLocationOnScreen(start_location);
                    int tempX = start_location[0];
                    int tempY = start_location[1];

                    // the right edge stays fixed while dragging this corner
                    int intial_width = faceLayout.getWidth();

                    int right_x = tempX + intial_width;

                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutBottomLeft.setOnTouchListener.onTouch" +
                                "left_x=" + x
                                + ",right_x=" + right_x
                                + ",tempX= " + tempX);
                    }

                    // Every event cancels the pending auto-hide, and the lift re-arms it for 3
                    // seconds, so the handles stay while a finger is down.
                    handler.removeCallbacks(stopResizingFaceTagRunnable);

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (mIsFaceTagInResize) {
                            if (DEBUG) {
                                Logger.i(TAG, "ACTION_UP ::starting Post Delayed ");
                            }
                            handler.postDelayed(stopResizingFaceTagRunnable, 3000L);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            action == MotionEvent.ACTION_CANCEL) {
                        // Do nothing
                    } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        if (mIsFaceTagInResize){
                            // Do not resize if the width or height would go below 75 pxl
                            if (x >= (right_x - FACE_TAG_MIN_HEIGHT_WIDTH) ||
                                    y <= (tempY + FACE_TAG_MIN_HEIGHT_WIDTH)) {
                                return true;
                            }
                            int new_width = right_x - x;
                            int new_height = y - tempY;
                            // The whole new rectangle must stay inside the canvas; otherwise the
                            // move is ignored and the bracket keeps its last size.
                            Boundary faceTagBoundary =  isFaceTagOutOfBound(x, tempY, new_width, new_height);
                            if (faceTagBoundary==Boundary.Inside) {
                                ResizeFaceTag(x, tempY, new_width, new_height);
                            }
                        }
                    }

                    // Consuming the down event keeps this handle receiving the rest of the
                    // gesture.
                    return true;
                }
            });

            // Dragging this handle keeps the top-left corner fixed. With the top-left at
            // (100,200), a finger at (300,420) gives 200 by 220. A finger x of 170 is within 75 of
            // the left edge at 100, so that move is ignored.
            faceLayoutBottomRight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    final int action = event.getAction();
                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutBottomRight.setOnTouchListener.onTouch, action=" + action);
                    }

                    int[] start_location = new int[2];
                    faceLayout.getLocationOnScreen(start_location);
                    int tempX = start_location[0];
                    int tempY = start_location[1];

                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutBottomRight.setOnTouchListener.onTouch" +
                                        "::mScreenWidth=" + mScreenWidth
                                        + ",mScreenHeight=" + mScreenHeight
                                        + ",tempX= " + tempX
                        );
                    }

                    handler.removeCallbacks(stopResizingFaceTagRunnable);

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (mIsFaceTagInResize) {
                            if (DEBUG) {
                                Logger.i(TAG, "ACTION_UP ::starting Post Delayed ");
                            }
                            handler.postDelayed(stopResizingFaceTagRunnable, 3000L);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            action == MotionEvent.ACTION_CANCEL) {
                        // Do nothing
                    } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        if (mIsFaceTagInResize){
                            // Do not resize if the width or height would go below 75 pxl
                            if ((x <= tempX+ FACE_TAG_MIN_HEIGHT_WIDTH)||
                                   ( y <= tempY+ FACE_TAG_MIN_HEIGHT_WIDTH)) {
                                return true;
                            }
                            int new_width = x - tempX;
                            int new_height = y - tempY;
                            // Resizing window
                            Boundary faceTagBoundary =  isFaceTagOutOfBound(tempX, tempY, new_width, new_height);
                            if (faceTagBoundary==Boundary.Inside) {

                                ResizeFaceTag(tempX, tempY, new_width, new_height);
                            }
                        }
                    }

                    return true;
                }
            });

            // Dragging this handle keeps the left and bottom edges fixed, and the window's top
            // follows the finger. With the top at 200 and height 150 the bottom is 350; a finger
            // at (320,180) with the left at 100 gives 220 by 170 at (100,180).
            faceLayoutTopRight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    final int action = event.getAction();
                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutTopRight.setOnTouchListener.onTouch,x= "+  x+"y= "+  y+", action=" + action);
                    }

                    int[] start_location = new int[2];
                    faceLayout.getLocationOnScreen(start_location);
                    int tempX = start_location[0];
                    int tempY = start_location[1];

                    // the bottom edge stays fixed while dragging this corner
                    int intial_height = faceLayout.getHeight();

                    int bottom_y = tempY + intial_height;

                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutTopRight.setOnTouchListener.onTouch" +
                                        ",x= " + x
                                        + "bottom_y= " + bottom_y
                                        + ",tempX= " + tempX
                                        + ",tempY= " + tempY
                        );
                    }

                    handler.removeCallbacks(stopResizingFaceTagRunnable);

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (mIsFaceTagInResize) {
                            if (DEBUG) {
                                Logger.i(TAG, "ACTION_UP ::starting Post Delayed ");
                            }
                            handler.postDelayed(stopResizingFaceTagRunnable, 3000L);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            action == MotionEvent.ACTION_CANCEL) {
                        // Do nothing
                    } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        if (mIsFaceTagInResize){
                            // Do not resize if the width or height would go below 75 pxl
                            if ((x <= tempX+ FACE_TAG_MIN_HEIGHT_WIDTH)||
                                   ( y >= bottom_y - FACE_TAG_MIN_HEIGHT_WIDTH)) {
                                return true;
                            }
                            int new_width = x - tempX;
                            int new_height = bottom_y-y;
                            // Resizing window
                            Boundary faceTagBoundary =  isFaceTagOutOfBound(tempX, y, new_width, new_height);
                            if (faceTagBoundary==Boundary.Inside) {
                                ResizeFaceTag(tempX, y, new_width, new_height);
                            }
                        }
                    }

                    return true;
                }
            });

            // Dragging this handle keeps the bottom-right corner fixed, and the window's top-left
            // follows the finger. From (100,200) at 150 by 150, the corner is (250,350); a finger
            // at (80,190) gives 170 by 160 at (80,190).
            faceLayoutTopLeft.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    final int action = event.getAction();
                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutTopLeft.setOnTouchListener.onTouch,x= "+  x+"y= "+  y+", action=" + action);
                    }

                    int[] start_location = new int[2];
                    faceLayout.getLocationOnScreen(start_location);
                    int tempX = start_location[0];
                    int tempY = start_location[1];

                    // the bottom right corner stays fixed while dragging this corner
                    int intial_width = faceLayout.getWidth();
                    int intial_height = faceLayout.getHeight();

                    int right_x = tempX + intial_width;
                    int bottom_y = tempY + intial_height;

                    if (DEBUG) {
                        Logger.i(TAG, "faceLayoutTopLeft.setOnTouchListener.onTouch" +
                                        ",x= " + x
                                        + "bottom_y= " + bottom_y
                                        + ",right_x= " + right_x
                                        + ",tempX= " + tempX
                                        + ",tempY= " + tempY
                        );
                    }

                    handler.removeCallbacks(stopResizingFaceTagRunnable);

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (mIsFaceTagInResize) {
                            if (DEBUG) {
                                Logger.i(TAG, "ACTION_UP ::starting Post Delayed ");
                            }
                            handler.postDelayed(stopResizingFaceTagRunnable, 3000L);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            action == MotionEvent.ACTION_CANCEL) {
                        // Do nothing
                    } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        if (mIsFaceTagInResize){
                            // Do not resize if the width or height would go below 75 pxl
                            if  ((x >= right_x- FACE_TAG_MIN_HEIGHT_WIDTH) ||
                                    (y >= bottom_y - FACE_TAG_MIN_HEIGHT_WIDTH)) {
                                return true;
                            }
                            int new_width = right_x-x;
                            int new_height = bottom_y-y;
                            // Resizing window
                            Boundary faceTagBoundary =  isFaceTagOutOfBound(x, y, new_width, new_height);
                            if (faceTagBoundary==Boundary.Inside) {
                                ResizeFaceTag(x, y, new_width, new_height);
                            }
                        }
                    }

                    return true;
                }
            });

            // Adding face layout window in window manager
            WindowManager.LayoutParams faceParam = new WindowManager.LayoutParams();
            // Window positions give the top-left corner, so half the size is taken from the
            // centre: a centre of (400,600) with a side of 150 gives (325,525).
            faceParam.x = X - width/2;
            faceParam.y = Y - height/2;

            int canvasHeight = mImageInfo.imageContext.getCanvasHeight();
            int canvasWidth = mImageInfo.imageContext.getCanvasWidth();

            // The starting size is capped at the canvas size; the position is computed from the
            // uncapped size.
            faceParam.height = canvasHeight < height ? canvasHeight : height;
            faceParam.width = canvasWidth < width ? canvasWidth : width;

            if (DEBUG) {
                Logger.i(TAG, "startFaceTagging ::faceParam.height= " + faceParam.height
                                + ",faceParam.width = " + faceParam.width
                                + ",mScreenWidth = " + mScreenWidth
                                + ",mScreenHeight = " + mScreenHeight
                                + ",canvasHeight = " + canvasHeight
                                + ",canvasWidth = " + canvasWidth
                                + ",x = " + faceParam.x
                                + ",cgFaceTagSize = " + width
                                + ",cgFaceTagSize = " + height
                );
            }

            faceParam.gravity = Gravity.LEFT | Gravity.TOP;
            // Same flags as the bar, so the activity window keeps key input.
            faceParam.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_NOT_FOCUSABLE;

            faceParam.windowAnimations = 0;

            faceParam.format = android.graphics.PixelFormat.TRANSLUCENT;

            if (DEBUG) {
                Logger.i(TAG, "startFaceTagging ");
            }
            faceLayout.setLayoutParams(faceParam);
            mWindowManager.addView(faceLayout, faceParam);
            faceLayout.forceLayout();
        }
    }

    /**
     * Assumes the canvas is centred on the screen, so its left edge is half the spare width. A 720
     * by 1280 screen with a 720 by 540 canvas gives edges left 0, right 720, top 370, bottom 910.
     * The tests are strict, so a box touching an edge counts as outside.
     */
    private Boundary isFaceTagOutOfBound(int x, int y, int width, int height) {
        Boundary result = Boundary.Inside;
        int canvasHeight = mImageInfo.imageContext.getCanvasHeight();
        int canvasWidth = mImageInfo.imageContext.getCanvasWidth();
        int imageLeftEdge = (mScreenWidth - canvasWidth) >> 1;
        int imageRightEdge = imageLeftEdge + canvasWidth;
        int imageTopEdge = (mScreenHeight - canvasHeight) >> 1;
        int imageBottomEdge = imageTopEdge + canvasHeight;
        Logger.i(TAG, "isFaceTagOutOfBound():: imageLeftEdge=", imageLeftEdge, " imageRightEdge=",
                imageRightEdge, " imageTopEdge=", imageTopEdge, " imageBottomEdge=", imageBottomEdge);
        int faceTagLeftEdge = x;
        int faceTagRightEdge = faceTagLeftEdge + width;
        int faceTagTopEdge = y;
        int faceTagBottomEdge = faceTagTopEdge + height;
        Logger.i(TAG, "isFaceTagOutOfBound():: faceTagLeftEdge=", faceTagLeftEdge, " faceTagRightEdge=",
                faceTagRightEdge, " faceTagTopEdge=", faceTagTopEdge, " faceTagBottomEdge=", faceTagBottomEdge);

        // Sides are tested left, right, top, then bottom, and only the first failing side is
        // returned, even when the box crosses more than one.
        if (faceTagLeftEdge > imageLeftEdge && faceTagRightEdge > imageLeftEdge) {
            if (faceTagLeftEdge < imageRightEdge && faceTagRightEdge < imageRightEdge) {
                if (faceTagTopEdge > imageTopEdge && faceTagBottomEdge > imageTopEdge) {
                    if (faceTagTopEdge < imageBottomEdge && faceTagBottomEdge < imageBottomEdge) {
                        return Boundary.Inside;
                    } else {
                        result = Boundary.BottomEdge;
                    }
                } else {
                    result = Boundary.TopEdge;
                }
            } else {
                result = Boundary.RightEdge;
            }
        } else {
            result = Boundary.LeftEdge;
        }
        return result;
    }

    /**
     * This methods handles all touch events outside the face tag
     *
     * @param event Motion event
     */
    public void handleTouchEventsOutsideFaceTag(MotionEvent event) {
        if (DEBUG) {
            Logger.i(TAG, "handleTouchEventsOutsideFaceTag ");
        }
        // Reset Face Tag

        stopResizingFaceTag();
    }

    /**
     * This methods handles all touch events inside the face tag
     *
     * @param event Motion event
     */
    public void handleTouchEventsForFaceTag(MotionEvent event) {

        // Moves recentre the bracket under the finger; every other action, including the lift that
        // ends a long-press move, turns on resize mode.
        final int action = event.getAction();
        if (DEBUG) {
            Logger.i(TAG, "handleTouchEventsForFaceTag ,action=" + action);
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (!mIsFaceTagInMotion) {
            if (DEBUG) {
                Logger.i(TAG, "face tag not in motion");
            }

        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:
                // Lifting the finger after moving the bracket shows the corner handles for 3
                // seconds.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    if (DEBUG) {
                        Logger.i(TAG, "ACTION_UP or ActionCancel  ");
                    }

                    startResizingFaceTag();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (DEBUG) {
                        Logger.i(TAG, "ACTION_MOVE ");
                    }
                    mIsFaceTagInMotion = true;
                    WindowManager.LayoutParams faceParam = new WindowManager.LayoutParams();
                    faceParam.height = faceLayout.getHeight();
                    faceParam.width = faceLayout.getWidth();
                    int canvasHeight = mImageInfo.imageContext.getCanvasHeight();
                    int canvasWidth = mImageInfo.imageContext.getCanvasWidth();

                    // A size of zero means the window has not been laid out yet, so 150 is used,
                    // capped at the canvas size.
                    if (faceParam.height == 0 && faceParam.width == 0) {
                        if (DEBUG) {
                            Logger.i(TAG, "setting w*h =150");
                        }
                        faceParam.height = canvasHeight < FACE_TAG_STD_HEIGHT_WIDTH ?
                                canvasHeight : FACE_TAG_STD_HEIGHT_WIDTH;
                        faceParam.width = canvasWidth < FACE_TAG_STD_HEIGHT_WIDTH ?
                                canvasWidth : FACE_TAG_STD_HEIGHT_WIDTH;
                    }
                    // Centres the bracket on the finger: a finger at (400,600) with a 150 by 150
                    // bracket gives (325,525).
                    faceParam.x = x - faceParam.width / 2;
                    faceParam.y = y - faceParam.height / 2;

                    if (DEBUG) {
                        Logger.i(TAG, "Setting coordinates again, mScreenWidth=" + mScreenWidth
                                        + ", mScreenHeight=" + mScreenHeight
                                        + ", faceParam.x " + faceParam.x
                                        + ", faceParam.y=" + faceParam.y
                                        + ", faceParam.height=" + faceParam.height
                                        + ", faceParam.width =" + faceParam.width
                        );
                    }
                    Boundary faceTagBoundary = isFaceTagOutOfBound(faceParam.x, faceParam.y, faceParam.width, faceParam.height);
                    // Only a position fully inside the canvas moves the window; otherwise the
                    // bracket stays put and the image context is asked to pan the image in the
                    // current pane's first child view.
                    if (faceTagBoundary == Boundary.Inside) {
                        faceParam.gravity = Gravity.LEFT | Gravity.TOP;
                        faceParam.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | LayoutParams.FLAG_KEEP_SCREEN_ON
                                | LayoutParams.FLAG_NOT_FOCUSABLE;

                        faceParam.windowAnimations = 0;

                        faceParam.format = android.graphics.PixelFormat.TRANSLUCENT;

                        faceLayout.setLayoutParams(faceParam);
                        mWindowManager.updateViewLayout(faceLayout, faceParam);
                    }else{
                        if (faceTagBoundary==Boundary.LeftEdge){
                            mImageInfo.imageContext.doDeltaPan(x, y, x + 0, y,(ImageView)((ViewGroup)mContext.threePaneScrollView.getCurrentPane()).getChildAt(0), mContext);

                        }else if (faceTagBoundary==Boundary.RightEdge){
                            mImageInfo.imageContext.doDeltaPan(x, y, x+0, y,(ImageView)((ViewGroup)mContext.threePaneScrollView.getCurrentPane()).getChildAt(0), mContext);

                        }else if (faceTagBoundary==Boundary.TopEdge){
                            mImageInfo.imageContext.doDeltaPan(x, y, x, y+0,(ImageView)((ViewGroup)mContext.threePaneScrollView.getCurrentPane()).getChildAt(0), mContext);

                        }if (faceTagBoundary==Boundary.BottomEdge){
                            mImageInfo.imageContext.doDeltaPan(x, y, x, y+0,(ImageView)((ViewGroup)mContext.threePaneScrollView.getCurrentPane()).getChildAt(0), mContext);
                        }

                    }
                    break;
                default:
                    if (DEBUG) {
                        Logger.i(TAG, "ACTION_DEFAULT ");
                    }
                    startResizingFaceTag();
                    break;
            }
        }

    }

    /*
     * Method to start Resizing FaceTag When the user touches the screen
     */
    private void startResizingFaceTag() {
        if (DEBUG) {
            Logger.i(TAG, "startResizingFaceTag()");
        }

        if (mIsFaceTagInResize) {
            handler.removeCallbacks(stopResizingFaceTagRunnable);
            handler.postDelayed(stopResizingFaceTagRunnable, 3000L);

        } else {
            mIsFaceTagInResize = true;
            faceLayoutCross.setVisibility(View.GONE);
            faceLayoutTopLeft.setVisibility(View.VISIBLE);
            faceLayoutTopRight.setVisibility(View.VISIBLE);
            faceLayoutBottomLeft.setVisibility(View.VISIBLE);
            faceLayoutBottomRight.setVisibility(View.VISIBLE);
            faceLayoutImage.setImageResource(R.drawable.positive_resize);
            handler.removeCallbacks(stopResizingFaceTagRunnable);
            handler.postDelayed(stopResizingFaceTagRunnable, 3000L);
        }
    }

    /**
     * One shared instance, so removeCallbacks can find and cancel the pending hide.
     */
    private Runnable stopResizingFaceTagRunnable = new Runnable() {
        @Override
        public void run() {
            stopResizingFaceTag();
        }
    };

    /**
     * Does nothing unless resize mode is on; then it restores the cross and normal frame and
     * clears both the resize and motion flags.
     */
    private void stopResizingFaceTag() {
        if (DEBUG) {
            Logger.i(TAG, "stopResizingFaceTag()");
        }

        if (mIsFaceTagInResize) {
            faceLayoutTopLeft.setVisibility(View.GONE);
            faceLayoutTopRight.setVisibility(View.GONE);
            faceLayoutBottomLeft.setVisibility(View.GONE);
            faceLayoutBottomRight.setVisibility(View.GONE);
            faceLayoutCross.setVisibility(View.VISIBLE);
            faceLayoutImage.setImageResource(R.drawable.ic_face_brackets_normal);

            mIsFaceTagInResize = false;
            mIsFaceTagInMotion = false;
        }
    }

    /**
     * Builds fresh window parameters each time, so gravity, flags and format are set again with
     * the new top-left x,y and size.
     */
    private void ResizeFaceTag(int x, int y, int w, int h) {
        if (DEBUG) {
            Logger.i(TAG, "ResizeFaceTag ");
        }

        LayoutParams windowParams = new LayoutParams();
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.height = h;
        windowParams.width = w;
        windowParams.x = x;
        windowParams.y = y;
        windowParams.alpha = 1.0f;
        windowParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = android.graphics.PixelFormat.TRANSLUCENT;

        if (mWindowManager == null) {

            mWindowManager = (android.view.WindowManager) (mContext
                    .getSystemService(Context.WINDOW_SERVICE));
        }
        mWindowManager.updateViewLayout(faceLayout, windowParams);
    }

    /**
     * Adds the card window at the pressed item's screen position and size, and shows the
     * half-pressed frame until stopDragging restores the normal one.
     */
    private void startDragging(View relativeView, int w, int h, int x, int y) {
        if (DEBUG) {
            Logger.i(TAG, "startDragging ");
        }
        faceLayoutImage.setImageResource(R.drawable.ic_face_brackets_half_press);
        mWindowParams = new LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.x = x;
        mWindowParams.y = y;
        mIsViewInMotion = true;
        mWindowParams.height = h;
        mWindowParams.width = w;
        mWindowParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.format = android.graphics.PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;
        mWindowManager.addView(relativeView, mWindowParams);

    }

    private void dragView(int x, int y) {
        if (DEBUG) {
            Logger.i(TAG, "dragView ");
        }
        mWindowParams.alpha = 1.0f;
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Centres the card on the finger: a 100 by 120 card under a finger at (300,900) is placed
        // at (250,840).
        mWindowParams.x = x - dragView.getWidth() / 2;
        mWindowParams.y = y - dragView.getHeight() / 2;
        mWindowManager.updateViewLayout(dragView, mWindowParams);

    }

    /**
     * True when the card covers the whole bracket, or when one of the card's corners lies within
     * the bracket, edges included. With the bracket at (100,200)-(250,350) and the card at
     * (240,340)-(340,460), x 240 and y 340 are both inside, so it matches. A thin card crossing
     * the middle with no corner inside matches neither case.
     */
    private boolean isMatch(int fixedx1, int fixedy1, int fixedx2, int fixedy2, int dragx1,
            int dragy1, int dragx2, int dragy2) {
        boolean result = false;
        if ((fixedx1 >= dragx1 && fixedx2 <= dragx2)
                && (fixedy1 >= dragy1 && fixedy2 <= dragy2)) {
            result = true;
            if (DEBUG) {
                Logger.i(TAG,
                        "isMatch()::Case::a := fixedx1 < dragx1 && fixedx2>dragx2 && fixedy1<dragy1 && fixedy2>dragy2 Result = "
                                + result);
            }
        } else if (((dragx1 >= fixedx1 && dragx1 <= fixedx2) || (dragx2 >= fixedx1 && dragx2 <= fixedx2))
                && ((dragy1 >= fixedy1 && dragy1 <= fixedy2) || (dragy2 >= fixedy1 && dragy2 <= fixedy2))) {
            result = true;
            if (DEBUG) {
                Logger.i(
                        TAG,
                        "isMatch()::Case::b := fixedx1 < dragx1 <fixedy2 fixedy1<dragy1<fixedy2 Result = "
                                + result);
            }
        }
        return result;
    }

    /**
     * Restores the normal frame and compares the dropped card's window rectangle with the bracket.
     * A match tags the bracket as the tap handler does, and a miss refreshes the adapter; the card
     * window is removed in both cases.
     */
    private void stopDragging(int x, int y) {
        if (DEBUG) {
            Logger.i(TAG, "stopDragging ");
        }

        faceLayoutImage.setImageResource(R.drawable.ic_face_brackets_normal);

        int[] start_location = new int[2];
        faceLayout.getLocationOnScreen(start_location);
        int tagFrameX1 = start_location[0];
        int tagFrameY1 = start_location[1];
        int tagFrameX2 = start_location[0] + faceLayout.getWidth();
        int tagFrameY2 = start_location[1] + faceLayout.getHeight();

        if (DEBUG) {
            Logger.i(TAG, "Target ::tagFrameX1::" + tagFrameX1 + ", tagFrameY1::" + tagFrameY1
                    + ", tagFrameX2::" + tagFrameX2 + ", tagFrameY2::" + tagFrameY2
            );
        }

        dragView.getLocationOnScreen(start_location);

        int dragViewX1 = start_location[0];
        int dragViewY1 = start_location[1];
        int dragViewX2 = start_location[0] + dragView.getWidth();
        int dragViewY2 = start_location[1] + dragView.getHeight();
        if (DEBUG) {
            Logger.i(TAG, "source dragViewX1::" + dragViewX1 + ", dragViewY1::" + dragViewY1 + ", dragViewX2::"
                            + dragViewX2 + ", dragViewY2::" + dragViewY2
            );
        }
        if (isMatch(tagFrameX1, tagFrameY1, tagFrameX2, tagFrameY2, dragViewX1, dragViewY1,
                dragViewX2, dragViewY2)) {
            /**
             * we are removing layout only in case of contact, in case of non
             * contact we will remove faceLayout after tag has been saved in db
             */
            NormalisedLocation normalisedLocation = getNormalisedLocation(tagFrameX1, tagFrameY1, faceLayout.getWidth(), faceLayout.getHeight());
            if( mPositionBeingDragged == 0){
                // keyword tag
                mTagType = 3;
                createKeywordEntryEditBox(normalisedLocation);
            } else if (mPositionBeingDragged == 1){
                // non-contact tag
                mTagType = 2;
                createKeywordEntryEditBox(normalisedLocation);
            } else {
                String name = photoAdapter.getName(mPositionBeingDragged);
                // Removed here because stopFaceTagging(TagStatus) clears faceLayout without
                // removing its window.
                mWindowManager.removeView(faceLayout);
                long contactId = photoAdapter.getContactId(mPositionBeingDragged);
                setFaceTagInDB(normalisedLocation, 2, name, contactId);
                photoAdapter.updateMostRecentlyTaggedList(mPositionBeingDragged);
                TagStatus tagStatus = new TagStatus();
                tagStatus.contactId = String.valueOf(contactId);
                tagStatus.tagType = 2;
                tagStatus.tagName = name;
                tagStatus.normalisedLocation = normalisedLocation;
                tagStatus.result = GlobalConfig.TAG_CREATED;
                stopFaceTagging(tagStatus);
            }
        } else {
            photoAdapter.notifyDataSetChanged();
        }

        // mWindowManager and dragView are still set even after stopFaceTagging(TagStatus) has run
        // in the contact branch, so this removal goes through.
        mWindowManager.removeView(dragView);
        dragView = null;
        mIsViewInMotion = false;
    }

    /**
     * Shows the edit box for the given tag type, pre-filled with the given text.
     */
    public void createKeywordEntryEditBox(int tagType, NormalisedLocation normalisedLocation, String editBoxText){
        mTagType = tagType;
        createKeywordEntryEditBox(normalisedLocation);
        EditText textBox = (EditText) mNewTagDialog.findViewById(R.id.edit_tag_edit_box);
        textBox.setText(editBoxText);
    }

    /**
     * Shows the dialog for entering a keyword or a name and saves the tag
     * with the entered text.
     */
    public void createKeywordEntryEditBox(final NormalisedLocation normalisedLocation) {
        if (DEBUG) {
            Logger.i(TAG, "createKeywordEntryEditBox:type="+mTagType+", normalisedLocation="+normalisedLocation);
        }
        // Nothing is built while a dialog exists; the cancel listener clears mNewTagDialog, so
        // each cancel allows a new dialog.
        if (mNewTagDialog == null) {
            mNewTagDialog = new Dialog(mContext);

            mNewTagDialog.setContentView(R.layout.cg_face_tag_edit_tag_dialog);
            if (mTagType == 3) {
                mNewTagDialog.setTitle(mContext
                        .getString(R.string.create_new_tag));
            } else {
                mNewTagDialog.setTitle(mContext
                        .getString(R.string.add_contact_tag));
            }

            final AutoCompleteTextView tagEdit = (AutoCompleteTextView) mNewTagDialog
                    .findViewById(R.id.edit_tag_edit_box);

            tagEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (DEBUG) {
                        Logger.i(TAG, "onKey keyCode=" + keyCode);
                    }
                    boolean result = false;
                    // Enter hides the soft keyboard and is consumed, so the text view does not
                    // handle that key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager mgr = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(tagEdit.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        result = true;
                    }
                    return result;
                }
            });

            tagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (DEBUG) {
                        Logger.i(TAG, "onEditorAction actionId=" + actionId);
                    }
                    // Closes the suggestion list; returning false lets the default editor action
                    // still run.
                    tagEdit.dismissDropDown();
                    return false;
                }
            });
            // Keyword suggestions are the distinct keyword values already stored in the media
            // attributes. "0 AS _id" supplies the _id column that cursor adapters require.
            if(mTagType == 3){
                String whereClauseKeyword =  DatabaseUtils
                        .sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE);
                Uri filesUri = MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI
                        .buildUpon().appendQueryParameter("distinct", "true").build();
                String[] filesProj = {"0 AS _id","attribute_data1" };
                Cursor c = mContext.getContentResolver().query(filesUri,filesProj, "attribute_mimetype=" +
                        whereClauseKeyword, null, null);
                AutoCompleteTagsAdapter autoCompAdapter = new AutoCompleteTagsAdapter(mContext, c);
                tagEdit.setAdapter(autoCompAdapter);
                mSuggestionCursor = c;
            }else{
                Cursor c = null;
                if (mContext != null) {

                    // Contact suggestions are sorted by name ignoring case, then by most
                    // contacted, then by most recently contacted.
                    c = mContext.getContentResolver().query(
                            ContactsContract.Contacts.CONTENT_URI,
                            new String[] {
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.DISPLAY_NAME
                            },
                            null, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME
                            + ") COLLATE LOCALIZED ASC"
                            + ", " + ContactsContract.Contacts.TIMES_CONTACTED + " DESC"
                            + ", " + ContactsContract.Contacts.LAST_TIME_CONTACTED + " DESC");
                    if (Logger.isLoggable(TAG, Log.DEBUG) && c != null) {
                        Logger.i(TAG, "createKeywordEntryEditBox", "c.getCount()::=", c.getCount());
                    }
                }
                AutoCompleteContactsAdapter autoCompAdapter = new AutoCompleteContactsAdapter(
                        mContext, c);
                tagEdit.setAdapter(autoCompAdapter);
                mSuggestionCursor = c;
            }
            final Button buttonSave = (Button) mNewTagDialog
                    .findViewById(R.id.new_album_button_save);
            // Save starts disabled when the box is empty or holds only spaces.
            final CharSequence temp = tagEdit.getEditableText().toString().trim();
            if (TextUtils.isEmpty(temp)) {
                buttonSave.setEnabled(false);
            } else {
                buttonSave.setEnabled(true);
            }
            tagEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Unimplemented method
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Unimplemented method
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Applies the same rule on every change.
                    CharSequence temp1 = tagEdit.getEditableText().toString().trim();
                    if (TextUtils.isEmpty(temp1)) {
                        buttonSave.setEnabled(false);
                    } else {
                        buttonSave.setEnabled(true);
                    }
                }

            });
            buttonSave.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = tagEdit.getText().toString().trim();
                    if (DEBUG) {
                        Logger.i(TAG, "create Tag title = " + title);
                    }
                    // A blank title just closes the dialog without saving.
                    if (TextUtils.isEmpty(title)) {
                        mNewTagDialog.cancel();
                    } else {
                        TagStatus tagStatus = new TagStatus();
                        if (mTagType == 3) {
                            //Saving the Keyword tag in DB
                            setFaceTagInDB(normalisedLocation, 3, title, -1);
                            tagStatus.contactId = null;
                        } else {
                            // Exact match on the display name; the title is quoted and escaped, so
                            // O'Neil becomes 'O''Neil'.
                            StringBuilder selection = new StringBuilder();
                            selection.append(ContactsContract.Contacts.DISPLAY_NAME)
                                    .append("=");
                            DatabaseUtils.appendEscapedSQLString(selection, title);

                            Cursor c = mContext.getContentResolver().query(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    new String[] {
                                            ContactsContract.Contacts._ID,
                                            ContactsContract.Contacts.DISPLAY_NAME
                                    },
                                    selection.toString(),
                                    null, null);

                            // No contact has this name, so the tag is saved on a worker thread
                            // that also crops a thumbnail. The progress dialog stays up until that
                            // thread's UI runnable cancels it, and the early return skips the
                            // shared finish below.
                            if (c.getCount() == 0) {
                                if (mContext != null) {
                                    mLaunchingContactDialog = ProgressDialog
                                            .show(mContext,
                                                    null,
                                                    mContext.getResources().getString(R.string.saving_face_tag),
                                                    true, false);
                                }
                                Thread th = new Thread(new createNonContactRunnable(
                                        normalisedLocation, title));
                                th.start();
                                c.close();
                                mNewTagDialog.cancel();
                                return;

                            } else {
                                // When several contacts share the name, the first row is used.
                                if (c.moveToFirst()) {
                                    //Saving the contact tag in DB
                                    Long contactId = Long.parseLong(c.getString(0));
                                    setFaceTagInDB(normalisedLocation, 2, title, contactId);
                                    photoAdapter.addContactInMostRecentlyTaggedList(contactId,
                                            c.getString(1));
                                    tagStatus.contactId = c.getString(0);
                                }
                                c.close();
                            }
                        }
                        // Finishes only while the dialog is still showing. cancel runs the cancel
                        // listener, which closes the suggestion cursor and clears mNewTagDialog.
                        if (mNewTagDialog != null && mNewTagDialog.isShowing()) {
                            mNewTagDialog.cancel();
                            mWindowManager.removeView(faceLayout);

                            tagStatus.tagType = mTagType;
                            tagStatus.tagName = title;
                            tagStatus.normalisedLocation = normalisedLocation;
                            tagStatus.result = GlobalConfig.TAG_CREATED;
                            stopFaceTagging(tagStatus);
                        }
                    }
                }
            });
            Button bt_cancel = (Button) mNewTagDialog.findViewById(R.id.new_album_button_cancel);
            // Cancel closes the dialog but leaves the bracket and bar up, so the user can pick
            // another item.
            bt_cancel.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mNewTagDialog.cancel();
                    mNewTagDialog= null;

                    photoAdapter.notifyDataSetChanged();
                }
            });
            // Runs on every cancel, including the one after a save, so the suggestion cursor is
            // closed and cleared whenever the dialog goes away.
            mNewTagDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                    mNewTagDialog = null;
                    if (mSuggestionCursor != null) {
                        mSuggestionCursor.close();
                        mSuggestionCursor = null;
                    }
                }
            });
            mNewTagDialog.show();
        }

    }

    /**
     * @return the mNewTagDialog
     */
    public Dialog getKeywordEntryEditBox() {
        return mNewTagDialog;
    }

    /**
     * @param keywordEntryEditBox the keywordEntryEditBox to set
     */
    public void setKeywordEntryEditBox(Dialog keywordEntryEditBox) {
        this.mNewTagDialog = keywordEntryEditBox;
    }

    /**
     * @return the mTagType
     */
    public int getTagType() {
        return mTagType;
    }


    /**
     * Null when no bracket is shown; otherwise the bracket's current screen rectangle as image
     * percentages.
     */
    public NormalisedLocation getNormalisedLocation(){
        NormalisedLocation normalisedLocation;

        if (faceLayout == null){
            normalisedLocation = null;
        }else{
            int[] start_location = new int[2];
            faceLayout.getLocationOnScreen(start_location);
            int tagFrameX = start_location[0];
            int tagFrameY = start_location[1];
            if (DEBUG) {
                Logger.i(TAG, "Image ::tagFrameX::" + tagFrameX + ", tagFrameY::" + tagFrameY);
            }
            normalisedLocation = getNormalisedLocation(tagFrameX, tagFrameY, faceLayout.getWidth(), faceLayout.getHeight());

        }
        return normalisedLocation;
    }

    /**
     * Teardown for the host: cancels any dialog, removes the bracket, card and bar windows, and
     * releases the adapter. Unlike the private overload it does not call the listener.
     */
    public void stopFaceTagging() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "stopFaceTagging()");
        }

        if (mWindowManager == null) {

            mWindowManager = (android.view.WindowManager) (mContext
                    .getSystemService(Context.WINDOW_SERVICE));
        }

        if (mNewTagDialog != null && mNewTagDialog.isShowing()) {
            mNewTagDialog.cancel();
        }

        if (faceLayout != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "stopFaceTagging()::faceLayout");
            }
            mWindowManager.removeView(faceLayout);
        }

        if (dragView != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "stopFaceTagging()::dragView");
            }
            mWindowManager.removeView(dragView);
        }

        mWindowManager.removeView(tagbarLayout);

        if (photoAdapter != null) {
            photoAdapter.cleanAdapter();
            photoAdapter = null;
        }
        faceLayout = null;
        mContext = null;
        mImageInfo = null;
        mListner = null;
    }

    /**
     * Ending path for saved and cancelled sessions. It removes only the bar window, so callers
     * remove the bracket window first whenever one is shown. The listener is called before
     * mContext and mImageInfo are cleared, though faceLayout is already null by then.
     */
    private void stopFaceTagging( TagStatus tagStatus ) {
        mWindowManager.removeView(tagbarLayout);

        if (mNewTagDialog != null && mNewTagDialog.isShowing()){
            mNewTagDialog.cancel();
        }

        if (photoAdapter != null) {
            photoAdapter.cleanAdapter();
            photoAdapter = null;
        }

        faceLayout = null;
        mListner.onCompletion(tagStatus);
        mContext = null;
        mImageInfo = null;
        mListner = null;

    }

    /**
     * Converts a screen rectangle into percentages of the image size. Callers here pass the tag
     * window's top-left corner; its centre is mapped through the image context and stored in
     * centreX and centreY, where startFaceTagging centres a restarted window. For example, a
     * centre that maps to image x 500 on a 2000-pixel-wide image gives 25. Integer division
     * truncates, so 1999 of 2000 gives 99.
     */
    private NormalisedLocation getNormalisedLocation( int x, int y, int width, int height ){
        NormalisedLocation normalisedLocation = new NormalisedLocation();
        if (DEBUG) {
            Logger.i(TAG, "Screen ::x::" + x + ", y::" + y);
        }
        if (DEBUG) {
            Logger.i(TAG, "mScreenHeight::" + mScreenHeight + ", width::" + mScreenWidth);
        }

        if (DEBUG) {
            Logger.i(TAG, "Image ::x2::" + 0 + ", y2::" + y);
        }
        // The centre is mapped to image pixels and turned into a percentage: image x 500 on a
        // 2000-pixel-wide image gives 50000 / 2000 = 25.
        Point imageCoordinate = mImageInfo.imageContext.getImageCoordinatesFromScreen(new Point(x + width / 2, y + height / 2));
        int XPercent = (imageCoordinate.getX() * 100) / mImageInfo.imageContext.getImageWidth();
        int YPercent = (imageCoordinate.getY() * 100) / mImageInfo.imageContext.getImageHeight();

        // The size is mapped as the distance between the image points of (0,0) and (width,height),
        // so the pan offset cancels and only the scale counts.
        Point imageScreenOrigin = mImageInfo.imageContext.getImageCoordinatesFromScreen(new Point(0,0));
        Point imageDimension = mImageInfo.imageContext.getImageCoordinatesFromScreen(new Point(width,height));
        int widthPercent = (Math.abs(imageDimension.getX()-imageScreenOrigin.getX()) * 100) / mImageInfo.imageContext.getImageWidth();
        int heightPercent = (Math.abs(imageDimension.getY()-imageScreenOrigin.getY()) * 100) / mImageInfo.imageContext.getImageHeight();

        // Integer division truncates toward zero, so image x -60 on 2000 pixels gives -3, which
        // this clamp raises to 0.
        if (XPercent < 0 ) {
            XPercent = 0;
        }

        if (YPercent < 0 ) {
            YPercent = 0;
        }

        if (widthPercent > 100){
            widthPercent = 100;
        }
        if (heightPercent > 100){
            heightPercent = 100;
        }
        normalisedLocation.centreX = XPercent;
        normalisedLocation.centreY = YPercent;
        normalisedLocation.width = widthPercent;
        normalisedLocation.height = heightPercent;

        if (DEBUG) {
            Logger.i(TAG, "Image ::XPercent::" + XPercent + ", YPercent::" + YPercent);
            Logger.i(TAG, "Image ::XPercent::" + XPercent
                    + "XPercent"            + normalisedLocation.centreX
                    + "width::" + widthPercent
                    + "width1"            + normalisedLocation.width
                    + "YPercent::" + YPercent
                    + "YPercent"            + normalisedLocation.centreY
                    + "height::" + heightPercent
                    + "height1"            + normalisedLocation.height
            );
        }
        return normalisedLocation;
    }

    /**
     * This Method saves the tag in the DB and in the XMP data of the image file.
     */
    private void setFaceTagInDB(NormalisedLocation normalisedLocation, int tagType, String name, long contactId) {
        if (DEBUG) {
            Logger.i(TAG, "setFaceTagInDB()");
        }
        // Without a file path nothing is saved, neither in the database nor in XMP.
        if (mImageInfo == null || mImageInfo.filePath == null){
            return;
        }
        if (DEBUG) {
            Logger.i(TAG, "setFaceTagInDB()::imageId := " + mImageInfo.id + "name := " + name);
        }
        int width =0;
        int height =0;

        // Only type 2 passes a size to the database; keyword tags are stored as a point.
        if (tagType == 2){
            width = normalisedLocation.width;
            height = normalisedLocation.height;
        }
        TagDBHelper.setFaceTagForImageId(mContext.getContentResolver(),
                                mImageInfo.id, mImageInfo.mimeType,
                                tagType,
                                name,
                                contactId,
                                normalisedLocation.centreX,
                                normalisedLocation.centreY,
                                width,
                                height);
        // Saving tag information with image to XMP tag when writing in the DB
        XMPIOHelper.FaceTag xmpTag = new XMPIOHelper.FaceTag();

        // The XMP type is chosen by the contact id, not by tagType: -1 gives type 3 with no size
        // or contact id. The worker thread saves typed names with type 2 and id -1, so those get a
        // size in the database and XMP type 3.
        if (contactId == -1){
            xmpTag.tagType = 3; //For file Tagging
        }else{
            xmpTag.tagType = 2; //For file Tagging
            xmpTag.rawContactId = String.valueOf(contactId);
            xmpTag.width = normalisedLocation.width;
            xmpTag.height = normalisedLocation.height;
        }
        xmpTag.tagName = name;
        xmpTag.locationX = normalisedLocation.centreX;
        xmpTag.locationY = normalisedLocation.centreY;

        // writeFaceTag receives a list holding only this one tag.
        ArrayList<XMPIOHelper.FaceTag> faceTags = new ArrayList<XMPIOHelper.FaceTag>();
        faceTags.add(xmpTag);
        XMPIOHelper.writeFaceTag(mContext.getApplicationContext(), mImageInfo.filePath, faceTags);
    }

    /**
     * Saves the tagged screen area as a thumbnail and stores a tag for a
     * name that is not a contact.
     */
    private final class createNonContactRunnable implements Runnable {
        private final String title;
        private final NormalisedLocation normalisedLocation;

        public createNonContactRunnable(NormalisedLocation normalisedLocation, String title) {
            this.title = title;
            this.normalisedLocation = normalisedLocation;
        }

        @Override
        public void run() {
            int[] face_tag_location = new int[2];
            // The crop rectangle is read in screen coordinates and used directly as the source
            // rectangle in the listener's screen bitmap.
            faceLayoutImage.getLocationOnScreen(face_tag_location);
            final int tagFrameX = face_tag_location[0];
            final int tagFrameY = face_tag_location[1];
            final int width = faceLayoutImage.getWidth();
            final int height = faceLayoutImage.getHeight();

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "faceLayoutImage ::", width, "::", height, " Title::", title);
            }

            Bitmap mBitmap = mListner.getScreenBitmap();

            // RGB_565 has no alpha channel and uses two bytes per pixel.
            Bitmap mCroppedImage = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);

            Canvas c1 = new Canvas(mCroppedImage);

            // Source and destination have the same size, so the pixels are copied at 1:1.
            c1.drawBitmap(mBitmap, new Rect(tagFrameX, tagFrameY, tagFrameX
                    + width, tagFrameY + height), new Rect(0, 0, width, height),
                    null);

            // The file is named by the escaped title, so "Ann Lee" is saved as Ann_20Lee in that
            // folder. A '/' in a title is escaped too, so no subfolder is created, and tagging the
            // same name again replaces the file.
            String miniThumbFile = Environment.getExternalStorageDirectory() + "/.taggedFriendPhotos/" + encode(title, null);
            FileOutputStream miniOutStream = null;
            try {
                File miniFile = new File(miniThumbFile);
                miniOutStream = new FileOutputStream(miniFile);
                mCroppedImage.compress(Bitmap.CompressFormat.JPEG, 75, miniOutStream);
                // The adapter learns of the thumbnail only after the file was opened; a failed
                // open skips this step.
                photoAdapter.addNonContactInMostRecentlyTaggedList(title, miniThumbFile);
            } catch (FileNotFoundException e) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "createNonContactRunnable::error", e.getMessage(), e);
                }
            } finally {
                if (miniOutStream != null) {
                    try {
                        miniOutStream.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
            // The tag is saved even when the thumbnail could not be written.
            setFaceTagInDB(normalisedLocation, 2, title, -1);
            // This runs on a worker thread; the windows and dialogs belong to the UI thread.
            mContext.runOnUiThread(new Runnable() {
            public void run() {
            // Removed here because stopFaceTagging(TagStatus) clears faceLayout without removing
            // its window.
            mWindowManager.removeView(faceLayout);

            // prepare result to be notified to media gallery application
            TagStatus tagStatus = new TagStatus();
            tagStatus.contactId = null;
            tagStatus.tagType = 2;
            tagStatus.tagName = title;
            tagStatus.normalisedLocation = normalisedLocation;
            tagStatus.result = GlobalConfig.TAG_CREATED;
            if (mLaunchingContactDialog != null) {
                mLaunchingContactDialog.cancel();
            }
            stopFaceTagging(tagStatus);
            }
            });
        }
    }

    /**
     * Callback of the face tag editor.
     */
    public interface Listner {
        /**
         * This method will be called when face tagging is over
         *
         * @param tagStatus status of the operation; its result is 21 when a tag
         *  was saved and 22 when tagging was cancelled
         */
        public void onCompletion(TagStatus tagStatus);

        /**
         * returns the bitmap which is currently centred on the screen
         * @return the bitmap shown on the screen
         */
        public Bitmap getScreenBitmap();
    }

    /**
     * Set once by initTagBar from checkPhotoFileDirector.
     */
    boolean photoDirectoryCreated = false;

    /**
     * The result of mkdirs is not used; the folder is checked directly afterwards, so a folder
     * that already exists also counts. Returns true only when it exists and is writable.
     */
    private boolean checkPhotoFileDirector() {

        boolean blPhotoFileDirectoryReadyForFileCreation = false;

        File PhotoFileDirectory = new File(Environment.getExternalStorageDirectory(),
                ".taggedFriendPhotos");

        PhotoFileDirectory.mkdirs();
        if (!PhotoFileDirectory.exists()) {
            if (DEBUG) {
                Logger.e(TAG, "Could Not Create Photo Title file");
            }

        }else if(!PhotoFileDirectory.canWrite()){
            if (DEBUG) {
                Logger.e(TAG, "Cannot write in Photo Title file");
            }
        }
        else{
            blPhotoFileDirectoryReadyForFileCreation = true;
        }
        return blPhotoFileDirectoryReadyForFileCreation;
    }
}
