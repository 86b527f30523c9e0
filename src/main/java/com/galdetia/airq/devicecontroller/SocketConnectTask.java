/*
 * Makes one connection attempt on the connector's thread and clears connecting whether or not it
 * succeeded.
 */
package com.galdetia.airq.devicecontroller;

class SocketConnectTask implements Runnable{
	final SocketConnector connection;
	SocketConnectTask(SocketConnector connection){
		this.connection = connection;
	}
	@Override
	public void run() {
		this.connection.connectSocket();
		this.connection.connecting = false;
	}
}
