/*
 * Writes raw audio samples into a WAV file. The constructor deletes any existing file, opens it
 * read-write, fills the header fields from the rate, channel mask and encoding, and seeks past the
 * 44-byte header. write() appends samples at the current position and grows the size fields, and
 * close() returns to offset 0 to write the header before closing. I/O errors are logged, not
 * thrown, and the calls go in the order: construct, write any number of times, then close once.
 */
package com.privelor.smartchannel.sound.twopath;

import android.media.AudioFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音部分统一生成wav文件。
 */
public class WavFile {
    public static final String TAG = "TwoPath";
    /**
     * Chunk tags are kept as ints whose bytes, once reversed by writeHeader, land in file order.
     */
    private static final int ID_RIFF = 0x46464952;
    private static final int ID_WAVE = 0x45564157;
    private static final int ID_FMT = 0x20746d66;
    private static final int ID_DATA = 0x61746164;
    private static final int FORMAT_PCM = 1;
    private static final int FORMAT_IEEE_FLOAT = 3;

    private RandomAccessFile mFile;
    private wav_header mHeader;

    public WavFile(String name, int sampleRate, int channelConfig, int audioFormat) {
        File file = new File(name);
        if (file.exists()) {
            file.delete();
        }
        RandomAccessFile wavFile = null;
        try {
            wavFile = new RandomAccessFile(name, "rw");
        } catch (FileNotFoundException e) {
            // On failure mFile stays null, and isInitSuccess() reports false.
            Log.w(TAG, e);
        }
        mFile = wavFile;
        mHeader = new wav_header();
        int channels = getChannelSum(channelConfig);
        int bytesPerSample = getBytesPerSample(audioFormat);
        // Every other encoding keeps the PCM code that the header starts with.
        if (audioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
            mHeader.audio_format = FORMAT_IEEE_FLOAT;
        }
        mHeader.num_channels = (short) channels;
        mHeader.sample_rate = sampleRate;
        // For 44100 Hz stereo 16-bit: byte_rate = 44100 * 2 * 2 = 176400, block_align = 4,
        // bits_per_sample = 16.
        mHeader.byte_rate = sampleRate * channels * bytesPerSample;
        mHeader.block_align = (short) (channels * bytesPerSample);
        mHeader.bits_per_sample = (short) (8 * bytesPerSample);
        prepareWriteData();
    }

    public boolean isInitSuccess() {
        return mFile != null;
    }

    /**
     * ENCODING_DEFAULT counts as 16-bit. An unlisted encoding throws, which also aborts the
     * constructor.
     */
    public static int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_DEFAULT:
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_IEC61937:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }

    /**
     * Only CHANNEL_OUT_STEREO yields 2; any other mask, including wider multichannel masks, yields
     * 1.
     */
    public static int getChannelSum(int channelConfig) {
        switch (channelConfig) {
            case AudioFormat.CHANNEL_OUT_STEREO:
                return 2;
        }
        return 1;
    }

    /**
     * write data to wav file.
     *
     * @param buffer byte[].
     * @param offet  write offset.
     * @param len    write length.
     */
    public void write(byte[] buffer, int offet, int len) {
        try {
            mFile.write(buffer, offet, len);
            // The sizes grow only after the bytes were written without an exception.
            mHeader.appendFileSize(len);
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * 关闭文件。
     */
    public void close() {
        // The header goes in last because the data size is known only after all writes; seeking to
        // 0 overwrites just the first 44 bytes.
        writeHeader();
        try {
            mFile.close();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * 定位到写数据开始位置准备写数据。
     */
    private void prepareWriteData() {
        try {
            mFile.seek(mHeader.headerSize());
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * 写入wav头信息。
     */
    private void writeHeader() {
        try {
            mFile.seek(0L);
            // RandomAccessFile writes big-endian, so each field is byte-reversed to get the
            // little-endian order WAV uses.
            mFile.writeInt(Integer.reverseBytes(mHeader.riff_id));
            mFile.writeInt(Integer.reverseBytes(mHeader.riff_sz));
            mFile.writeInt(Integer.reverseBytes(mHeader.riff_fmt));
            mFile.writeInt(Integer.reverseBytes(mHeader.fmt_id));
            mFile.writeInt(Integer.reverseBytes(mHeader.fmt_sz));
            mFile.writeShort(Short.reverseBytes(mHeader.audio_format));
            mFile.writeShort(Short.reverseBytes(mHeader.num_channels));
            mFile.writeInt(Integer.reverseBytes(mHeader.sample_rate));
            mFile.writeInt(Integer.reverseBytes(mHeader.byte_rate));
            mFile.writeShort(Short.reverseBytes(mHeader.block_align));
            mFile.writeShort(Short.reverseBytes(mHeader.bits_per_sample));
            mFile.writeInt(Integer.reverseBytes(mHeader.data_id));
            mFile.writeInt(Integer.reverseBytes(mHeader.data_sz));
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * the wave file header.
     */
    class wav_header {
        final int riff_id = ID_RIFF;
        int riff_sz = 0;
        final int riff_fmt = ID_WAVE;

        final int fmt_id = ID_FMT;
        /**
         * 12 RIFF bytes + 8 fmt chunk bytes + these 16 + 8 data chunk bytes give the 44 of
         * headerSize().
         */
        final int fmt_sz = 16;
        short audio_format = FORMAT_PCM;
        short num_channels;
        int sample_rate;
        int byte_rate;
        short block_align;
        short bits_per_sample;

        final int data_id = ID_DATA;
        int data_sz;

        private void appendFileSize(int length) {
            if (length <= 0) {
                return;
            }
            // riff_sz counts the file after its first 8 bytes: 36 header bytes plus the data.
            // After writes of 100 and 50 bytes, data_sz is 150 and riff_sz is 186.
            riff_sz = 36 + data_sz + length;
            data_sz += length;
        }

        int headerSize() {
            return 44;
        }
    }
}
