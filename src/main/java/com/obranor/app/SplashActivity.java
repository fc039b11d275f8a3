/*
 * Entry screen that stores category 1 under a fixed label, picks the next screen from the stored
 * city id and posts SplashRunnable to run after splashDelay milliseconds. A positive city id leads
 * to DealsListActivity; zero or less leads to CityActivity. Pressing back sets backPressed and
 * finishes the activity.
 */
package com.obranor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.DalvaDex.Obranor.R;
import com.obranor.util.AppUtils;

public class SplashActivity extends Activity {

    private int cityCount;
    /**
     * The delay in milliseconds, so the runnable fires 1.2 s after onCreate.
     */
    private int splashDelay = 1200;
    Intent nextIntent;
    boolean backPressed = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

    	AppUtils.saveCategory(this, 1, "کل پیشنهادات");

    	AppUtils.isTimeEnabled(this);
    	cityCount = AppUtils.getCityId(this);
    	
        // A stored city goes straight to the deals, otherwise the city has to be chosen first
        if (cityCount > 0 ){
        	nextIntent= new Intent(SplashActivity.this, DealsListActivity.class);
        }else{
        	nextIntent= new Intent(SplashActivity.this, CityActivity.class);
        }

        // The Handler is created on the main thread in onCreate, so the runnable also runs there.
        new Handler().postDelayed(new SplashRunnable(this), splashDelay);
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Returning true consumes the back key instead of passing it to the default handling.
      boolean result = true;
      Log.d("keyCode",keyCode+"");
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
    	 backPressed = true;
    	 finish();
      }
      else
      {
        // All other keys keep the default behaviour.
        result = super.onKeyDown(keyCode, event);
      }
      return result;
    }
}
