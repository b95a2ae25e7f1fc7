/*
 * Callback receiving a connection status code and a reason text.
 */
package com.altavio.services;

public interface IConnectionStatusCallback
{

	public void onConnectionStatus(int connectionStatus, String reason);

}
