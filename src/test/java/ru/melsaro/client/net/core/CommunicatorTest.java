/*
 * JUnit tests that drive the shared Communicator singleton against a loopback ServerSocket and
 * record its callbacks in a blocking queue. listen sets the host and the handler. connect also
 * waits for the init event before it accepts the socket. tearDown closes both sides, so each test
 * starts from a closed singleton.
 */
package ru.melsaro.client.net.core;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import ru.melsaro.client.util.IEventHandler;

public class CommunicatorTest implements IEventHandler {

    /**
     * Callbacks may arrive on other threads, and this queue hands them to the test thread;
     * nextEvent returns null on timeout.
     */
    private LinkedBlockingQueue<String> m_events = new LinkedBlockingQueue<String>();
    private Communicator m_communicator = Communicator.getInstance();
    private ServerSocket m_server;

    public void networkInitFinished() {
        m_events.add("init");
    }

    public void error(String error) {
        m_events.add(error);
    }

    private String nextEvent(int millis) throws InterruptedException {
        return m_events.poll(millis, TimeUnit.MILLISECONDS);
    }

    private void listen() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 holds the client's connection until
        // accept.
        m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        m_communicator.setHost("127.0.0.1:" + m_server.getLocalPort());
        m_communicator.setErrorHandler(this);
    }

    private Socket connect() throws Exception {
        listen();
        m_communicator.init();
        assertEquals("init", nextEvent(5000));
        assertTrue(m_communicator.isNetworkInit());
        Socket socket = m_server.accept();
        socket.setSoTimeout(5000);
        return socket;
    }

    @After
    public void tearDown() throws Exception {
        m_communicator.close();
        m_server.close();
    }

    @Test
    public void sendsOneLinePerCommandInOrder() throws Exception {
        Scanner in = new Scanner(connect().getInputStream(), "UTF-8");
        m_communicator.send("login", new String[] {"alice", "s3cret"}, true);
        m_communicator.send("ping", new String[0], false);
        // Each send arrives as one line with its arguments joined by spaces, in the order of the
        // calls.
        assertEquals("login alice s3cret", in.nextLine());
        assertEquals("ping", in.nextLine());
    }

    @Test
    public void reportsServerNotFound() throws Exception {
        listen();
        // With the listener already closed, init cannot connect and reports "Server not found!".
        m_server.close();
        m_communicator.init();
        assertEquals("Server not found!", nextEvent(5000));
    }

    @Test
    public void sendBeforeConnectReportsError() throws Exception {
        listen();
        m_communicator.send("ping", new String[0], false);
        // A zero-millisecond poll passes only if the error was queued before send returned.
        assertEquals("Network is not initialized yet!", nextEvent(0));
    }

    @Test
    public void closeEndsTheStreamWithoutError() throws Exception {
        Socket socket = connect();
        m_communicator.close();
        assertEquals(-1, socket.getInputStream().read());
        assertFalse(m_communicator.isNetworkInit());
        // A deliberate close must raise no "Connection lost!" within 200 ms.
        assertNull(nextEvent(200));
    }

    @Test
    public void serverDropReportsConnectionLost() throws Exception {
        // Closing the accepted socket ends the listener's stream, which reports the loss and
        // clears the initialized state.
        connect().close();
        assertEquals("Connection lost!", nextEvent(5000));
        assertFalse(m_communicator.isNetworkInit());
    }
}
