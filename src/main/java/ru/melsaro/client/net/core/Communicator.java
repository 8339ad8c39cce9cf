/*
 * Manages one socket connection to a server. A caller sets the host and the event handler, then
 * `init` connects on a new thread. Once `run` has opened the socket and both streams, it marks the
 * network ready and notifies the handler; after that, `send` passes messages to a `SenderThread`.
 * An early send or a failed connect goes through `error`, which closes the socket, the streams and
 * the `Listener`, then reports to the handler.
 */
package ru.melsaro.client.net.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import ru.melsaro.client.util.IEventHandler;

public class Communicator implements Runnable {

    public String m_host;
    private SocketConnection m_socket;
    private static Communicator anInstance;

    private OutputStream m_outputStream;
    private InputStream m_inputStream;
    private Listener m_listener;
    private IEventHandler m_eventHandler;
    private SenderThread m_sender;
    /**
     * Volatile, so callers of `send` on other threads see the value set by the connecting thread.
     */
    private volatile boolean m_networkInitialized = false;

    private Communicator() {
    }

    /**
     * Creates the shared instance on first call; later calls return that same object.
     */
    public static Communicator getInstance() {
        if (anInstance == null)
            anInstance = new Communicator();
        return anInstance;
    }

    public OutputStream getOutputStream() {
        return this.m_outputStream;
    }

    public void init() {
        new Thread(this).start();
    }

    public void setErrorHandler(IEventHandler errorHandler) {
        this.m_eventHandler = errorHandler;
    }

    /**
     * Sends are refused until `run` has finished connecting. Such a refusal also closes the
     * connection through `error`.
     */
    public void send(String command, String argument[], boolean needResponse) {
        if (!this.isNetworkInit()) {
            error("Network is not initialized yet!");

            return;
        }
        m_sender.sendMessage(command, argument);
    }

    public void error(String error) {
        close();

        if (this.m_eventHandler != null) {
            this.m_eventHandler.error(error);
        }
    }

    public boolean isNetworkInit() {
        return this.m_networkInitialized;
    }

    /**
     * The flag is cleared first so `send` rejects messages while closing. Each close exception is
     * swallowed so the remaining resources still get closed.
     */
    public synchronized void close() {
        this.m_networkInitialized = false;
        if (m_socket != null) {
            try {
                this.m_socket.close();
            } catch (IOException e) {
            }
        }
        if (m_inputStream != null) {
            try {
                this.m_inputStream.close();
            } catch (IOException e) {
            }
        }
        if (m_outputStream != null)
            try {
                this.m_outputStream.close();
            } catch (IOException e) {
            }
        if (m_listener != null)
            this.m_listener.stop();
    }

    public synchronized void run() {
        try {
            // The host is appended to the socket URL, so it must carry the port, as in
            // "example.org:5000".
            m_socket = (SocketConnection) Connector.open("socket://" + m_host);
            m_socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            this.m_sender = new SenderThread();

            this.m_outputStream = m_socket.openOutputStream();
            this.m_inputStream = m_socket.openInputStream();
            this.m_listener = new Listener(this.m_inputStream, this);

            // The flag is set only after the streams and the listener exist.
            this.m_networkInitialized = true;
            m_eventHandler.networkInitFinished();
        } catch (Exception e) {
            // Any exception from the steps above is reported with this single message.
            error("Server not found!");
        }
    }

    public void setHost(String host) {
        this.m_host = host;
    }
}
