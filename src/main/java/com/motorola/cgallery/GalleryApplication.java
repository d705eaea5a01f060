/*
 * Holds application-wide objects that are created on first use and then shared: an image decoder
 * factory, a disk-backed image cache, a synchronized map of online fetch times, and a one-shot
 * slot for handing a list from one component to another. The getters that build objects are
 * synchronized, so concurrent first calls create each object only once.
 */
package com.motorola.cgallery;

import android.app.Application;
import android.os.Environment;

import com.motorola.cgallery.imagecache.ImageCache;
import com.motorola.cgallery.imagecache.ImageCacheData;
import com.motorola.cgallery.imagecache.ImageCacheKey;
import com.motorola.cgallery.imagecache.ImageCacheObjectFactory;
import com.motorola.cgallery.imagecache.ImageCacheObjectSerializer;
import com.motorola.motgallery.cache.Cache;
import com.motorola.motgallery.cache.impl.FilePersistenceStrategy;
import com.scalado.caps.codec.decoder.BmpDecoderProvider;
import com.scalado.caps.codec.decoder.DecoderFactory;
import com.scalado.caps.codec.decoder.GifDecoderProvider;
import com.scalado.caps.codec.decoder.JpegDecoderProvider;
import com.scalado.caps.codec.decoder.PngDecoderProvider;
import com.scalado.caps.codec.decoder.TiffDecoderProvider;
import com.scalado.caps.codec.decoder.WBmpDecoderProvider;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GalleryApplication extends Application {

    private DecoderFactory decoderFactory;

    private ImageCache imageCache;

    private HashMap<String, TimeLineOnlineCursorHelper.OnlineDetailsFetchTimeInfo> onlineDataFetchTimeCache;

    private Map<String, TimeLineOnlineCursorHelper.OnlineDetailsFetchTimeInfo> onlineDataFetchTimeCacheSync;

    private static final String CACHE_DIR_ON_SDCARD = ".blurgallerycache";

    /**
     * Limits the persisted image cache to 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int CACHE_SIZE = 10 * 1024 * 1024;

    private ZumoCombinedAggregateList mZumoList = null;

    /**
     * The six decoder providers are registered only when the factory is first created.
     */
    public synchronized DecoderFactory getDecoderFactory() {
        if (decoderFactory == null) {
            decoderFactory = new DecoderFactory();
            decoderFactory.registerProvider(new JpegDecoderProvider());
            decoderFactory.registerProvider(new PngDecoderProvider());
            decoderFactory.registerProvider(new BmpDecoderProvider());
            decoderFactory.registerProvider(new WBmpDecoderProvider());
            decoderFactory.registerProvider(new GifDecoderProvider());
            decoderFactory.registerProvider(new TiffDecoderProvider());
        }
        return decoderFactory;
    }

    /**
     * The cache is fully configured and started before it is stored in the field, so if any step
     * throws, the field stays null and the next call tries again.
     */
    public synchronized ImageCache getImageCache() throws Cache.CacheException {
        if (imageCache == null) {
            ImageCache cache = new ImageCache();

            // set the object factory
            ImageCacheObjectFactory factory = new ImageCacheObjectFactory();
            factory.setContentResolver(getContentResolver());

            // and the object serializer
            final ImageCacheObjectSerializer serializer = new ImageCacheObjectSerializer();

            // register it
            cache.setObjectFactory(factory);

            // set the persistence strategy
            FilePersistenceStrategy.Config<ImageCacheKey> config = new FilePersistenceStrategy.Config<ImageCacheKey>();
            config.hashStrategy = new ImageCacheKey.HashStrategy();
            config.maxSizeBytes = CACHE_SIZE;
            // The cache directory is a dot-prefixed folder under external storage.
            File cache_dir = new File(Environment.getExternalStorageDirectory(),
                    CACHE_DIR_ON_SDCARD);
            FilePersistenceStrategy<ImageCacheKey, ImageCacheData> persistence = new FilePersistenceStrategy<ImageCacheKey, ImageCacheData>(
                    cache_dir, serializer, config);
            cache.setPersistenceStrategy(persistence);

            // start it
            cache.start();
            imageCache = cache;
        }
        return imageCache;
    }

    /**
     * Returns the synchronized wrapper; callers iterating over it still have to synchronize on the
     * returned map.
     */
    public synchronized Map<String, TimeLineOnlineCursorHelper.OnlineDetailsFetchTimeInfo> getOnlineDetailsFetchCache() {
        if (onlineDataFetchTimeCache == null) {
            onlineDataFetchTimeCache = new HashMap<String, TimeLineOnlineCursorHelper.OnlineDetailsFetchTimeInfo>();
            onlineDataFetchTimeCacheSync = Collections.synchronizedMap(onlineDataFetchTimeCache);
        }
        return onlineDataFetchTimeCacheSync;
    }

    public void resetOnlineDetailsFetchCache() {
        // Only the backing map is cleared, so the next getOnlineDetailsFetchCache call creates a
        // new empty map and wrapper, while callers still holding the old wrapper keep seeing the
        // old entries.
        onlineDataFetchTimeCache = null;
    }

    /**
     * A null list leaves any stored list in the slot.
     */
    public void setZumoCombinedAggregateList(ArrayList<ZumoCombinedAggregate> listData) {
        if (listData != null) {
            mZumoList = new ZumoCombinedAggregateList(listData);
        }
    }

    /**
     * The list is returned only when key equals the hashCode recorded at store time, and a match
     * empties the slot, so a second call with the same key returns null.
     */
    public ArrayList<ZumoCombinedAggregate> getZumoCombinedAggregateList(int key) {
        ArrayList<ZumoCombinedAggregate> mListData = null;
        if (mZumoList != null && key == mZumoList.mKey) {
            mListData = mZumoList.mListData;
            mZumoList = null;
        }
        return mListData;
    }

    public static class ZumoCombinedAggregateList {
        int mKey;

        ArrayList<ZumoCombinedAggregate> mListData;

        ZumoCombinedAggregateList(ArrayList<ZumoCombinedAggregate> listData) {
            mListData = listData;
            // The key is fixed when the holder is built, so later changes to the list can make its
            // hashCode differ from the key.
            mKey = mListData.hashCode();
        }
    }
}
