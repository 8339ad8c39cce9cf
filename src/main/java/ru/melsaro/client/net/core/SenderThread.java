/*
 * Queues outgoing commands and writes them in order, on a thread that the constructor starts, to
 * the communicator's output stream. sendMessage joins the command and its arguments with spaces
 * and appends a newline, so (say, {hi, all}) becomes "say hi all\n". run waits on the same monitor
 * until the queue holds an element.
 */
package ru.melsaro.client.net.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class SenderThread extends Thread {

    private Vector m_queue = new Vector();

    public SenderThread() {
        start();
    }

    public synchronized void sendMessage(String command, String argument[]) {
        StringBuffer message = new StringBuffer(command);
        for (int i = 0; i < argument.length; i++)
            message.append(' ').append(argument[i]);
        m_queue.addElement(message.append('\n').toString());
        notify();
    }

    public void run() {
        try {
            while (true) {
                String message;
                synchronized (this) {
                    while (m_queue.isEmpty())
                        wait();
                    message = (String) m_queue.elementAt(0);
                    m_queue.removeElementAt(0);
                }
                // The write happens outside the lock so that callers of sendMessage never wait on
                // I/O; a failed write reports a lost connection and the loop goes on with the next
                // message.
                try {
                    OutputStream outputStream = Communicator.getInstance().getOutputStream();
                    outputStream.write(message.getBytes("UTF-8"));
                    outputStream.flush();
                } catch (IOException e) {
                    Communicator.getInstance().error("Connection lost!");
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
