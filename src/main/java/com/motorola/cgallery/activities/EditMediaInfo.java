/*
 * Shows a form for editing the title, caption and location of up to seven media items or albums,
 * and passes the edited values to a subclass to store. onCreate picks media or album mode from the
 * launched component's class name and asks the subclass to fill a list of MediaInfo entries
 * through loadMediaInfo. initViews then binds entry i to the i-th of seven fixed layout slots,
 * records a ViewHolder for each filled slot and hides the unused slots. For each entry that names
 * a provider, capabilities looked up by the provider's display name decide whether each field
 * stays editable or is disabled with an explanatory hint. On Save, loadMediaInfoFromForm copies
 * the field text back into the same entries, index for index, and saveMediaInfo receives the
 * updated list.
 */
package com.motorola.cgallery.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.widget.ActionBar;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.ProviderCapabilityCache;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Base screen for the concrete edit activities, which supply loadMediaInfo and saveMediaInfo; this
 * class owns the layout, the capability checks and the Save/Cancel buttons. List position decides
 * the slot, so entries appear on screen in the order the subclass adds them.
 */
public abstract class EditMediaInfo extends Activity {
    private static final String TAG = BGUtils.getCGTag("EditMediInf");

    /**
     * File of the first loaded entry, captured in onCreate right after loadMediaInfo; it stays
     * null when loading throws before the entry is read.
     */
    private File file;
    /**
     * Data URI of the launching intent, kept for subclasses; it is null when the intent carries no
     * data.
     */
    protected Uri uri;
    protected EditText titleEdit;
    protected EditText captionEdit;
    protected EditText locationEdit;

    /**
     * One editable item, filled by the subclass in loadMediaInfo, overwritten from the form by
     * loadMediaInfoFromForm and then handed to saveMediaInfo.
     */
    public static class MediaInfo {
        /**
         * Drawn in the slot's provider icon view; initViews replaces it from the icon cache for
         * non-local providers, and the icon view is hidden when it ends up null.
         */
        public Bitmap providerIcon;
        public String title;
        public String caption;
        public String location;
        public String latitude;
        public String longitude;
        /**
         * Raw provider key. When null, the entry gets no provider label, no icon lookup and no
         * capability checks, so all three fields stay editable; when it equals "YouTube" ignoring
         * case, angle brackets are stripped from the saved text.
         */
        public String providerName;
        public String providerMediaId;
        public String providerAlbumId;
        public String providerUserId;
        /**
         * Chooses between the image and the video location option in canEditLocation; any other
         * type leaves location editing disabled for providers that have capabilities.
         */
        public String mimeType;
        public File file;
        public boolean isLocal;
        public boolean canEditTitle;
        public boolean canEditCaption;
        public boolean canEditLocation;
        /**
         * Set to true by loadMediaInfoFromForm when the trimmed title in the form equals the
         * loaded title, in which case title is left as loaded.
         */
        public boolean isSameTitle;
    }

    /**
     * Chosen in onCreate from the component class name; when both stay false, initViews runs no
     * capability checks and every field stays editable.
     */
    boolean isMedia = false;
    boolean isAlbum = false;

    /**
     * Views of one form slot, kept so the form can be read back on Save; initViews fills the three
     * edit fields and, when present, the provider name and icon views.
     */
    static class ViewHolder{
        EditText titleEdit;
        EditText captionEdit;
        EditText locationEdit;
        ImageView icon;
        TextView title;
        TextView caption;
        TextView location;
        TextView provider;
        TextView providerName;
        ImageView providerIcon;
    }

    /**
     * Entries from loadMediaInfo; index i matches index i of mViewHolder for the first seven
     * entries.
     */
    ArrayList<MediaInfo> infolist;
    /**
     * One holder per filled slot, appended in slot order, so a holder's index equals its entry's
     * index in infolist.
     */
    ArrayList<ViewHolder> mViewHolder;
    /**
     * Mime type of the last slot whose entry names a provider, because each such slot overwrites
     * it in turn.
     */
    String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        uri = intent.getData();
        // The mode is chosen by substring match on the class name, so any subclass whose name
        // contains one of these strings gets that mode. A name that matches none leaves both flags
        // false.
        String className = intent.getComponent().getClassName();
        if(className.contains("EditOnlineMediaInfo") ||
           className.contains("EditLocalPictureInfo") ||
           className.contains("EditLocalVideoInfo")) {
            isMedia = true;
        } else if (className.contains("EditOnlineAlbumInfo") ||
                   className.contains("EditLocalAlbumInfo")) {
            isAlbum = true;
        }

        infolist = new ArrayList<MediaInfo>();
        mViewHolder = new ArrayList<EditMediaInfo.ViewHolder>();

