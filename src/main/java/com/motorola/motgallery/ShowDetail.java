/*
 * Shows the details of one image or video picked by the launching intent's data URI, and lets the
 * user edit its title, caption and location. onCreate first reads the file's embedded XMP packet
 * (subject tags, description, IPTC location) into fields and views. It then queries the media
 * store for the thumbnail, date, size, resolution or duration, coordinates and stored location,
 * and fills the detail views. That order matters because the XMP location becomes the fallback
 * when the store has none. Tapping the title or caption area opens a dialog whose Save writes the
 * values to the media store row, rewrites the XMP packet in the file and starts a media scan.
 */
package com.motorola.motgallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.android.xmp.XMPException;
import com.motorola.android.xmp.XMPFile;
import com.motorola.android.xmp.XMPFileFactory;
import com.motorola.android.xmp.XMPMeta;
import com.motorola.android.xmp.XMPMetaFactory;
import com.motorola.android.xmp.options.FileCloseOptions;
import com.motorola.android.xmp.options.FileOpenOptions;
import com.motorola.android.xmp.options.PropertyOptions;
import com.motorola.android.xmp.options.SerializeOptions;
import com.motorola.android.xmp.properties.XMPProperty;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.CGMapEditView;
import com.motorola.cgallery.ImageManager;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.MediaScannerUtil;

import java.text.DateFormat;
import java.util.List;

/**
 * State is filled in by onCreate and getInfofromMediaStore, then read later by the click listeners
 * and by the edit dialog built in showEditDetailsDialog.
 */
public class ShowDetail extends Activity {

   private String mTitle;

   /**
    * Fixed label text written to the upload view in onCreate; nothing in this class changes it.
    */
   private String mUpload = "Uploaded on:";

   /**
    * Fixed label text written to the sharing view in onCreate; nothing in this class changes it.
    */
   private String mSharing = "Shared to";

   private String mDesc;

   /**
    * DATE_TAKEN formatted as a long date with a short time; stays null if the media store lookup
    * returns early.
    */
   private String mDate;

   /**
    * Size label plus the scaled value from formatFileSize.
    */
   private String mSize;

   /**
    * Only the video branch of getInfofromMediaStore sets this; for images it stays null.
    */
   private String mDuration;

   /**
    * For videos this holds the stored resolution string; for images it holds the formatResolution
    * result.
    */
   private String mResolution;

   private Uri mImageUri;

   /**
    * Media store row id, passed to the map screen as an extra when the location view is tapped.
    */
   private int mMediaId;

   private ContentResolver mContentResolver;

   /**
    * Read from the media store row; the location click handler treats -1 in either coordinate as
    * no position.
    */
   private double mLat;

   private double mLongitude;

   /**
    * Media store "location" column, replaced by mXmpLocation when the column is null.
    */
   private String mLoc;

   /**
    * IPTC Location read from XMP. It is null when no packet was read, "" when a packet was read
    * without the property, and rewritten on Save.
    */
   private String mXmpLocation;

   private static String TAG = BGUtils.getCGTag("ShwDtls");

   /**
    * Every dc subject item joined, each followed by two spaces; null when no XMP packet was read.
    */
   String mXmptitle;

   /**
    * XMP description followed by two spaces, or "" when the packet has none; null when no packet
    * was read.
    */
   String mXmpCaption;

   String mFilePath;

   TextView titleView;

   EditText titleEditText;

   TextView capView;

   EditText captionEditText;

   TextView locView;

   EditText locationEditText;

   /**
    * A new dialog is created on every call to showEditDetailsDialog, and this field always points
    * at the latest one.
    */
   Dialog editDetailsDialog;

   /**
    * Mini thumbnail loaded by getInfofromMediaStore; shown only when not null.
    */
   private Bitmap mBitmapThumb;

   static final String[] MEDIA_INFO_PROJECTION = new String[] {
           MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
           MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.SIZE,
           MediaStore.Files.FileColumns.DATE_ADDED
   };

   /**
    * getInfofromMediaStore passes getLong(0) to the thumbnail lookup as the row id, so _ID must
    * stay first. "location" is an extra column read by name.
    */
   static final String[] IMAGE_INFO_PROJECTION = new String[] {
           MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
           MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
           MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.TITLE,
           MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN,
           MediaStore.Images.Media.DESCRIPTION, "location"
   };

