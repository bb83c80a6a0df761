package com.galremex.idrinkwaterapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.glam.GlamMainActivity;
import com.galremex.idrinkwaterapp.glam.utils.Helper;
import com.galremex.idrinkwaterapp.service.BootReceiver;
import com.galremex.idrinkwaterapp.service.CoreService;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.uservoice.uservoicesdk.UserVoice;

/**
 * The main screen: a drawer of sections and the container that shows the current one.
 */
public class MainActivity extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	public NavigationDrawerFragment mNavigationDrawerFragment;
	public int mCurrentPosition;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle.syncState();
		if (savedInstanceState == null)
			showHome(getIntent().getLongExtra("Sport_ID", -1));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		long sportPlanID = intent.getLongExtra("Sport_ID", -1);
		if (sportPlanID != -1)
			showHome(sportPlanID);
	}

	/** The home screen; with a done sport plan (not -1) it applies that plan. */
	private void showHome(long sportPlanID) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, sportPlanID == -1
				? MainFragment.newInstance(ConstantValue.ORDER_ID_HOME)
				: MainFragment.newInstance(ConstantValue.ORDER_ID_HOME, sportPlanID)).commit();
	}

	@Override
	public void onNavigationDrawerItemSelected(int sectionId) {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		switch (sectionId) {
			case ConstantValue.ORDER_ID_HOME:
				showHome(-1);
				break;
			case ConstantValue.ORDER_ID_NOTIFICATIONS:
				reloadNotificationsFragment();
				break;
			case ConstantValue.ORDER_ID_SPORT:
				startActivity(new Intent(this, SportTimeActivity.class));
				break;
			case ConstantValue.ORDER_ID_HEALTH:
				if (!new SaveData(this).isExist("rated_key")) {
					//go to checkout
					startActivity(new Intent(this, CheckoutActivity.class));
				} else {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, HeathFragment.newInstance(ConstantValue.ORDER_ID_HEALTH)).commit();
				}
				break;
			case ConstantValue.ORDER_ID_CONTAINERS:
				startActivity(new Intent(this, GlamMainActivity.class));
				break;
			case ConstantValue.ORDER_ID_SETTINGS:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case ConstantValue.ORDER_ID_SUPPORT:
				UserVoice.launchUserVoice(this);
				break;
			case ConstantValue.ORDER_ID_ABOUT:
				Helper.showAboutDialog(this, Helper.getVersionName(this), R.string.btn_ok, new Helper.ClickListener() {
					@Override
					public void onPositive(int which, View view) {
						// The dialog closes itself.
					}
				});
				break;
			case ConstantValue.ORDER_ID_TIPS_COLLECTION:
				startActivity(new Intent(this, TipsCollectionActivity.class));
				break;
			default:
				break;
		}
	}

	/** Shows a fresh reminder list in the container. */
	public void reloadNotificationsFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, NotificationsFragment.newInstance(ConstantValue.ORDER_ID_NOTIFICATIONS))
				.commit();
	}

	/** Starts CoreService when it is not running. */
	public void checkProcess() {
		new BootReceiver().checkProcess(this);
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A sign-in finished while this screen was covered changes the menu.
		supportInvalidateOptionsMenu();
		// CoreService's start arms the alarms of the current reminder rows.
		startService(new Intent(this, CoreService.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(new SaveData(this).getString("wechat_nickname").isEmpty()
				? R.menu.main : R.menu.main_logged_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_login:
				Utils.loginWithWeixin(this);
				return true;
			case R.id.action_rank:
				startActivity(new Intent(this, RankActivity.class));
				return true;
			default:
				return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
		}
	}
}
