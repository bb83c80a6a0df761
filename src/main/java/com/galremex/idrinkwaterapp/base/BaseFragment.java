/*
 * Fragment version of BaseActivity: builds the same four helpers from the host activity in
 * onCreate and exposes the volume unit label, the stored target and drunk amounts, and a two-digit
 * time formatter. Unlike BaseActivity it returns the amounts exactly as stored, with no OZ_TO_ML
 * division, even when the label reads as ounces.
 */
package com.galremex.idrinkwaterapp.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.common.Validation;
import com.galremex.idrinkwaterapp.database.TableNotification;

public class BaseFragment extends Fragment {
    protected UsefulData objUsefulData;
    protected Validation objValidation;
    protected TableNotification objNotification;
    protected SaveData objSaveData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() returns the host while the fragment is attached, which holds during
        // onCreate.
        objUsefulData = new UsefulData(getActivity());
        objValidation = new Validation(getActivity());
        objNotification = new TableNotification(getActivity());
        objSaveData = new SaveData(getActivity().getApplicationContext());
    }

    public String getVolumeUnit() {
        String units;
        if (objSaveData.getBoolean(ConstantValue.KEY_VOLUME_BOOL))
            units = getString(R.string.volume_oz);
        else
            units = getString(R.string.volume_ml);
        return units;
    }

    public int getTargetWater() {
        return objSaveData.getInt(ConstantValue.KEY_TARGET);
    }

    public int getDrinkedWater() {
        return objSaveData.getInt(ConstantValue.KEY_DRINKED);
    }

    public String getPadding(int time) {
        // Only values below 10 gain a leading zero: 7 gives "07", while 10 and 45 stay as they
        // are.
        return (time < 10 ? "0" + time : time + "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
