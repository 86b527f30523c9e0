/*
 * Process-wide holder of the device link and its command queue. Callers set a TCP socket with
 * setSocket or a Bluetooth one with setBluetoothSocket, call start with a listener to launch a
 * DeviceCommandLoop thread, then queue commands with sendCommand; replies reach the listener on
 * the shared executor. A new socket, like stop, interrupts the running thread, renames it to end
 * in "stop" and clears commandThread, so start must be called again to use the new link.
 */
package com.galdetia.airq.devicecontroller;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceConnection {
	private static DeviceConnection instance = null;
	String logTag;
	Socket socket;
	BluetoothSocket bluetoothSocket = null;
	/**
	 * Created along with the first instance; the loop's reply and error tasks all run on it.
	 */
	static ExecutorService executor = null;
	static InputStream bluetoothInput = null;
	static OutputStream bluetoothOutput = null;
	Thread commandThread;
	/**
	 * One loop object is shared by every thread that start creates; each run reads the link fields
	 * when it begins.
	 */
	private Runnable commandLoop;
	Queue<String> pendingCommands;
	String lastResponse;
	PrintWriter writer;
	BufferedReader reader;
	CommandReplyListener callback;
	private DeviceConnection(){
		this.logTag = "DeviceSocket";
		this.pendingCommands = new ConcurrentLinkedQueue<String>();
		this.lastResponse = "";
		this.commandLoop = new DeviceCommandLoop(this);
	}
	public static DeviceConnection getInstance(){
		if(instance == null){
			instance = new DeviceConnection();
			executor = Executors.newCachedThreadPool();
		}
		return instance;
	}
	public Boolean setBluetoothSocket(BluetoothSocket socket){
		if(socket == null) return false;
		// Only the old streams are closed here; the old socket is closed by its own loop as it
		// exits.
		if(this.bluetoothSocket != null){
			try{
				if(this.bluetoothInput != null){
				this.bluetoothInput.close();
				}
				if(this.bluetoothOutput != null){
					this.bluetoothOutput.close();
				}
				this.bluetoothSocket = null;
			}
			catch(Exception ex){
				this.bluetoothSocket = null;
				this.bluetoothInput = null;
				this.bluetoothOutput = null;
			}
		}
		try{
			this.bluetoothSocket = socket;
			this.pendingCommands.clear();
			if(this.commandThread != null){
				if(this.commandThread.isAlive()){
					this.commandThread.interrupt();
					this.commandThread.setName("DeviceCommandThread:stop");
				}
				this.commandThread = null;
			}
		}
		catch(Exception ex){
			Log.i(this.logTag, ex.toString());
		}
		return true;
	}
	public Boolean start(CommandReplyListener listener){
		try{
			if(this.commandThread == null){
				this.callback = listener;
				this.commandThread = new Thread(this.commandLoop, "DeviceCommandThread:start");
				this.commandThread.start();
				return true;
			}
		}catch(Exception ex){}
		return false;
	}
	//指令格式: Command$
	public Boolean sendCommand(String command){
		// With Bluetooth configured and a Bluetooth socket set, the command is queued; otherwise
		// it is queued whenever a TCP socket is set, in either mode, and rejected when neither
		// applies.
		if(AppConfig.useBluetooth && this.bluetoothSocket != null){
			this.pendingCommands.offer(command);
			return true;
		}
		else if(this.socket != null){
			this.pendingCommands.offer(command);
			return true;
		}
		else{
			return false;
		}
	}
	public Boolean setSocket(Socket socket){
		if(socket == null) return false;
		try{
			this.socket = socket;
			this.pendingCommands.clear();
			if(this.commandThread != null){
				if(this.commandThread.isAlive()){
					this.commandThread.interrupt();
					this.commandThread.setName("DeviceCommandThread:stop");
				}
				this.commandThread = null;
			}
		}
		catch(Exception ex){
			Log.i(this.logTag, ex.toString());
		}
		return true;
	}
	/**
	 * Returns false in every case. Bluetooth streams are closed here; the TCP streams and either
	 * socket are closed by the loop as it exits.
	 */
	public Boolean stop(){
		try{
			if(this.commandThread != null){
				this.commandThread.interrupt();
				this.commandThread.setName("DeviceCommandThread:stop");
				this.callback = null;
				this.commandThread = null;
				if(AppConfig.useBluetooth){
					if(this.bluetoothInput != null){
						this.bluetoothInput.close();
					}
					if(this.bluetoothOutput != null){
						this.bluetoothOutput.close();
					}
				}
			}
		}
		catch(Exception ex){}
		return false;
	}
}
