/*
 * Sends one switch command for a SetWifiSwitchCommand over a fresh TCP connection to the network
 * package's DeviceConnection.deviceIp on port 8899. It writes the command's username and CRLF,
 * builds an 8-byte frame, and waits for a reply starting with the expected two bytes. Only then
 * does it send the frame and wait for a second reply. The finally block frees the dispatcher and
 * closes any socket it opened.
 */
package com.galdetia.airq.devicecontroller;

import com.galdetia.airq.network.DeviceConnection;

import java.net.Socket;

class WifiSwitchSocketTask implements Runnable{
	final SetWifiSwitchCommand command;
	WifiSwitchSocketTask(SetWifiSwitchCommand command){
		this.command = command;
	}
	@Override
	public void run() {
		byte[] data = null;
		try{
			if(DeviceConnection.deviceIp.length() > 0){
				this.command.socket = new Socket(DeviceConnection.deviceIp, 8899);
				if(this.command.socket != null){
					data = this.command.username.getBytes();
					this.command.socket.getOutputStream().write(data);
					this.command.socket.getOutputStream().write(SetWifiSwitchCommand.CRLF);
					
					// The later writes to bytes 6 and 7 replace the earlier ones: byte 6 becomes
					// switchNo, and byte 7 becomes switchNo plus 4 when off or plus 5 when on.
					// Example: switch 2 off gives 2 and 6.
					if(!this.command.switchOn){
						data = new byte[8];
						data[0] = 0x55; 
						data[1] = (byte)0xaa;
						data[3] = 3;
						data[5] = 1;
						data[6] = 1;
						data[7] = 5;
						data[6] = (byte)this.command.switchNo;
						data[7] = (byte)(data[6] + 4);
					}
					else{
						data = new byte[8];
						data[0] = 0x55; 
						data[1] = (byte)0xaa;
						data[3] = 3;
						data[5] = 2;
						data[6] = 1;
						data[7] = 6;
						data[6] = (byte)this.command.switchNo;
						data[7] = (byte)(data[6] + 5);
					}
					
					//读取"OK"
					boolean opend = false;
					// Up to 10 checks, sleeping 100 ms when nothing is waiting; a read that does
					// not match uses a check without sleeping.
					for(int i=0; i<10; i++){
						if(this.command.socket.getInputStream().available() > 0){
							this.command.socket.getInputStream().read(this.command.responseBuffer);
							if(this.command.responseBuffer[0] == 0x4f && this.command.responseBuffer[1] == 0x4b){
								this.command.logBytes(this.command.responseBuffer);
								opend = true;
								break;
							}
							//不是有效指令（不是OK）
						}else {
							Thread.sleep(100);
						}
					}
					
					//读取ok失败时，不执行命令。
					if(opend){
						this.command.socket.getOutputStream().write(data);
						for(int i=0; i<10; i++){
							if(this.command.socket.getInputStream().available() > 0){
								this.command.socket.getInputStream().read(this.command.responseBuffer);
								//收到反馈消息
								if(this.command.responseBuffer[0] == (byte) 0xaa
										&& this.command.responseBuffer[1] == 0x55){
									this.command.logBytes(this.command.responseBuffer);
									break;
								}
							}else {
								Thread.sleep(100);
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
    		this.command.request.dispatcher.setBusy(false);
    		this.command.request.dispatcher.currentCommand = null;
    		try{
    			if(this.command.socket != null){
    				this.command.socket.getInputStream().close();
    				this.command.socket.getOutputStream().close();
    				this.command.socket.close();
    			}
    		}
    		catch(Exception e){}
    	}
	}
}
