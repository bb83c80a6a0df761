package com.galremex.idrinkwaterapp.base;

import android.support.v7.app.ActionBarActivity;

public class ThemableActivity extends ActionBarActivity {
}
