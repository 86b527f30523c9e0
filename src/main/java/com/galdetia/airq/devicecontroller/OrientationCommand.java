/*
 * Handles the SetOrientation command: reads "orientation" from the first JSON argument and locks
 * the request's activity to landscape or portrait, returning whether that worked.
 */
package com.galdetia.airq.devicecontroller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationCommand extends BaseCommand{
	public OrientationCommand(){
		this.commandName = "SetOrientation";
	}
	private Boolean applyOrientation(String orientation){
		// A context that is not an Activity throws here; begin catches that and returns false.
		Activity current = (Activity)this.request.context;
		if(current == null) {
			return false;
		}
		else{
			// Only these two exact strings are accepted; anything else returns false and leaves
			// the orientation unchanged.
			if(orientation.equals("landscape")){
				current.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
			}
			else if(orientation.equals("portrait")){
				current.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
			}
			else return false;
		}
		return true;
	}
	@Override
	public Boolean begin(CommandRequest request) {
		this.request = request;
		Boolean result = false;
		try{
			String orien = this.request.args.getJSONObject(0).getString("orientation");
			result = applyOrientation(orien);
		}
		catch(Exception ex){
			result = false;
		}
		return result;
	}
}
