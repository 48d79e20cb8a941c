/*
 * Binds one UDP socket on port 18289 and runs two threads over it. The receiver thread blocks in
 * receive, stores each sender's address in the shared volatile mPeer, and hands the bytes to the
 * SoundDataIO set through getInput().dataTo(), tagged with sound id 5. Audio given to
 * getOutput().output() is wrapped in a packet and posted to the sender's handler thread, which
 * sends it to the current mPeer. stop() ends both threads and closes the socket; after that,
 * output() drops its data.
 */
package com.privelor.smartchannel.sound.twopath;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Relays audio bytes over one UDP socket on a fixed port. A handler thread sends and a plain
 * thread receives. Audio is sent to the peer whose datagram arrived last; until one arrives it is
 * dropped. Call start() once before stop().
 */
public class SoundSocketServer {
    /**
     * Fixed port; start() throws IllegalStateException if it cannot bind it, for example while
     * another socket holds it.
     */
    private int mPort = 18289;
    private DatagramSocket mSocket;
    private DatagramPacket mInPacket;
    /**
     * Written by the receiver thread and read on the sender's handler thread, hence volatile.
     */
    private volatile SocketAddress mPeer;
    private SendThread mOutput = new SendThread();
    private ReceiverThread mInput = new ReceiverThread();

    public void start() {
        try {
            mSocket = new DatagramSocket(mPort);
        } catch (SocketException e) {
            throw new IllegalStateException("Cannot open UDP socket on port " + mPort, e);
        }
        // Datagrams longer than 2048 bytes are cut to this size by receive.
        byte[] buffer = new byte[2 * 1024];
        // The same packet and buffer are reused for every receive, so the array passed to mIO is
        // overwritten by the next datagram.
        mInPacket = new DatagramPacket(buffer, buffer.length);

        mOutput.start();
        mInput.start();
    }

    public void stop() {
        // A blocked receive does not wake on interrupt; closing the socket below makes it throw,
        // and the loop then sees the flag and exits.
        mInput.mThread.interrupt();
        mOutput.mThread.quitSafely();

        mInput.mThread = null;
        mOutput.mInnerHandler = null;
        mOutput.mThread = null;
        mInPacket = null;

        mSocket.close();
        mSocket = null;
    }

    public ReceiverThread getInput() {
        return mInput;
    }

    public SendThread getOutput() {
        return mOutput;
    }

    /**
     * get Byte to Socket sender.
     */
    class SendThread implements SoundDataIO, Handler.Callback {
        private HandlerThread mThread;
        private Handler mInnerHandler;

        public void start() {
            mThread = new HandlerThread("SendThread");
            mThread.start();
            mInnerHandler = new Handler(mThread.getLooper(), this);
        }

        @Override
        public void output(int sound, byte[] data, int len) {
            if (mInnerHandler != null) {
                DatagramPacket packet = new DatagramPacket(data, 0, len);
                // Message code 1 is not checked, and handleMessage treats every message object as
                // a packet. The packet refers to the caller's array, which is read only when the
                // message runs.
                mInnerHandler.obtainMessage(1, packet).sendToTarget();
            }
        }

        @Override
        public void stateChange(int sound, int state) {

        }

        @Override
        public boolean handleMessage(Message msg) {
            DatagramPacket packet = (DatagramPacket) msg.obj;
            // Both fields are read once so the null check and the send use the same values, even
            // if stop() or the receiver changes them meanwhile.
            DatagramSocket socket = mSocket;
            SocketAddress peer = mPeer;
            if (socket == null || peer == null) {
                return true;
            }
            packet.setSocketAddress(peer);
            try {
                socket.send(packet);
            } catch (IOException e) {
                w("ReceiverThread send exception.", e);
            }
            return true;
        }
    }

    /**
     * get Input to Byte.
     */
    class ReceiverThread implements Runnable {
        private Thread mThread;
        private SoundDataIO mIO;

        public void start() {
            mThread = new Thread(this);
            mThread.start();
        }

        @Override
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    try {
                        mSocket.receive(mInPacket);
                        // Every datagram, even an empty one, moves the reply target to its sender.
                        mPeer = mInPacket.getSocketAddress();
                        if (mIO != null) {
                            mIO.output(5, mInPacket.getData(), mInPacket.getLength());
                        }
                    } catch (IOException e) {
                        w("ReceiverThread receive exception.", e);
                    }
                }
            } catch (Exception e) {
                w("ReceiverThread exception.", e);
            }
        }

        public void dataTo(SoundDataIO dataIO) {
            mIO = dataIO;
        }

        public SoundDataIO getDataIO() {
            return mIO;
        }
    }

    public static void w(Object msg, Throwable tr) {
        Log.w("TwoPath", "[Socket]" + msg, tr);
    }
}
