/*
 * Checks MemorySensitiveCache's asynchronous path. A first request answers Wait and reports later
 * through the completion. A factory that returns null is reported as an exception for that key. A
 * repeated request for a created key answers Now from memory without calling the factory again.
 */
package com.motorola.motgallery.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.motorola.motgallery.cache.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MemorySensitiveCacheTest {

    @Test
    public void createsOnceThenAnswersFromMemoryAndReportsAFactoryWithoutObject() throws Exception {
        final AtomicInteger created = new AtomicInteger();
        MemorySensitiveCache<String, String> cache = new MemorySensitiveCache<String, String>();
        cache.setObjectFactory(new Cache.ObjectFactory<String, String>() {
            public String createObject(String key) {
                created.incrementAndGet();
                // Returning null for none makes the cache call onException for that key rather
                // than onReady, as the final check expects.
                return key.equals("none") ? null : key.toUpperCase();
            }
        });
        cache.start();
        final List<String> events = new ArrayList<String>();
        Cache.Completion<String, String> completion = new Cache.BaseCompletion<String, String>(true) {
            public void onReady(String key, String value) {
                events.add(value);
            }

            public void onException(String key, Exception e) {
                events.add("failed " + key);
            }
        };
        assertEquals(Cache.Status.ReadyState.Wait, cache.getObject("a", completion).getReadyState());
        cache.getObject("none", completion);
        long end = System.currentTimeMillis() + 5000;
        // Results may be delivered through the main looper, so each round sleeps to let worker
        // threads run and then idles the paused main looper, for at most 5 seconds.
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.contains("A") && events.contains("failed none"));
        Cache.Status<String> again = cache.getObject("a", completion);
        assertEquals(Cache.Status.ReadyState.Now, again.getReadyState());
        assertEquals("A", again.getObject());
        // Two calls are counted, one for a and one for none; the second request for a did not
        // reach the factory.
        assertEquals(2, created.get());
        // Stopping the cache after the checks leaves no cache threads running into later tests.
        cache.stop();
    }
}
