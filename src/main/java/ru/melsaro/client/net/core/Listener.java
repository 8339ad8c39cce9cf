/*
 * Reads and drops the connection's input on a thread that the constructor starts. When the stream
 * ends or fails, it reports a lost connection to the communicator, unless stop was called or the
 * network is no longer initialized.
 */
package ru.melsaro.client.net.core;

import java.io.IOException;
import java.io.InputStream;

public class Listener implements Runnable {

    private InputStream m_inputStream;
    private Communicator m_communicator;
    /**
     * This is volatile so that the reading thread sees the flag that stop sets from another
     * thread.
     */
    private volatile boolean m_stopped;

    public Listener(InputStream inputStream, Communicator communicator) {
        this.m_inputStream = inputStream;
        this.m_communicator = communicator;
        new Thread(this).start();
    }

    public void stop() {
        this.m_stopped = true;
    }

    public void run() {
        // What the server sends has no consumer yet, so it is read and dropped.
        try {
            while (m_inputStream.read() != -1) {
            }
        } catch (IOException e) {
        }
        if (!m_stopped && m_communicator.isNetworkInit())
            m_communicator.error("Connection lost!");
    }
}
