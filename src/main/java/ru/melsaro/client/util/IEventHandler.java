/*
 * Callbacks that the communicator raises for network-ready and error events.
 */
package ru.melsaro.client.util;

public interface IEventHandler {

    public void networkInitFinished();

    public void error(String error);
}
