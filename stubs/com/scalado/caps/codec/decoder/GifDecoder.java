/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.GifDecoder: counts the frames
 * and their delays (1/100 s) from the GIF blocks and draws the selected frame over the ones before
 * it, each cut out as a one-frame GIF and decoded with BitmapFactory.
 */
package com.scalado.caps.codec.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.scalado.caps.Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder extends Decoder {
    private final List<Integer> mDelays = new ArrayList<Integer>();
    private final List<int[]> mSpans = new ArrayList<int[]>();
    private int mHeaderEnd = 13;
    private int mFrame;

    public GifDecoder(byte[] data) throws IOException {
        super(data);
        try {
            int i = 13;
            if ((data[10] & 0x80) != 0) {
                i += 3 << ((data[10] & 7) + 1);
            }
            mHeaderEnd = i;
            int delay = 0;
            int start = i;
            while (i < data.length) {
                int b = data[i++] & 0xff;
                if (b == 0x21) {
                    if ((data[i] & 0xff) == 0xF9) {
                        delay = (data[i + 3] & 0xff) | (data[i + 4] & 0xff) << 8;
                        start = i - 1;
                    }
                    i = skipSubBlocks(data, i + 1);
                } else if (b == 0x2C) {
                    int packed = data[i + 8];
                    i += 9;
                    if ((packed & 0x80) != 0) {
                        i += 3 << ((packed & 7) + 1);
                    }
                    i = skipSubBlocks(data, i + 1);
                    mDelays.add(delay);
                    mSpans.add(new int[] {start, i});
                    delay = 0;
                    start = i;
                } else {
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // truncated file: keep the frames read so far
        }
    }

    private static int skipSubBlocks(byte[] data, int i) {
        while (data[i] != 0) {
            i += (data[i] & 0xff) + 1;
        }
        return i + 1;
    }

    public int getFrameCount() {
        return mDelays.size();
    }

    /** Selects frame n for the next render. @return the frame's delay in 1/100 s */
    public int setFrame(int n) {
        mFrame = n;
        invalidate();
        return n < mDelays.size() ? mDelays.get(n) : 0;
    }

    @Override
    protected Bitmap decode(int sampleSize) {
        if (mFrame == 0 || mFrame >= mSpans.size()) {
            return super.decode(sampleSize);
        }
        Bitmap frame = Bitmap.createBitmap(getDimensions().getWidth(), getDimensions().getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (int n = 0; n <= mFrame; n++) {
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            one.write(mData, 0, mHeaderEnd);
            one.write(mData, mSpans.get(n)[0], mSpans.get(n)[1] - mSpans.get(n)[0]);
            one.write(0x3B);
            Bitmap b = BitmapFactory.decodeByteArray(one.toByteArray(), 0, one.size());
            if (b != null) {
                canvas.drawBitmap(b, 0, 0, null);
            }
        }
        return frame;
    }
}
