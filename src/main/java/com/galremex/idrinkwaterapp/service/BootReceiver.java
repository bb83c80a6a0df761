/*
 * Starts CoreService when boot completes or when the service's own destroy broadcast arrives. On
 * user-present or package-restarted broadcasts it starts the service only if a background check
 * finds it is not running. The check runs on a new thread and compares class names in the
 * ActivityManager's list of running services.
 */
package com.galremex.idrinkwaterapp.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.UsefulData;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	UsefulData.Log("BootReceiver onReceive called.");
    	// CoreService sends this action string from onDestroy, so a destroyed service is started
    	// again here.
    	if (intent.getAction().equals("com.galremex.idrinkwaterapp.notificationservice.ONDESTORY") ) {
            Intent myIntent = new Intent(context, CoreService.class);  
           
            context.startService(myIntent);  
        }
    	if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") )
    	{
    		Intent myIntent = new Intent(context, CoreService.class);  
            context.startService(myIntent); 
    	}
    	if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) )
    	{
    		checkProcess(context);
    	}
    	if (intent.getAction().equals(Intent.ACTION_PACKAGE_RESTARTED) )
    	{
    		checkProcess(context);
    	}
    	
    }
    
    /**
     * Runs the check on its own thread, outside the broadcast callback. Any exception is printed
     * and swallowed, so a failed check leaves the service as it was.
     */
    public void checkProcess(final Context context)
    {
        Thread t = new Thread()
        {	  
            @Override
             public void run() 
            {   
                try 
                {
                	Log.d("MainActivity","checking CoreService ...");
                	if (!isMyServiceRunning(CoreService.class,context))
                	{
                		Log.d("MainActivity","CoreService not found. Restarting ...");
                		context.startService(new Intent(context.getApplicationContext(), CoreService.class));
                	}    
                    
                } 
                catch(Exception e) 
                {
                	e.printStackTrace();
                } 
            }
        };
        t.start();  
    }
    
    /**
     * Returns true on the first running service whose class name equals the full name of
     * serviceClass. Passing MAX_VALUE asks for the whole list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
