/*
 * Settings screen that hosts the preference fragment and turns the saved profile into a daily
 * water target. Choosing the calculate action rebuilds the notification schedule from saved times,
 * computes the target and starts a background delay, then uploads user info without waiting. After
 * three seconds the result dialog appears on the UI thread. Confirming it stores the target, sets
 * the config-done flag that unlocks the back button, and closes the screen. The delayed callback
 * and onDestroy share progressDialog, and a null value tells the callback the screen is gone.
 */
package com.galremex.idrinkwaterapp.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.ThemableActivity;
import com.galremex.idrinkwaterapp.common.CalculatorData;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.Calendar;

public class SettingsActivity extends ThemableActivity {
	
	/**
	 * Reset to false on every create; it is read and written only through the accessors below.
	 */
	private boolean cfgChanged;
	
	/**
	 * Set by calculateWater and nulled only by onDestroy; the delayed result callback checks it
	 * for null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Profile values, notification times, the target and the config-done flag are all read from
	 * and written to this store.
	 */
	SaveData objSaveData;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setCfgChanged(false);
        
        objSaveData = new SaveData(this);
        setContentView(R.layout.preference_activity_custom);
        
        // To create home navigation button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Display the fragment as the main content.
	    
	    getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	    // This call overrides the one above, so the up arrow ends up hidden.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
    

    @Override
	public void onBackPressed() {
        // In this file the flag is written only by the result dialog's positive handler, so back
        // stays blocked until a first calculation is confirmed.
        if(!objSaveData.getBoolean("key_config_done")) {
			Toast.makeText(this, getString(R.string.settings_config_not_done), Toast.LENGTH_LONG).show();
		} else {
			super.onBackPressed();
		}
	}

    @Override
    protected void onDestroy() {
        // A closed screen shows no result; a calculation still waiting finds no dialog and stops.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean flag = true;
    	if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_calculate) {
        	// calculateWater returns at once after starting its worker thread, so the upload runs
        	// before the user has seen or confirmed the new target.
        	createNotifications(getApplicationContext());
        	calculateWater();
        	Utils.uploadNormalUserInfo(getApplicationContext());
        } else {
        	flag = super.onOptionsItemSelected(item);
        }
        
