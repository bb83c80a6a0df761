package com.galremex.idrinkwaterapp.glam.custom;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the shop's fragments: a support fragment that takes clicks on its views.
 */
public class CustomFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Subclasses handle the clicks on their own views.
    }
}
