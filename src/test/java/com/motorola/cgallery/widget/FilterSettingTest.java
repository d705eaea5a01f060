/*
 * Checks that FilterSetting's static helpers store provider ids, contact ids and the contact
 * filter type in a JSONObject and read them back correctly after the object has been reparsed from
 * its own string form.
 */
package com.motorola.cgallery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingTest {
    /** Ids come back as stored; a contact filter without ids drops the old ids but keeps its type. */
    @Test
    public void idsAndTypeRoundTrip() throws Exception {
        JSONObject settings = new JSONObject();
        FilterSetting.putProviderIds(settings, new ArrayList<Long>(Arrays.asList(3L, 7L)));
        FilterSetting.putContactFilterType(settings, FilterSetting.FILTER_TYPE_CONTACTS,
                new ArrayList<Long>(Arrays.asList(11L)));
        // Reparsing means the values are read back from parsed JSON rather than from the objects
        // that were put in.
        settings = new JSONObject(settings.toString());
        assertEquals(Arrays.asList(3L, 7L), FilterSetting.getProviderIds(settings));
        assertEquals(Arrays.asList(11L), FilterSetting.getContactIds(settings));

        // Switching to FILTER_TYPE_ME with null ids returns false, removes the stored contact ids
        // and keeps the new type.
        assertFalse(FilterSetting.putContactFilterType(settings, FilterSetting.FILTER_TYPE_ME, null));
        assertNull(FilterSetting.getContactIds(settings));
        assertEquals(FilterSetting.FILTER_TYPE_ME, FilterSetting.getContactFilterType(settings));
        // Null settings fall back to FILTER_TYPE_ALL.
        assertEquals(FilterSetting.FILTER_TYPE_ALL, FilterSetting.getContactFilterType(null));
    }
}
