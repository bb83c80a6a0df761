package com.galremex.idrinkwaterapp.glam;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.glam.ui.GlamMainFragment;
import com.galremex.idrinkwaterapp.glam.utils.Helper;

/**
 * The shop: a toolbar over the pages of container references, waters and cups.
 */
public class GlamMainActivity extends ActionBarActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glam_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.glam_container, new GlamMainFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_about:
                Helper.showAboutDialog(this, Helper.getVersionName(this), R.string.btn_ok, new Helper.ClickListener() {
                    @Override
                    public void onPositive(int which, android.view.View view) {
                        // The dialog closes itself.
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
