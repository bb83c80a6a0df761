/*
 * Shows a purchase screen for one fixed product and lets the user pick one of two payment options.
 * The two option rows toggle the shared paymentMethod string, and the pay button hands the
 * product's id, name and price to the manager that matches it. A menu action asks a server whether
 * this device already has orders and shows a dialog based on the returned order_count. A completed
 * payment arrives as a broadcast on the action registered in onCreate, and MsgReceiver answers it
 * with an unlock dialog that closes the screen.
 */
package com.galremex.idrinkwaterapp.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dexafree.materialList.cards.BigImageCard;
import com.dexafree.materialList.cards.SimpleCard;
import com.dexafree.materialList.view.MaterialListView;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.model.ProductItem;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.galremex.idrinkwaterapp.utils.payment.alipay.AlipayManager;
import com.galremex.idrinkwaterapp.utils.payment.wechatpay.WechatpayManager;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends ActionBarActivity
{
	// Card list showing the product
	private MaterialListView mListView;
	// products members
	private ProductItem product;

	private SaveData objSaveData;

	private BootstrapButton payBtn;

	private String paymentMethod;

	private ProgressDialog progressDialog;

	private TextView alipayTV;
	private TextView wechatpayTV;

	/**
	 * Registered in onCreate; its dialog's confirm button finishes this activity.
	 */
	private MsgReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		getSupportActionBar().setTitle(R.string.title_unlock);

		// Fixed product with id "101" and price "10". The price stays a string, is shown after the
		// currency sign on the card, and is passed unchanged to either payment manager.
		product = new ProductItem("101", "喝水时间高级功能", "10");
		
		mListView = (MaterialListView) findViewById(R.id.material_listview);

		SimpleCard card = new BigImageCard(this);
		card.setDescription("￥" + product.getPrice() + "  帮助你更轻松地补水");
		card.setTitle("解锁高级功能");
		card.setDrawable(R.drawable.unlock_feature_card);
		// Add the card.
		mListView.add(card);

		objSaveData = new SaveData(this);

		// The default must match the styling applied just below. The pay switch only handles
		// "alipay" and "wechatpay", so any other value makes the button do nothing.
		paymentMethod="alipay";
		
		alipayTV = (TextView) findViewById(R.id.alipay_option);
		wechatpayTV = (TextView) findViewById(R.id.wechatpay_option);

		// Selected option gets the enabled style and a check icon in the end slot; the other gets
		// the disabled style and a transparent drawable in place of the check.
		alipayTV.setTextAppearance(getApplicationContext(), R.style.card_enabled);
		
		alipayTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alipay, 0, R.drawable.ic_check, 0);
		
		wechatpayTV.setTextAppearance(getApplicationContext(), R.style.card_disable);
		
		wechatpayTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wechat, 0, R.drawable.transparent, 0);
		
		// Both listeners run the same four styling calls mirrored and then set paymentMethod,
		// keeping the visible selection and the value read by the pay button in step.
		alipayTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				alipayTV.setTextAppearance(getApplicationContext(), R.style.card_enabled);
				
				alipayTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alipay, 0, R.drawable.ic_check, 0);
				
				wechatpayTV.setTextAppearance(getApplicationContext(), R.style.card_disable);
				
				wechatpayTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wechat, 0, R.drawable.transparent, 0);
				
				paymentMethod="alipay";
			}
		});
		
		wechatpayTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alipayTV.setTextAppearance(getApplicationContext(), R.style.card_disable);
				
				alipayTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alipay, 0, R.drawable.transparent, 0);
				
				wechatpayTV.setTextAppearance(getApplicationContext(), R.style.card_enabled);
				
				wechatpayTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wechat, 0, R.drawable.ic_check, 0);
				
				paymentMethod="wechatpay";
			}
		});
		payBtn = (BootstrapButton) findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// paymentMethod is set in onCreate before any listener can fire, so this String
				// switch never sees null.
				switch (paymentMethod)
				{
					case "alipay":
						AlipayManager alipayManager = new AlipayManager(CheckoutActivity.this);
						alipayManager.pay(product.getProdid(), product.getProdname(), product.getPrice());
						break;
					case "wechatpay":
						WechatpayManager wechatpayManager = new WechatpayManager(CheckoutActivity.this);
						wechatpayManager.pay(product.getProdid(), product.getProdname(), product.getPrice());
						break;
				}
			}
		});
		
		// Any exception from registration is only logged; the screen then works but never receives
		// the payment broadcast.
		try
		{
			receiver = new MsgReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.galremex.idrinkwaterapp.paynotify");
			registerReceiver(receiver, intentFilter);
		}
		catch (Exception e)
		{
			Log.d("registerReceiver", "Register already existed.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_checkout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Consumes the restore item itself; every other item goes to the superclass.
		boolean isSelected = true;
		int id = item.getItemId();
		if (id == R.id.action_restore)
		{
			restore();
		}
		else
		{
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}
	
	private void restore()
	{
		// Cancelable so the user can dismiss the spinner while the request is still running.
		progressDialog = Utils.showProgressDialog(this, R.string.progressbar_loading_msg);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);

		new HttpHandler()
		{

			@Override
			public HttpUriRequest getHttpRequestMethod()
			{
				// The saved device token is appended as a query parameter. The header uses Basic
				// auth: two string resources joined with ":" and Base64-encoded with NO_WRAP so no
				// line break ends up in the header.
				String devicetoken = objSaveData.getString("device_devicetoken_key");
				String url = getString(R.string.rest_url_restore_product_order) + "?devicetoken=" + devicetoken;
				Log.d("url", url);
				HttpUriRequest httpRequestMethod = new HttpGet(url);
				String username = getString(R.string.temp10);
				String password = getString(R.string.nono);
				String credentials = username + ":" + password;
				String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				httpRequestMethod.addHeader("Authorization", "Basic " + base64EncodedCredentials);
				return httpRequestMethod;
			}

			@Override
			public void onResponse(String result)
			{
				Log.d("restore", "Response received.");
				Log.d("result", result);
				// order_count is read as a string and compared to "0", so a numeric 0 in the JSON
				// also becomes "0" through getString.
				if (result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						String order_count = jsonObject.getString("order_count");
						progressDialog.dismiss();
						// No orders: a failure dialog with an empty confirm handler, and the
						// screen stays open.
						if(order_count.equals("0")) {
							Utils.showUnlockDialog(CheckoutActivity.this, R.string.restore_order_title, R.string.payment_restore_fail_msg, R.string.btn_confirm, null, new Utils.ClickListener() {
								@Override
								public void onPositive(int which, View view) {

								}
							});
						} else {
							// Orders found: only when rated_key is absent is it saved and a dialog
							// shown whose confirm finishes the activity; if the key already exists
							// the spinner is dismissed and nothing else appears.
							if (!objSaveData.isExist("rated_key")) {
								objSaveData.save("rated_key", true);
								Utils.showUnlockDialog(CheckoutActivity.this, R.string.restore_order_title, R.string.payment_restored_msg, R.string.btn_confirm, null, new Utils.ClickListener() {
									@Override
									public void onPositive(int which, View view) {
										finish();
									}
								});
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						progressDialog.dismiss();
					}
				}
			}
		}.execute();
	}

	/**
	 * Inner rather than static so it can show the dialog on CheckoutActivity.this. Every broadcast
	 * matching the filter triggers the unlock message; the intent's extras are not read.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MsgReceiver", "Boradcast received.");
			Log.d("intent.getAction()",intent.getAction());
			Utils.showUnlockDialog(CheckoutActivity.this, R.string.unlock_title, R.string.feature_unlocked_msg, R.string.btn_confirm, null, new Utils.ClickListener() {
				@Override
				public void onPositive(int which, View view) {
					finish();
				}
			});
		}
	}
}
