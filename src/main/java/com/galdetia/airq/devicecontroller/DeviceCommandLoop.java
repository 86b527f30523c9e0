/*
 * Runs the worker thread that drains DeviceConnection's command queue over one link, TCP or
 * Bluetooth as AppConfig.useBluetooth selects. Each command is written with a trailing "$", and
 * the reply is read in up to 20 attempts until a chunk ends in "$" or the 2048-unit buffer fills.
 * The result goes into lastResponse and, when a listener is set, to a ResponseDispatcher on the
 * shared executor. On exit the loop closes its own link, and clears the connection's link fields
 * only if no newer link has replaced them.
 */
package com.galdetia.airq.devicecontroller;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

class DeviceCommandLoop implements Runnable{
	final DeviceConnection device;
	DeviceCommandLoop(DeviceConnection device){
		this.device = device;
	}
	@Override
	public void run() {
		// The loop keeps the link it was started on: a loop that a later setSocket or
		// setBluetoothSocket starts has its own, which this one neither reads nor closes.
		Socket socket = this.device.socket;
		BluetoothSocket bluetoothSocket = this.device.bluetoothSocket;
		PrintWriter writer = null;
		BufferedReader reader = null;
		OutputStream bluetoothOutput = null;
		InputStream bluetoothInput = null;
		try{
			if(!AppConfig.useBluetooth){
				// The streams are also stored on the connection, but this loop uses its locals, so
				// a newer loop overwriting those fields does not redirect it.
				writer = this.device.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				reader = this.device.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			}
			else{
				// These two fields are static on DeviceConnection, so stop and setBluetoothSocket
				// close whichever streams the newest Bluetooth loop stored there.
				bluetoothOutput = this.device.bluetoothOutput = bluetoothSocket.getOutputStream();
				bluetoothInput = this.device.bluetoothInput = bluetoothSocket.getInputStream();
			}
			// Stops on interrupt or when its thread's name contains "stop"; setSocket,
			// setBluetoothSocket and stop set both.
			while(!Thread.currentThread().isInterrupted() && !Thread.currentThread().getName().contains("stop")){
				//Send pending command.
				if(this.device.pendingCommands.size() > 0){
					// On TCP each command waits one second before it is sent; on Bluetooth it goes
					// at once.
					if(!AppConfig.useBluetooth){
						try{
							Thread.sleep(1000);
							
						}catch(Exception ex){}
					}
					
					String commandToSend = this.device.pendingCommands.poll();
					
					if(!AppConfig.useBluetooth){
						try{
							writer.print(commandToSend + "$");
							writer.flush();
						}
						catch(Exception ex){
							Log.e(DeviceConnection.class.getName(), "Error:" + ex.toString());
						}
						finally{
							// PrintWriter hides IO exceptions, so checkError is the only sign of a
							// failed write; the listener then gets "DATAERROR" and the loop ends
							// through the cleanup below.
							if(writer.checkError()){
								Log.e(DeviceConnection.class.getName(), "Error:出现写错误");
								DeviceConnection.executor.execute(new ErrorCallbackTask(this));
								break;
							}
						}
					}
					else{
						String command = commandToSend + "$";
						bluetoothOutput.write(command.getBytes());
						bluetoothOutput.flush();
					}
					// total carries across attempts, so a reply split over several reads is joined
					// in one buffer.
					char[] buffer = new char[2048];
					int total = 0;
					byte[] bluetoothBuffer = new byte[2048];
					int s;
					// s counts attempts, not seconds: an empty check sleeps one second, while a
					// read without a final "$" or a caught error uses an attempt at once. Only
					// running all 20 leaves s at 20; a break on the last attempt leaves it at 19.
					for(s=0; s<20; s++){
						try{
							//wait for read.
							if(AppConfig.useBluetooth){
								if(bluetoothInput.available() <= 0){
									try{
										Thread.sleep(1000);
										
									}catch(Exception ex){}
									continue; 
								}
								int iNum = bluetoothInput.read(bluetoothBuffer, total, bluetoothBuffer.length - total);
								if(iNum==-1){
									continue;
								}else{
									total+=iNum;
									// Only the last unit read is tested, so a "$" inside a chunk
									// does not end the reply.
									if("$".getBytes()[0]==bluetoothBuffer[total-1]){
										break;
									}else if(total>=bluetoothBuffer.length){
										break;
									}else{
										continue;
									}
								}
							}
							else{
								if(socket.getInputStream().available() <= 0){
									try{
										Thread.sleep(1000);
									}catch(Exception ex){}
									continue;
								}
								int iNum = reader.read(buffer, total, buffer.length - total);
								if(iNum==-1){
									continue;
								}else{
									total+=iNum;
									if("$".equalsIgnoreCase(String.valueOf(buffer[total-1]))){
										break;
									}else if(total>=buffer.length){
										break;
									}else{
										continue;
									}
								}
							}
						}catch(Exception ex){
							Log.i(this.device.logTag, ex.toString());
						}
					}
					
					// A timeout leaves lastResponse empty, which the dispatcher reports as
					// "DATAERROR".
					if(s == 20){
						Log.e(DeviceConnection.class.getName(), "Error:ReadTimeOut");
						this.device.lastResponse = "";
					}
					else{
						if(AppConfig.useBluetooth){
							// Getting here takes a read of at least one unit, so total is at least
							// 1 and the index is valid.
							if("$".getBytes()[0]==bluetoothBuffer[total-1]){
								//读取完成
								this.device.lastResponse = new String(bluetoothBuffer, 0, total);
							}
							else{
								this.device.lastResponse = "";
								Log.e(DeviceConnection.class.getName(), "Error:FormatError.");
							}
						}
						else{
							if("$".getBytes()[0]==buffer[total-1]){
								//读取完成
								this.device.lastResponse = String.valueOf(buffer, 0, total);
							}
							else{
								this.device.lastResponse = "";
								Log.e(DeviceConnection.class.getName(), "Error:FormatError.");
							}
						}
					}
					if(this.device.callback != null){
						//return response.
						ResponseDispatcher dispatcher = new ResponseDispatcher(this.device);
						dispatcher.response = this.device.lastResponse;
						DeviceConnection.executor.execute(dispatcher);
					}
				}
				else{
					// An empty queue is checked again every 100 ms.
					try{
						//wait 0.1 second and then continue read command.s
						Thread.sleep(100);
					}
					catch (Exception e) {}
				}
			}
		}
		catch (Exception e) {
			// Failures not handled above, such as a Bluetooth write error, land here and end the
			// loop.
			Log.e(DeviceConnection.class.getName(), "Error" + e.toString());
		}
		finally{
			try{
				// On every exit it was not stopped for, the listener gets one more dispatch,
				// carrying whatever lastResponse holds then. A stopped loop's listener may already
				// belong to the next link.
				if(this.device.callback != null && !Thread.currentThread().getName().contains("stop")){
					ResponseDispatcher dispatcher = new ResponseDispatcher(this.device);
					DeviceConnection.executor.execute(dispatcher);
				}
				if(AppConfig.useBluetooth){
					// The loop's own transport is closed on every exit, and cleared unless a newer
					// one has replaced it.
					bluetoothSocket.close();
					if(this.device.bluetoothSocket == bluetoothSocket)
						this.device.bluetoothSocket = null;
				}
				else{
					reader.close();
					writer.close();
					socket.close();
					if(this.device.socket == socket){
						this.device.reader = null;
						this.device.writer = null;
						this.device.socket = null;
					}
				}
				Log.e(DeviceConnection.class.getName(), "Error:socket = null." );
            }
			catch (Exception ignore) {}
		}
	}
}