        return flag;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }
    
    /**
     * Goal 2 gives a flat 2500 ml. Goal 1 adds 200 ml plus 24 ml per kg above 45 kg (sex 0) or 55
     * kg (others), capped at 3000. Any other goal returns the base unchanged. Example: goal 1, sex
     * 0, 70 kg, base 1500 gives remain = 25*24 = 600, so 1500+200+600 = 2300.
     */
    private int modifyWaterByMetrics(int index_goal, int index_sex, int iWeight, int temp_result) {
    	int result;
    	if (index_goal == 2) {
    		result = 2500;
    	} else if (index_goal == 1){
    		int remain;
			if (index_sex == 0) {
				// 45kg: 200ml, 50: 320, 55: 440, 60: 560, 65: 680, 70: 800, 75: 920, 80: 1040, 85: 1160, 90: 1280
				// step: 24ml per 1 kg
				if (iWeight >= 45) {
					remain = (iWeight - 45) * 24;
					result = temp_result + 200 + remain;
				} else {
					result = temp_result + 200;
				}
			} else {
				// step: 24ml per 1 kg above 55kg
				if (iWeight >= 55) {
					remain = (iWeight - 55) * 24;
					result = temp_result + 200 + remain;
				} else {
					result = temp_result + 200;
				}
			}
			// The cap applies only to goal 1. Example: sex 1, 100 kg, base 2000 gives
			// 2000+200+1080 = 3280, which becomes 3000.
			if (result > 3000) {
				result = 3000;
			}
    	} else {
    		result = temp_result;
    	}
    	
		return result;
    }
    
    private void calculateWater() {
    	int index_sex;
		// These initial values are overwritten by the exists/else branches below, which apply the
		// same defaults.
		int age = 20;
		int iWeight = 60;
		int index_lifestyle = 0;
		int index_goal = 0;
		int temp_result;
		int result;
		
		if (objSaveData.isExist("sex_index_key")) {
			index_sex = objSaveData.getInt("sex_index_key");
		} else {
			index_sex = 0;
		}
		
		if (objSaveData.isExist("age_key")) {
			age = objSaveData.getInt("age_key");
		} else {
			age = 20;
		}
		
		if (objSaveData.isExist("weight_new_key")) {
			iWeight = objSaveData.getInt("weight_new_key");
		} else {
			iWeight = 60;
		}
		
		if (objSaveData.isExist("lifestyle_index_key")) {
			index_lifestyle = objSaveData.getInt("lifestyle_index_key");
		} else {
			index_lifestyle = 0;
		}
		
		if (objSaveData.isExist("goal_index_key")) {
			index_goal = objSaveData.getInt("goal_index_key");
		} else {
			index_goal = 0;
		}
		
		CalculatorData calculatorData = new CalculatorData();
		temp_result = calculatorData.calculateWater(index_sex, age, index_lifestyle);
		result = modifyWaterByMetrics(index_goal, index_sex, iWeight, temp_result);
		// The anonymous Runnable and listener classes need a final copy of the result.
		final int resultInternal = result;
		
		progressDialog = Utils.showProgressDialog(SettingsActivity.this, R.string.settings_calculating_water);
		// Cancelling only hides the dialog and leaves the field non-null, so the result dialog
		// still appears when the delay ends.
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the thread is interrupted, the trace is printed and the result is shown
                    // early instead of being dropped.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
    	        runOnUiThread(new Runnable() {
    	            @Override
    	            public void run() {
    	            	if (progressDialog == null) return;
    	            	progressDialog.dismiss();
    	            	Utils.showCalculatingResultDialog(SettingsActivity.this, String.valueOf(resultInternal), R.string.btn_go, new Utils.ClickListener() {
    						@Override
    						public void onPositive(int which, View view) {
    							// Proceed Calculation and Save the data.
    						    objSaveData.save("key_target_key", resultInternal);
    						    // The flag is written only once; after that, onBackPressed lets
    						    // the user leave normally.
    						    if(!objSaveData.getBoolean("key_config_done")) {
    						    	objSaveData.save("key_config_done", true);
    						    }
    						    finish();
    						}
    					});
    	            }
    	        });
            }
        }).start();
    }
    
	/**
	 * Rebuilds the reminder list. deleteRecord(null) is called first, then one PlanItem is added
	 * per entry of the chosen timing array. Each entry's time is a saved time, a saved time
	 * shifted by adjustTime, or a default from the array. Example: customized_notif_key_1 =
	 * "08:55" shifted +10 gives "09:05".
	 */
	private void createNotifications(Context ctx) {
    	TableNotification objNotification = new TableNotification(ctx);
    	objNotification.deleteRecord(null);
    	
    	int index_goal = 0;
    	if (objSaveData.isExist("goal_index_key")) {
	    	index_goal = objSaveData.getInt("goal_index_key");
		}
    	
    	// Goal 2 uses the _10 timing and text arrays, which need at least ten entries for cases 0
    	// to 9 to be reached.
    	if(index_goal == 2) {
    		for (int i=0; i<getResources().getStringArray(R.array.customized_default_timing_10).length; i++) {
    			// Any index not matched by a case keeps "00:00".
    			String timeId = "00:00";
        		switch (i) {
    	    		case 0: 
    	    			timeId = objSaveData.getString("customized_notif_key_0");
    	    			break;
    	    		case 1:
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_1"), 10);
    	    			break;
    	    		case 2:
    	    			timeId = getResources().getStringArray(R.array.customized_default_timing_10)[2];
    	    			break;
    	    		case 3:
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_3"), -10);
    	    			break;
    	    		case 4:
    	    			timeId = objSaveData.getString("customized_notif_key_4");
    	    			break;
    	    		case 5:
    	    			timeId = getResources().getStringArray(R.array.customized_default_timing_10)[5];
    	    			break;
    	    		case 6:
    	    			timeId = getResources().getStringArray(R.array.customized_default_timing_10)[6];
    	    			break;
    	    		case 7:
    	    			// Under goal 2, slot 7 reuses saved slot 6 and slot 9 reuses saved slot 7,
    	    			// so no saved key is ever read for slots 6 and 8 here.
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_6"), -10);
    	    			break;
    	    		case 8:
    	    			timeId = getResources().getStringArray(R.array.customized_default_timing_10)[8];
    	    			break;
    	    		case 9:
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_7"), -30);
    	    			break;
    	    		default:
    	    			break;
        		}
        		// The cast keeps only the low 32 bits of the clock. The value may be negative; adding
        		// i keeps entries added within the same millisecond apart.
        		PlanItem plan = new PlanItem(timeId, getResources().getStringArray(R.array.notification_text_10)[i], "", timeId, "1", "", (int) System.currentTimeMillis() + i);
            	objNotification.add(plan);
            }
    	} else {
    		// In this branch, saved slots 6 and 7 map directly to entries 6 and 7, and the switch
    		// covers indices 0 to 7.
    		for (int i=0; i<getResources().getStringArray(R.array.customized_default_timing).length; i++) {
    			String timeId = "00:00";
        		switch (i) {
    	    		case 0: 
    	    			timeId = objSaveData.getString("customized_notif_key_0");
    	    			break;
    	    		case 1:
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_1"), 10);
    	    			break;
    	    		case 2:
    	    			timeId = getResources().getStringArray(R.array.customized_default_timing)[2];
    	    			break;
    	    		case 3:
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_3"), -10);
    	    			break;
    	    		case 4:
    	    			timeId = objSaveData.getString("customized_notif_key_4");
    	    			break;
    	    		case 5:
    	    			timeId = getResources().getStringArray(R.array.customized_default_timing)[5];
    	    			break;
    	    		case 6:
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_6"), -10);
    	    			break;
    	    		case 7:
    	    			timeId = adjustTime(objSaveData.getString("customized_notif_key_7"), -30);
    	    			break;
    	    		default:
    	    			break;
        		}
        		// notification_text must be at least as long as customized_default_timing, because
        		// it is indexed by the same i.
        		PlanItem plan = new PlanItem(timeId, getResources().getStringArray(R.array.notification_text)[i], "", timeId, "1", "", (int) System.currentTimeMillis() + i);
            	objNotification.add(plan);
            }
    	}
    
    }
    
    /**
     * Pads to two digits for the "HH:mm" output: 7 gives "07", 12 gives "12".
     */
    public String getPadding(int t) {
        if(t < 10)
            return "0" + t;
        else
            return "" + t;
    }
    
	/**
	 * Expects "H:mm" text. A non-numeric part throws NumberFormatException and a null string
	 * throws NullPointerException. Calendar carries over midnight, so "00:05" with -10 gives
	 * "23:55", and "23:40" with +30 gives "00:10".
	 */
	private String adjustTime(String currentTime, int minutAdjustment) {
		Calendar calendar = Calendar.getInstance();
		int hOfDay = Integer.parseInt(currentTime.split(":")[0]);
		int minutes = Integer.parseInt(currentTime.split(":")[1]);
		calendar.set(Calendar.HOUR_OF_DAY, hOfDay);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MINUTE, minutAdjustment);
		return getPadding(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + getPadding(calendar.get(Calendar.MINUTE));
	}


	public boolean isCfgChanged() {
		return cfgChanged;
	}


	public void setCfgChanged(boolean cfgChanged) {
		this.cfgChanged = cfgChanged;
	}

}
