/*
 * Writes a localized title into a minimal JPEG through XMPFile, closes it, then reopens the file
 * with a different open option and reads the title back. The first close must happen before the
 * second open so the packet is on disk when it is read. The final check compares the file's tail
 * with everything after the APP0 segment, so the metadata may be added before the scan but must
 * leave the scan and EOI bytes unchanged.
 */
package com.motorola.android.xmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.motorola.android.xmp.options.FileCloseOptions;
import com.motorola.android.xmp.options.FileOpenOptions;
import com.motorola.android.xmp.options.SerializeOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XMPFileTest {
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void titleWrittenIntoJpegIsReadBackAndImageDataKept() throws Exception {
        // SOI, a JFIF APP0 segment, a stand-in scan, EOI
        byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 7, 'J', 'F', 'I', 'F', 0,
                (byte) 0xFF, (byte) 0xDA, 0, 4, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 };
        File file = mTmp.newFile("a.jpg");
        Files.write(file.toPath(), jpeg);

        FileOpenOptions update = new FileOpenOptions();
        update.setOption(2, true);
        XMPFile xmp = XMPFileFactory.create();
        assertTrue(xmp.open(file.getPath(), 0x20202020, update));
        // A JPEG with no packet yet yields null, which shows the open found no existing metadata.
        assertNull(xmp.getXMP());
        XMPMeta meta = XMPMetaFactory.create();
        meta.setLocalizedText(DC, "title", "en", "en-us", "Beach");
        // These serialized bytes are what putXMP stores, and canPutXMP has to accept them for this
        // format first.
        byte[] packet = XMPMetaFactory.serializeToBuffer(meta, new SerializeOptions());
        assertTrue(xmp.canPutXMP(packet));
        xmp.putXMP(packet);
        xmp.close(new FileCloseOptions());

        FileOpenOptions read = new FileOpenOptions();
        read.setOption(1, true);
        xmp = XMPFileFactory.create();
        assertTrue(xmp.open(file.getPath(), 0x20202020, read));
        assertEquals("Beach", xmp.getXMP().getLocalizedText(DC, "title", "en", "en-us").getValue());
        xmp.close(new FileCloseOptions());
        byte[] written = Files.readAllBytes(file.toPath());
        // Offset 11 is the end of the APP0 segment: 2 bytes SOI, 2 marker, 2 length and 5 for JFIF
        // and its zero. That leaves 21 - 11 = 10 bytes, from the scan through EOI, which must end
        // the written file unchanged.
        assertArrayEquals(Arrays.copyOfRange(jpeg, 11, jpeg.length),
                Arrays.copyOfRange(written, written.length - (jpeg.length - 11), written.length));
    }
}
