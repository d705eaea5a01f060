/*
 * Collects the gallery's static helpers: launchers for the editing, info, sharing, slideshow,
 * print and media-renderer screens, plus queries against the media store and the account and
 * provider tables, storage and network checks, and small value converters. Most launchers check
 * their arguments, fill an Intent with extras and pass it to the shared startActivity or
 * startActivityForResult wrappers. Those wrappers turn off the transition animation and show a
 * toast when nothing can handle the intent. When a selection holds multishot media, several
 * launchers first set a preference key on the DialogUtils singleton; if it then reports that a
 * confirmation is due, they load the prepared intent or data into it and show a dialog instead of
 * launching. The only mutable static state is the lazily built background executor, whose threads
 * run at background priority.
 */
package com.motorola.cgallery.util;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.android.storage.MotoEnvironment;
import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.provider.GAMSHelper;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.location.GeoTaggingUtils;
import com.motorola.cgallery.AlbumEdit;
import com.motorola.cgallery.BrowseImages;
import com.motorola.cgallery.CGMapEditView;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.Dlna.DeviceFinderGalleryActivity;
import com.motorola.cgallery.Dlna.DlnaUtil;
import com.motorola.cgallery.ExternalActionHelper;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.ProviderCapabilityCache;
import com.motorola.cgallery.TagEdit;
import com.motorola.cgallery.TagEditOnline;
import com.motorola.cgallery.activities.EditLocalAlbumInfo;
import com.motorola.cgallery.activities.EditLocalPictureInfo;
import com.motorola.cgallery.activities.EditLocalVideoInfo;
import com.motorola.cgallery.activities.EditOnlineAlbumInfo;
import com.motorola.cgallery.activities.EditOnlineMediaInfo;
import com.motorola.cgallery.activities.RotateImage;
import com.motorola.cgallery.activities.ShowOnlineAlbumInfo;
import com.motorola.cgallery.activities.ShowPictureInfo;
import com.motorola.cgallery.activities.ShowVideoInfo;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.checkinwrapper.CheckinLog;
import com.motorola.cmp.util.StringUtils;
import com.motorola.cmp.util.database.SqlWhereHelpers;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.LRUBitmapCacheLook10Customizer;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedMedia.downloadManager.ConnectedMediaDownloadManager;
import com.motorola.motgallery.CropImage;
import com.motorola.motgallery.GallerySettings;
import com.motorola.motgallery.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BGUtils {
	
	/**
	 * Relays content change notifications to at most one callback. The Handler given to the
	 * constructor decides which thread onChange runs on, and changes that arrive before
	 * setCallback is called are dropped.
	 */
	public static class ContentListener extends ContentObserver {

		/**
		 * Replaced by each setCallback call; while it is null, notifications are ignored.
		 */
		IChangeListener mCallback;
		
		public ContentListener(Handler handler) {
			super(handler);
		}

		public interface IChangeListener {
			public void onChange(boolean selfChange);
		}

		public void setCallback(IChangeListener cb) {
			mCallback = cb;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (mCallback != null) {
				mCallback.onChange(selfChange);
			}
		}

	}
    
    /**
     * Built through getCGTag, so every log line from this class carries the cg. prefix.
     */
    private static final String TAG = getCGTag("BGUtils");
    
    /**
     * Pool sizing for backgroundTaskExecutor. The timeout is in seconds and, because core-thread
     * timeout is never enabled, only applies to threads above the core size.
     */
    private static final int BG_CORE_POOL_SIZE = 1;
    private static final int BG_MAX_POOL_SIZE = 4;
    private static final int BG_THREAD_TIMEOUT = 60;

    /**
     * Created by the first backgroundTaskExecutor call and reused after that for the life of the
     * process.
     */
    private static ExecutorService sBackgroundTaskPool = null;
    
    /**
     *  Contains MEDIA information list of the pictures selected for local actions
     */
    public static final String MEDIA_DATA_LIST = "local_media_data_list";
    
    /**
     * Contains MEDIA ids of the pictures selected for local actions
     */
    public static final String MEDIA_IDS = "local_media_ids";
   
    public static final String ALBUM_POSITIONS = "selected_album_positions";
    /**
     * Extra keys for the album editor: URIS holds all selected URIs as one comma-joined string,
     * while TITLES and CAPTIONS are string-list extras added only when the caller supplies them.
     */
    public static final String URIS = "uris";
    public static final String TITLES = "titles";
    public static final String CAPTIONS = "captions";
    /**
     * Action type that makes the sharing launchers build a share intent; any other non-empty
     * action type builds a quick-upload intent instead. The deprecated album launcher also uses it
     * as the chooser title when none is given.
     */
    public static final String SHARE = "SHARE";
    public static final String QUICK_UPOAD = "QUICK_UPOAD";
    /**
     * Placeholder text that updateLocationForMedia treats as no location: as the old address it
     * selects rows whose location is NULL, and as the new address it makes every row be skipped.
     */
    public static final String UNKNOWN_LOCATION = "Unknown location";
    /**
     * JSON keys looked up by getMediaIdAndAlbumIdFromAppParams.
     */
    public static final String ALBUMID = "albumid";
    public static final String MEDIAID = "mediaid";
    /**
     * Marker that the single-item launchSocialSharingForMedia returns when it showed a multishot
     * dialog instead of a chooser. It is one shared instance, so a reference comparison tells it
     * apart from a real intent.
     */
    public static final Intent sEmptyIntent = new Intent();
    
    public static final String CG_DATA_INTENSIVE_MSG_SHOWN =
    		"cg_data_intensive_msg_shown";
    public static final String IS_REMGEO_SHOWING = "is_location_remove_dlg_showing";
    
    public static final String SHARE_TYPE = "share_type";
    
    public static final String DATA_MANAGER_ACTIVITY = "com.motorola.blur.datamanager.app.START_DATA_SAVER_MODE_ACTIVITY";
    
    static final String[] SOCIAL_SOURCE_PROJECTION = {"_id", "raw_contact_id", "contact_id"};
    
    // Slide Show gallery preferences

    private static final String PREF_SLIDESHOW_AUTOREPEAT =
        "pref_gallery_slideshow_repeat_key";
    /**
     * Preference keys that upgradePreferences copies from the old preference file to the new one;
     * the interval and the transition are stored as strings, the other three as booleans.
     */
    private static final String PREF_SLIDESHOW_INTERVAL =
        "pref_gallery_slideshow_interval_key";
    private static final String PREF_SLIDESHOW_SHUFFLE =
        "pref_gallery_slideshow_shuffle_key";
    private static final String PREF_SLIDESHOW_TRANSITION =
        "pref_gallery_slideshow_transition_key";
    private static final String PREF_SHOW_FRIEND = 
    	"pref_gallery_display_friend_activity";
    
    /**
     * Fallbacks used by upgradePreferences when the old file lacks a key or holds it under another
     * type.
     */
    private static final String DEFAULT_SLIDESHOW_INTERVAL = "2";

    private static final String DEFAULT_SLIDESHOW_TRANSITION = "0";

    private static final boolean DEFAULT_SLIDESHOW_SUFFLE = false;

    private static final boolean DEFAULT_SLIDESHOW_AUTOREPEAT = false;
    public static final int PROVIDER_MEDIA_ID = 0;
    public static final int PROVIDER_ALBUM_ID = 1;
    
    public static final int LEFT_NAVIGATION = -1;
    public static final int RIGHT_NAVIGATION = 1;
    
    public static final int LAUNCH_NO_MASS_STORAGE = 101;

    public static final int REMOVE_GEO_DLG_ID = 100;
    
    /// Request code for cm setup wizard
    public static final int REQ_CODE_MC_SETUP = 101;
    
    /**
     * Builds the executor on first use and returns the same instance afterwards. Tasks wait in an
     * unbounded queue behind one core thread. A ThreadPoolExecutor only adds threads past the core
     * size when its queue refuses a task, and this queue has no bound, so in practice the tasks
     * run one at a time.
     */
    public static ExecutorService backgroundTaskExecutor() {
        if (sBackgroundTaskPool == null) {
            sBackgroundTaskPool = new ThreadPoolExecutor(BG_CORE_POOL_SIZE, BG_MAX_POOL_SIZE,
                    BG_THREAD_TIMEOUT, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
	                        public Thread newThread(Runnable r) {
	                            // Each worker is a BgThread, so every task runs at background
	                            // priority.
	                            return new BgThread(r);
	                        }
                    		}
            		);
        }
        return sBackgroundTaskPool;
    }

    /**
     * Thread whose run lowers its own priority before running the wrapped task.
     */
    static class BgThread extends Thread {

        public BgThread(Runnable r) {
            super(r);
        }

        @Override
        public void run() {
            // Set inside run, on the worker itself, because setThreadPriority with a single
            // argument changes the calling thread; setting it in the constructor would change the
            // thread that created the worker instead.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);           
            super.run();
        }
    }
    
    /**
     * Reads the shooting_mode column of one media row and reports whether it equals 2. A null
     * resolver or URI, a non-image URI, an empty result or any exception all give false.
     */
    public static boolean isMultishot(Uri contenturi, ContentResolver cr) {
		Cursor c = null;
		int shootingmode = 0;
		boolean result = false;
		try {
			if (cr != null && contenturi != null) {
				// Only URIs under the external images table are queried; video and internal URIs
				// leave shootingmode at 0.
				if (isImageUri(contenturi)) {
					String[] projection = {"shooting_mode"};					
					c = cr.query(contenturi, projection, null, null, null);
					if (c != null && c.moveToFirst()) {
						// Any exception from the query or from reading the column is logged below
						// and leaves the mode at its last value, which is 0 unless the read
						// succeeded.
						shootingmode = c.getInt(c.getColumnIndex("shooting_mode"));
					}
				} 
			}
		} catch (Exception ex) {
			Log.v(TAG, ex.toString());
		}
		// Closed after the try and catch so the cursor is released even when reading threw.
		if (c != null) {
			c.close();
		}
		// The mode must be exactly 2; a missing row leaves 0 and gives false.
		if (shootingmode == 2) {
			result = true;
		}
		return result;

	}

    /**
     * Prefixes a tag with cg., so BGUtils becomes cg.BGUtils. A null or empty tag yields an empty
     * string rather than cg. alone.
     */
    public static String getCGTag(final String tag) {
        return StringUtils.isEmpty(tag) ? "" : "cg." + tag;
    }

    /**
     * Sets the two menu items from the selection count. With 0 of 5 selected both items are
     * hidden; with 2 of 5 only the unselect item shows. The select item is hidden in every valid
     * case. A count below 0 or above the total, a total of 0, or a null menu leaves the menu
     * untouched.
     */
    public static void handleSelectUnSelectOptionMenus(int numselected, int totalcount, Menu menu, int selectid,
            int unselectid) {
        
        if(menu != null)
        {
	        if (numselected >= 0 && totalcount > 0 && numselected <= totalcount) {
	            // don't allow unselect when numselected zero
	           if(numselected == 0)
	           {
	        	   menu.findItem(selectid).setVisible(false);
	        	   menu.findItem(unselectid).setVisible(false);
	           }
	           else
	           {
	        	   menu.findItem(selectid).setVisible(false);
	        	   menu.findItem(unselectid).setVisible(true);
	           }
	            
	        }
        }
    }

    /**
     * Gives the service mode enum for the given action 0 - View 1 - Pick 2 -
     * Get Content
     * 
     * @param action
     * @return
     */
    public static int getServiceModeType(String action) {
        int serviceModeType = 0; // 0 - View
        // Any other action, including null, keeps the view mode.
        if (Intent.ACTION_PICK.equals(action)) {
            serviceModeType = 1; // 1 - Pick
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            serviceModeType = 2; // 2 - Get Content
        }
        return serviceModeType;
    }

    /**
     * Returns true when no internal memory was found. The flag starts true and is cleared as soon
     * as any storage root reports that it is not removable.
     */
    public static boolean getInternalMemoryStatus(Activity context) {
        boolean isInternalMemoryAbsent = true; // == not present

        File[] roots = MotoEnvironment.getExternalStorageDirectories();
        // All roots are checked; a single non-removable root is enough to return false.
        for (File root : roots)
            if (!MotoEnvironment.isExternalStorageRemovable(root.getPath())) {
                isInternalMemoryAbsent = false;
            }
        return isInternalMemoryAbsent;
    }

    /**
     * Maps the external storage state to a message to show the user. Checking, shared (mass
     * storage) and the removed, unmounted, bad-removal and no-filesystem states each get a string;
     * any other state, including mounted and read-only mounted, returns null.
     */
    public static String getSDCardStatus(Activity context) {        
        String noStorageText = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_CHECKING)) {
            noStorageText = context.getString(R.string.preparing_sd);
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            noStorageText = context.getString(R.string.no_storage_ums);
        } else if (state.equals(Environment.MEDIA_REMOVED) || state.equals(Environment.MEDIA_UNMOUNTED) || state.equals(Environment.MEDIA_BAD_REMOVAL)
                || state.equals(Environment.MEDIA_NOFS)) {
            noStorageText = context.getString(R.string.no_storage);
        }        
        return noStorageText;
    }

    /**
     * True for the same six media broadcast actions that registerSDCardReveiver listens for. The
     * action must not be null.
     */
    public static boolean isSDCardRemoved(String action) {
        return (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)
                || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_REMOVED)
                || action.equals(Intent.ACTION_MEDIA_SHARED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE));
    }

    /**
     * Wraps ContentResolver.query so that an UnsupportedOperationException from the provider gives
     * null instead of propagating; other exceptions still propagate. A null result means either no
     * resolver or an unsupported query.
     */
    public static Cursor query(final Context context, final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        ContentResolver resolver;
        Cursor cursor = null;
        try {
            resolver = context.getContentResolver();
            if (resolver != null) {
                cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        } catch (UnsupportedOperationException ex) {
            // No cursor
        }
        return cursor;
    }

    /**
     * Treats any row from the media scanner URI as a scan in progress. A null cursor, from an
     * unsupported or failed query, counts as not scanning.
     */
    public static boolean isMediaScannerScanning(Context context) {
        boolean result = false;
        Uri scannerUri = MediaStore.getMediaScannerUri();
        String[] volumeOnlyProjection = new String[] {MediaStore.MEDIA_SCANNER_VOLUME};

        Cursor cursor = query(context, scannerUri, volumeOnlyProjection, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Registers the receiver for the six storage-loss broadcasts that isSDCardRemoved recognizes.
     * The caller owns the registration and must unregister it before the activity is destroyed.
     */
    public static void registerSDCardReveiver(Activity activity, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        // Media broadcasts carry the mount point as a file: data URI, and a filter with no data
        // scheme does not match intents that carry data, so without this line none of the actions
        // would be delivered.
        filter.addDataScheme("file");
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Null-tolerant wrappers so callers can pass items that findItem did not find.
     */
    public static void setMenuItemVisibility(MenuItem menuItem, boolean val) {
        if (menuItem != null) {
            menuItem.setVisible(val);
        }
    }
    
    public static void setMenuItemDisable(MenuItem menuItem, boolean val) {
        if (menuItem != null) {
            menuItem.setEnabled(val);
        }
    }

    /**
     * Check if Kodak Perfect Touch compatible device is installed. NOTE: This
     * currently returns true if ANY version of KPT is installed
     * 
     * @param ctx
     * @return true if device installed
     */
    public static boolean isKodakPerfectTouchInstalled(Context ctx) {
        // Detects the package only by name. Any installed version counts, and a null context gives
        // false.
        if (ctx != null) {
            PackageInfo packageinfo = null;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent; the
                // empty catch leaves packageinfo null, which becomes false below.
                packageinfo = ctx.getPackageManager().getPackageInfo("com.kodak.kpt", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
            if (packageinfo == null) {
                return false;
            } else {
                return true;
            }

        }
        return false;
    }

    /**
     * Opens the dashboard and then finishes the caller. The finish runs whether or not the launch
     * succeeded, because startActivity reports failure only through its return value and a toast.
     */
    public static void launchGalleryHome(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, Dashboard.class);
            startActivity(activity, intent);
            activity.finish();
        }

    }

    /**
     * Opens the local video info editor for the URI; the result returns to the caller under
     * requestCode.
     */
    public static void launchEditVideoInfo(Activity activity, Uri uri, int requestCode) {
        if (activity != null && uri != null) {
            Intent intent = new Intent(activity, EditLocalVideoInfo.class);
            intent.setData(uri);
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Unlike the local editors, this requires the spec but not the URI, and it starts the screen
     * without asking for a result.
     */
    public static void launchEditNetworkMediaInfo(Activity activity, Uri uri, ImageGroupSpec imageGroupSpec,
            int requestCode) {
        if (activity != null && imageGroupSpec != null) {
            // The spec supplies the edit action, the data and its own extras; setClass then points
            // the intent at the online editor while keeping all of them.
            Intent intent = imageGroupSpec.toIntent(Intent.ACTION_EDIT, uri);
            intent.setClass(activity, EditOnlineMediaInfo.class);
            startActivity(activity, intent);
        }
    }

    public static void launchEditLocalPictureInfo(Activity activity, Uri uri, int requestCode) {
        if (activity != null && uri != null) {
            Intent intent = new Intent(activity, EditLocalPictureInfo.class);
            intent.setData(uri);
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Sends the URI as data with the action string above to whatever external app handles it; if
     * none is installed, the wrapper shows a toast.
     */
    public static void launchKodakPerfectTouch(Activity activity, Uri uri, int requestCode) {
        if (activity != null && uri != null) {
            Intent intent = new Intent("com.kodak.kpt.ACTION_KPT",uri);
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Starts an external app by action string only; a missing handler ends in the no-activity
     * toast.
     */
    public static void launchVerizonVOD(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent("com.pv.verizon.vod.ACTION_START");
            startActivity(activity, intent);
        }
    }

    /**
     * Opens the album editor for the selected URIs. An empty or null URI list does nothing.
     */
    public static void launchEditAddAlbum(Activity activity, ArrayList<Uri> uris, ArrayList<String> titles,
            ArrayList<String> captions, int requestCode, boolean iscontainsmultishot) {
    	
        if (activity != null && uris != null && uris.size() != 0) {
            Intent intent = new Intent(activity, AlbumEdit.class);
            // StringUtils.appendStringBetweenValues with a comma separator turns the URI list into
            // one string extra.
            intent.putExtra(URIS, StringUtils.appendStringBetweenValues(uris, ","));
            if (titles != null) {
                intent.putStringArrayListExtra(TITLES, titles);
            }
            if (captions != null) {
                intent.putStringArrayListExtra(CAPTIONS, captions);
            }
            if(iscontainsmultishot)
            {
            	// The multishot preference key is set before isShowConfDialog is consulted on the
            	// next line.
            	DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM,activity.getApplicationContext().getContentResolver());	
            }
            
            // When a confirmation is due, the intent and request code go to DialogUtils.load and a
            // dialog id is shown instead of starting the editor here. The multiple-item id is used
            // when more than one URI is selected.
            if(iscontainsmultishot && DialogUtils.getInstance().isShowConfDialog())
            {
            	DialogUtils.getInstance().load(activity,intent,requestCode);
            	activity.showDialog(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM : DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM);
            }
            else
            {
            	startActivityForResult(activity, intent, requestCode);
            }
            
        }
    }

    /**
     * Launch EditAddAlbum activity with the local media ids and media data
     * of the selected items.
     * 
     * @param activity
     * @param mediaids
     * @param mediaDataList
     * @param uris
     * @param titles
     * @param captions
     * @param requestCode
     * @param iscontainsmultishot
     */
    public static void launchEditAddAlbum(Activity activity, ArrayList<String> mediaids, ArrayList<SocialShare.MediaData> mediaDataList,
            ArrayList<Uri> uris, ArrayList<String> titles, ArrayList<String> captions, int requestCode,boolean iscontainsmultishot) {
        // Same flow as the overload above, with the local media ids and their MediaData entries
        // passed along as extra lists whenever they are not null.
        if (activity != null && uris != null && uris.size() != 0) {
            Intent intent = new Intent(activity, AlbumEdit.class);
            intent.putExtra(URIS, StringUtils.appendStringBetweenValues(uris, ","));
            if (titles != null) {
            	
                intent.putStringArrayListExtra(TITLES, titles);
            }
            if (captions != null) {
                intent.putStringArrayListExtra(CAPTIONS, captions);
            }
            if (mediaids != null) {
                intent.putStringArrayListExtra(MEDIA_IDS, mediaids);
            }
            if (mediaDataList != null) {
                // MediaData entries travel as a parcelable list, so the receiving screen gets its
                // own unparcelled copies.
                intent.putParcelableArrayListExtra(MEDIA_DATA_LIST, mediaDataList);
            }                      
            if(iscontainsmultishot)
            {
            	DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM,activity.getApplicationContext().getContentResolver());	
            }
            
            if(iscontainsmultishot && DialogUtils.getInstance().isShowConfDialog())
            {
            	DialogUtils.getInstance().load(activity,intent,requestCode);
            	activity.showDialog(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM : DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM);
            }
            else
            {
            	startActivityForResult(activity, intent, requestCode);
            }
        }
    }

    /**
     * Starts the tag editor without waiting for a result; an empty or null list does nothing.
     */
    public static void launchTagEditor(Activity activity, ArrayList<Uri> uris) {
        if (activity != null && uris != null && !uris.isEmpty()) {
            startActivity(activity,getTagEditorIntent(activity, uris));
        }
    }

    /**
     * All four online identifiers are required; the local media id is optional and is added only
     * when it is non-empty.
     */
    public static void launchOnlineTagEditor(Activity activity,String mediaId,String provider,String providerUserId,String providerAlbumId,String localMediaId) {
        if (activity != null && mediaId != null && provider != null && providerUserId != null && providerAlbumId != null) {
            Intent intent = new Intent(activity, TagEditOnline.class);
            intent.putExtra("MEDIAID", mediaId);
            intent.putExtra("PROVIDER", provider);
            intent.putExtra("PROVIDERUSERID", providerUserId);
            intent.putExtra("PROVIDERALBUMID", providerAlbumId);
            
            if (!TextUtils.isEmpty(localMediaId))
            	intent.putExtra("LOCAL_MEDIA_ID", localMediaId);            
            startActivity(activity, intent);
            
        }
    }
    
    
    
    /**
     * Same tag editor intent, but the result comes back to the caller under requestCode.
     */
    public static void launchTagEditor(Activity activity, ArrayList<Uri> uris, int requestCode) {
        if (activity != null && uris != null && !uris.isEmpty()) {
            startActivityForResult(activity,getTagEditorIntent(activity, uris), requestCode);
        }
    }
    
    /**
     * Returns null for a null activity or an empty list. Both public callers check those cases
     * themselves first.
     */
    private static Intent getTagEditorIntent(Activity activity, ArrayList<Uri> uris) {
        Intent intent = null;
        if (activity != null && uris != null && uris.size() != 0) {
            intent = new Intent(activity, TagEdit.class);
            // The URIs are joined with commas into a single string extra, the same way the album
            // editor receives them.
            intent.putExtra("com.motorola.contracts.gallery.Intent.ExtraUris", StringUtils.appendStringBetweenValues(uris, ","));
        }
        return intent;
    }

    /**
     * Plain rotate without multishot information: neither group id nor media id is sent.
     */
    public static void launchRotate(Activity activity, Uri uri, int requestCode) {
        launchRotate(activity, uri, requestCode, null, null);
    }

    /**
     * Wrapper to RotateImage, which accounts for the possibility of multishot. If a groupId is
     * provided, that will be used; otherwise fall back on mediaId.
     * 
     * @param activity context for sending the intent
     * @param uri location of the original media
     * @param requestCode request code for the result
     * @param groupId might be null, but if not null, use and ignore mediaId.
     * @param mediaId @optional if groupId is null, use mediaId.
     */
    public static void launchRotate(Activity activity, Uri uri, int requestCode, 
            String groupId, String mediaId) {
        if (activity != null && uri != null) {
            Intent intent = new Intent(activity, RotateImage.class);
            intent.setData(uri);
            // When both ids are null, neither extra is set.
            if (groupId != null) {
                intent.putExtra("multishotGroupId", groupId);
            } else if (mediaId != null) {
                intent.putExtra("mediaId", mediaId);
            }
            startActivityForResult(activity, intent, requestCode);
        }
    }

    public static void launchCrop(Activity activity, Uri uri, int requestCode) {
        if (activity != null && uri != null) {
            Intent intent = new Intent(activity, CropImage.class);
            intent.setData(uri);
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Hands the media to any app that accepts ACTION_EDIT for the type. A null activity, a null
     * URI or an empty MIME type does nothing.
     */
    public static void launchAdvancedEdit(Activity activity, Uri uri, String mimeType, int requestCode) {
        if (activity != null && uri != null && !StringUtils.isEmpty(mimeType)) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            // The check is a substring match, so any type text containing image takes this branch.
            if (mimeType.contains("image")) {
                intent.setDataAndType(uri, mimeType);
            } else {
                // Intent.setType clears the data URI, so for non-image types the media reaches the
                // editor only through EXTRA_STREAM.
                intent.setType(mimeType);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Shows a chooser of apps that accept ATTACH_DATA for this type. All four arguments are
     * required, and an empty title does nothing.
     */
    public static void launchSetAs(Activity activity, Uri uri, String mimeType, CharSequence title) {
        if (activity != null && uri != null && !StringUtils.isEmpty(mimeType) && !StringUtils.isEmpty(title)) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, mimeType);
            startActivity(activity, Intent.createChooser(intent, title));
        }
    }

    /**
     * Returns the given title unchanged when it is non-empty. Otherwise it reads _display_name
     * from the first row for the URI and falls back to the localized unknown string when that is
     * missing or empty.
     */
    public static String getObjectTitle(String objectTitle, Uri myUri, Activity context) {
        if (objectTitle == null || objectTitle.length() == 0) {

            // The URI and context must be non-null whenever the title is empty, since they are
            // used without a check here.
            Cursor c = context.getContentResolver().query(myUri, new String[] {"_display_name"}, null, null,
                    null);
            if (c != null && c.moveToFirst()) {
                objectTitle = c.getString(0);
            }
            if (c != null) {
                c.close();
            }

            if (objectTitle == null || objectTitle.equals("")) {
                objectTitle = context.getString(R.string.unknown);
            }
        }
        return objectTitle;
    }

    /**
     * Opens the DLNA device finder in media-server mode to upload one media group. A null activity
     * does nothing.
     */
    public static void uploadDlna(Activity activity, ArrayList<String> lsTitle, long mediaId, String mimeType,
            ArrayList<String> lsUriAsString,String url,boolean isOnline,boolean isContainmultishot) {
        if (activity != null) {
            Intent newintent = new Intent(activity, DeviceFinderGalleryActivity.class);
            newintent.putExtra("DeviceType", DlnaUtil.DEVICE_DMS);
            Logger.v(TAG, "upload_dlna mediaId=", mediaId);
            Logger.v(TAG, "upload_dlna lsUriAsString=", lsUriAsString);
            // The single int media id is sent only when there is no URI list; otherwise the
            // Array_URI extra carries the items.
            if(lsUriAsString == null || (lsUriAsString != null && lsUriAsString.isEmpty()))
    		{ 
            	Logger.v(TAG, "lsUriAsString is null");
	            // The long id is narrowed to int for this extra.
	            newintent.putExtra("List", new int[] {
	                    (int)mediaId
	            });
    		}
            newintent.putExtra("Online", isOnline);
            newintent.putExtra("URL", url);
			newintent.putExtra("Parent","SingleGroup");
            newintent.putExtra("Rescan", true);           
            newintent.putExtra("UploadSingleGp", true);
            if (lsTitle!=null && !lsTitle.isEmpty()) 
            newintent.putExtra("Title", lsTitle.get(0));
            newintent.putStringArrayListExtra("Array_URI", lsUriAsString);
            // Any MIME type that is not image/ is treated as video here, including a null type.
            boolean is_image = BGUtils.isImageMimeType(mimeType);
            if (is_image) {
            	if (Logger.isLoggable(TAG, Log.DEBUG) && Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.v(TAG, "upload_dlna Image");
				}
            	newintent.putExtra("PlayOnType", "ImagePlayOn");
            }
            else {
            	if (Logger.isLoggable(TAG, Log.DEBUG) && Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.v(TAG, "upload_dlna Video");
				}
            	newintent.putExtra("PlayOnType", "VideoPlayOn");
            }
            
            if(isContainmultishot)
            {
            	DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER,activity.getApplicationContext().getContentResolver());	
            }
            
            // When a confirmation is due, DialogUtils.load receives the prepared intent and a
            // dialog id is shown instead of the finder. The multiple-item id is used only for more
            // than one URI string; a null list counts as a single item.
            if(isContainmultishot && DialogUtils.getInstance().isShowConfDialog())
            {
            	DialogUtils.getInstance().load(activity,newintent);
            	activity.showDialog(lsUriAsString != null && lsUriAsString.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_MEDIA_SERVER : DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER);
            			
            }
            else
            {
            	startActivity(activity, newintent);
            }
            
            
           
        }
    }

    /**
     * Opens the DLNA device finder in renderer mode so the selected media can play on another
     * device. The MIME type must be non-empty, and array_uri must not be null because it is copied
     * into a list below.
     */
    public static void launchRenderer(Activity activity, int mediaId, String mimeType, String[] array_uri,
            int stackGpType, String title, String albumId,boolean stat,String OnlineUrl,ArrayList<ProviderDetails> providerdetailslist,boolean isContainMultishot) {
        if (activity != null && !StringUtils.isEmpty(mimeType)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.v(TAG, "launchRenderer mediaId **** is ", mediaId);
			}

            boolean is_image = BGUtils.isImageMimeType(mimeType);
            Logger.d(TAG, "is_image",is_image);
            Intent newintent = new Intent();
            if (is_image) {
            	if (Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.v(TAG, "play on for Image");
				}
                newintent.putExtra("PlayOnType", "ImagePlayOn");
                // Both branches send the same combined image-and-video type code; only PlayOnType
                // differs.
                newintent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
            }
            else {
                newintent.putExtra("PlayOnType", "VideoPlayOn");
                newintent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
                // The raw MIME type is added only for online video.
                if(stat)
                	newintent.putExtra("MimeType",mimeType);   
            }
            newintent.putExtra("URI_Array", array_uri);
            newintent.putExtra("Play_on_Gallery", true);
            newintent.putExtra("RemoteContent", false);
            // The Position extra carries the mediaId argument.
            newintent.putExtra("Position", mediaId);
            newintent.putExtra("Parent", "SingleGroup");
            newintent.putExtra("STACK_GROUP_TYPE", stackGpType);
            newintent.putExtra("TITLE", title);
            newintent.putExtra("AlbumID", albumId);
            newintent.putParcelableArrayListExtra("providerdetailslist", providerdetailslist);
            newintent.putExtra("Online", stat);
            if(OnlineUrl != null)
            	newintent.putExtra("URL",OnlineUrl.toString());
            newintent.setClass(activity, DeviceFinderGalleryActivity.class);
            newintent.putExtra("DeviceType", DlnaUtil.DEVICE_DMR);
            // The multishot confirmation applies only to local media, when stat is false.
            if(!stat && isContainMultishot)
            {
            	DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON,activity.getApplicationContext().getContentResolver());	
            }
            
            
            // The list is built only to count the URIs for choosing between the single and
            // multiple dialog ids.
            ArrayList<String> aUri = new ArrayList<String>();
			aUri.addAll(java.util.Arrays.asList(array_uri));
            if(!stat && isContainMultishot && DialogUtils.getInstance().isShowConfDialog())
            {
            	DialogUtils.getInstance().load(activity,newintent);
            	activity.showDialog(aUri.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON : DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON);
            			
            }
            else
            {
            	// Started for a result under DlnaUtil.RESCAN, so the caller's onActivityResult
            	// sees that code whether it launched a renderer or an upload.
            	startActivityForResult(activity, newintent, DlnaUtil.RESCAN);
            }
            
            
            
        }
    }
    
	  /**
	   * Same as the overload above, except that it also passes the caller's Rescan flag; the other
	   * overload leaves that extra unset.
	   */
	  public static void launchRenderer(Activity activity, int mediaId,
		      String mimeType, String[] array_uri, int stackGpType,
		      String title, String albumId, boolean stat, String OnlineUrl,
		      ArrayList<ProviderDetails> providerdetailslist, boolean Rescan, boolean isContainMultishot) {
		    if (activity != null && !StringUtils.isEmpty(mimeType)) {
		      if (Logger.isLoggable(TAG, Log.DEBUG)) {
		        Logger.v(TAG, "launchRenderer mediaId **** is ", mediaId);
		      }

		      boolean is_image = BGUtils.isImageMimeType(mimeType);
		      Logger.d(TAG, "is_image", is_image);
		      Intent newintent = new Intent();
		      if (is_image) {
		        if (Logger.isLoggable(TAG, Log.DEBUG)) {
		          Logger.v(TAG, "play on for Image");
		        }
		        newintent.putExtra("PlayOnType", "ImagePlayOn");
		        newintent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
		      } else {
		        newintent.putExtra("PlayOnType", "VideoPlayOn");
		        newintent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
		        if (stat)
		          newintent.putExtra("MimeType", mimeType);
		      }
		      newintent.putExtra("URI_Array", array_uri);
		      newintent.putExtra("Play_on_Gallery", true);
		      newintent.putExtra("RemoteContent", false);
		      newintent.putExtra("Position", mediaId);
		      newintent.putExtra("Parent", "SingleGroup");
		      newintent.putExtra("STACK_GROUP_TYPE", stackGpType);
		      newintent.putExtra("TITLE", title);
		      newintent.putExtra("AlbumID", albumId);
		      newintent.putParcelableArrayListExtra("providerdetailslist",
		          providerdetailslist);
		      newintent.putExtra("Online", stat);
		      newintent.putExtra("Rescan", Rescan);
		      if (OnlineUrl != null)
		        newintent.putExtra("URL", OnlineUrl.toString());
		      newintent.setClass(activity, DeviceFinderGalleryActivity.class);
		      newintent.putExtra("DeviceType", DlnaUtil.DEVICE_DMR);

              if(!stat && isContainMultishot)
              {
              	DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON,activity.getApplicationContext().getContentResolver());	
              }
              
              
              ArrayList<String> aUri = new ArrayList<String>();
  			aUri.addAll(java.util.Arrays.asList(array_uri));
              if(!stat && isContainMultishot && DialogUtils.getInstance().isShowConfDialog())
              {
              	DialogUtils.getInstance().load(activity,newintent);
              	activity.showDialog(aUri.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON : DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON);
              			
              }
              else
              {
              	  startActivityForResult(activity, newintent, DlnaUtil.RESCAN);
              }
              
		      
		    }
		  }

    /**
     * Prints the selected images through a chooser titled with the given title. A null or empty
     * list or an empty title does nothing.
     */
    public static void launchPrint(Activity activity, ArrayList<Uri> uris, CharSequence title,boolean isContainMultishot) {
        if (activity != null && uris != null && !uris.isEmpty() && !StringUtils.isEmpty(title)) {
            Intent intent = ExternalActionHelper.getPrintImageIntent(activity,uris);
            // The print key is set on every call, even when the selection holds no multishot
            // media.
            DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT,activity.getApplicationContext().getContentResolver());
            if(isContainMultishot && DialogUtils.getInstance().isShowConfDialog())
            {
            	// The dialog receives the URIs and the title rather than the prepared intent. The
            	// intent built above is used only on the direct path.
            	DialogUtils.getInstance().load(activity,uris,title);
            	activity.showDialog(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT : DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT);
            }
            else
            {
            	startActivity(activity,Intent.createChooser(intent, title));
            	
            }
            
                        
        }
    }

    /**
     * Opens the picture info screen for one item of a group. The spec is cloned with the new
     * position so the caller's spec is not changed.
     */
    public static void launchShowPictureInfo(Activity activity, Uri uri, ImageGroupSpec imageGroupSpec, int position,
            int requestCode, String mediaId, String albumId) {
        if (activity != null && uri != null && imageGroupSpec != null) {
            ImageGroupSpec spec = makeImageGroupSpec(imageGroupSpec, position);
            // The action comes from the original spec's content location: one location constant
            // selects a custom view action, and every other location uses ACTION_VIEW.
            Intent intent = spec.toIntent(getViewMediaAction(imageGroupSpec.contentLocation), uri);
            if (mediaId != null) {
                intent.putExtra("LOCAL_MEDIA_ID", mediaId);
            }
            // The album id is sent under the parentobjid key.
            if (albumId != null) 
                intent.putExtra("parentobjid", albumId);
            intent.setClass(activity, ShowPictureInfo.class);
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Opens the map view positioned on one item of the group, and also passes the content location
     * as an extra.
     */
    public static void launchMapviewFromSpec(Activity activity, Uri uri, ImageGroupSpec imageGroupSpec, int position) {
        if (activity != null && uri != null && imageGroupSpec != null) {
            ImageGroupSpec spec = makeImageGroupSpec(imageGroupSpec, position);
            Intent intent = spec.toIntent(getViewMediaAction(imageGroupSpec.contentLocation), uri);
            intent.putExtra("com.motorola.cgallery.contentLocation", imageGroupSpec.contentLocation);
            intent.setClass(activity, CGMapEditView.class);
            startActivity(activity, intent);
        }
    }

    /**
     * Same as launchShowPictureInfo but for video, and here the URI may be null.
     */
    public static void launchShowVideoInfo(Activity activity, Uri uri, ImageGroupSpec imageGroupSpec, int position,
            int requestCode, String mediaId, String albumId) {
        if (activity != null && imageGroupSpec != null) {
            ImageGroupSpec spec = makeImageGroupSpec(imageGroupSpec, position);
            Intent intent = spec.toIntent(getViewMediaAction(imageGroupSpec.contentLocation), uri);
            if (mediaId != null) {
                intent.putExtra("LOCAL_MEDIA_ID", mediaId);
            }
            
            if (albumId != null)
                intent.putExtra("parentobjid", albumId);
            
            intent.setClass(activity, ShowVideoInfo.class);
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Returns a clone of the spec with its position replaced, so the caller's instance keeps its
     * own position. If cloning is refused, the exception is logged and null is returned.
     */
    public static ImageGroupSpec makeImageGroupSpec(ImageGroupSpec imageGroupSpec, int position) {
        ImageGroupSpec spec = null;
        try {
            spec = (ImageGroupSpec) imageGroupSpec.clone();
            spec.position = position;
        } catch (CloneNotSupportedException e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, e, "Unexpected clone exception");
            }
        }
        return spec;
    }

    /**
     * Upgrade slide show and gallery preferences from BlurGallery to
     * MotorolaGallery
     * 
     * @param context
     */
    public static synchronized void upgradePreferences(final Context context) {
        // Migrates the slideshow and friend-activity preferences from the older preference file.
        // It is synchronized on the class so that two concurrent calls cannot both copy and delete
        // the file.
        String packageDir = "/data/data/com.motorola.motgallery";
        String oldPrefFile = packageDir + "/shared_prefs/"
                + "com.motorola.blurgallery_preferences.xml";
        File gbPrefFile = new File(oldPrefFile);

        // The old file is deleted at the end, so the migration runs at most once; later calls find
        // no file and do nothing.
        if (gbPrefFile.exists()) {
            // preference file exists, move to motorolagallery preference (new
            // binary)

            boolean displayFriendActivity = true;
            String slideshowInterval = DEFAULT_SLIDESHOW_INTERVAL;
            boolean slideshowShuffle = DEFAULT_SLIDESHOW_SUFFLE;
            boolean slideshowAutoRepeat = DEFAULT_SLIDESHOW_AUTOREPEAT;
            String slideshowTransition = DEFAULT_SLIDESHOW_TRANSITION;
            
            // Opening this preference set reads the same file that was checked on disk above.
            SharedPreferences pref = context.getSharedPreferences("com.motorola.blurgallery_preferences",
                    Context.MODE_PRIVATE);
            
            if (pref != null) {
            	
                displayFriendActivity = pref.getBoolean(PREF_SHOW_FRIEND, displayFriendActivity);
                // Check to see if old preference file contains the following
                // preference string
                try {
                    // SharedPreferences.getString throws ClassCastException when the key holds
                    // another type, so a non-string value keeps the default instead of failing the
                    // migration.
                    slideshowInterval = pref.getString(PREF_SLIDESHOW_INTERVAL, slideshowInterval);
                } catch (Exception ex) {
                    // string not found
                }
                slideshowShuffle = pref.getBoolean(PREF_SLIDESHOW_SHUFFLE, slideshowShuffle);
                slideshowAutoRepeat = pref.getBoolean(PREF_SLIDESHOW_AUTOREPEAT, slideshowAutoRepeat);
                try {
                    slideshowTransition = pref.getString(PREF_SLIDESHOW_TRANSITION, slideshowTransition);
                } catch (Exception ex) {
                    // string not found!
                }
            }

            // save these preferences in new motorolagallery preference file
            SharedPreferences motgallerypref = context.getSharedPreferences("com.motorola.motgallery_preferences",
                    Context.MODE_PRIVATE);
            // Values missing from the old file are written with their defaults, so every key
            // exists in the new file afterwards.
            if (motgallerypref != null) {
                SharedPreferences.Editor editor = motgallerypref.edit();
                editor.putBoolean(PREF_SLIDESHOW_SHUFFLE, slideshowShuffle);
                editor.putBoolean(PREF_SLIDESHOW_AUTOREPEAT, slideshowAutoRepeat);
                editor.putString(PREF_SLIDESHOW_INTERVAL, slideshowInterval);
                editor.putString(PREF_SLIDESHOW_TRANSITION, slideshowTransition);
                editor.putBoolean(PREF_SHOW_FRIEND, displayFriendActivity);
                // apply writes asynchronously, so the new values are in memory at once but may
                // reach disk after the old file is deleted.
                editor.apply();
            }

            // Done!
            // delete the file
            gbPrefFile.delete();
        }
    }

    public static void launchSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, GallerySettings.class);
            startActivity(activity, intent);
        }
    }

    /**
     * Starts a slideshow with no starting URI.
     */
    public static void launchSlideshow(Activity activity, ImageGroupSpec spec) {
        launchSlideshow(activity, null, spec);
    }

    /**
     * Opens the image browser in slideshow mode. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
     * browser instance in the task and closes the screens above it instead of stacking a new one.
     */
    public static void launchSlideshow(Activity activity, Uri uri, ImageGroupSpec spec) {
        if (activity != null && spec != null) {
            Intent intent = spec.toIntent(getViewMediaAction(spec.contentLocation), uri);
            intent.putExtra("BrwsImgsSlideshow", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(activity, BrowseImages.class);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Starting BrowseImage activity for slideshow:", spec.toString());
            }
            startActivity(activity, intent);
        }
    }
    
    /**
     * Same as the overload above, with an extra PicImgsSlideshow flag added only when pic is true.
     */
    public static void launchSlideshow(Activity activity,boolean pic,Uri uri, ImageGroupSpec spec) {
        if (activity != null && spec != null) {
        	Intent intent = spec.toIntent(getViewMediaAction(spec.contentLocation), uri);
        	if(pic)
        		intent.putExtra("PicImgsSlideshow", true);
        	intent.putExtra("BrwsImgsSlideshow", true);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.setClass(activity, BrowseImages.class);
        	if (Logger.isLoggable(TAG, Log.DEBUG)) {
        		Logger.d(TAG, "Starting BrowseImage activity for slideshow:", spec.toString());
        	}
        	startActivity(activity, intent);
        }
    }

    /**
     * Older album share entry point that takes parallel lists of URIs, titles and captions. Any
     * action type other than SHARE builds a quick-upload intent.
     */
    @Deprecated
    public static void launchSocialSharingForAlbum(Activity activity, String actionType, ArrayList<String> uris,
            ArrayList<String> titles, ArrayList<String> captions, int mimetype, CharSequence title) {
        if (activity != null && !StringUtils.isEmpty(actionType) && uris != null && titles != null) {
            // An empty chooser title is replaced with the SHARE constant text.
            if (StringUtils.isEmpty(title)) {
                title = SHARE;
            }
            Intent intent = null;
            if (SHARE.equals(actionType)) {
                intent = ExternalActionHelper.createShareAlbumIntent(activity.getApplicationContext(), uris, titles, captions,
                        mimetype);
            } else {
                intent = ExternalActionHelper.createQuickUploadAlbumIntent(activity.getApplicationContext(),uris, titles, captions,
                        mimetype);
            }
            if (intent != null) {
                startActivity(activity,Intent.createChooser(intent, title));
            }
        }
    }

    /**
     * Album share or quick upload from AlbumData entries. It does nothing for an empty list, and
     * the chooser opens only when the helper returns an intent.
     */
    public static void launchSocialSharingForAlbum(Activity activity, String actionType,ArrayList<SocialShare.AlbumData> uris,
             int mimetype, CharSequence title) {
        if (activity != null && !StringUtils.isEmpty(actionType) && uris != null && uris.size() != 0) {
            Intent intent = null;
            if (SHARE.equals(actionType)) {
                intent = ExternalActionHelper.createShareAlbumIntent(activity.getApplicationContext(), uris,
                        mimetype);
            } else {
                intent = ExternalActionHelper.createQuickUploadAlbumIntent(activity.getApplicationContext(),uris, mimetype);
            }

            if (intent != null) {
                startActivity(activity,Intent.createChooser(intent, title));
            }
        }
    }
    
    
    /**
     * Convenience form without multishot handling or a callback.
     */
    public static void launchSocialSharingForMedia(Activity activity, String actionType, ArrayList<Uri> uris,ArrayList<String> localids,
            ArrayList<SocialShare.MediaData> mediaDataList, CharSequence title) {
    	launchSocialSharingForMedia(activity, actionType, uris, localids, mediaDataList, title,false,null);
    }

    // Overloaded method for multishot
    public static void launchSocialSharingForMedia(Activity activity, String actionType, ArrayList<Uri> uris,ArrayList<String> localids,
            ArrayList<SocialShare.MediaData> mediaDataList, CharSequence title,boolean iscontainsmultishot,final DialogUtils.IActionCallBack mycallback) {
        // Shares or quick-uploads several local items. uris, localids and mediaDataList are read
        // by the same index, so localids and mediaDataList must hold at least as many entries as
        // uris.
        if (activity != null && !StringUtils.isEmpty(actionType) && uris != null && uris.size() != 0 && !StringUtils.isEmpty(title)) {
            Intent intent = null;
            
            // The chooser MIME type is derived from the local id strings; see
            // getFinalMimeTypeForShare.
            String finalMimeType = getFinalMimeTypeForShare(localids);
         
            
            // The key depends on both the action and the count: two or more URIs select the
            // multiple variant.
            if(iscontainsmultishot)
            {
            	if(SHARE.equals(actionType))
            	 DialogUtils.getInstance().setSharePreferenceKey(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE :DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE,activity.getApplicationContext().getContentResolver());
            	else
            	DialogUtils.getInstance().setSharePreferenceKey(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD :DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD,activity.getApplicationContext().getContentResolver());
            }
            // Decided once so the intent building below and the final launch step agree.
            boolean isDisplayMultishotDialog = (iscontainsmultishot && DialogUtils.getInstance().isShowConfDialog());
            
            // Location tags are stripped only when geotagging is enabled and the user chose not to
            // share geo tags.
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(activity)
					&& GeoTaggingUtils
							.getUserPref(activity) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
            	ArrayList<String> modifiedMediaIds = new ArrayList<String>();
            	ArrayList<SocialShare.MediaData> mediaDataList2 = new ArrayList<SocialShare.MediaData>();
            	for (int x = 0; x < uris.size(); x++) {
					Uri uri = uris.get(x);
					String mediaId = localids.get(x);
					SocialShare.MediaData md = mediaDataList.get(x);
					// Items whose URI marks location info as removed get a new local id built from
					// their file path and resolver MIME type, and their tag list is filtered.
					// Other items keep their original id and data.
					if (isLocationRemovedUri(uri)) {
						mediaId = CMPShare.MediaSharing.MediaIdFields
								.createLocalMediaId(getFilePathFromUri(activity,
										uri), activity.getContentResolver().getType(uri));
							// processLocationTags replaces the tag list on the same MediaData
							// object, so the caller's entries are changed too.
							md = processLocationTags(md);
					}
					modifiedMediaIds.add(mediaId);
					mediaDataList2.add(md);
				}
				
				
				// The share path uses the filtered ids and data; the quick-upload path uses only
				// the ids.
				if (SHARE.equals(actionType)) {
                // Share intent is created with the modified media Ids.
                intent = ExternalActionHelper.createShareMediaIntent(activity,uris, modifiedMediaIds, mediaDataList2, finalMimeType);
				if(isDisplayMultishotDialog && intent != null)
				DialogUtils.getInstance().load(activity,title,uris,modifiedMediaIds,mediaDataList2,finalMimeType);
				} else {
					intent = ExternalActionHelper.createQuickUploadMediaIntent(
							activity, uris, modifiedMediaIds);
					if (isDisplayMultishotDialog && intent != null)
						DialogUtils.getInstance().load(activity, title, uris,
								modifiedMediaIds, null, null);
				}
            } else {
            	// Without tag stripping, the caller's ids and data are used as given.
            	if (SHARE.equals(actionType)) {        
                    intent = ExternalActionHelper.createShareMediaIntent(activity, uris,localids,mediaDataList, finalMimeType);
    				if(isDisplayMultishotDialog && intent != null)
    				DialogUtils.getInstance().load(activity,title,uris,localids,mediaDataList,finalMimeType);
    				}
    				else
    				{
    				intent = ExternalActionHelper.createQuickUploadMediaIntent(activity, uris,localids);
    				if(isDisplayMultishotDialog && intent != null)
    				DialogUtils.getInstance().load(activity,title,uris,localids,null,null);
    				}
            }

            // When no intent could be built, any data already loaded into the dialog helper is
            // cleared so that a later dialog does not act on it.
            if (intent == null) {
                DialogUtils.getInstance().clear(activity);
            } else {
            	// With a confirmation due, a non-null callback receives the dialog id instead of
            	// the activity showing the dialog itself.
            	if(isDisplayMultishotDialog)
            	{
            		 if (SHARE.equals(actionType)) {  
            			 if(mycallback != null)
            			 {            				
            				 mycallback.doneSendMessage(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE :DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE);              				 
            			 }
            			 else
            			 {
            				 activity.showDialog(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE :DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE);
            			 }
            		 }
            		 else
            		 {
            			 if(mycallback != null)
            			 {
            				 mycallback.doneSendMessage(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD :DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD);
            			 }
            			 else
            			 {
            				 
            				 activity.showDialog(uris.size() > 1 ? DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD :DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD);
            			 }
            		 }
            	}
            	else
            	{
            		// Without a confirmation, the chooser opens directly with the caller's title.
            		startActivity(activity,Intent.createChooser(intent, title));
        			
            	}
            }
        }
    }

    public static String getFinalMimeTypeForShare( ArrayList<String> mediaids)
    {    	
    	boolean imageFlag = false;
    	boolean vedioFlag = false;
    	String finalValue = null;
    	int count = mediaids.size();
    	
    	for(int i=0;i<count;i++)
    	{
    		String mimeType = mediaids.get(i);
    		// Each flag is set once; later entries of the same kind do not change the result.
    		if(mimeType != null && (mimeType.startsWith("video") || mimeType.startsWith("VIDEO")))
    		{
    			if(!vedioFlag)
    			{
    				vedioFlag = true;
        			finalValue = "video/*";
    			}
        			
    		}
    		else if(mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("IMAGE")))
    		{
    			if(!imageFlag)
    			{
    				imageFlag = true;
    				finalValue = "image/*";
    			}    			
    		}
    		
    		if(imageFlag && vedioFlag)
    		{
    			finalValue =  "*/*";
    			break;
    		}
    		
    	}
    	
    	// A single video entry is narrowed to its exact type: the text before the first colon. For
    	// example, video/mp4:12 gives video/mp4.
    	if(count ==1 && "video/*".equalsIgnoreCase(finalValue))
    	{
    		// The single entry must contain a colon here, because substring with index -1 throws.
    		finalValue = mediaids.get(0).substring(0,mediaids.get(0).indexOf(":"));
    	}
    	
    	return finalValue;
    }
    
    /**
     * Convenience form without multishot handling or a callback.
     */
    public static void launchSocialSharingForMedia(Activity activity, String actionType, Uri uri, String mimetype,
            String localid, SocialShare.MediaData mediaData, CharSequence title) {
    	launchSocialSharingForMedia(activity, actionType, uri, mimetype, localid, mediaData, title,false,null);
    }
    
    // MULTISHOT 
    public static void launchSocialSharingForMedia(Activity activity, String actionType, Uri uri, String mimetype,
            String localMediaId, SocialShare.MediaData mediaData, CharSequence title,boolean iscontainsmultishot,final DialogUtils.IActionCallBack mycallback) {
    	// Delegates with sharing true, so the chooser is started and the returned intent is
    	// ignored.
    	launchSocialSharingForMedia(activity, actionType, uri, mimetype,
                 localMediaId,  mediaData,  title, iscontainsmultishot, mycallback, true);
    }
    
    /**
     * Builds a share or quick-upload intent for one item. It returns null when an argument is
     * missing, the intent cannot be built or location stripping fails, and sEmptyIntent when a
     * multishot dialog was used. Otherwise the chooser intent is returned, or null when sharing is
     * true because the chooser was started here.
     */
    public static Intent launchSocialSharingForMedia(Activity activity, String actionType, Uri uri, String mimetype,
            String localMediaId, SocialShare.MediaData mediaData, CharSequence title,boolean iscontainsmultishot,final DialogUtils.IActionCallBack mycallback,boolean sharing) {
        if (activity != null && !StringUtils.isEmpty(actionType) && uri != null 
                && !StringUtils.isEmpty(title) && !StringUtils.isEmpty(mimetype)
                && !StringUtils.isEmpty(localMediaId)) {
            Intent intent = null;
            // With geotagging enabled, the URI always passes through
            // GeoTaggingUtils.getLocInfoRemovedUri, without checking the user's sharing
            // preference.
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(activity)) {
            	boolean continueShare = true;
            	try {
            		uri = GeoTaggingUtils.getLocInfoRemovedUri(activity, uri,
            				false);
            		// When a location-removed copy was returned, the local id is rebuilt from its
            		// file path and the tags are filtered, so the share refers to that copy.
            		if (isLocationRemovedUri(uri)) {
            			localMediaId =
            					CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(
            							getFilePathFromUri(activity, uri),
            							mimetype);
            			mediaData = processLocationTags(mediaData);
            		}
            	} catch(IllegalArgumentException ex) {
            		// Either exception stops the share: continueShare turns false, no intent is
            		// built and the method returns null.
            		Logger.e(TAG, "IllegalArgumentException. Ex = " + ex);
            		continueShare = false;
            	} catch (IOException ex) {
            		Logger.e(TAG, "OutofMemory exception. Ex = " + ex);
            		continueShare = false;
            	}
            	if (continueShare) {
            		if (SHARE.equals(actionType)) {
            			intent = ExternalActionHelper.createShareMediaIntent(uri, mimetype, localMediaId, mediaData);
            		} else {
            			intent = ExternalActionHelper.createQuickUploadMediaIntent(uri, mimetype, localMediaId);
            		}
            	}
            } else {
            	if (SHARE.equals(actionType)) {
            		intent = ExternalActionHelper.createShareMediaIntent(uri, mimetype, localMediaId, mediaData);
            	} else {
            		intent = ExternalActionHelper.createQuickUploadMediaIntent(uri, mimetype, localMediaId);
            	}
            }
            

            if (intent == null) {
            	intent = null;
            } else {
            	if (SHARE.equals(actionType)) {
            	// Only the single-item key is ever set here, because this path handles one URI.
            	if(iscontainsmultishot) DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE,activity.getApplicationContext().getContentResolver());
                if(iscontainsmultishot && DialogUtils.getInstance().isShowConfDialog())
                {
                	// The dialog gets everything needed to rebuild the share later, including the
                	// possibly replaced URI, id and data.
                	DialogUtils.getInstance().load(activity,title,mimetype,uri,localMediaId,mediaData);
                	
                	if(mycallback != null) {
                		mycallback.doneSendMessage(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE);
                	} else {
                		activity.showDialog(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE);
                	}
                	// The marker tells callers that the flow continues in the dialog, so nothing
                	// should be started.
                	intent = sEmptyIntent;
                }
            	else {
            	  // sharing true starts the chooser here; false returns the chooser intent so the
            	  // caller can start it.
            	  if(sharing) {
            	    startActivity(activity, Intent.createChooser(intent, title));
            	  } else {
            	    intent = Intent.createChooser(intent, title);
            	  }
            	}            	
            	
            	}
            	else
            	{
            	if(iscontainsmultishot)	DialogUtils.getInstance().setSharePreferenceKey(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD,activity.getApplicationContext().getContentResolver());
            	if(iscontainsmultishot && DialogUtils.getInstance().isShowConfDialog())
                {
                	DialogUtils.getInstance().load(activity,title,mimetype,uri,localMediaId,null);
                	if(mycallback != null)
                	{
                		mycallback.doneSendMessage(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD);
                	}
                	else
                	activity.showDialog(DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD);
                	intent = sEmptyIntent;
                }
            		else {
            		  if(sharing) {
            		    startActivity(activity, Intent.createChooser(intent, title));
            		  } else {
            		    intent = Intent.createChooser(intent, title);
            		  }
            		}            		
            	}
            }
            // At this point the value is null, sEmptyIntent, the caller's chooser intent, or the
            // unstarted share intent when sharing was true.
            return intent;
        }
        return null;
    }

    /**
     * Opens the local album editor on the media extensions albums URI, passing the album id as an
     * extra; an empty id does nothing.
     */
    public static void launchEditLocalAlbum(Activity activity, String albumId, int requestId) {
        if (activity != null && !StringUtils.isEmpty(albumId)) {
            Uri uri = MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI;
            Intent intent = new Intent(Intent.ACTION_EDIT, uri, activity, EditLocalAlbumInfo.class);
            intent.putExtra("albumId", albumId);
            startActivityForResult(activity, intent, requestId);
        }
    }

    /**
     * Opens the online album editor. An empty album id is accepted only when the provider equals
     * the single provider string checked on the next line; any other provider needs an album id.
     */
    public static void launchEditOnlineAlbumInfo(Activity activity, String provider, String accountUserId,
            String albumId, int sortBy, String LocalAlbumId) {
        if (activity != null && !StringUtils.isEmpty(provider) && !StringUtils.isEmpty(accountUserId)
                && (!StringUtils.isEmpty(albumId) || provider.equals("youtube"))) {
            Intent intent = new Intent(activity, EditOnlineAlbumInfo.class);
            intent.putExtra("provider", provider);
            intent.putExtra("providerUserId", accountUserId);
            intent.putExtra("providerAlbumId", albumId);
            intent.putExtra("sortCriteria", sortBy);
            // The sort order is always sent as 1; only the criteria come from the caller.
            intent.putExtra("sortOrder", 1);
            if(LocalAlbumId != null)
            intent.putExtra("LOCAL_ALBUM_ID", LocalAlbumId);
            startActivity(activity, intent);
        }
    }

    /**
     * Opens the map view for a media type without a specific item.
     */
    public static void viewByMap(Activity activity, int mimetype) {
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("MIME_TYPE", mimetype);
            intent.setClass(activity, CGMapEditView.class);
            startActivity(activity, intent);
        }
    }

    /**
     * Opens the album info screen for a local album.
     */
    public static void launchShowAlbumInfo(Activity activity, boolean fromFolderBrowse, int mimetype, int sort,
            String albumId,String createdDate) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShowOnlineAlbumInfo.class);
            intent.putExtra("CONTENT_LOCATION", "LOCAL");
            intent.putExtra("mimeType", mimetype);
            intent.putExtra("sortCriteria", sort);
            intent.putExtra("sortOrder", 1);
            intent.putExtra("albumId", albumId);
            intent.putExtra("createdDate", createdDate);
            // Albums reached from folder browsing open read-only; all others open editable.
            intent.putExtra("editable", fromFolderBrowse ? false : true);
            startActivity(activity, intent);
        }
    }

    /**
     * Online counterpart of launchShowAlbumInfo, with the same exception for an empty album id
     * that launchEditOnlineAlbumInfo makes; online albums always open editable.
     */
    public static void launchShowOnlineAlbumInfo(Activity activity, String providerId, String providerUserId,
            String providerAlbumIdeId, int sortBy, String LocalAlbumId) {
        if (activity != null && !StringUtils.isEmpty(providerId) && !StringUtils.isEmpty(providerUserId)
                && (!StringUtils.isEmpty(providerAlbumIdeId) || providerId.equals("youtube"))) {
            Intent intent = new Intent(activity, ShowOnlineAlbumInfo.class);
            intent.putExtra("CONTENT_LOCATION", "ONLINE");
            intent.putExtra("provider", providerId);
            intent.putExtra("providerUserId", providerUserId);
            intent.putExtra("providerAlbumId", providerAlbumIdeId);
            intent.putExtra("sortCriteria", sortBy);
            intent.putExtra("sortOrder", 1);
            intent.putExtra("editable", true);
            if(LocalAlbumId != null)
            intent.putExtra("LOCAL_ALBUM_ID", LocalAlbumId);
            startActivity(activity, intent);
        }
    }

    /**
     * Opens the image browser at the given URI. FLAG_ACTIVITY_CLEAR_TOP reuses an existing browser
     * in the task instead of stacking another. Invalid arguments are only logged.
     */
    public static void launchBrowseImages(Activity activity, ImageGroupSpec spec, Uri uri,boolean fromdashboard) {
        if (activity != null && spec != null && uri != null) {
            Intent intent = spec.toIntent(getViewMediaAction(spec.contentLocation), uri);
            intent.setClass(activity, BrowseImages.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromdashboard",fromdashboard);
            Logger.d(TAG, "Starting BrowseImage activity");
            startActivity(activity, intent);
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "launchBrowseImages:: invalid argument:", activity, "::spec:", spec, "::uri:", uri);
            }
        }
    }

    /**
     * Plays a video in any app that handles ACTION_VIEW for the URI.
     */
    public static void playVideo(Activity activity, Uri uri) {
        if (activity != null && uri != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "playVideo::", uri);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("playvideo", true);
            // Standard extra that asks the player to close when playback ends, returning the user
            // to the gallery.
            intent.putExtra("android.intent.extra.finishOnCompletion", true);
            startActivity(activity, intent);
        }
    }

    /**
     * Opens the still-image camera through the public MediaStore action, so any camera app can
     * answer.
     */
    public static void launchCamera(Activity activity) {
        if (activity != null) {
            startActivity(activity, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        }
    }

    /**
     * Builds the contact URI by appending the id to the contacts content URI, e.g. id 42 becomes
     * that URI followed by /42.
     */
    public static void launchViewContact(Activity activity, long personId) {

        if (activity != null) {
            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
            Intent intent = new Intent(Intent.ACTION_VIEW, personUri);
            startActivity(activity, intent);
        }

    }

    /**
     * Reads contact_id from the first row, or returns -1 for a null or empty cursor. The cursor is
     * closed in every non-null case, so callers must not use it afterwards.
     */
    private static long getIdentityIdFromCursor(final Cursor cursor) {
        long identityId = -1;
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                if (!cursor.moveToFirst()) {
                    identityId = -1;
                } else {
                    identityId = cursor.getLong(cursor.getColumnIndexOrThrow("contact_id"));
                }
                cursor.close();
            }
        }
        return identityId;
    }

    /**
     * Resolves the provider id to a provider name, then returns the first account whose parsed
     * account type equals that name. It returns null when there are no accounts, when no account
     * matches, or when the name is null.
     */
    public static Account getAccountFromproviderid(Context context, long providerid) {
        Account account = null;
        String provName = DeviceSetup.getProviderName(context.getContentResolver(), providerid);
        ArrayList<Account> acctList = GAMSHelper.getBlurAccounts(context);

        if (acctList.size() == 0) {

            return null;
        }

        for (Account acct : acctList) {
            if (provName != null && provName.equals(GAMSHelper.parseGAMSAccountType(acct.type))) {
                account = acct;
                break;
            }
        }
        return account;
    }

    /**
     * Same match as getAccountFromproviderid, using the provider name directly.
     */
    public static Account getAccountFromproviderName(Context context, String provName) {
        Account account = null;
        ArrayList<Account> acctList = GAMSHelper.getBlurAccounts(context);

        if (acctList.size() == 0) {

            return null;
        }

        for (Account acct : acctList) {
            if (provName != null && provName.equals(GAMSHelper.parseGAMSAccountType(acct.type))) {
                account = acct;
                break;
            }
        }
        return account;
    }
    /**
     * Custom view action for one content location constant, standard ACTION_VIEW for all others.
     */
    public static String getViewMediaAction(int location) {

        return GlobalConfig.CONTENT_LOCATION_FF == location ? "com.motorola.blurgallery.ACTION_MEDIA_VIEW" : Intent.ACTION_VIEW;

    }

    /**
     * Returns true only when the activity was started. A null argument or an
     * ActivityNotFoundException gives false, and the exception also shows a toast; other
     * exceptions propagate.
     */
    public static boolean startActivity(Activity activity, Intent intent) {
    	boolean result = false;
        if (activity != null && intent != null) {
            try {
                // overridePendingTransition(0, 0) must follow startActivity to cancel the
                // animation of that transition; it is skipped when the start throws.
                activity.startActivity(intent);
    			// Do not show animation between activities
    			activity.overridePendingTransition(0, 0);
                result = true;
            } catch (ActivityNotFoundException ex) {
        		showActivityNotFoundExceptionToast(activity);
            }
        }
        return result;
    }

    /**
     * Same as startActivity but for results, and without a success flag.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity != null && intent != null) {
            try {
                activity.startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(0, 0);
            } catch (ActivityNotFoundException ex) {
        		showActivityNotFoundExceptionToast(activity);
            }
        }
    }
    
	/**
	 * Shows the short no-activity-found toast; a null context shows nothing.
	 */
	private static void showActivityNotFoundExceptionToast(Context context) {
		if (context != null) {
			Toast.makeText(context, context.getText(R.string.no_activity_found),
					Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Reports whether any provider the user has an account for offers a service with the given
     * capability. It takes two queries: provider names from accounts to provider ids, then ids and
     * capability to service rows. No accounts give false, and a null cursor leaves false.
     */
    public static boolean hasCapability(Context context, int capability) {
        boolean hasIt = false;
        
        // The capability is an int, so concatenating it into the clause cannot break the SQL, e.g.
        // 5 gives capability=5.
        String whereStatus = "capability" + "=" + capability;       
        HashSet<String> providerNames;
        ArrayList<Account> acctList = GAMSHelper.getBlurAccounts(context);
        if (acctList.size() == 0) {
            return false;
        }

        // A set, so several accounts of the same type query the provider name once.
        providerNames = new HashSet<String>(acctList.size());
        for (Account account : acctList) {
            String providerName = GAMSHelper.parseGAMSAccountType(account.type);
            providerNames.add(providerName);
        }

        // Collect the provider ids for the account provider names
        HashSet<Long> pIds = new HashSet<Long>(providerNames.size());
        long provId;
        StringBuilder sb = new StringBuilder();

        sb.append("provider");
        sb.append(" IN ");
        sb.append(SqlWhereHelpers.buildValueList(providerNames));

        // Collects the ids of the provider rows whose name is in the account set.
        Cursor c = context
                .getContentResolver()
                .query(DeviceSetup.Providers.CONTENT_URI, new String[] { "_id" },
                        sb.toString(), null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    provId = c.getLong(0);                   
                    pIds.add(provId);
                }
            } finally {
                c.close();
            }
        }

      
   
        // The builder is reused for the second clause, which becomes providers_id IN the collected
        // ids AND the capability test.
        sb.setLength(0);
        sb.append("providers_id");
        sb.append(" IN ");
        sb.append(SqlWhereHelpers.buildValueList(pIds));
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(whereStatus);
        
        c = context
                .getContentResolver()
                .query(DeviceSetup.Services.CONTENT_URI, new String[] { "capability" },
                        sb.toString(), null, null);
        if (c != null) {

            // Any matching service row is enough.
            if (c.getCount() > 0) {
                hasIt = true;
            } else {
                hasIt = false;
            }

            c.close();
        }
        return hasIt;
    }
    
    /**
     * Returns a cursor over the provider rows that meet three conditions: the capability cache
     * lists them as gallery providers, the user has an account for them, and they own a service
     * row with capability 6. Null is returned when there are no accounts, no matching names or no
     * such service. The caller must close the cursor.
     */
    public static Cursor createProviderCursor(Context context, String[] projection) {
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(context);
        ArrayList<String> provNames = pc.getGalleryProviders();
        HashSet<String> providerNames = null;

        ArrayList<Account> acctList = GAMSHelper.getBlurAccounts(context);
        if (acctList.size() == 0) {
            return null;
        }

        providerNames = new HashSet<String>();
        for (Account acct : acctList) {
            String providerName = GAMSHelper.parseGAMSAccountType(acct.type);
            // Only account types that the capability cache lists as gallery providers are kept.
            if (provNames.contains(providerName)) {
                providerNames.add(providerName);
            }
        }

        if (providerNames.size() == 0) {
            return null;
        }
        HashSet<Long> provIds = new HashSet<Long>();

        // Gathers the provider ids of every service with capability 6, regardless of account.
        String service_where = "capability=6";
        Cursor c = context.getContentResolver().query(DeviceSetup.Services.CONTENT_URI,
                new String[] { "providers_id" }, service_where, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final long provId = c.getLong(0);
                    provIds.add(provId);
                }
            } finally {
                c.close();
            }
        }
        StringBuilder sb = new StringBuilder();

        // Both name and id filters apply, so a row must match the account-derived names and the
        // capability ids.
        if (providerNames != null && providerNames.size() > 0) {
            sb.append("provider");
            sb.append(" IN ");
            sb.append(SqlWhereHelpers.buildValueList(providerNames));
        }

        if (provIds != null && provIds.size() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append("_id");
            sb.append(" IN ");
            sb.append(SqlWhereHelpers.buildValueList(provIds));
            // Sorted by provider name so that callers iterate in a stable order.
            c = context.getContentResolver().query(DeviceSetup.Providers.CONTENT_URI, projection, sb.toString(), null,
                    "provider asc");
            return c;

        }
        else {
            // No service ids gives null even when names matched.
            return null;
        }

    }

    /**
     * Builds a feed-item where clause from ANDed conditions. It lists the provider ids from
     * createProviderCursor, group ids 2 and 4, positive media counts and media ids, and owner 0 or
     * 2, then appends the blocked-item filter. It returns the builder so callers can add more.
     */
    public static StringBuilder getFeedItemSelection(Context context) {

        StringBuilder where = new StringBuilder();

        String[] proj = { "_id"};
        Cursor c = BGUtils.createProviderCursor(context, proj);
        if (c != null) {

            // The provider clause is added only when the provider cursor is not null.
            SqlWhereHelpers.appendAnd(where).append("provider").append(" IN (");
            while (c.moveToNext()) {

                where.append(c.getLong(0));
                // Commas are written between ids but not after the last one, so ids 3 and 8 give
                // provider IN (3,8).
                if (!c.isLast()) {
                    where.append(',');
                }
            }
            where.append(')');
            c.close();
        }
    
        // Fixed group ids; the list form reuses buildValueList for the IN clause.
        ArrayList<Integer> groupList = new ArrayList<Integer>();
        groupList.add(2);
        groupList.add(4);
        
        if (groupList.size() > 0) {

            SqlWhereHelpers.appendAnd(where).append("group_id").append(" IN ")
                    .append(SqlWhereHelpers.buildValueList(groupList));
            
        }
        
        SqlWhereHelpers.appendAnd(where).append("num_media_items").append('>').append('0');
        SqlWhereHelpers.appendAnd(where).append("media_id").append('>').append('0');

        // The owner test is parenthesized so the OR does not bind with the surrounding ANDs.
        SqlWhereHelpers.appendAnd(where).append("(").append("owner").append('=')
                .append(0).append(" OR ").append("owner").append("=")
                .append(2).append(")");

        ProviderShared.Items.appendBlockedFilter(context, where);

        return where;

    }
    
    /**
     * Lists one ProviderDetails for each row of createProviderCursor, in provider-name order, or
     * an empty list when it returns null.
     */
    public static ArrayList<ProviderDetails> getSupportedProviders(Context context) {
        final ArrayList<ProviderDetails> providers = new ArrayList<ProviderDetails>();
        String[] proj = { "provider" };
		Cursor accountCursor = createProviderCursor(context, proj);
		if (accountCursor != null) {
			while (accountCursor.moveToNext()) {
				ProviderDetails p = new ProviderDetails();
				p.provider = accountCursor.getString(0);
				// Each entry gets the placeholder user id -1 rather than a real account user id.
				p.providerUserId = "-1";
				providers.add(p);
			}
		  accountCursor.close();
		  
		}

        if (Logger.isLoggable(TAG, Log.DEBUG)){
            for (final ProviderDetails providerDetails : providers) {
                if (Logger.isLoggable(TAG, Log.DEBUG)){
                    Logger.v(TAG, "getSupportedProviders():: provider=", providerDetails.provider , " providerUserId=", providerDetails.providerUserId);
                }
            }
        }

        return providers;

    }
    /**
     * Loads a MediaStore thumbnail of the given kind for a media URI whose last segment is a
     * numeric id. Any failure, such as an id that cannot be parsed, is logged and returns null.
     */
    public static Bitmap getThumbBitmap(ContentResolver cr, Uri uri, int kind, int requiredWidth, int requiredHeight) {
    	long mediaId = 0;
    	Bitmap bm = null;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.outHeight = requiredWidth;
		mOptions.outWidth = requiredHeight;
    	try {
    		mediaId = ContentUris.parseId(uri);
    		if (Logger.isLoggable(TAG, Log.DEBUG) && Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.i(TAG, "getThumbBitmap()::uri =", uri, " mediaId="
						, mediaId);
			}
            // External image URIs use the image thumbnails; every other URI is treated as video.
            if (BGUtils.isImageUri(uri)) {
				bm = MediaStore.Images.Thumbnails.getThumbnail(cr, mediaId,
						kind, mOptions);
			} else {
				// Video
				bm = MediaStore.Video.Thumbnails.getThumbnail(cr, mediaId, kind,
						mOptions);
			}
		} catch (Exception ex) {
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, ex, "getThumbBitmap()::Falied to load bitmap::uri ="
				          , uri);
			}
		}
		return bm;
	}
    
    /**
     * Builds an external media store URI from a MIME type and id, e.g. image/jpeg and 42 give the
     * external images URI followed by /42. Types that are neither image nor video give null.
     */
    public static Uri getMediaUri(String mimeType, long mediaId) {
		Uri uri = null;
		if (BGUtils.isImageMimeType(mimeType)) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (BGUtils.isVideoMimeType(mimeType)) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		if (uri != null)
			uri = ContentUris.withAppendedId(uri, mediaId);
		return uri;
	}
    
    /**
	 * Converts Uri from "content://media/..." to corresponding Uri from
	 * "content://mediaextensions/..."
	 * 
	 * @param uri
	 *            Uri to be converted
	 * @return Uri from MediaStoreMotExtensions or null if uri is not in required
	 *         format
	 */
    public static Uri convertToExtensionsUri(Uri uri) {
		// Returns null when the last path segment is not a number or when the URI is under none of
		// the four media tables.
		Uri visualUri = null;
		long mediaId = -1l;
		try {
			mediaId = ContentUris.parseId(uri);
		} catch (Exception e) {
			return visualUri;
		}

		// External tables are tested before internal ones; the id from the original URI is then
		// appended to the matching extensions table.
		if (isImageUri(uri)) {
			visualUri = MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI;
		} else if (isVideoUri(uri)) {
			visualUri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
		} else if (isImageUriInternal(uri)) {
			visualUri =
			    MediaStoreMotExtensions.Image.Media.CONTENT_INTERNAL_URI;
		} else if (isVideoUriInternal(uri)) {
			visualUri =
			    MediaStoreMotExtensions.Video.Media.CONTENT_INTERNAL_URI;
		}
		if (visualUri != null) {
			// Convert it to content://mediaextensions/   
			visualUri = ContentUris.withAppendedId(
			    visualUri,
			    mediaId);
		}
		// converted Uri if required format 
		return visualUri;
    }
    
    /**
     * Prefix tests against the platform's media table URIs. The URI must not be null, and any URI
     * that starts with the table URI, such as one with an id appended, matches.
     */
    public static boolean isImageUri(Uri uri) {
        return uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
    }

    public static boolean isVideoUri(Uri uri) {
        return uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }
    
    public static boolean isImageUriInternal(Uri uri) {
		return uri.toString().startsWith(
		    MediaStore.Images.Media.INTERNAL_CONTENT_URI.toString());
	}

	public static boolean isVideoUriInternal(Uri uri) {
		return uri.toString().startsWith(
		    MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString());
	}

    /**
     * Accepts video or VIDEO prefixes, so VIDEO/MP4 counts as video.
     */
    public static boolean isVideoMimeType(String mimeType) {
        return mimeType != null
                && (mimeType.startsWith("video") || mimeType.startsWith("VIDEO"));
    }

    /**
     * Needs the lowercase image/ prefix, so IMAGE/JPEG is not treated as an image while the video
     * check above accepts uppercase.
     */
    public static boolean isImageMimeType(String mimeType) {
        return mimeType == null ? false : mimeType.startsWith("image/");
    }
    /**
     * Private so the class is used only through its static members.
     */
    private BGUtils() {
    }

	/**
	 * Same intent as launchShowAlbumInfo, but the result returns to the caller under reqCode.
	 */
	public static void launchShowAlbumInfoForResult(Activity activity,
	    boolean fromFolderBrowse, int mimetype, int sort, String albumId,
	    String createdDate, int reqCode) {
		if (activity != null) {
			Intent intent = new Intent(activity, ShowOnlineAlbumInfo.class);
			intent.putExtra("CONTENT_LOCATION", "LOCAL");
			intent.putExtra("mimeType", mimetype);
			intent.putExtra("sortCriteria", sort);
			intent.putExtra("sortOrder", 1);
			intent.putExtra("albumId", albumId);
			intent.putExtra("createdDate", createdDate);
			intent.putExtra("editable", fromFolderBrowse ? false : true);
			startActivityForResult(activity, intent, reqCode);
		}
	}
    
    /**
	 * This function is used to make Request Intent for EditLocalAlbumInfo and
	 * start Activity for Result 
	 */
	public static void launchEditLocalAlbumForResult(Activity activity,
	    String albumId, int reqCode) {
		// Same intent as launchEditLocalAlbum; only the request code comes from the caller.
		if (activity != null && !StringUtils.isEmpty(albumId)) {
			Uri uri = MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI;
			Intent intent =
			    new Intent(Intent.ACTION_EDIT, uri, activity,
			        EditLocalAlbumInfo.class);
			intent.putExtra("albumId", albumId);
			startActivityForResult(activity, intent, reqCode);
		}
	}

	/**
	 * Reads the system airplane-mode flag, treating a missing setting as 0, i.e. off.
	 */
	@SuppressWarnings("deprecation")
    public static boolean isAirplaneModeEnabled(ContentResolver cres) {
		return Settings.System.getInt(cres, Settings.System.AIRPLANE_MODE_ON,
				0) == 1;
	}

	/**
	 * 
	 * @param cxt
	 * @return true if WiFi is connected and an internet request over it succeeds
	 */
	public static boolean isConnected(Context cxt) {
		// Checks Wi-Fi only: a disconnected or absent Wi-Fi network gives false. When connected,
		// it fetches a fixed public web page and returns true only for HTTP 200. The request
		// blocks the calling thread, so it must run off the UI thread.
		NetworkInfo network_info = null;
		ConnectivityManager connecManager = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		network_info = connecManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean result = false;
		if (network_info != null) {
			// Any state other than CONNECTED, including CONNECTING, returns false without a
			// request.
			if (network_info.getState() != NetworkInfo.State.CONNECTED) {
				if (Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.i(TAG, "SENDING FALSE (2)");
				}
				return false;
			} else {
				try {
					if (Logger.isLoggable(TAG, Log.DEBUG)) {
						Logger.i(TAG, "ENTER TRY BLOCK");
					}
					String url = "http://www.google.com";
					HttpGet getRequest = new HttpGet(url);
					BasicHttpParams httpParams = new BasicHttpParams();
					// Both connecting and each socket read may wait up to 10 seconds before the
					// request fails.
					int timeoutConection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParams,
							timeoutConection);

					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParams);

					HttpResponse response = httpClient.execute(getRequest);
					StatusLine statusLine = response.getStatusLine();

					// Redirects or any other status leave result false; exceptions return false at
					// once.
					if (statusLine.getStatusCode() == 200) {
						if (Logger.isLoggable(TAG, Log.DEBUG)) {
							Logger.i(TAG, "SEDNGING TRUE");
						}
						result = true;
					}
				} catch (Exception ex) {
					if (Logger.isLoggable(TAG, Log.DEBUG)) {
						Logger.i(TAG, "Error connecting", ex);
					}
					return false;
				}
			}
		}
		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.i(TAG, "SENDING FINAL RESULT");
		}
		return result;

	}

	/**
	 * 
	 * @param cxt
	 * @return true if the network is available
	 */
	public static boolean isNetworkAvailable(Context cxt) {

		// True when Wi-Fi or mobile data is connected; mobile may be absent on devices without it.
		ConnectivityManager manager = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		manager.getActiveNetworkInfo();

		NetworkInfo networkWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo networkMobile = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (networkWifi.isConnected() || (networkMobile != null && networkMobile.isConnected())) {
			return true;
		} else {
			Logger.v(TAG, "Network not available");
			return false;
		}
	}

	/**
	 * This function is to check for, whether an video's info can be edited or
	 * not. The video info can be edited if the provider allows updating the
	 * title or the caption.
	 * 
	 * @param provider
	 *            -- provider string.
	 * @param providerAlbumId
	 *            -- provider's album id as string.
	 * @param cxt
	 *            -- current context
	 * @return true -- if video edit is allowed false -- if video edit is not
	 *         allowed
	 */
	public static boolean canEditVideInfo(String provider,
	    String providerAlbumId, Context cxt) {
		// True when the provider's capabilities allow updating either the title or the caption. A
		// missing cache instance or missing capabilities gives false.
		boolean result = false;

		ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(cxt);
		if (pc != null) {
			boolean isUpdateTitleAllowed = false;
			boolean isUpdateDescriptionAllowed = false;
			String albumName =
			    getAlbumNameFromAlbumId(provider, providerAlbumId, cxt);
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.i(TAG, "Video album name is :", albumName);
			}
			// Capabilities are looked up by provider name only, so the answer is the same for
			// every album of that provider.
			SNPhotoProvider.Capabilities videoCapabilities =
			    pc.getCapabilities(provider);
			if (videoCapabilities != null) {
				isUpdateTitleAllowed =
				    videoCapabilities
				        .contentIsAllowed("UPDATE",
				            "TITLE");
				isUpdateDescriptionAllowed =
				    videoCapabilities
				        .contentIsAllowed("UPDATE",
				            "CAPTION");
				if (Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.i(TAG, "YouTube capabiliteis , Title update allowed = ",
					    isUpdateTitleAllowed, " Description update allowed = ",
					    isUpdateDescriptionAllowed);
				}
			}
			if (isUpdateTitleAllowed || isUpdateDescriptionAllowed) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 
	 * @param pdr
	 *            provider name
	 * @param pdrAlbumId
	 *            provider album id
	 * @param cxt
	 *            application context
	 * @return the album name
	 */
	public static String getAlbumNameFromAlbumId(String pdr,
	    String pdrAlbumId, Context cxt) {
		// Looks up the album under the user id -1.
		return getAlbumNameFromAlbumId(pdr, "-1", pdrAlbumId, cxt);
	}

	/**
	 * 
	 * @param pdr
	 *            provider name
	 * @param pdrUserId
	 *            provider user id
	 * @param pdrAlbumId
	 *            provider album id
	 * @param cxt
	 *            application context
	 * @return the album name, or null if not found
	 */
	public static String getAlbumNameFromAlbumId(String pdr,
	    String pdrUserId, String pdrAlbumId, Context cxt) {
		// Returns album_name from the first matching album row, or null when none matches.
		String albumName = null;

		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.i(TAG, "getting album name. provider & provider album id = ",
			    pdr, " ", pdrAlbumId);
		}

		String[] Proj =
		    {
		        "provider",
		        "album_name",
		        "provider_album_id" };

		// Each value is escaped with DatabaseUtils.sqlEscapeString, which quotes it and doubles
		// embedded quotes, so ids containing quotes cannot break the clause.
		String where =
		    "provider" + " = "
		        + DatabaseUtils.sqlEscapeString(pdr) + " AND "
		        + "provider_user_id" + " = "
		        + DatabaseUtils.sqlEscapeString(pdrUserId) + " AND "
		        + "provider_album_id" + " = "
		        + DatabaseUtils.sqlEscapeString(pdrAlbumId);

		Cursor cursor =
		    cxt.getContentResolver().query(
		        CMPGallery.Gallery.Album.CONTENT_URI, Proj, where, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Index 1 is album_name in the projection above.
			albumName = cursor.getString(1);
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		return albumName;
	}

	/**
	 * Get the mime type for a given provider media id.
	 * 
	 * @param pdrMediaId
	 *            - provider media id
	 * @param pdr
	 *            - provider
	 * @param pdrUserId
	 *            - provider user id
	 * @param ctx
	 *            - application context
	 * @return - the mime type, if found.
	 */
	public static String getMimeForCMPServ(String pdrMediaId, String pdr,
	    String pdrUserId, Context ctx) {
		// Returns mime_type of the first media row that matches all three identifiers, or null.
		String mimeType = null;

		String[] value = { "mime_type" };
		StringBuffer where = new StringBuffer(
		    "provider_media_id" + " = ?");
		where.append(" AND " + "provider" + " = ?");
		where.append(" AND " + "provider_user_id" + " = ?");
		// String.valueOf turns a null argument into the text null, which is then bound as an
		// ordinary value.
		String[] whereArgs = { String.valueOf(pdrMediaId), String.valueOf(pdr),
		    String.valueOf(pdrUserId) };

		Cursor cursor =
		    ctx.getContentResolver().query(CMPGallery.Gallery.Media.CONTENT_URI,
		        value, where.toString(), whereArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				mimeType = cursor.getString(0);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return mimeType;
	}
	
	/**
	 * Replaces the location text of every external image and video row whose location equals
	 * oldaddress. The placeholder old address selects rows with a NULL location. oldaddress and
	 * newaddress must not be null.
	 */
	public static void updateLocationForMedia(String oldaddress, String newaddress, ContentResolver cres, double lat, double lon){
		long id;
		String typeWhere;
		String[] typeArgs = null;
        String[] MEDIA_PROJECTION_ASSOCIATION = new String[] {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.MIME_TYPE,
                "location",
        };
        
		// The placeholder stands for rows with no location, which SQL can only match with IS NULL,
		// not with = ?.
		if(oldaddress.equals(UNKNOWN_LOCATION))
		{
			typeWhere = "location" + " IS NULL";
		}
		else
		{
			typeWhere = "location" + " =?";
			typeArgs = new String[]{oldaddress};
		}
		Cursor mycursor = cres.query(
                MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                MEDIA_PROJECTION_ASSOCIATION, typeWhere, typeArgs , null);
		
		try {
			if( mycursor == null) {
			    if(Logger.isLoggable(TAG, Log.DEBUG))
			        Logger.v(TAG, "Location cursor is null");
				return;
			}
			
			if(mycursor.moveToFirst())
			{
				do {
					// An empty or placeholder new address skips every row, so the call then
					// updates nothing.
					if(newaddress.equals("") || newaddress.equals(UNKNOWN_LOCATION))
						continue;
					ContentValues values = new ContentValues(1);
					id = mycursor.getLong(0);
					mycursor.getColumnIndex("location");
					String mimetype = mycursor.getString(1);
					// The row is updated through the extensions table that matches its MIME type;
					// any non-image type goes to the video table.
					if(isImageMimeType(mimetype)){
				    	values.put("location", newaddress);
				    	// Coordinates are written only when both are nonzero, so for example lat 0
				    	// with lon 10 updates the text and keeps the stored coordinates.
				    	if ((lat != 0) && (lon != 0)) {
				    		values.put("latitude", lat);
				    		values.put("longitude", lon);
				    	}
				    	cres.update(ContentUris.withAppendedId(
				    			MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, id), values, null, null);
					}
					else {
				    	values.put("location", newaddress);
				    	if ((lat != 0) && (lon != 0)) {
				    		values.put("latitude", lat);
				    		values.put("longitude", lon);				    		
				    	}
						cres.update(ContentUris.withAppendedId(
								MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, id), values, null, null);
					}
			        
			        if (Logger.isLoggable(TAG, Log.DEBUG))
			            Logger.v(TAG, "updated: addressText=", newaddress ," at rowid",mycursor.getPosition()," ID=",id);
				} while(mycursor.moveToNext());
			}
		} finally {
			if( mycursor != null ) {
				mycursor.close();
			}
		}
	}
	
	/**
	 * Extracts the media id and album id from the JSON app params
	 */
	public static synchronized String[] getMediaIdAndAlbumIdFromAppParams(final String jsonAppParams) {
		// Returns a two-element array of media id and album id, each null when its key is missing.
		// For example, an object holding only the media id 12 gives 12 and null. Malformed JSON
		// returns null instead of an array.
		String[] data = { null, null };
		JSONObject json;
		try {
			json = new JSONObject(jsonAppParams);
			if (json != null) {
				if (json.has(BGUtils.MEDIAID)) {
					data[0] = json.getString(BGUtils.MEDIAID);
				}
				if (json.has(BGUtils.ALBUMID)) {
					data[1] = json.getString(BGUtils.ALBUMID);
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "Error while parsing JSON ext_id ", e.getMessage());
			data = null;
		}

		return data;
	}
	
	/**
	 * 
	 * @param cr
	 * @param provider
	 * @param providerUserId
	 * @param providerAlbumId
	 * @param providerMediaId
	 * @return fetch time of the comments, or 0 if not found
	 */
	public static synchronized long getCommentsUpdateTime(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String providerAlbumId, 
            final String providerMediaId) {
		// Returns fetch_time of the first comments fetch-count row for the item, or 0 when there
		// is none.
		final Cursor c = ProviderUtils.getFetchCount(cr, provider, providerUserId, providerAlbumId, providerMediaId, "comments");
        long fetchTime = 0;
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                fetchTime = c.getLong(c.getColumnIndex("fetch_time"));
            }
        }
        if (c != null) {
        	c.close();
        }
		return fetchTime;
	}

	/**
	 * 
	 * @param cr
	 * @param provider
	 * @param providerUserId
	 * @param providerAlbumId
	 * @param providerMediaId
	 * @return fetch time of the ratings, or 0 if not found
	 */
	public static synchronized long getRatingsUpdateTime(
		final ContentResolver cr,
		final String provider, final String providerUserId,
		final String providerAlbumId, 
		final String providerMediaId) {
		// Same lookup as getCommentsUpdateTime, for the ratings row.
		final Cursor c = ProviderUtils.getFetchCount(cr, provider, 
			providerUserId, providerAlbumId, providerMediaId, "ratings");
        long fetchTime = 0;
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                fetchTime = c.getLong(c.getColumnIndex("fetch_time"));
            }
        }
        if (c != null) {
        	c.close();
        }
		return fetchTime;
	    
	}
	
	/**
	 * Carries the arguments for simpleTagCheckIn so the check-in can run on another thread.
	 */
	public static class SimpleCheckinRunnable implements Runnable{

        String logString = null;
        ContentResolver cResolver = null;
        /**
         * The default 2 is always overwritten by the constructor.
         */
        int priority = 2;
        public SimpleCheckinRunnable( final ContentResolver cr, final int priority, final String checkinLog){
            cResolver = cr;
            logString = checkinLog;
            this.priority = priority;
        }
		@Override
		public void run() {
		     simpleTagCheckIn(cResolver,priority, logString);
		}
	}
	/**
     * 
     * @param cr
     * @param priorityLevel priority level, expected to range from 1-5
     * @param tag
     */
    public static void simpleTagCheckIn(final ContentResolver cr, final int priorityLevel , final String tag ) {
        
    	// A priority outside 1 to 5 is only logged; the event is still sent with that number.
    	if((priorityLevel <= 0 || priorityLevel > 5 )&& Logger.isLoggable(TAG,Log.DEBUG)) {
            Logger.d(TAG, "simpleTagChekin called with an invalid priority level i.e ![0,5]: ", String.valueOf(priorityLevel));
       }

    	// With priority 3 and tag Share, the event name becomes MOT_MEDIA_STATS_L3 and the value
    	// [ID=CGShare;TS= followed by the current milliseconds and ;].
    	StringBuilder statPriority = new StringBuilder();
    	statPriority.append("MOT_MEDIA_STATS_L");
    	statPriority.append(priorityLevel);
    	StringBuilder statTag = new StringBuilder();
    	statTag.append("[ID=CG");
    	statTag.append(tag);
    	statTag.append(";TS=");
    	statTag.append(System.currentTimeMillis());
    	statTag.append(";]");
    	CheckinLog.logEvent(cr, statPriority.toString(), statTag.toString() );
    	if(Logger.isLoggable(TAG,Log.DEBUG)){
    	    Logger.d(TAG, "Checkin PriorityLevel=", statPriority.toString(), " Tag=", statTag.toString());
    	}
    }
    

	/**
	 * Detects a location-removed URI by the loc_info_removed substring anywhere in it; null gives
	 * false.
	 */
	public static boolean isLocationRemovedUri(Uri uri) {
		return (uri != null) && uri.toString().contains("loc_info_removed");
	}

	/**
	 * Drops every tag that is a location tag or carries a location. It replaces the tag list on
	 * the same MediaData object and returns that object, so callers' data changes too. Null data
	 * or a null tag list passes through unchanged.
	 */
	private static SocialShare.MediaData processLocationTags(
			SocialShare.MediaData md) {
		if (md != null && md.mTags != null) {
			java.util.ArrayList<CgMedia.Media.Tag> tags = md.mTags;
			java.util.ArrayList<CgMedia.Media.Tag> tagsWithoutLoc =
			    new java.util.ArrayList<CgMedia.Media.Tag>();
			for (CgMedia.Media.Tag tag : tags) {
			    // A tag is kept only when it fails both tests, e.g. a person tag with a location
			    // attached is dropped.
			    if (tag.getType() != CgMedia.Media.Tag.Type.LOCATION
			        && !tag.hasLocation()) {
					tagsWithoutLoc.add(tag);
				}
			}
			md.mTags = tagsWithoutLoc;
		}
		return md;
	}
	
	/**
	 * Returns the _data path of the first row for the URI, or null for a null URI or no row.
	 */
	public static String getFilePathFromUri(Context ctx, Uri uri) {
		String filePath = null;
		if (uri != null) {
			Cursor mediaCursor = ctx.getContentResolver()
									.query(uri, 
											new String[] { 
									"_data",
									"_id" },
									null, null, null);
			if (mediaCursor != null) {
				if (mediaCursor.moveToFirst()) {
					filePath = mediaCursor.getString(mediaCursor.getColumnIndex("_data"));
					mediaCursor.close();
					mediaCursor = null;
				}
			}
		}
		return filePath;
	}

	/**
	 * Parses text in MMM d, yyyy form with the default locale and time zone into epoch
	 * milliseconds. Null or unparseable text is logged and gives 0.
	 */
	public static long DateToLong(String str_date) {
		long longDate = 0;
		try {
			DateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
			Date date = formatter.parse(str_date);
			longDate = date.getTime();
		} catch (Exception e) {
			Logger.d("Exception :" + e);
		}
		return longDate;
	}
	
	/**
	 * Converts hours:minutes:seconds text to milliseconds, with seconds allowed to carry a
	 * fraction. For example, 1:30:15.5 gives 3600000 + 1800000 + 15500 = 5415500. Null or empty
	 * text gives 0.
	 */
	public static long StrTodate(String str_date) {
		long longDate = 0;
		if (str_date != null && !"".equals(str_date)) {
			// The text must have three colon-separated fields, because all three indexes are read
			// below.
			String[] temp = str_date.split(":");
			if (temp != null) {
				long tHr = 0;
				long tMin = 0;
				long tSec = 0;
				if (temp[0] != null && !"".equals(temp[0])) {
					tHr = Long.parseLong(temp[0]) * 60 * 60 * 1000;
				}
				if (temp[1] != null && !"".equals(temp[1])) {
					tMin = Long.parseLong(temp[1]) * 60 * 1000;
				}
				if (temp[2] != null && !"".equals(temp[2])) {
					// Seconds are parsed as a float and multiplied before truncation, so 15.5
					// becomes 15500.
					tSec = (long) ((Float.parseFloat(temp[2])) * 1000);
				}
				longDate = tHr + tMin + tSec;
			}
		}
		return longDate;
	}

    /**
     * Launches blur setup activity and wait for result
     */
    public static void launchBlurSetupActivity(Activity activity, int request_code) {
        // Starts the account setup action for a result; the outcome arrives in the caller's
        // onActivityResult under request_code.
        try{
            final Intent intent = new Intent("com.motorola.blur.setup.SETUP_BLUR_ACCOUNT");
            startActivityForResult(activity, intent, request_code);
        } catch (ActivityNotFoundException e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.e(TAG, "Setup not installed or is disabled!!");
            }
        }
    }

	/**
	 * True when the package is installed in any version; the lookup requests service info, but
	 * only success or failure matters.
	 */
	public static boolean isVODAvailable(Context context) {
	    boolean available = false;
	    try {
            context.getPackageManager().getPackageInfo("com.pv.android.verizon.avod", PackageManager.GET_SERVICES);
            available = true;
        } catch (PackageManager.NameNotFoundException e) {
        }	    
	    return available;
	}
	
	/**
	 * Returns the shared LRU bitmap cache. It wires the singleton thread pool, the download
	 * manager and a customizer given two cache directories under the external storage root.
	 */
	public static LRUBitmapCache getBitmapCache(Context context){
	    return LRUBitmapCache.singleton( ThreadPool.singleton()    
	            , ConnectedMediaDownloadManager.singleton(ThreadPool.singleton(), context),
	            new LRUBitmapCacheLook10Customizer(
	              new File( Environment.getExternalStorageDirectory(),
	                ".motorolagalleryonlinecache" )
	                ,
	              new File( Environment.getExternalStorageDirectory(),
	                ".blurgalleryonlinecachespeed" )),
	                context);
	}
	
	/**
	 * Connected state of Wi-Fi only; the Wi-Fi NetworkInfo is used without a null check.
	 */
	public static Boolean isWifiConnected(Context cntx) {
        ConnectivityManager cManager = (ConnectivityManager) cntx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        //WiFi
        return info.isConnected();
	}
	
	/**
	 * Returns free space on the external storage root in mebibytes.
	 */
	public static float sdMegabytesAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long bytesAvailable = 160*1024*1024;
        if(stat != null) {
            // The block size is widened to long before multiplying so large cards do not overflow
            // int, e.g. 4096 bytes times 25600 blocks is 104857600 bytes.
            bytesAvailable = (long)stat.getBlockSize() * stat.getAvailableBlocks();
        }
        // The float divisor makes the division fractional: 104857600 bytes gives 100.0, and
        // 1572864 bytes gives 1.5.
        return (bytesAvailable / (1024*1024+0.f));
	}
	
	/**
	 * Shrinks the padding around an image as the zoom grows, taking the larger of the horizontal
	 * and vertical gaps and clamping each to 0..basePadding. Equal zooms return basePadding
	 * unchanged.
	 */
	public static int calculatePadding(int basePadding, float baseZoom, int displayWidth, int displayHeight, float zoomLevel) {
		int padding = basePadding;
	    if (baseZoom != zoomLevel){
	        // Update the space around the image when zooming
	        int x = (displayWidth - (basePadding * 2));
	        // Compound assignment truncates the float product back to int. For example, with width
	        // 480 and padding 10, zoom 0.5 gives 230, then (480 - 230) / 2 = 125, which is clamped
	        // to 10.
	        x *= zoomLevel;
	        x = (displayWidth - x) / 2;
	        // At zoom 2.0 the same width gives 920 and then -220, which becomes 0 because the
	        // scaled image overflows the screen.
	        if (x < 0) {
	            x = 0;
	        } else if (x > basePadding){
	            x = basePadding;
	        }
	        
	        int y = (displayHeight - (basePadding * 2));
	        y *= zoomLevel;
	        y = (displayHeight - y) / 2;
	        if (y < 0) {
	            y = 0;
	        } else if (y > basePadding){
	            y = basePadding;
	        }
	        // Using the larger gap keeps padding on an axis that still has room, e.g. 0
	        // horizontally and 10 vertically gives 10.
	        padding = (Math.max(x, y));
	    }
		return padding;
    } 
}
