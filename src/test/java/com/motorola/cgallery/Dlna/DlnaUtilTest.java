package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlnaUtilTest {

    /** A URL's cached copy is named by the URL without : . / ? , after the online prefix. */
    @Test
    public void namesTheCachedCopyOfAUrl() {
        assertEquals("online%%http1921681208080Photosbeachpngsize2",
                DlnaUtil.generateOnlineKey("http://192.168.1.20:8080/Photos/beach.png?size,2"));
        assertNull(DlnaUtil.generateOnlineKey(null));
    }
}