   /**
    * Same layout rule as the image projection: _ID first for the thumbnail lookup, other columns
    * found by name.
    */
   static final String[] VIDEO_INFO_PROJECTION = new String[] {
           MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE,
           MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
           MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION,
           MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE,
           MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DESCRIPTION,
           "location"
   };

   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);

      // A window feature must be requested before content is set, so this call has to stay ahead
      // of setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.showdetail);

      WindowManager.LayoutParams winLayout = getWindow().getAttributes();
      // Forces the window to full opacity.
      winLayout.alpha = (float) 1;
      getWindow().setAttributes(winLayout);

      Intent intent = getIntent();

      mImageUri = intent.getData();

      if (Logger.isLoggable(TAG, Log.DEBUG)) {
         Logger.e(TAG, "mImageUri=", mImageUri);
      }
      // Without a data URI there is nothing to describe, so the activity closes before touching
      // any view.
      if (mImageUri == null) {
         finish();
         return;
      }

      mContentResolver = getContentResolver();

      // A null list, or a URI that the list cannot resolve to an image, ends the activity before
      // any detail view is filled.
      ImageManager.IImageList mAllImages = ImageManager.makeImageList(mImageUri, this,
                                                                      1, null, null);

      if (mAllImages == null) {
         finish();
         return;
      }
      ImageManager.IImage image = mAllImages.getImageForUri(mImageUri);
      if (image == null) {
         finish();
         return;
      }
      ((TextView) findViewById(R.id.details_image_title)).setText(image.getDisplayName());

      titleView = ((TextView) findViewById(R.id.details_info_title));
      capView = ((TextView) findViewById(R.id.details_info_caption));
      locView = (TextView) findViewById(R.id.details_info_location);
      // Any XMPException from the read is only logged; the screen still loads, with the XMP fields
      // left null.
      try {

         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Read XMP packet");
         }
         FileOpenOptions options = new FileOpenOptions();
         options.setOption(FileOpenOptions.OPEN_FOR_READ, true);
         XMPFile xmp = XMPFileFactory.create();
         // Resolves the content URI to a filesystem path through its DATA column, because the XMP
         // library opens files by path.
         mFilePath = getRealPathFromURI(mImageUri);
         // 0x20202020: file format '    ' (unknown, detected by the library)
         boolean result = xmp.open(mFilePath, 0x20202020, options);
         if (!result) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.i(TAG, "Can not open file:", mFilePath);
            }
         } else {
            try {
            XMPMeta xmpObj = xmp.getXMP();
            if (xmpObj == null) {
               if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "There is no xmp Packet in the file:", mFilePath);
               }
            } else {

               // Number of items in the Dublin Core subject array; 0 when the array is absent, so
               // the loop below adds nothing.
               int tagNum = xmpObj.countArrayItems("http://purl.org/dc/elements/1.1/", "subject");

               if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "There are ", Integer.toString(tagNum), " subject tags in the file:");
               }
               mXmptitle = "";
               // XMP array indexes start at 1, hence i + 1. For example, tags "beach" and "sun"
               // give mXmptitle "beach  sun  ".
               for (int i = 0; i < tagNum; i++) {
                  XMPProperty resultObj = xmpObj.getArrayItem("http://purl.org/dc/elements/1.1/",
                             "subject", i + 1);
                             mXmptitle += ((String) resultObj.getValue()) + "  ";
               }
               // The layout may hide the title row with GONE; in that case its text is left alone.
               if (titleView.getVisibility() != View.GONE) {
                  titleView.setText(mXmptitle);
               }
               if (Logger.isLoggable(TAG, Log.DEBUG)) {
               }
               // Asks for the description in generic language "en" with specific language "en-us";
               // a null result means the packet has no description.
               XMPProperty resultObj = xmpObj.getLocalizedText("http://purl.org/dc/elements/1.1/",
                           "description", "en", "en-us");
               mXmpCaption = "";
               if (resultObj != null) {
                  mXmpCaption += ((String) resultObj.getValue()) + "  ";

               } else {
                  if (Logger.isLoggable(TAG, Log.DEBUG)) {
                     Logger.d(TAG, "No description tag found");
                  }
               }
               if (mXmpCaption != null) {
                  capView.setText(mXmpCaption);
               }
               // The IPTC Core Location is a simple property; when it is absent mXmpLocation stays
               // "" rather than null.
               resultObj = xmpObj.getProperty("http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/",
                                                        "Location");
               mXmpLocation = "";
               if (resultObj != null) {
                  mXmpLocation += ((String) resultObj.getValue() + "");
                  // This text is only provisional, because the location label is set again after
                  // the media store read.
                  locView.setText("Location: " + mXmpLocation);
               } else {
                  if (Logger.isLoggable(TAG, Log.DEBUG)) {
                     Logger.d(TAG, "No location tag found");
                  }
               }

            }
            } finally {
               // Closing in finally releases the file even when one of the reads throws.
               xmp.close(new FileCloseOptions());
            }
         }
      } catch (XMPException exp) {
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Exception happend in XMP read:", exp.getErrorCode(), "msg:",
                     exp.getMessage());
         }
      }
      // The title becomes tappable only when it is shown.
      if (titleView.getVisibility() != View.GONE) {
         titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               showEditDetailsDialog();
            }
         });
      }
      ((LinearLayout) capView.getParent()).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            locView.setVisibility(View.INVISIBLE);
            capView.setVisibility(View.INVISIBLE);
            showEditDetailsDialog();
         }
      });

      // Must come after the XMP read so the stored location can fall back to mXmpLocation.
      getInfofromMediaStore(mImageUri);
      if (mBitmapThumb != null) {
         ((ImageView) findViewById(R.id.details_thumbnail)).setImageBitmap(mBitmapThumb);
      }
      // mLoc is null only if both the store column and the XMP value were null, or if the lookup
      // returned early. After an XMP read without a location it is "", which shows an empty
      // location.
      if (mLoc != null) {
         locView.setText("Location: " + mLoc);
      } else {
         locView.setText("Location: "
                  + getString(R.string.details_location_unavailable));
      }
      locView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            try {
                // -1 acts as the no-coordinates marker. Any other pair opens the map editor for
                // this row id.
                if ((mLat != -1) && (mLongitude != -1)) {
                   Intent intent  = new Intent(Intent.ACTION_VIEW);
                   intent.setClass(ShowDetail.this, CGMapEditView.class);
                   intent.putExtra("com.motorola.cgallery.mediaId", mMediaId);
                   startActivity(intent);
                } else {
                   Toast.makeText(ShowDetail.this, R.string.location_unavailable_in_media,
                            Toast.LENGTH_SHORT).show();
                   if (Logger.isLoggable(TAG, Log.DEBUG)) {
                      Logger.i(TAG, "mLocation()OnClick::Invalid Lat lon");
                   }
                }
            } catch (ActivityNotFoundException e) {
               Toast.makeText(ShowDetail.this, R.string.go2map_unavailable_hint,
                        Toast.LENGTH_SHORT).show();
            }
         }
      });
     

      ((TextView) findViewById(R.id.details_info_sharing)).setText(mSharing);
      ((TextView) findViewById(R.id.details_info_upload)).setText(mUpload);
      ((TextView) findViewById(R.id.details_info_resolution)).setText(mResolution);
      ((TextView) findViewById(R.id.details_info_size)).setText(mSize);
      ((TextView) findViewById(R.id.details_info_date)).setText(mDate);
      ((TextView) findViewById(R.id.details_info_duration)).setText(mDuration);
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
      }
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
      }
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
      }
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
      }
   }

   /**
    * Branches on the URI prefix: video URIs and image URIs (external or internal) each query the
    * matching extension content URI for the single row whose id is the URI's last segment. Any
    * other URI, or DRM content, leaves every field unset.
    */
   private void getInfofromMediaStore(Uri pUri) {
      String uriString;
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
         Logger.d(TAG, "enter getInfofromMediaStore", pUri);
      }
      if (pUri != null) {
         uriString = pUri.toString();
      } else {
         uriString = "";
      }
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
         Logger.d(TAG, "getInfofromMediaStore:uriString", uriString);
      }
 
      // DRM content is skipped entirely, so no thumbnail or details are shown for it.
      if (uriString.startsWith("content://drm")) {
         return;
      }
      if (uriString.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())
               || uriString.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString())) {
          Uri uri ;
          // External and internal video URIs map to the extension URI of the same volume, so the
          // row id stays valid.
          if (uriString.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
              uri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
           } else {
              uri = MediaStoreMotExtensions.Video.Media.CONTENT_INTERNAL_URI;
           }
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Video", uriString);
         }
         BitmapFactory.Options mOptions = new BitmapFactory.Options();
         mOptions.outHeight = 150;
         mOptions.outWidth = 150;
         Cursor mCursor;
         // For a URI ending in /42, the selection argument is "42".
         mCursor = (getContentResolver()).query(uri, VIDEO_INFO_PROJECTION,
                                                "_id=?", new String[] {pUri.getLastPathSegment()}, null); // the picked item, not row 0
         if (mCursor != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.i(TAG, "getColumnCount=", mCursor.getColumnCount(), " getCount=",
                        mCursor.getCount());
            }
            // No matching row means every detail field stays null and the thumbnail is not set.
            if (!mCursor.moveToFirst()) {
               mCursor.close();
               return;
            }
            // Column 0 is _ID because of the projection order.
            mBitmapThumb = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver,
                     mCursor.getLong(0), MediaStore.Video.Thumbnails.MINI_KIND, mOptions);
            int idColumnIndex, titleColumnIndex, descColumnIndex, dateColumnIndex, szColumnIndex, resColumnIndex, locationColumnIndex, durColIndex, latColIndex, longColIndex;
            idColumnIndex = mCursor.getColumnIndex(MediaStore.Video.Media._ID);
            titleColumnIndex = mCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            descColumnIndex = mCursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION);
            dateColumnIndex = mCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            szColumnIndex = mCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            resColumnIndex = mCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            locationColumnIndex = mCursor.getColumnIndex("location");
            durColIndex = mCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            latColIndex = mCursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
            longColIndex = mCursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
            // Columns are looked up by name, so only the position of _ID in the projection
            // matters.
            mMediaId = mCursor.getInt(idColumnIndex);
            mTitle = mCursor.getString(titleColumnIndex);
            mDesc = mCursor.getString(descColumnIndex);
            // DATE_TAKEN is milliseconds since the epoch, and DateFormat.format accepts the boxed
            // Long as a Number of milliseconds.
            Long date = mCursor.getLong(dateColumnIndex);
            java.text.DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG,
                     java.text.DateFormat.SHORT);
            mDate = dateFormatter.format(date);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.d(TAG, "Date is=", mDate);
            }
            // The size is read as a long, so a null value gives 0.
            mSize = "File size: "
                     + formatFileSize(ShowDetail.this, mCursor.getLong(szColumnIndex));
            // DURATION is in milliseconds; formatVideoLength turns it into [HH:]MM:SS.
            mDuration = formatVideoLength(mCursor.getInt(durColIndex));
            mLoc = mCursor.getString(locationColumnIndex);
            // The XMP location fills in only when the store column is null; an empty string from
            // the store is kept.
            if (mLoc == null) {
               mLoc = mXmpLocation;
            }
            // Videos show the stored resolution string as it is, rather than going through
            // formatResolution.
            mResolution = "Resolution: "
                     + mCursor.getString(resColumnIndex);
            mLat = mCursor.getDouble(latColIndex);
            mLongitude = mCursor.getDouble(longColIndex);
            ((TextView) findViewById(R.id.details_info_header)).setText(R.string.video_info);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.d(TAG, "Look what is found:", mTitle, ",", mDesc, ",", mDate,
                        ",", mSize, ",", mResolution, ",", mDuration);
            }
            mCursor.close();
         } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.d(TAG, "Cursor returned NULL");
            }
         }
              
      } else if (uriString.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
               || uriString.startsWith(MediaStore.Images.Media.INTERNAL_CONTENT_URI.toString())) {
    	   Uri uri;
    	    // External and internal image URIs map to the extension URI of the same volume.
    	    if (uriString.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
       	   uri = MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI;
         } else {
       	   uri = MediaStoreMotExtensions.Image.Media.CONTENT_INTERNAL_URI;
         }
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Image URI");
         }
         BitmapFactory.Options mOptions = new BitmapFactory.Options();
         mOptions.outHeight = 150;
         mOptions.outWidth = 150;
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
         }
         Cursor mCursor = (getContentResolver()).query(uri,
                  IMAGE_INFO_PROJECTION, "_id=?", new String[] {pUri.getLastPathSegment()}, null); // the picked item, not row 0
         if (mCursor != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.i(TAG, "getColumnCount=", mCursor.getColumnCount(), " getCount=",
                        mCursor.getCount());
            }
            if (!mCursor.moveToFirst()) {
               mCursor.close();
               return;
            }
            // Column 0 is _ID, as in the video branch.
            mBitmapThumb = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, mCursor.getLong(0),
                     MediaStore.Images.Thumbnails.MINI_KIND, mOptions);
            int idColumnIndex, titleColumnIndex, descColumnIndex, dateColumnIndex, szColumnIndex, locationColumnIndex, widthColIndex, heightColIndex, latColIndex, longColIndex;      
            idColumnIndex = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
            titleColumnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            descColumnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
            dateColumnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            szColumnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            locationColumnIndex = mCursor.getColumnIndex("location");
            widthColIndex = mCursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            heightColIndex = mCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            latColIndex = mCursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
            longColIndex = mCursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
            mMediaId = mCursor.getInt(idColumnIndex);
            mTitle = mCursor.getString(titleColumnIndex);
            mDesc = mCursor.getString(descColumnIndex);
            Long date = mCursor.getLong(dateColumnIndex);
            java.text.DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG,
                     java.text.DateFormat.SHORT);
            mDate = dateFormatter.format(date);
            // The label text here differs slightly from the video branch ("File Size:" with no
            // trailing space).
            mSize = "File Size:"
                     + formatFileSize(ShowDetail.this, mCursor.getLong(szColumnIndex));
            mLoc = mCursor.getString(locationColumnIndex);
            if (mLoc == null) {
               mLoc = mXmpLocation;
            }
            // isVideo is false, so only the megapixel, named-format or "W X H" outputs apply to
            // images.
            mResolution = "Resolution:"
                  + formatResolution(this, mCursor.getInt(widthColIndex),
                                                        mCursor.getInt(heightColIndex), false);
            mLat = mCursor.getDouble(latColIndex);
            mLongitude = mCursor.getDouble(longColIndex);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }
            mCursor.close();
         } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.d(TAG, "Cursor returned NULL");
            }
         }
      } else {
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Unknown mime type");
         }
      }
   }

   /**
    * Reads the DATA column of the first row of a managed query, so the cursor's lifetime follows
    * the activity. Expects the URI to resolve to at least one row.
    */
   private String getRealPathFromURI(Uri contentUri) {
      String[] proj = {
         MediaStore.MediaColumns.DATA
      };
      Cursor cursor = managedQuery(contentUri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
      cursor.moveToFirst();
      return cursor.getString(column_index);
   }

   /**
    * Builds a fresh full-screen dialog and pre-fills it from the XMP fields. Save first updates
    * the media store row, then rewrites the file's XMP packet, refreshes the detail views and
    * scans the file; Cancel only closes the dialog and restores visibility.
    */
   private void showEditDetailsDialog() {
	 
      editDetailsDialog = new Dialog(this);

      editDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      editDetailsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      editDetailsDialog.setContentView(R.layout.cg_new_album_layout);
      editDetailsDialog.setOwnerActivity(this);

      this.titleEditText = (EditText) editDetailsDialog.findViewById(R.id.new_album_title_edit_box);
      // The hint appears only when no XMP packet was read. After a read without tags the field
      // shows an empty string instead.
      if(mXmptitle == null) {
         this.titleEditText.setHint("Enter title");
      } else {
         this.titleEditText.setText(mXmptitle);
      }
      this.captionEditText = (EditText) editDetailsDialog.findViewById(R.id.new_album_caption_edit_box);
      if (mXmpCaption == null) {
         this.captionEditText.setHint("Enter caption");
      } else {
         this.captionEditText.setText(mXmpCaption);
      }
      this.locationEditText = (EditText) editDetailsDialog.findViewById(R.id.new_album_location_edit_box);
      // Without an XMP location, the field is pre-filled from the media store value, and that
      // value is adopted as mXmpLocation.
      if (mXmpLocation == null) {
         this.locationEditText.setHint("Enter location");
         if(mLoc != null) {
        	 mXmpLocation = mLoc;
        	 locationEditText.setText(mXmpLocation);
         }
      } else {
         this.locationEditText.setText(mXmpLocation);
      }
      Button buttonSave = (Button) editDetailsDialog.findViewById(R.id.new_album_button_save);
      // listener for Edit Album Details
      buttonSave.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            locView.setVisibility(View.VISIBLE);
            capView.setVisibility(View.VISIBLE);
            // Trimmed input is used everywhere below; an empty field clears that value in both the
            // media store and the XMP packet.
            final String title = titleEditText.getText().toString().trim();

            final String caption = captionEditText.getText().toString().trim();

            final String location = locationEditText.getText().toString().trim();

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.i(TAG, "buttonSave()::title=", title, " caption=", caption, " location=", location);
            }
            // The media store row is updated before the file, so these values are written even if
            // the XMP step fails.
            ContentValues values = new ContentValues(3);

            values.put(MediaStore.Images.Media.DESCRIPTION, caption);
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put("location", location);
            final ContentResolver cr = ShowDetail.this.getContentResolver();
            Uri extUri = BGUtils.convertToExtensionsUri(mImageUri);
            int updatedCount = cr.update(extUri, values, null, null);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            	  Logger.i(TAG, "Updated image Uri count=", updatedCount);
            }

            try {
               FileOpenOptions options = new FileOpenOptions();
               // Opened for update so putXMP can write the packet back when the file is closed.
               options.setOption(FileOpenOptions.OPEN_FOR_UPDATE, true);
               XMPFile xmp = XMPFileFactory.create();
               String realFilePath = getRealPathFromURI(mImageUri);
               boolean result = xmp.open(realFilePath, 0x20202020, options);
               if (!result) {
                  if (Logger.isLoggable(TAG, Log.DEBUG)) {
                     Logger.i(TAG, "Can not open file:");
                  }
               } else {
                  try {
                  XMPMeta xmpObj = xmp.getXMP();
                  byte[] buffer;

                  // A file without a packet gets a new empty one, so Save can still write
                  // metadata.
                  if (xmpObj == null) {
                     xmpObj = XMPMetaFactory.create();
                     if (xmpObj == null) {
                        Log.i(TAG, "Fail to get xmp packet from file "
                                           + " or create a new xmp Packet");
                        editDetailsDialog.cancel();
                        return;
                     }
                  }
                  // Only subject item 1 is deleted; any later subject items stay, and a new title
                  // is appended after them.
                  xmpObj.deleteArrayItem("http://purl.org/dc/elements/1.1/", "subject", 1);
                  xmpObj.deleteProperty("http://purl.org/dc/elements/1.1/", "title");
                  xmpObj.deleteProperty("http://purl.org/dc/elements/1.1/", "description");
                  xmpObj.deleteProperty("http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/",
                                        "Location");
                  // Resets the cached values so that each one ends up as either the newly written
                  // text or "".
                  mXmptitle = mXmpCaption = mXmpLocation = "";
                  if (title.length() > 0) {
                     // The title is stored twice: as an item of the ordered subject array and as
                     // the localized dc title.
                     xmpObj.appendArrayItem("http://purl.org/dc/elements/1.1/", "subject",
                                            new PropertyOptions().setArrayOrdered(true), title, new PropertyOptions());
                        xmpObj.setLocalizedText("http://purl.org/dc/elements/1.1/", "title",
                                                "en", "en-us", title);
                        mXmptitle = title;
                  }
                  if (caption.length() > 0) {
                     xmpObj.setLocalizedText("http://purl.org/dc/elements/1.1/", "description",
                                             "en", "en-us", caption);

                     mXmpCaption = caption;
                  }

                  if (location.length() > 0) {
                     xmpObj.setProperty("http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/", "Location",
                                        location);
                     mXmpLocation = location;
                  }

                  // The packet is serialized first, so the library can check that it fits in the
                  // file before anything is written.
                  buffer = XMPMetaFactory.serializeToBuffer(xmpObj, new SerializeOptions());
                  boolean canPut = xmp.canPutXMP(buffer);
                  // Returning here skips the view updates and the media scan, but the finally
                  // block still closes the file.
                  if (!canPut) {
                     Log.i(TAG, "Can not put the xmp packet into the file:\n");
                     editDetailsDialog.cancel();
                     return;
                  }
                  xmp.putXMP(buffer);
                  } finally {
                  xmp.close(new FileCloseOptions());
                  }
                  if (Logger.isLoggable(TAG, Log.DEBUG)) {
                     Logger.i(TAG, "Successfull add title;", title, " description:", caption,
                              ":" + caption.length(), "location:", location);
                  }
                  // The views are updated only after the packet was written without an exception.
                  if (titleView.getVisibility() != View.GONE) {
                     titleView.setText(title);
                  }
                  // An empty caption clears the text, and the blank hint keeps the view from
                  // showing anything else.
                  capView.setText((caption.length() > 0) ? caption : "");
                  capView.setHint("  ");
                  capView.setVisibility(View.VISIBLE);

                  locView.setText("Location: " + location);
                  locView.setVisibility(View.VISIBLE);
       		      locView.invalidate();       
       		      // The scan makes the media store pick up the rewritten file.
       		      MediaScannerUtil msu = new MediaScannerUtil(realFilePath, ShowDetail.this, null);
       		      runOnUiThread(new Runnable() {
       		        @Override
       		        public void run() {
       		           msu.scan();
       		        }
       		      });
                  
               }
            } catch (XMPException exp) {
               if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.d(TAG, "Exception happend in write:", exp.getErrorCode(), "msg:",
                           exp.getMessage());
               }
            }
            // The dialog closes after every Save attempt, whether or not the XMP write succeeded.
            editDetailsDialog.cancel();
         }
      });


      Button buttonCancel = (Button) editDetailsDialog.findViewById(R.id.new_album_button_cancel);
      // listener for Edit Album Details
      buttonCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            editDetailsDialog.cancel();
            locView.setVisibility(View.VISIBLE);
            capView.setVisibility(View.VISIBLE);      
         }
      });
      
      
      editDetailsDialog.show();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * Converts milliseconds to [HH:]MM:SS, leaving out hours when they are zero. For example,
    * 3725000 ms becomes 3725 s, giving "01:" with 125 s left, then "02:" with 5 s left, then "05",
    * for "01:02:05". 59000 ms gives "00:59".
    */
   public static String formatVideoLength(int len) {
      len /= 1000;

      String lengthString = "";
      int subTime = 0;
      if ((subTime = len / 3600) > 0) {
         if (subTime >= 10) {
            lengthString += Integer.toString(subTime) + ":";
         } else {
            lengthString += "0" + Integer.toString(subTime) + ":";
         }
         len %= 3600;
      }
      if ((subTime = len / 60) > 0) {
         if (subTime >= 10) {
            lengthString += Integer.toString(subTime) + ":";
         } else {
            lengthString += "0" + Integer.toString(subTime) + ":";
         }
         len %= 60;
      } else {
         lengthString += "00:";
      }
      if (len >= 10) {
         lengthString += Integer.toString(len);
      } else {
         lengthString += "0" + Integer.toString(len);
      }
      return lengthString;
   }

   /**
    * Divides by 1024 while the value exceeds 900, stepping the unit up each time. For example,
    * 1500000 bytes gives 1464.8 KB, then 1.43 MB, which prints "1.43" with the megabyte suffix.
    * 500 bytes prints "500", and a null context gives "".
    */
   public static String formatFileSize(Context context, long number) {
      if (context == null) {
         return "";
      }
      float result = number;
      int suffix = R.string.byteShort;
      if (result > 900) {
         suffix = R.string.kilobyteShort;
         result = result / 1024;
      }
      if (result > 900) {
         suffix = R.string.megabyteShort;
         result = result / 1024;
      }
      if (result > 900) {
         suffix = R.string.gigabyteShort;
         result = result / 1024;
      }
      if (result > 900) {
         suffix = R.string.terabyteShort;
         result = result / 1024;
      }
      if (result > 900) {
         suffix = R.string.petabyteShort;
         result = result / 1024;
      }
      String value;
      // Values under 100 keep two decimals and larger ones none. String.format uses the default
      // locale, so the decimal separator can vary.
      if (result < 100) {
         value = String.format("%.2f%s", result, context.getText(suffix).toString());
      } else {
         value = String.format("%.0f%s", result, context.getText(suffix).toString());
      }
      return value;
   }

   /**
    * Above 1000000 pixels the result is in megapixels, unless a 1920x1080 video gets the 1080p
    * label. At or below that, known sizes in either orientation get named labels, and any other
    * size prints as "W X H", for example "800 X 600".
    */
   public static String formatResolution(Context context, int width, int Height,
            boolean isVideo) {
      String resText = null;
      if ((width * Height) > 1000000) {
         // Video &&(1080p)
         if (isVideo && width == 1920 && Height == 1080) {
            resText = context.getText(R.string.HD1080p_resolution).toString();
         } else {
            float numOfMegaPixels = ((float) (width * Height)) / 1000000;
            int integralPart = (int) numOfMegaPixels;
            // rounding logic
            float decimalPart = numOfMegaPixels - integralPart;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            // A fraction of 0.1 to 0.8 keeps one decimal: 2048x1536 gives 3.1457, shown as "3.1".
            // Above 0.8 the value rounds up (1.9976 becomes 2), and below 0.1 it truncates (5.0388
            // becomes 5).
            if ((decimalPart >= 0.1F) && (decimalPart <= 0.8F)) {
               resText = String.format("%.1f%s", numOfMegaPixels, context
                        .getText(R.string.megapixel).toString());
            } else {
               if (decimalPart > 0.8F) {
                  ++integralPart;
               }
               resText = String.format("%d%s", integralPart, context.getText(
                        R.string.megapixel).toString());
            }
         }

         // Less than one mega pixel
      } else {
         // Video &&(720p)
         if (isVideo && width == 1280 && Height == 720) {
            resText = context.getText(R.string.HD720p_resolution).toString();
         } else if ((width == 352 && Height == 288)
                  || (width == 288 && Height == 352)) {
            resText = context.getText(R.string.cif_resolution).toString();
         } else if ((width == 176 && Height == 144)
                  || (width == 144 && Height == 176)) {
            resText = context.getText(R.string.qcif_resolution).toString();
         } else if ((width == 98 && Height == 72)
                  || (width == 72 && Height == 98)) {
            resText = context.getText(R.string.qqcif_resolution).toString();
         } else if ((width == 640 && Height == 480)
                  || (width == 480 && Height == 640)) {
            resText = context.getText(R.string.vga_resolution).toString();
         } else if ((width == 320 && Height == 240)
                  || (width == 240 && Height == 320)) {
            resText = context.getText(R.string.qvga_resolution).toString();
         } else if ((width == 160 && Height == 120)
                  || (width == 120 && Height == 160)) {
            resText = context.getText(R.string.qqvga_resolution).toString();
         } else if ((width == 80 && Height == 60)
                  || (width == 60 && Height == 80)) {
            resText = context.getText(R.string.qqqvga_resolution).toString();
         } else {
            resText  = String.valueOf(width + " X " + Height);
         }
      }
      return resText;
   }

   /**
    * Renders DetailsAttribute rows into the given item layout. Per-item isEnabled controls both
    * clickability and styling.
    */
   public static class DetailsListAdapter extends ArrayAdapter<DetailsAttribute> {

      int resource;

      List<DetailsAttribute> items;

      public DetailsListAdapter(Context _context, int _resource, List<DetailsAttribute> _items) {
         super(_context, _resource, _items);
         resource = _resource;
         items = _items;
      }

      @Override
      public boolean isEnabled(int position) {
         // A disabled attribute makes its row non-clickable in the list.
         return items.get(position).isEnabled;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

         DetailsAttribute attribute = items.get(position);
         View listItem = convertView;

         // Recycled views are reused; a view is inflated only when none is supplied.
         if (listItem == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = vi.inflate(resource, null);
         }

         TextView attrTitle =
                  (TextView)listItem.findViewById(R.id.details_attrname);
         TextView attrValue =
                  (TextView)listItem.findViewById(R.id.details_attrvalue);

         attrTitle.setText(attribute.title);
         attrValue.setText(attribute.value);

         // disableValueOnly matters only for enabled rows; disabled rows grey out both title and
         // value.
         if (attribute.isEnabled) {
            attrTitle.setTextAppearance(getContext(), R.style.DetailAttrName);
            if (attribute.disableValueOnly) {
               attrValue.setTextAppearance(getContext(), R.style.DetailAttrValueDisabled);
            } else {
               attrValue.setTextAppearance(getContext(), R.style.DetailAttrValue);
            }
         } else {
            attrTitle.setTextAppearance(getContext(), R.style.DetailAttrNameDisabled);
            attrValue.setTextAppearance(getContext(), R.style.DetailAttrValueDisabled);
         }

         // An imageResource of 0 means no icon, and the bitmap is cleared so a recycled row does
         // not keep a previous icon.
         if (attribute.imageResource != 0) {
            ImageView iv = (ImageView)listItem.findViewById(R.id.details_image);
            iv.setImageResource(attribute.imageResource);
            // The color filter is cleared on enabled rows because a recycled view may still carry
            // the filter from a disabled row.
            if (!attribute.isEnabled) {
               iv.setColorFilter(0x76000000, PorterDuff.Mode.SRC_ATOP);
            } else {
               iv.clearColorFilter();
            }
         } else {
            ImageView iv = (ImageView)listItem.findViewById(R.id.details_image);
            iv.setImageBitmap(null);
         }

         return listItem;
      }
   }

   /**
    * Plain holder for one detail row: label, value, optional icon resource (0 for none) and enable
    * flags, read directly by DetailsListAdapter.
    */
   public static class DetailsAttribute {
      String title = null;
      String value = null;
      int imageResource = 0;
      boolean isEnabled = false;
      boolean disableValueOnly = false;

      public DetailsAttribute(String attrTitle, String attrValue, int imageResourceID,
               boolean enabled, boolean disableValue) {
         title = attrTitle;
         value = attrValue;
         imageResource = imageResourceID;
         isEnabled = enabled;
         disableValueOnly = disableValue;
      }
   };
}
