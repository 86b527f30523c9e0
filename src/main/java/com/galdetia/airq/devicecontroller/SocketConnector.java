/*
 * Keeps one TCP socket to a host and port, connected on a background thread. connect starts a
 * single attempt through SocketConnectTask, reconnect starts up to 20 through SocketRetryTask, and
 * disconnect interrupts either thread and closes the socket. The connecting flag is set before
 * each thread starts and cleared by the task; while it is set, connect refuses a new attempt and
 * getSocket returns null.
 */
package com.galdetia.airq.devicecontroller;

import android.util.Log;

import java.net.Socket;

public class SocketConnector {
	private static SocketConnector instance;
	private Socket socket;
	private String host = "";
	private int port = 0;
	private final int maxRetries = 20;
	private final int retryDelayMs = 1000;
	Boolean connecting;
	private Thread connectThread;
	private String logTag;
	private Runnable connectRunnable;
	private Runnable retryRunnable;
	
	public SocketConnector(){
		this.connecting = false;
		this.logTag = "SocketConnection";
		this.connectRunnable = new SocketConnectTask(this);
		this.retryRunnable = new SocketRetryTask(this);
	}
	public static SocketConnector getInstance(){
		if(instance == null){
			instance = new SocketConnector();
		}
		return instance;
	}
	/**
	 * Replaces any previous socket with a new one from a blocking Socket(host, port); any failure
	 * leaves socket null and returns false.
	 */
	final Boolean connectSocket(){
		try{
			this.connecting = true;
			if(this.socket != null){
				// Close runs unless the socket is closed, unconnected and shut down both ways;
				// closing an already closed Socket has no effect.
				if(!this.socket.isClosed()
					|| this.socket.isConnected()
					|| !this.socket.isInputShutdown()
					|| !this.socket.isOutputShutdown()
				){
					try{
						this.socket.close();
					}catch(Exception ex){}
				}
				this.socket = null;
			}
			Log.i(this.logTag, "Socket conneting.");
			this.socket = new Socket(host, port);
			if(this.socket != null && this.socket.isConnected()){
				Log.i(this.logTag, "Socket connet successful.");
				return true;
			}
			else{
				Log.i(this.logTag, "Socket connect error.");
				this.socket = null;
				return false;
			}
		}
		catch(Exception ex){
			this.socket = null;
			return false;
		}
	}
	/**
	 * host and port are stored even when this returns false, and a running attempt reads them on
	 * its next try.
	 */
	public Boolean connect(String host, int port){
		this.host = host;
		this.port = port;
		if(!this.connecting){
			if(this.connectThread != null){
				this.connectThread.interrupt();
				this.connectThread = null;
			}
			if(this.socket != null){
				if(!this.socket.isClosed()
					|| this.socket.isConnected()
					|| !this.socket.isInputShutdown()
					|| !this.socket.isOutputShutdown()
				){
					try{
						this.socket.close();
					}catch(Exception ex){}
				}
				this.socket = null;
			}
			// Set before the thread starts, so a second connect straight after is refused.
			this.connecting = true;
			this.connectThread = new Thread(connectRunnable, "SocketConnectionThread");
			this.connectThread.start();
			return true;
		}
		else return false;		
	}
	public Socket getSocket(){
		// Hidden for the whole attempt, including a retry loop's pauses between tries.
		if(this.connecting) return null;
		else return socket;
	}
	public void disconnect(){
		if(this.connectThread != null){
			this.connectThread.interrupt();
			this.connectThread = null;
		}
		this.connecting = false;
		if(this.socket != null){
			if(!this.socket.isClosed()
				|| this.socket.isConnected()
				|| !this.socket.isInputShutdown()
				|| !this.socket.isOutputShutdown()
			){
				try{
					this.socket.close();
				}catch(Exception ex){}
			}
			this.socket = null;
		}
	}
	/**
	 * Unlike connect, this ignores connecting and replaces any running attempt thread.
	 */
	public Boolean reconnect(){
		if(this.connectThread != null){
			this.connectThread.interrupt();
			this.connectThread = null;
		}
		if(this.socket != null){
			if(!this.socket.isClosed()
				|| this.socket.isConnected()
				|| !this.socket.isInputShutdown()
				|| !this.socket.isOutputShutdown()
			){
				try{
					this.socket.close();
				}catch(Exception ex){}
			}
			this.socket = null;
		}
		this.connecting = true;
		this.connectThread = new Thread(retryRunnable, "SocketConnectionThread");
		this.connectThread.start();
		return true;
	}
}
