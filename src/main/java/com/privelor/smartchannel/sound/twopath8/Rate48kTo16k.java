/*
 * Cuts the sample rate to a third for 16-bit stereo input. It keeps the middle frame of every
 * three and passes the result on through super.output(). Other channel counts or sample sizes are
 * logged and dropped. Bytes that do not fill a whole 12-byte group wait in mLastBuffer and are
 * joined to the front of the next call's data.
 */
package com.privelor.smartchannel.sound.twopath8;

import android.util.Log;

import com.privelor.smartchannel.sound.twopath.SoundDataIOs;
import com.privelor.smartchannel.sound.twopath.WavFile;

/**
 * sample rate scale to 1/3
 * so the cpu compute's count is 1/3 too.
 */
public class Rate48kTo16k extends SoundDataIOs {
    public static final String TAG = "TwoPath";
    public static final boolean DEBUG_TIME = false;

    private int mBufferLen = -1;
    private byte[] mBuffer;
    private byte[] mLastBuffer;
    private int mLastLen = 0;

    private int mChannel;
    private int mFormat;

    private long mTimeStart;

    /**
     * @param player provides the channel and format of the source.
     */
    public Rate48kTo16k(SoundPlayer8 player) {
        mChannel = WavFile.getChannelSum(player.getChannel());
        mFormat = WavFile.getBytesPerSample(player.getFormat());

        // For 16-bit stereo this is 12 bytes, and the carried bytes are always fewer than 12.
        mLastBuffer = new byte[mChannel * mFormat * 3];
    }

    @Override
    public void output(int sound, byte[] data, int len) {
        if (len > 0) {
            if (mChannel == 2 && mFormat == 2) {
                processBy16bit2channel(sound, data, len);
            } else {
                // not suport
                Log.e(TAG, "No Support Rate Convert.");
            }
        }
    }

    private void processBy16bit2channel(int sound, byte[] data, int len) {
        if (mBuffer == null) {
            // Sized once from the first array as ceil(length / 12) * 4, so 3840 bytes give 1280.
            // The +11 also covers up to 11 carried bytes, for arrays no longer than the first.
            int value = ((data.length + 11) / 12) * 4;
            Log.i(TAG, "processBy16bit2channel source.size=" + data.length + ",target.size=" + value);
            mBuffer = new byte[value];
        }
        if (mLastLen + len < 12) {
            System.arraycopy(data, 0, mLastBuffer, mLastLen, len);
            mLastLen += len;
            return;
        }
        int bufferIndex = 0;
        // 3 frame * 2 channel * 2 sample byte.
        int roundLen = 12;
        // With 4 carried bytes and len 20, rounds is 2: the loop keeps data[0..3] and
        // data[12..15], and the carry becomes 0.
        int rounds = (mLastLen + len) / roundLen;
        // 前一个包一定是4的倍数，所以左右声道之间不会乱。
        // 每12byte只保留中间的一帧(4byte)。
        for (int i = -mLastLen; i < roundLen * rounds - mLastLen; ) {
            // 负数读mLastBuffer，否则读data。
            i += 4;
            mBuffer[bufferIndex++] = i < 0 ? mLastBuffer[mLastLen + i] : data[i];
            mBuffer[bufferIndex++] = ++i < 0 ? mLastBuffer[mLastLen + i] : data[i];

            mBuffer[bufferIndex++] = ++i < 0 ? mLastBuffer[mLastLen + i] : data[i];
            mBuffer[bufferIndex++] = ++i < 0 ? mLastBuffer[mLastLen + i] : data[i];
            i += 5;
        }
        mBufferLen = bufferIndex;
        if (mBufferLen > 0) {
            super.output(sound, mBuffer, mBufferLen);
        }

        // last process.
        mLastLen -= roundLen * rounds;
        // save to mLastBuffer
        mLastLen += len;
        // With len 16 and no carry, one round keeps data[4..7], and data[12..15] is saved as the
        // new 4-byte carry.
        if (mLastLen > 0) {
            System.arraycopy(data, len - mLastLen, mLastBuffer, 0, mLastLen);
        }
    }
}
