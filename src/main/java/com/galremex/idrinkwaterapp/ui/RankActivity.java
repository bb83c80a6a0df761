/*
 * Shows a leaderboard fetched from a REST endpoint and, when the user is signed in through WeChat,
 * their own rank and avatar. onCreate decides the login state from the saved nickname and unionid,
 * registers a broadcast receiver and calls loadRankList. That method sends an authenticated GET
 * carrying unionid and fills RankAdapter from the JSON reply. A login broadcast sets isLogin,
 * re-reads unionid and reloads, so the self-rank area switches from the login button to the user's
 * position.
 */
package com.galremex.idrinkwaterapp.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.adapter.RankAdapter;
import com.galremex.idrinkwaterapp.common.RoundedTransformation;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.model.RankItem;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends ActionBarActivity {

	private RankAdapter objAdapter;
	private ListView rankListLV;
	SaveData objSaveData;
	private ProgressDialog progressDialog;
	ArrayList<RankItem> rankItemList;
	ImageView selfHeadImage;
	TextView selfPosition;
	TextView selfPositionTitle;

	/**
	 * Sent as the unionid query parameter; it is set only where the login state is established, in
	 * onCreate or the receiver.
	 */
	String unionid;
	MsgReceiver receiver;
	/**
	 * Decides, after each load, whether updateSelfRank runs or the login button is shown.
	 */
	private boolean isLogin = false;
	/**
	 * Filled from the latest response; selfRank is the text updateSelfRank displays.
	 */
	String selfRank;
	String totalUser;

	private Button loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);

		objSaveData = new SaveData(RankActivity.this);

		getSupportActionBar().setTitle(R.string.title_check_rank);
		
        // Register receiver for listening weixin callback.
		try {
			receiver = new MsgReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.galremex.idrinkwaterapp.loginnotify");
			registerReceiver(receiver, intentFilter);
		} catch (Exception exceRegister) {
			Log.d("registerReceiver", "Register already existed.");
		}

		objAdapter = new RankAdapter(this);
		rankListLV = (ListView) findViewById(R.id.rankListView);
		rankListLV.setAdapter(objAdapter);
		rankListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		selfHeadImage = (ImageView)findViewById(R.id.self_head_icon);
		selfPositionTitle = (TextView)findViewById(R.id.self_position_title);
		selfPosition = (TextView)findViewById(R.id.self_position);
		
		loginButton = (Button)findViewById(R.id.self_login_button);
		loginButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Utils.loginWithWeixin(RankActivity.this);
			}});

		// Logged in only when both keys exist and both values are non-empty; otherwise unionid
		// stays unset.
		if (!objSaveData.isExist("wechat_nickname") || !objSaveData.isExist("wechat_unionid")) {
			isLogin  = false;
		} 
		else {
			if (objSaveData.getString("wechat_nickname").length() > 0
					&& objSaveData.getString("wechat_unionid").length() > 0) {
				unionid = objSaveData.getString("wechat_unionid");
				isLogin = true;
			}
			else
				isLogin = false;
		}

		loadRankList();
	}
	private void loadRankList(){
		progressDialog = Utils.showProgressDialog(RankActivity.this, R.string.rank_loading_msg);
		// The user can dismiss the loading dialog while the request is still running.
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		
		new HttpHandler() {
			@Override
			public HttpUriRequest getHttpRequestMethod() {
				// Basic authentication: two string resources joined by a colon and Base64-encoded
				// with NO_WRAP, so the header value has no line break.
				HttpUriRequest httpget = new HttpGet(getString(R.string.rest_url_getranklist)+"?unionid="+unionid);
				String credentials = getString(R.string.temp10)+":"+getString(R.string.nono);
				String base64EncodedCredentials = android.util.Base64.encodeToString(credentials.getBytes(),android.util.Base64.NO_WRAP);
				httpget.addHeader("Authorization", "Basic " + base64EncodedCredentials); 
				return httpget;
			}

			@Override
			public void onResponse(String result) {
				Log.d("loadRankList", "Response received.");
				if (result != null) {
					try {						
						// Expects self_rank, totaluser and exactly ten entries suffixed 0 to 9,
						// each with headimageurl, nickname, diamond and star; entry i gets
						// position i+1. A missing key throws JSONException before the adapter is
						// cleared, so the previous list stays on screen.
						rankItemList = new ArrayList<RankItem>();
						JSONObject json = new JSONObject(result);
						selfRank = json.getString("self_rank");
						totalUser = json.getString("totaluser");
						for(int i =0; i<10; i++)
						{
							Log.d("Rank json object", json.getString("nickname"+i));
							
							rankItemList.add(new RankItem(json.getString("headimageurl"+i),
									json.getString("nickname"+i),
									Integer.parseInt(json.getString("diamond"+i)),
									Integer.parseInt(json.getString("star"+i)),
									i+1)
									);
						}							

						// The adapter is emptied first, so repeated loads, such as the one after
						// login, replace the rows rather than append to them.
						objAdapter.clearItems();
						for (RankItem rank : rankItemList) {
							objAdapter.addItem(rank);
							Log.d("Rankitem added", String.valueOf(rank.getPosition()));
						}						
						if (objAdapter.getCount() > 0) {
							objAdapter.notifyDataSetChanged();
							rankListLV.setVisibility(ListView.VISIBLE);
						}
						else {
							rankListLV.setVisibility(ListView.INVISIBLE);
						}
						// Show own rank when logged in, otherwise offer login
						if (isLogin)							
							updateSelfRank();
						else {							
							loginButton.setVisibility(Button.VISIBLE);
						}
						// The dialog is dismissed after a successful parse and also in the
						// JSONException branch.
						progressDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}			
				}
			}
		}.execute();
	}
	/**
	 * Being an inner class, it updates this activity's fields directly; any broadcast matching the
	 * login action is treated as a completed login.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MsgReceiver", "Boradcast received.");
			Log.d("intent.getAction()", intent.getAction());

			// A login broadcast requests the list again for the signed-in user.
			isLogin = true;
			unionid = objSaveData.getString("wechat_unionid");
			loadRankList();
		}  
	} 

	private void updateSelfRank(){
		selfPosition.setVisibility(TextView.VISIBLE);
		loginButton.setVisibility(Button.GONE);
		selfPositionTitle.setText(R.string.self_rank_title);
		
		// The avatar is read from the app files directory under wechat/wechat_avatar.jpg. If that
		// file is absent, the image view keeps its current content while the rank text is still
		// set.
		String path = getApplicationContext().getApplicationContext().getFilesDir().getPath() + "/" +"wechat"+"/" + "wechat_avatar.jpg";
		File imgFile  = new  File(path);

		if(imgFile.exists()){

		    // The image is decoded as RGB_565 and resized to 160×160 before rounding; the
		    // placeholder also serves as the error image.
		    Picasso.with(this)
		    .load(imgFile)
		    .config(Bitmap.Config.RGB_565)
		    .placeholder(R.drawable.sample_header_avatar)
		    .error(R.drawable.sample_header_avatar)
		    .resize(160, 160)
		    .transform(new RoundedTransformation(100,0))
		    .into(selfHeadImage);
		}
		
		selfPosition.setText(selfRank);	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_rank, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


}