        try {
            loadMediaInfo(infolist);
            // get(0) throws on an empty list, so a subclass that loads nothing ends up in the
            // catch block just like one whose loader throws.
            MediaInfo info = infolist.get(0);
            file = info.file;
        } catch(Exception e) {
            // Tells the user nothing could be loaded; the log call below only runs when debug
            // logging is enabled for the tag.
            Toast.makeText(this, R.string.no_information_available_item,
                           Toast.LENGTH_SHORT).show();
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Can't load media information", e});
            }
            // The caller receives RESULT_OK here even though nothing was edited or saved.
            setResult(Activity.RESULT_OK);
            finish();
        }

        // Shared icon cache obtained from the singleton looper; initViews later reads provider
        // thumbnails from it.
        mProviderIconCache = ProviderIconCache.singleton(this, MyLooper.singleton());
        // Registered here and removed in onDestroy, so the cache holds no reference to this
        // handler after the activity is destroyed.
        mProviderIconCache.addOnCacheChangedListener(mHandler);
        initViews(infolist);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Guards against onDestroy running without onCreate having reached the cache setup.
        if (mProviderIconCache != null && mHandler != null) {
            mProviderIconCache.removeOnCacheChangedDataListener(mHandler);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * Decides whether a media title can be edited for the given provider. Capabilities come from
     * ProviderCapabilityCache keyed by the lower-cased display name; when no capabilities are
     * found the field is left exactly as initViews set it.
     */
    private void canEditTitle(final String provider, EditText editTitle){
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities capabilities = pc.
                getCapabilities(provider.toLowerCase());
        if(capabilities != null) {
            boolean addTitle = capabilities
                .contentIsAllowed( "UPDATE", "TITLE" );
            if(Logger.isLoggable(TAG,Log.DEBUG)){
                Logger.i(TAG, new Object[]{"provider = ", provider,"Capability =",addTitle});
            }
            if(addTitle) {
                findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
            } else {
                // On denial the hint becomes the not-allowed text formatted with the provider
                // name, and the field is disabled and made unfocusable so the user cannot type
                // into it.
                String msg = getResources().
                   getString(R.string.title_edit_not_allowed);
                msg = String.format(msg, provider);
                editTitle.setHint(msg);
                editTitle.setEnabled(false);
                editTitle.setFocusable(false);
            }
        }
    }

    /**
     * Decides whether a media location can be edited, using a provider option string chosen by the
     * mime type instead of a boolean capability.
     */
    private void canEditLocation(final String provider, EditText editLocation, String mimeType){
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities capabilities = pc.
                getCapabilities(provider.toLowerCase());
        if(capabilities != null) {
            String result = null;
            // Images and videos read different option keys; for any other mime type result stays
            // null, which counts as not allowed below.
            if(BGUtils.isImageMimeType(mimeType)) {
                result = capabilities
                    .getValue( "album.content.image.options.location");
            } else if(BGUtils.isVideoMimeType(mimeType)) {
                result = capabilities
                        .getValue( "album.content.video.options.location");
            }
            if(Logger.isLoggable(TAG,Log.DEBUG)){
                Logger.i(TAG, new Object[]{"provider = ", provider,"Capability =",result});
            }
            // Editing stays enabled only when the option string contains "geo". For example
            // "geo,name" keeps the field usable, while a missing option or "name" disables it with
            // the location hint.
            if(result == null || !result.contains("geo")) {
                String msg = getResources().
                   getString(R.string.location_edit_not_allowed);
                msg = String.format(msg, provider);
                editLocation.setHint(msg);
                editLocation.setEnabled(false);
                editLocation.setFocusable(false);
            }
        }
    }

    /**
     * Same pattern as canEditTitle, but the permission comes from canUpdateContentCaption and
     * denial uses the caption hint.
     */
    private void canEditCaption(final String provider, EditText editCaption){
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities capabilities = pc.
                getCapabilities(provider.toLowerCase());
        if(capabilities != null) {
            boolean addCaption = capabilities.canUpdateContentCaption();
            if(Logger.isLoggable(TAG,Log.DEBUG)){
                Logger.i(TAG, new Object[]{"provider = ", provider,"Capability =",addCaption});
            }
            if(addCaption) {
                findViewById(R.id.caption_edit).setVisibility(View.VISIBLE);
            } else {
                String msg = getResources().
                        getString(R.string.caption_edit_not_allowed);
                msg = String.format(msg, provider);
                editCaption.setHint(msg);
                editCaption.setEnabled(false);
                editCaption.setFocusable(false);
            }
        }
    }

    /**
     * Album variant of the title check: permission is asked for the specific album name, so two
     * albums from the same provider can differ.
     */
    private void canEditAlbumTitle(final String provider, final String albumName, EditText editTitle){
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities capabilities = pc.
                getCapabilities(provider.toLowerCase());
        if(capabilities != null) {
            boolean addTitle = capabilities
                .canUpdateAlbumTitle( albumName);
            if(Logger.isLoggable(TAG,Log.DEBUG)){
                Logger.i(TAG, new Object[]{"provider = ", provider,"Capability =",addTitle});
            }
            if(addTitle) {
                findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
            } else {
                String msg = getResources().
                   getString(R.string.title_edit_not_allowed);
                msg = String.format(msg, provider);
                editTitle.setHint(msg);
                editTitle.setEnabled(false);
                editTitle.setFocusable(false);
            }
        }
    }

    /**
     * Album caption check, using canUpdateAlbumDescription for the named album; denial disables
     * the caption field with the caption hint.
     */
    private void canEditAlbumCaption(final String provider, final String albumName, EditText editCaption){
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities capabilities = pc.
                getCapabilities(provider.toLowerCase());
        if(capabilities != null) {
            boolean addCaption = capabilities.canUpdateAlbumDescription(albumName);
            if(Logger.isLoggable(TAG,Log.DEBUG)){
                Logger.i(TAG, new Object[]{"provider = ", provider,"Capability =",addCaption});
            }
            if(addCaption) {
                findViewById(R.id.caption_edit).setVisibility(View.VISIBLE);
            } else {
                String msg = getResources().
                        getString(R.string.caption_edit_not_allowed);
                msg = String.format(msg, provider);
                editCaption.setHint(msg);
                editCaption.setEnabled(false);
                editCaption.setFocusable(false);
            }
        }
    }

    /**
     * Album location check, using canUpdateAlbumLocation for the named album; denial disables the
     * location field with the location hint.
     */
    private void canEditAlbumLocation(final String provider, final String albumName, EditText editLocation){
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities capabilities = pc.
                getCapabilities(provider.toLowerCase());
        if(capabilities != null) {
            boolean addLocation = capabilities.canUpdateAlbumLocation(albumName);
            if(Logger.isLoggable(TAG,Log.DEBUG)){
                Logger.i(TAG, new Object[]{"provider = ", provider,"Capability =",addLocation});
            }
            if(addLocation) {
                findViewById(R.id.location_edit).setVisibility(View.VISIBLE);
            } else {
                String msg = getResources().
                        getString(R.string.location_edit_not_allowed);
                msg = String.format(msg, provider);
                editLocation.setHint(msg);
                editLocation.setEnabled(false);
                editLocation.setFocusable(false);
            }
        }
    }

    /**
     * Lays out seven fixed slots with ids suffixed nothing, 1 to 6 and groups group1 to group7.
     * Slot k is filled from infolist entry k when that entry exists and hidden otherwise, so an
     * empty list hides every slot and entries past the seventh are never shown.
     */
    private void initViews(ArrayList<MediaInfo> infolist) {
        setContentView(R.layout.edit_mediainfo);

        MediaInfo info;
        ViewHolder holder;
        int listsize = infolist.size();
        // marker is incremented before each following slot's check, so it steps 0 through 6 in
        // order, one slot per block.
        int marker = 0;

        // First slot; filled only when at least one entry was loaded.
        if(marker < listsize) {
            info = infolist.get(marker);

            holder = new ViewHolder();
            holder.titleEdit = (EditText)findViewById(R.id.title_edit);
            holder.titleEdit.setText(info.title);
            holder.captionEdit = (EditText) findViewById(R.id.caption_edit);
            holder.captionEdit.setText(info.caption);
            holder.locationEdit = (EditText) findViewById(R.id.location_edit);
            holder.locationEdit.setText(info.location);

            if(info.providerName != null) {
                holder.providerName = (TextView)findViewById(R.id.provider_name);
                // The provider key is mapped to an id and then to a pretty name; an empty pretty
                // name falls back to the raw key, so the label always shows something.
                long providerId = DeviceSetup.getProviderId(getContentResolver(),
                        info.providerName);
                String displayName = DeviceSetup.getProviderPrettyName(getContentResolver(), providerId);
                if(TextUtils.isEmpty(displayName)) {
                    displayName = info.providerName;
                }

                // Overwrites the shared mimeType field; canEditLocation below receives it right
                // away, so each slot is checked against its own entry's type.
                mimeType = info.mimeType;
                holder.providerName.setText(displayName);
                // The comparison is case-sensitive against the localized local-media label.
                // Matching entries keep whatever icon loadMediaInfo set, while others take the
                // cache's _thumb.png icon for the provider id.
                if(!info.providerName.
                        equals(getResources().getString(R.string.local_media))) {
                    info.providerIcon = mProviderIconCache.getIconSync(providerId, "_thumb.png");
                }

                // Media mode checks title, caption and location by provider; album mode checks the
                // same three fields for a named album.
                if (isMedia) {
                    canEditTitle(displayName,holder.titleEdit);
                    canEditCaption(displayName,holder.captionEdit);
                    canEditLocation(displayName,holder.locationEdit,mimeType);
                } else if(isAlbum) {
                    // The display name is lower-cased before use, so the album hints below show
                    // the provider name in lower case, unlike the media hints.
                    displayName = displayName.toLowerCase();
                    // The album name is resolved from the provider and the entry's album id, and
                    // the three album capability checks are keyed on it.
                    String albumName = BGUtils.getAlbumNameFromAlbumId(displayName, info.providerAlbumId, getBaseContext());
                    canEditAlbumTitle(displayName,albumName,holder.titleEdit);
                    canEditAlbumCaption(displayName, albumName, holder.captionEdit);
                    canEditAlbumLocation(displayName, albumName, holder.locationEdit);
                }
            }

            // A null icon hides the icon view, so a slot without an icon leaves no empty space.
            if(info.providerIcon != null) {
                holder.providerIcon = (ImageView)findViewById(R.id.provider_icon);
                holder.providerIcon.setImageBitmap(info.providerIcon);
            } else {
                findViewById(R.id.provider_icon).setVisibility(View.GONE);
            }

            // Adding only for filled slots, in slot order, keeps mViewHolder aligned index for
            // index with infolist.
            mViewHolder.add(holder);
        } else {
            // No entries at all: the fields, their labels and the whole first group are hidden.
            findViewById(R.id.title_edit).setVisibility(View.GONE);
            findViewById(R.id.caption_edit).setVisibility(View.GONE);
            findViewById(R.id.location_edit).setVisibility(View.GONE);

            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.caption).setVisibility(View.GONE);
            findViewById(R.id.location).setVisibility(View.GONE);

            findViewById(R.id.group1).setVisibility(View.GONE);
        }

        // Second slot, using ids suffixed 1 and group2; reached with an entry only when two or
        // more entries were loaded.
        if(++marker < listsize) {
            info = infolist.get(marker);

            holder = new ViewHolder();
            holder.titleEdit = (EditText)findViewById(R.id.title_edit1);
            holder.titleEdit.setText(info.title);
            holder.captionEdit = (EditText) findViewById(R.id.caption_edit1);
            holder.captionEdit.setText(info.caption);
            holder.locationEdit = (EditText) findViewById(R.id.location_edit1);
            holder.locationEdit.setText(info.location);

            if(info.providerName != null) {

                // Each slot looks up its own provider, so entries from different providers get
                // separate labels, icons and permissions.
                holder.providerName = (TextView)findViewById(R.id.provider_name1);
                long providerId = DeviceSetup.getProviderId(getContentResolver(),
                        info.providerName);
                String displayName = DeviceSetup.getProviderPrettyName(getContentResolver(), providerId);
                if(TextUtils.isEmpty(displayName)) {
                    displayName = info.providerName;
                }

                mimeType = info.mimeType;
                holder.providerName.setText(displayName);
                if(!info.providerName.
                        equals(getResources().getString(R.string.local_media))) {
                    info.providerIcon = mProviderIconCache.getIconSync(providerId, "_thumb.png");
                }

                if (isMedia) {
                    canEditTitle(displayName,holder.titleEdit);
                    canEditCaption(displayName,holder.captionEdit);
                    canEditLocation(displayName,holder.locationEdit,mimeType);
                } else if(isAlbum) {
                    displayName = displayName.toLowerCase();
                    String albumName = BGUtils.getAlbumNameFromAlbumId(displayName, info.providerAlbumId, getBaseContext());
                    canEditAlbumTitle(displayName,albumName,holder.titleEdit);
                    canEditAlbumCaption(displayName, albumName, holder.captionEdit);
                    canEditAlbumLocation(displayName, albumName, holder.locationEdit);
                }
            }

            if(info.providerIcon != null) {
                holder.providerIcon = (ImageView)findViewById(R.id.provider_icon1);
                holder.providerIcon.setImageBitmap(info.providerIcon);
            } else {
                findViewById(R.id.provider_icon1).setVisibility(View.GONE);
            }

            mViewHolder.add(holder);
        } else {
            // Fewer than two entries: the second slot's fields, labels and group2 are hidden.
            findViewById(R.id.title_edit1).setVisibility(View.GONE);
            findViewById(R.id.caption_edit1).setVisibility(View.GONE);
            findViewById(R.id.location_edit1).setVisibility(View.GONE);

            findViewById(R.id.title1).setVisibility(View.GONE);
            findViewById(R.id.caption1).setVisibility(View.GONE);
            findViewById(R.id.location1).setVisibility(View.GONE);

            findViewById(R.id.group2).setVisibility(View.GONE);
        }

        // Third slot, ids suffixed 2 and group3.
        if(++marker < listsize) {
            info = infolist.get(marker);

            holder = new ViewHolder();
            holder.titleEdit = (EditText)findViewById(R.id.title_edit2);
            holder.titleEdit.setText(info.title);
            holder.captionEdit = (EditText) findViewById(R.id.caption_edit2);
            holder.captionEdit.setText(info.caption);
            holder.locationEdit = (EditText) findViewById(R.id.location_edit2);
            holder.locationEdit.setText(info.location);

            if(info.providerName != null) {

                holder.providerName = (TextView)findViewById(R.id.provider_name2);
                long providerId = DeviceSetup.getProviderId(getContentResolver(),
                        info.providerName);
                String displayName = DeviceSetup.getProviderPrettyName(getContentResolver(), providerId);
                if(TextUtils.isEmpty(displayName)) {
                    displayName = info.providerName;
                }

                mimeType = info.mimeType;
                holder.providerName.setText(displayName);
                if(!info.providerName.
                        equals(getResources().getString(R.string.local_media))) {
                    info.providerIcon = mProviderIconCache.getIconSync(providerId, "_thumb.png");
                }

                if (isMedia) {
                    canEditTitle(displayName,holder.titleEdit);
                    canEditCaption(displayName,holder.captionEdit);
                    canEditLocation(displayName,holder.locationEdit,mimeType);
                } else if(isAlbum) {
                    displayName = displayName.toLowerCase();
                    String albumName = BGUtils.getAlbumNameFromAlbumId(displayName, info.providerAlbumId, getBaseContext());
                    canEditAlbumTitle(displayName,albumName,holder.titleEdit);
                    // Location is checked before caption in this slot only; each check touches
                    // just its own field, so the order does not change the outcome.
                    canEditAlbumLocation(displayName, albumName, holder.locationEdit);
                    canEditAlbumCaption(displayName, albumName, holder.captionEdit);
                }
            }

            if(info.providerIcon != null) {
                holder.providerIcon = (ImageView)findViewById(R.id.provider_icon2);
                holder.providerIcon.setImageBitmap(info.providerIcon);
            } else {
                findViewById(R.id.provider_icon2).setVisibility(View.GONE);
            }

            mViewHolder.add(holder);
        } else {
            findViewById(R.id.title_edit2).setVisibility(View.GONE);
            findViewById(R.id.caption_edit2).setVisibility(View.GONE);
            findViewById(R.id.location_edit2).setVisibility(View.GONE);

            findViewById(R.id.title2).setVisibility(View.GONE);
            findViewById(R.id.caption2).setVisibility(View.GONE);
            findViewById(R.id.location2).setVisibility(View.GONE);

            findViewById(R.id.group3).setVisibility(View.GONE);
        }

        // Fourth slot, ids suffixed 3 and group4.
        if(++marker < listsize) {
            info = infolist.get(marker);

            holder = new ViewHolder();
            holder.titleEdit = (EditText)findViewById(R.id.title_edit3);
            holder.titleEdit.setText(info.title);
            holder.captionEdit = (EditText) findViewById(R.id.caption_edit3);
            holder.captionEdit.setText(info.caption);
            holder.locationEdit = (EditText) findViewById(R.id.location_edit3);
            holder.locationEdit.setText(info.location);

            if(info.providerName != null) {

                holder.providerName = (TextView)findViewById(R.id.provider_name3);
                long providerId = DeviceSetup.getProviderId(getContentResolver(),
                        info.providerName);
                String displayName = DeviceSetup.getProviderPrettyName(getContentResolver(), providerId);
                if(TextUtils.isEmpty(displayName)) {
                    displayName = info.providerName;
                }

                mimeType = info.mimeType;
                holder.providerName.setText(displayName);
                if(!info.providerName.
                        equals(getResources().getString(R.string.local_media))) {
                    info.providerIcon = mProviderIconCache.getIconSync(providerId, "_thumb.png");
                }

                if (isMedia) {
                    canEditTitle(displayName,holder.titleEdit);
                    canEditCaption(displayName,holder.captionEdit);
                    canEditLocation(displayName,holder.locationEdit,mimeType);
                } else if(isAlbum) {
                    displayName = displayName.toLowerCase();
                    String albumName = BGUtils.getAlbumNameFromAlbumId(displayName, info.providerAlbumId, getBaseContext());
                    canEditAlbumTitle(displayName,albumName,holder.titleEdit);
                    canEditAlbumCaption(displayName, albumName, holder.captionEdit);
                    canEditAlbumLocation(displayName, albumName, holder.locationEdit);
                }
            }

            if(info.providerIcon != null) {
                holder.providerIcon = (ImageView)findViewById(R.id.provider_icon3);
                holder.providerIcon.setImageBitmap(info.providerIcon);
            } else {
                findViewById(R.id.provider_icon3).setVisibility(View.GONE);
            }

            mViewHolder.add(holder);
        } else {
            findViewById(R.id.title_edit3).setVisibility(View.GONE);
            findViewById(R.id.caption_edit3).setVisibility(View.GONE);
            findViewById(R.id.location_edit3).setVisibility(View.GONE);

            findViewById(R.id.title3).setVisibility(View.GONE);
            findViewById(R.id.caption3).setVisibility(View.GONE);
            findViewById(R.id.location3).setVisibility(View.GONE);

            findViewById(R.id.group4).setVisibility(View.GONE);
        }

        // Fifth slot, ids suffixed 4 and group5.
        if(++marker < listsize) {
            info = infolist.get(marker);

            holder = new ViewHolder();
            holder.titleEdit = (EditText)findViewById(R.id.title_edit4);
            holder.titleEdit.setText(info.title);
            holder.captionEdit = (EditText) findViewById(R.id.caption_edit4);
            holder.captionEdit.setText(info.caption);
            holder.locationEdit = (EditText) findViewById(R.id.location_edit4);
            holder.locationEdit.setText(info.location);

            if(info.providerName != null) {

                holder.providerName = (TextView)findViewById(R.id.provider_name4);
                long providerId = DeviceSetup.getProviderId(getContentResolver(),
                        info.providerName);
                String displayName = DeviceSetup.getProviderPrettyName(getContentResolver(), providerId);
                if(TextUtils.isEmpty(displayName)) {
                    displayName = info.providerName;
                }

                mimeType = info.mimeType;
                holder.providerName.setText(displayName);
                if(!info.providerName.
                        equals(getResources().getString(R.string.local_media))) {
                    info.providerIcon = mProviderIconCache.getIconSync(providerId, "_thumb.png");
                }

                if (isMedia) {
                    canEditTitle(displayName,holder.titleEdit);
                    canEditCaption(displayName,holder.captionEdit);
                    canEditLocation(displayName,holder.locationEdit,mimeType);
                } else if(isAlbum) {
                    displayName = displayName.toLowerCase();
                    String albumName = BGUtils.getAlbumNameFromAlbumId(displayName, info.providerAlbumId, getBaseContext());
                    canEditAlbumTitle(displayName,albumName,holder.titleEdit);
                    canEditAlbumCaption(displayName, albumName, holder.captionEdit);
                    canEditAlbumLocation(displayName, albumName, holder.locationEdit);
                }
            }

            if(info.providerIcon != null) {
                holder.providerIcon = (ImageView)findViewById(R.id.provider_icon4);
                holder.providerIcon.setImageBitmap(info.providerIcon);
            } else {
                findViewById(R.id.provider_icon4).setVisibility(View.GONE);
            }

            mViewHolder.add(holder);
        } else {
            findViewById(R.id.title_edit4).setVisibility(View.GONE);
            findViewById(R.id.caption_edit4).setVisibility(View.GONE);
            findViewById(R.id.location_edit4).setVisibility(View.GONE);

            findViewById(R.id.title4).setVisibility(View.GONE);
            findViewById(R.id.caption4).setVisibility(View.GONE);
            findViewById(R.id.location4).setVisibility(View.GONE);

            findViewById(R.id.group5).setVisibility(View.GONE);
        }

        // Sixth slot, ids suffixed 5 and group6.
        if(++marker < listsize) {
            info = infolist.get(marker);

            holder = new ViewHolder();
            holder.titleEdit = (EditText)findViewById(R.id.title_edit5);
            holder.titleEdit.setText(info.title);
            holder.captionEdit = (EditText) findViewById(R.id.caption_edit5);
            holder.captionEdit.setText(info.caption);
            holder.locationEdit = (EditText) findViewById(R.id.location_edit5);
            holder.locationEdit.setText(info.location);

            if(info.providerName != null) {

                holder.providerName = (TextView)findViewById(R.id.provider_name5);
                long providerId = DeviceSetup.getProviderId(getContentResolver(),
                        info.providerName);
                String displayName = DeviceSetup.getProviderPrettyName(getContentResolver(), providerId);
                if(TextUtils.isEmpty(displayName)) {
                    displayName = info.providerName;
                }

                mimeType = info.mimeType;
                holder.providerName.setText(displayName);
                if(!info.providerName.
                        equals(getResources().getString(R.string.local_media))) {
                    info.providerIcon = mProviderIconCache.getIconSync(providerId, "_thumb.png");
                }

                if (isMedia) {
                    canEditTitle(displayName,holder.titleEdit);
                    canEditCaption(displayName,holder.captionEdit);
                    canEditLocation(displayName,holder.locationEdit,mimeType);
                } else if(isAlbum) {
                    displayName = displayName.toLowerCase();
                    String albumName = BGUtils.getAlbumNameFromAlbumId(displayName, info.providerAlbumId, getBaseContext());
                    canEditAlbumTitle(displayName,albumName,holder.titleEdit);
                    canEditAlbumCaption(displayName, albumName, holder.captionEdit);
                    canEditAlbumLocation(displayName, albumName, holder.locationEdit);
                }
            }

            if(info.providerIcon != null) {
                holder.providerIcon = (ImageView)findViewById(R.id.provider_icon5);
                holder.providerIcon.setImageBitmap(info.providerIcon);
            } else {
                findViewById(R.id.provider_icon5).setVisibility(View.GONE);
            }

            mViewHolder.add(holder);
        } else {
            findViewById(R.id.title_edit5).setVisibility(View.GONE);
            findViewById(R.id.caption_edit5).setVisibility(View.GONE);
            findViewById(R.id.location_edit5).setVisibility(View.GONE);

            findViewById(R.id.title5).setVisibility(View.GONE);
            findViewById(R.id.caption5).setVisibility(View.GONE);
            findViewById(R.id.location5).setVisibility(View.GONE);

            findViewById(R.id.group6).setVisibility(View.GONE);
        }

        // Seventh and last slot, ids suffixed 6 and group7; entries from index 7 onward get no
        // slot and no holder, so loadMediaInfoFromForm never reads them.
        if(++marker < listsize) {
            info = infolist.get(marker);

            holder = new ViewHolder();
            holder.titleEdit = (EditText)findViewById(R.id.title_edit6);
            holder.titleEdit.setText(info.title);
            holder.captionEdit = (EditText) findViewById(R.id.caption_edit6);
            holder.captionEdit.setText(info.caption);
            holder.locationEdit = (EditText) findViewById(R.id.location_edit6);
            holder.locationEdit.setText(info.location);

            if(info.providerName != null) {

                holder.providerName = (TextView)findViewById(R.id.provider_name6);
                long providerId = DeviceSetup.getProviderId(getContentResolver(),
                        info.providerName);
                String displayName = DeviceSetup.getProviderPrettyName(getContentResolver(), providerId);
                if(TextUtils.isEmpty(displayName)) {
                    displayName = info.providerName;
                }

                mimeType = info.mimeType;
                holder.providerName.setText(displayName);
                if(!info.providerName.
                        equals(getResources().getString(R.string.local_media))) {
                    info.providerIcon = mProviderIconCache.getIconSync(providerId, "_thumb.png");
                }

                if (isMedia) {
                    canEditTitle(displayName,holder.titleEdit);
                    canEditCaption(displayName,holder.captionEdit);
                    canEditLocation(displayName,holder.locationEdit,mimeType);
                } else if (isAlbum){
                    displayName = displayName.toLowerCase();
                    String albumName = BGUtils.getAlbumNameFromAlbumId(displayName, info.providerAlbumId, getBaseContext());
                    canEditAlbumTitle(displayName,albumName,holder.titleEdit);
                    canEditAlbumCaption(displayName, albumName, holder.captionEdit);
                    canEditAlbumLocation(displayName, albumName, holder.locationEdit);
                }
            }

            if(info.providerIcon != null) {
                holder.providerIcon = (ImageView)findViewById(R.id.provider_icon6);
                holder.providerIcon.setImageBitmap(info.providerIcon);
            } else {
                findViewById(R.id.provider_icon6).setVisibility(View.GONE);
            }

            mViewHolder.add(holder);
        } else {
            findViewById(R.id.title_edit6).setVisibility(View.GONE);
            findViewById(R.id.caption_edit6).setVisibility(View.GONE);
            findViewById(R.id.location_edit6).setVisibility(View.GONE);

            findViewById(R.id.title6).setVisibility(View.GONE);
            findViewById(R.id.caption6).setVisibility(View.GONE);
            findViewById(R.id.location6).setVisibility(View.GONE);

            findViewById(R.id.group7).setVisibility(View.GONE);
        }

        /* Buttons */
        ActionBar mActionBar = (ActionBar)findViewById(R.id.buttons);
        // Save and Cancel are created in code and added to the ActionBar in the layout, in that
        // order.
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setTextColor(getResources().getColor(R.color.black));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaInfo info = new MediaInfo();
                info.file = file;
                // The form must be copied into infolist before saveMediaInfo runs, otherwise the
                // subclass would store the values as loaded.
                loadMediaInfoFromForm(infolist);
                saveMediaInfo(infolist);
                // By De Morgan this finishes unless EditLocalAlbumInfo.Showing is true and this
                // activity is an EditLocalAlbumInfo; in that single case the screen stays open
                // after saving.
                if(!(EditLocalAlbumInfo.Showing) || !(EditMediaInfo.this instanceof EditLocalAlbumInfo)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        mActionBar.addButton(save);

        // Cancel finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED and saveMediaInfo is never called.
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setTextColor(getResources().getColor(R.color.black));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.addButton(cancel);
    }

    /**
     * Returns the input with every '<' and '>' removed, keeping all other characters in order; for
     * example "a<b>c" becomes "abc". A null argument throws NullPointerException at str.length().
     */
    String removeInvalidCharacterYoutube(String str)
    {
        String temp = "";
        for(int j = 0; j<str.length(); j++){
            if(!(str.charAt(j)== '>' || str.charAt(j)== '<'))
            {
                temp += str.charAt(j);
            }
        }
        return temp;
    }

    /**
     * Copies the text of each slot's three fields into its entry: blank values become null,
     * YouTube entries lose angle brackets, and an unchanged title is flagged with isSameTitle.
     */
    private void loadMediaInfoFromForm(ArrayList<MediaInfo> infolist) {
        int listsize = infolist.size();
        // Stops at the shorter list, so entries without a slot keep their loaded values; holder i
        // belongs to entry i because slots fill from index 0 upward.
        for(int i = 0; i < listsize && i < mViewHolder.size(); i++) {
            ViewHolder holder = mViewHolder.get(i);
            MediaInfo info = infolist.get(i);
            // getText().toString() never returns null, so newTitle is non-null here; only the
            // title is trimmed before it is compared and stored.
            String newTitle = holder.titleEdit.getText().toString().trim();
            // A trimmed match keeps the loaded title, including any surrounding spaces, and sets
            // isSameTitle. For example, loaded "Beach" and typed " Beach " count as the same.
            if((newTitle != null && info.title != null && newTitle.equals(info.title))){
                info.isSameTitle = true;
            }else{
                info.title = newTitle;
            }

            //Filtering Invalid Character For Youtube
            if(info.providerName != null && info.providerName.equalsIgnoreCase("YouTube")){
                // info.title is non-null here whichever branch ran above, so the strip call cannot
                // fail on null.
                info.title = removeInvalidCharacterYoutube(info.title);
            }

            // A title that is empty or only spaces after filtering is stored as null rather than
            // an empty string.
            if(info.title.trim().length() == 0) {
                info.title = null;
            }
            // Caption is stored untrimmed; the whitespace check below only decides whether it
            // becomes null, so " hi " keeps its spaces.
            info.caption = holder.captionEdit.getText().toString();

            //Filtering Invalid Character For Youtube
            if(info.providerName != null && info.providerName.equalsIgnoreCase("YouTube")){
                info.caption = removeInvalidCharacterYoutube(info.caption);
            }

            if(info.caption.trim().length() == 0) {
                info.caption = null;
            }
            // Location follows the caption rules: untrimmed, brackets stripped for YouTube, and
            // null when blank.
            info.location = holder.locationEdit.getText().toString();

            //Filtering Invalid Character For Youtube
            if(info.providerName != null && info.providerName.equalsIgnoreCase("YouTube")){
                info.location = removeInvalidCharacterYoutube(info.location);
            }

            if(info.location.trim().length() == 0) {
                info.location = null;
            }
        }
    }

    /**
     * Must add at least one entry to the list, in display order; throwing, or adding nothing,
     * triggers the failure toast in onCreate.
     */
    protected abstract void loadMediaInfo(ArrayList<MediaInfo> info)
            throws Exception;
    /**
     * Receives the same list after loadMediaInfoFromForm, with null for blank fields and
     * isSameTitle set where the title did not change.
     */
    protected abstract void saveMediaInfo(ArrayList<MediaInfo> info);

    /**
     * Set in onCreate and used by initViews for provider thumbnails and by onDestroy to remove the
     * listener.
     */
    private ProviderIconCache mProviderIconCache;

}
