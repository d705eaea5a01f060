/*
 * Stand-in for the XMP toolkit wrapper's file handler, for JPEG files: reads the XMP packet from the
 * APP1 segment headed "http://ns.adobe.com/xap/1.0/\0" and, when opened for update, writes the packet
 * put with putXMP back into that segment on close (through a temporary file that replaces the
 * original). Other file formats do not open.
 */
package com.motorola.android.xmp;

import com.motorola.android.xmp.options.FileCloseOptions;
import com.motorola.android.xmp.options.FileOpenOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class XMPFile {
    private static final byte[] XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.ISO_8859_1);
    private static final int MAX_SEGMENT = 0xFFFF - 2;

    private File mFile;
    private byte[] mJpeg;
    private boolean mForUpdate;
    private byte[] mNewPacket;

    XMPFile() {
    }

    /** format is ignored: the content decides (JPEG only). */
    public boolean open(String path, int format, FileOpenOptions options) {
        try {
            File file = new File(path);
            byte[] data = Files.readAllBytes(file.toPath());
            if (data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
                return false;
            }
            mFile = file;
            mJpeg = data;
            mForUpdate = options != null && options.isSet(FileOpenOptions.OPEN_FOR_UPDATE);
            mNewPacket = null;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's XMP packet, or null when it has none. */
    public XMPMeta getXMP() throws XMPException {
        if (mJpeg == null) {
            return null;
        }
        int[] seg = findXmpSegment();
        if (seg == null) {
            return null;
        }
        int start = seg[0] + 4 + XMP_HEADER.length;
        return XMPMetaFactory.parseFromBuffer(Arrays.copyOfRange(mJpeg, start, seg[1]));
    }

    public boolean canPutXMP(byte[] packet) {
        return mJpeg != null && mForUpdate && packet != null && packet.length + XMP_HEADER.length <= MAX_SEGMENT;
    }

    public void putXMP(byte[] packet) {
        if (canPutXMP(packet)) {
            mNewPacket = packet.clone();
        }
    }

    /** Writes a packet given by putXMP, then releases the file. */
    public void close(FileCloseOptions options) {
        try {
            if (mNewPacket != null) {
                write();
            }
        } catch (IOException e) {
            android.util.Log.e("XMPFile", "Could not write XMP to " + mFile, e);
        } finally {
            mFile = null;
            mJpeg = null;
            mNewPacket = null;
        }
    }

    private void write() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(mJpeg.length + mNewPacket.length + 64);
        int[] old = findXmpSegment();
        // The new segment goes where the old one was, else after the leading APP0/APP1 (JFIF, Exif).
        int at = old != null ? old[0] : 2;
        if (old == null) {
            while (at + 4 <= mJpeg.length && (mJpeg[at] & 0xFF) == 0xFF
                    && ((mJpeg[at + 1] & 0xFF) == 0xE0 || (mJpeg[at + 1] & 0xFF) == 0xE1)) {
                at += 2 + segmentLength(at);
            }
        }
        out.write(mJpeg, 0, at);
        int length = 2 + XMP_HEADER.length + mNewPacket.length;
        out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length });
        out.write(XMP_HEADER);
        out.write(mNewPacket);
        int rest = old != null ? old[1] : at;
        out.write(mJpeg, rest, mJpeg.length - rest);

        File tmp = new File(mFile.getPath() + ".xmptmp");
        try (OutputStream os = new FileOutputStream(tmp)) {
            out.writeTo(os);
        }
        if (!tmp.renameTo(mFile)) {
            tmp.delete();
            throw new IOException("rename failed");
        }
        mJpeg = out.toByteArray();
    }

    private int segmentLength(int markerPos) {
        return ((mJpeg[markerPos + 2] & 0xFF) << 8) | (mJpeg[markerPos + 3] & 0xFF);
    }

    /** {start of marker, end of segment} of the XMP APP1 segment, or null. */
    private int[] findXmpSegment() {
        int pos = 2;
        while (pos + 4 <= mJpeg.length && (mJpeg[pos] & 0xFF) == 0xFF) {
            int marker = mJpeg[pos + 1] & 0xFF;
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            int end = pos + 2 + segmentLength(pos);
            if (marker == 0xE1 && end <= mJpeg.length && end - pos - 4 >= XMP_HEADER.length
                    && Arrays.equals(Arrays.copyOfRange(mJpeg, pos + 4, pos + 4 + XMP_HEADER.length), XMP_HEADER)) {
                return new int[] { pos, end };
            }
            pos = end;
        }
        return null;
    }
}
