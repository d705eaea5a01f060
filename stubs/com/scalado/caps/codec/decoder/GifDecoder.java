/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.GifDecoder: counts the frames
 * and their delays from the GIF blocks and draws the selected frame with android.graphics.Movie
 * (first frame through BitmapFactory when Movie cannot read the data).
 */
package com.scalado.caps.codec.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.scalado.caps.Decoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder extends Decoder {
    private final List<Integer> mDelays = new ArrayList<Integer>();
    private Movie mMovie;
    private int mTime;

    public GifDecoder(byte[] data) throws IOException {
        super(data);
        try {
            int i = 13;
            if ((data[10] & 0x80) != 0) {
                i += 3 << ((data[10] & 7) + 1);
            }
            int delay = 0;
            while (i < data.length) {
                int b = data[i++] & 0xff;
                if (b == 0x21) {
                    if ((data[i] & 0xff) == 0xF9) {
                        delay = ((data[i + 3] & 0xff) | (data[i + 4] & 0xff) << 8) * 10;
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
                    delay = 0;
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

    /** Selects frame n for the next render. @return the frame's delay in ms */
    public int setFrame(int n) {
        int time = 0;
        for (int i = 0; i < n && i < mDelays.size(); i++) {
            time += mDelays.get(i);
        }
        mTime = time;
        invalidate();
        return n < mDelays.size() ? mDelays.get(n) : 0;
    }

    @Override
    protected Bitmap decode(int sampleSize) {
        if (mMovie == null) {
            mMovie = Movie.decodeByteArray(mData, 0, mData.length);
        }
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return super.decode(sampleSize);
        }
        Bitmap frame = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
        mMovie.setTime(mTime);
        mMovie.draw(new Canvas(frame), 0, 0);
        return frame;
    }
}
