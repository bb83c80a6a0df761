package com.galremex.idrinkwaterapp.glam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.squareup.picasso.Picasso;

/**
 * A product of the shop: name, price, highlight, subtitle, large picture and description; buy opens
 * the product's page.
 */
public class ProductDetailActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        final Intent intent = getIntent();
        getSupportActionBar().setTitle(intent.getStringExtra("itemname"));
        ((TextView) findViewById(R.id.detail_name)).setText(intent.getStringExtra("itemname"));
        ((TextView) findViewById(R.id.detail_price)).setText(intent.getStringExtra("itemprice"));
        ((TextView) findViewById(R.id.detail_hilight)).setText(intent.getStringExtra("itemhilight"));
        ((TextView) findViewById(R.id.detail_subtitle)).setText(intent.getStringExtra("itemsubtitle"));
        ((TextView) findViewById(R.id.detail_desc)).setText(intent.getStringExtra("itemdesc"));
        Picasso.with(this).load(intent.getStringExtra("itempicurl_l"))
                .placeholder(R.drawable.placeholder_landscape)
                .error(R.drawable.placeholder_landscape)
                .into((ImageView) findViewById(R.id.detail_img));
        findViewById(R.id.detail_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("itembuyurl"))));
            }
        });
    }
}
