/*
 * Body of AirQ's repeating timer: it refreshes the WeatherCommand singleton whenever that
 * singleton reports it needs a refresh.
 */
package com.galdetia.airq;

import com.galdetia.airq.devicecontroller.WeatherCommand;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
	final AirQ airQ;

	RefreshTimerTask(AirQ airQ)
	{
		this.airQ = airQ;
	}

	@Override
	public void run()
	{
		try
		{
			WeatherCommand weatherCommand = WeatherCommand.getInstance(airQ);
			if(weatherCommand != null && weatherCommand.needsRefresh())
			{
				weatherCommand.refresh();
			}
			
			if (airQ.isRefreshingBoolean) {
				
			}
		}
		catch(Exception e)
		{
			// Catching here keeps an exception from ending the Timer thread, which would stop all
			// later runs.
			e.printStackTrace();
		}
	}
}
