package com.galdetia.airq.devicecontroller;

public class DeviceControllerPlaceholder {
}
