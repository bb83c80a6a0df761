package com.galremex.idrinkwaterapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;

/**
 * The first-launch introduction: one page of text; its start button marks the tutorial as seen and
 * opens the main screen.
 */
public class TutorialActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		findViewById(R.id.tutorial_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveData(getApplicationContext()).save("tutorial_replayed_key", true);
				startActivity(new Intent(TutorialActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
