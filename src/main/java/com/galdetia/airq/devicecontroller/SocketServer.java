/*
 * An empty class that declares no fields or methods.
 */
package com.galdetia.airq.devicecontroller;

public class SocketServer {
}
