/*
 * Fills a byte array with a sine test tone that repeats every period samples.
 */
package com.privelor.smartchannel.sound.twopath;

public class WavSource {
    public final static double TWOPI = 6.283;

    public static byte[] sin8bit(byte[] sinSource, int period) {
        int len = sinSource.length;

        for (int i = 0; i < len; i++) {
            double value = 1.0 * 127;
            // 127 * (1 - sin) spans 0..254, so results above 127 wrap to negative bytes. A period
            // of 0 throws ArithmeticException.
            value *= (1 - Math.sin(1.0 * (i % period) / period * TWOPI));
            sinSource[i] = (byte) value;
        }
        return sinSource;
    }

    public static byte[] sin16bit(byte[] sinSource, int period) {
        int len = sinSource.length;

        for (int i = 0; i < len / 2; i++) {
            double value = 32767.0;
            value *= (1 - Math.sin(1.0 * (i % period) / period * TWOPI));
            short data = (short) value;
            // Each 16-bit sample is stored high byte first.
            sinSource[2 * i] = (byte) ((data >> 8) & 0xff);
            sinSource[2 * i + 1] = (byte) (data & 0xff);
        }
        return sinSource;
    }
}
