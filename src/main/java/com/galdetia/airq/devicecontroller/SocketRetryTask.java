package com.galdetia.airq.devicecontroller;

class SocketRetryTask implements Runnable{
	final SocketConnector connection;
	SocketRetryTask(SocketConnector connection){
		this.connection = connection;
	}
	@Override
	public void run() {
		// Up to 20 attempts one second apart. connecting is cleared after success or after the
		// last failure. An interrupt from disconnect or reconnect ends the attempts and leaves
		// connecting to them.
		for(int i=0; i<20; i++){
			if(this.connection.connectSocket()){
				break;
			}
			try{
				Thread.sleep(1000L);
			}catch(Exception ex){
				return;
			}
		}
		this.connection.connecting = false;
	}
}
