/*
 * Keeps one RFCOMM link at a time and reports every change to the Handler given at construction:
 * state changes, the peer's name, each message read, each message written, and failures as toast
 * texts. A phone either listens through start(), whose accept thread hands its socket to
 * connected(), or dials through connect(), whose worker thread does the same. connected() stops
 * listening, stores the socket and its output stream, and starts a reader thread. The fields are
 * guarded by the object's monitor, and blocking reads and writes run outside it.
 */
package com.tallavex.mdgnetfr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The Bluetooth link of the two-phone game: listens for the other phone, connects to it, and
 * passes whole messages both ways. Each write() reaches the other phone as one MESSAGE_READ:
 * messages are ended with a newline on the wire, and the reader splits on it.
 */
public class BluetoothChatService {
    /**
     * These are the values sent as arg1 of MESSAGE_STATE_CHANGE, and mState always holds one of
     * them.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final String NAME = "MDGGame";
    private static final UUID GAME_UUID = UUID.fromString("6f1c2a3e-8d4b-4e57-9a61-2b7c3d9e0f14");
    /**
     * Because this byte ends a frame, a message whose own bytes contain it reaches the reader as
     * two messages.
     */
    private static final byte END = '\n';

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private int mState = STATE_NONE;
    /**
     * This is non-null while a listen is pending. start() uses it to avoid opening a second server
     * socket, and an accept thread checks it to learn whether it is still the current one.
     */
    private Thread mAcceptThread;
    private BluetoothServerSocket mServerSocket;
    private BluetoothSocket mSocket;
    private OutputStream mOut;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Every change is also posted to the handler, so the UI sees each transition in the order it
     * happened.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Drops any link and listens for the other phone. */
    public synchronized void start() {
        // Any old link is closed first. If a listen is already pending, it is kept rather than
        // reopened.
        closeLink();
        if (mAcceptThread != null) {
            return;
        }
        try {
            // An insecure listen lets an unpaired phone connect without bonding first.
            mServerSocket = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, GAME_UUID);
        } catch (IOException e) {
            setState(STATE_NONE);
            return;
        }
        // The thread keeps its own reference to the server socket because stopListening() nulls
        // the field.
        final BluetoothServerSocket server = mServerSocket;
        mAcceptThread = new Thread() {
            public void run() {
                try {
                    BluetoothSocket socket = server.accept();
                    connected(socket);
                } catch (IOException e) {
                    // accept() throws when stopListening() closes the server socket. The thread
                    // clears the listen state only if it is still the current accept thread, so a
                    // stale thread cannot undo a newer listen.
                    synchronized (BluetoothChatService.this) {
                        if (mAcceptThread == this) {
                            mAcceptThread = null;
                            setState(STATE_NONE);
                        }
                    }
                }
            }
        };
        setState(STATE_LISTEN);
        mAcceptThread.start();
    }

    /** Connects to the host phone. */
    public synchronized void connect(final BluetoothDevice device, boolean secure) {
        // Dialing drops any existing link, but a pending listen keeps running until connected()
        // stops it.
        closeLink();
        setState(STATE_CONNECTING);
        new Thread() {
            public void run() {
                try {
                    BluetoothSocket socket = secure
                            ? device.createRfcommSocketToServiceRecord(GAME_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(GAME_UUID);
                    socket.connect();
                    connected(socket);
                } catch (IOException e) {
                    // On failure the user gets a toast, and failed() falls back to listening.
                    failed("Unable to connect device");
                }
            }
        }.start();
    }

    /**
     * This is called from the accept or connect thread. The input stream is fetched before any
     * field changes, so if it throws, the stored state is untouched and the caller handles the
     * error.
     */
    private void connected(BluetoothSocket socket) throws IOException {
        final InputStream in = socket.getInputStream();
        synchronized (this) {
            // Once linked, listening stops, so no further phone is accepted while this link lasts.
            stopListening();
            mSocket = socket;
            mOut = socket.getOutputStream();
            Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(Constants.DEVICE_NAME, socket.getRemoteDevice().getName());
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            setState(STATE_CONNECTED);
        }
        new Thread() {
            public void run() {
                // Bytes gather in frame until END arrives, and each END posts the gathered bytes
                // as one MESSAGE_READ with arg1 set to their length. For example, a read of
                // "hi\nyo" posts "hi" and keeps "yo" for the next read. Two ENDs in a row post a
                // zero-length array.
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                try {
                    // read() returns -1 at end of stream, which ends the loop just as an exception
                    // does.
                    for (int n; (n = in.read(buffer)) >= 0; ) {
                        for (int i = 0; i < n; i++) {
                            if (buffer[i] != END) {
                                frame.write(buffer[i]);
                                continue;
                            }
                            byte[] bytes = frame.toByteArray();
                            frame.reset();
                            mHandler.obtainMessage(Constants.MESSAGE_READ, bytes.length, -1, bytes).sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    // the link is gone
                }
                // If this socket is no longer the current one, the link was closed on purpose or
                // replaced, so no loss is reported.
                synchronized (BluetoothChatService.this) {
                    if (mSocket != socket) {
                        return;
                    }
                }
                failed("Device connection was lost");
            }
        }.start();
    }

    /**
     * This posts the text as a toast and then restarts listening. It runs on worker threads, and
     * start() takes the lock itself.
     */
    private void failed(String text) {
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        start();
    }

    /** Sends one message to the other phone. */
    public void write(byte[] out) {
        // Only the stream reference is taken under the lock. The blocking write happens outside
        // it, so state changes are not held up while bytes go out.
        OutputStream o;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            o = mOut;
        }
        try {
            // The message is copied with one extra byte for END, so the caller's array stays
            // unchanged and is what MESSAGE_WRITE carries.
            byte[] framed = Arrays.copyOf(out, out.length + 1);
            framed[out.length] = END;
            o.write(framed);
            o.flush();
            mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, out).sendToTarget();
        } catch (IOException e) {
            // the reader reports the lost link
        }
    }

    /** Closes every socket and stops. */
    public synchronized void stop() {
        // Unlike start(), stop() also closes the server socket. That makes a pending accept()
        // throw, and its thread then exits.
        closeLink();
        stopListening();
        setState(STATE_NONE);
    }

    private void closeLink() {
        // Callers hold the lock. mSocket is cleared before the close so the reader thread sees the
        // loss as intended and stays quiet.
        BluetoothSocket s = mSocket;
        mSocket = null;
        mOut = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void stopListening() {
        // The field is nulled before the close, so the accept thread that the close interrupts
        // finds itself stale.
        mAcceptThread = null;
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                // already closed
            }
            mServerSocket = null;
        }
    }
}
