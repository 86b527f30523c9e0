package com.galdetia.airq.devicecontroller;

/**
 * Link states of CommandDispatcher. STOPING and STOPED bracket the CTP/CTR exchange.
 */
public enum ConnectionState {
	NONE,CONNECTING,CONNECTED, DISCONNECTING, RECONNECTING, STOPING, STOPED
}
