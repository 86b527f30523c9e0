/*
 * Key listener for AirQ's web view. Releasing Back while the dispatcher is busy with a current
 * command finishes that command and consumes the key. Other releases go to onKeyUp, and all other
 * actions go to onKeyDown.
 */
package com.galdetia.airq;

import android.view.KeyEvent;
import android.view.View;

class AirQKeyListener implements View.OnKeyListener
{
  final AirQ airQ;
  AirQKeyListener(AirQ airQ)
  {
	this.airQ = airQ;
  }
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
 	boolean ret = true;
	if (event.getAction() == KeyEvent.ACTION_UP) {
		if(keyCode == KeyEvent.KEYCODE_BACK && 
			airQ._devicecontroller != null &&
			airQ._devicecontroller.currentCommand != null && 	
			airQ._devicecontroller.getBusy()) {
		      	airQ._devicecontroller.currentCommand.onFinish();
		      }
    	else {
    		ret =  airQ.onKeyUp(keyCode, event);
    	}
    } else {
    	ret =  airQ.onKeyDown(keyCode, event);
    }
	return ret;
  }

}
