/*
 * Gives each activity that extends it four shared helpers, built in onCreate, and reads stored
 * settings through SaveData. It returns the chosen volume and weight unit labels and the target
 * and drunk amounts in that unit. The volume flag picks both the label and whether stored amounts
 * are divided by OZ_TO_ML, so the two stay in step.
 */
package com.galremex.idrinkwaterapp.base;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.common.Validation;
import com.galremex.idrinkwaterapp.database.TableNotification;

public class BaseActivity extends ActionBarActivity {
    /**
     * These stay null until onCreate runs, so subclasses must call super.onCreate before using
     * them or any getter below, which calls methods on objSaveData.
     */
    protected UsefulData objUsefulData;
    protected Validation objValidation;
    protected TableNotification objNotification;
    protected SaveData objSaveData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objUsefulData = new UsefulData(this);
        objValidation = new Validation(this);
        objNotification = new TableNotification(this);
        // SaveData gets the application context, while the other three helpers get the activity
        // itself.
        objSaveData = new SaveData(getApplicationContext());
    }

    public String getVolumeUnit() {
        String units;
        if (objSaveData.getBoolean(ConstantValue.KEY_VOLUME_BOOL))
            units = getString(R.string.volume_oz);
        else
            units = getString(R.string.volume_ml);
        return units;
    }

    public String getWeightUnits() {
        String units;
        if (objSaveData.getBoolean(ConstantValue.KEY_WEIGHT_BOOL))
            units = getString(R.string.wight_lb);
        else
            units = getString(R.string.wight_kg);
        return units;
    }

    public int getTargetWater() {
        int target;
        // Integer division drops the remainder when ounces are chosen, so a stored 610 becomes 610
        // / 30 = 20.
        if (objSaveData.getBoolean(ConstantValue.KEY_VOLUME_BOOL))
            target = objSaveData.getInt(ConstantValue.KEY_TARGET) / ConstantValue.OZ_TO_ML;
        else
            target = objSaveData.getInt(ConstantValue.KEY_TARGET);
        return target;
    }

    public int getDrinkedWater() {
        int water;
        if (objSaveData.getBoolean(ConstantValue.KEY_VOLUME_BOOL))
            water = objSaveData.getInt(ConstantValue.KEY_DRINKED) / ConstantValue.OZ_TO_ML;
        else
            water = objSaveData.getInt(ConstantValue.KEY_DRINKED);
        return water;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pressing the action bar home item closes this activity, but the event is not
                // consumed and still falls through to the superclass result.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
