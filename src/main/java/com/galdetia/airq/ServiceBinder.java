/*
 * Binder returned by AirQuaService.onBind, holding a reference to that service.
 */
package com.galdetia.airq;

import android.os.Binder;

public class ServiceBinder extends Binder
{
	final AirQuaService service;

	public ServiceBinder(AirQuaService service)
	{
		super();
		this.service = service;
	}

}
