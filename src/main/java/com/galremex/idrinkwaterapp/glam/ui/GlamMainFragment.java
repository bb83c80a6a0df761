/*
 * Shows a shop of water, cup and reference-container cards in a tabbed pager. The catalog JSON is
 * fetched from a REST endpoint with HTTP Basic credentials at most once per calendar date. The raw
 * response and the fetch date are cached in SaveData, and later openings on the same day parse the
 * cached text instead. Parsing refills three shared PublicData lists, then builds a ViewPager
 * whose pages each hold a RecyclerView whose CardAdapter reads one of those lists by page index.
 * Tapping a water or cup card opens ProductDetailActivity with the item's fields as extras.
 */
package com.galremex.idrinkwaterapp.glam.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.glam.GlamMainActivity;
import com.galremex.idrinkwaterapp.glam.ProductDetailActivity;
import com.galremex.idrinkwaterapp.glam.custom.CustomFragment;
import com.galremex.idrinkwaterapp.glam.model.ItemData;
import com.galremex.idrinkwaterapp.glam.utils.PublicData;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlamMainFragment extends CustomFragment {
    /**
     * Holds the cached response and its date; created in onCreateView before setupView runs, which
     * needs it.
     */
    SaveData objSaveData;
    private PagerAdapter pa;
    /**
     * Shown only while a network fetch is pending, and dismissed in the response callback.
     */
    private ProgressDialog progressDialog;

    public GlamMainFragment(){}

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the XML root are not applied; the
        // SuppressLint above silences that lint warning.
        View v = inflater.inflate(R.layout.glam_main_container, null);

        objSaveData = new SaveData(getActivity());

        // Lets this fragment add glam_main_menu items through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        setupView(v);

        return v;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }


    private void setupView(View v) {
        //check if data has been downloaded today
        String pDate = objSaveData.getString("get_shop_center_date_key").trim();
        String currentDate = Utils.getCurrentDate();
        // A cache hit needs a stored date that equals today's date string; an empty or older date
        // forces a fresh download.
        if(pDate.length()>0 && pDate.equals(currentDate)){
            String strResult = objSaveData.getString("shop_center_result_key");
            processShopResult(strResult,v);
        }else{
            loadWebShopData(v);
        }
    }

    private void loadWebShopData(final View v) {
        // The user can close the dialog with back or with an outside touch before the response
        // arrives.
        progressDialog = Utils.showProgressDialog(getActivity(), R.string.progressbar_loading_msg);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);

        new HttpHandler(){

            @Override
            public HttpUriRequest getHttpRequestMethod() {
                HttpUriRequest request = new HttpGet(getString(R.string.rest_url_shopcenter_cupandwater));

                //Add username and password for rest server
                String credent = getString(R.string.temp10) + ":" + getString(R.string.nono);
                // The Basic auth value is Base64 of "user:password" built from two string
                // resources; NO_WRAP keeps the encoding on one line, so the header holds no
                // newline.
                String base64EncodedCredentials = Base64.encodeToString(credent.getBytes(),Base64.NO_WRAP);
                request.addHeader("Authorization", "Basic "+base64EncodedCredentials);

                return request;
            }

            @Override
            public void onResponse(String result) {
                Log.d("loadShopData", "Response received.");
                // A screen left before the answer came has nothing left to fill.
                if(!isAdded()) return;

                // Parsing also saves the response to the cache and sets up the pager; on a parse
                // failure neither happens.
                processShopResult(result,v);

                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Null input is ignored. Every key read with getString is required: a missing "cup" or "water"
     * array, or any missing item field, throws a JSONException, which is only printed. The lists
     * cleared so far may then be left partly filled, with no cache write and no pager.
     */
    private void processShopResult(String result, View v) {
        if(result != null){
            try {
                JSONObject json = new JSONObject(result);
                JSONArray resultsCup = json.getJSONArray("cup");
                JSONArray resultsWater = json.getJSONArray("water");

                //Save Cup & Water
                PublicData.cupItemList.clear();
                for(int i = 0; i < resultsCup.length(); i++){
                    JSONObject jsonObj = resultsCup.getJSONObject(i);
                    Log.d("Cup Result",jsonObj.toString());

                    // A yen sign is prefixed to the price, so the stored price is display text
                    // rather than a number.
                    ItemData item = new ItemData(
                            jsonObj.getString("itemname"),
                            "￥"+jsonObj.getString("itemprice"),
                            jsonObj.getString("itemhilight"),
                            jsonObj.getString("itemsubtitle"),
                            jsonObj.getString("itempicurl_s"),
                            jsonObj.getString("itempicurl_l"),
                            jsonObj.getString("itemdesc1"),
                            jsonObj.getString("itemdesc2"),
                            jsonObj.getString("itemdesc3"),
                            jsonObj.getString("itembuyurl")
                    );

                    PublicData.cupItemList.add(item);
                }

                // Each list is cleared before refilling, so reparsing a response does not
                // duplicate items, and adapters holding these list objects see the new contents.
                PublicData.waterItemList.clear();
                for(int i = 0; i < resultsWater.length(); i++){
                    JSONObject jsonObj = resultsWater.getJSONObject(i);
                    Log.d("Water Result",jsonObj.toString());

                    ItemData item = new ItemData(
                            jsonObj.getString("itemname"),
                            "￥"+jsonObj.getString("itemprice"),
                            jsonObj.getString("itemhilight"),
                            jsonObj.getString("itemsubtitle"),
                            jsonObj.getString("itempicurl_s"),
                            jsonObj.getString("itempicurl_l"),
                            jsonObj.getString("itemdesc1"),
                            jsonObj.getString("itemdesc2"),
                            jsonObj.getString("itemdesc3"),
                            jsonObj.getString("itembuyurl")
                    );

                    PublicData.waterItemList.add(item);
                }
                PublicData.refContainerItemList.clear();
                // One reference item is made per drawable in CONTAINERS_RES_IDS, so the
                // containers_volumn_ref string array must have at least that many entries. Only
                // the name field is set; the rest stay null.
                for(int i=0; i< ConstantValue.CONTAINERS_RES_IDS.length; i++){
                    ItemData item = new ItemData(
                            getResources().getStringArray(R.array.containers_volumn_ref)[i],
                            null,null,null,null,null,null,null,null,null
                    );
                    PublicData.refContainerItemList.add(item);
                }

                // Saved only after the whole response parsed, so a malformed response is never
                // cached and the next opening fetches again.
                objSaveData.save("shop_center_result_key", result);
                objSaveData.save("get_shop_center_date_key", Utils.getCurrentDate());

                //Init Pager
                initPager(v);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initPager(View v) {
        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        // Gap in pixels between adjacent pages.
        pager.setPageMargin(10);
        // The adapter is created anew on every successful parse, replacing any earlier one.
        pa = new GlamPagerAdapter();
        pager.setAdapter(pa);
    }

    private class GlamPagerAdapter extends PagerAdapter {
        private CardAdapter ca;
        @Override
        public int getCount() {
            // One page fewer than there are tag titles; getPageTitle indexes the same array, so
            // its last entry is never used as a page title here.
            return getResources().getStringArray(R.array.arr_main_tags).length - 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            View v = getLayoutInflater(null).inflate(R.layout.glam_pager_card_view, null);

            // The page index doubles as the tag position that picks the list the card adapter
            // reads: 0 reference containers, 1 water, 2 cups.
            final int tagPos = pos;
            RecyclerView recList = (RecyclerView) v.findViewById(R.id.cardList);
            recList.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recList.setLayoutManager(llm);
            // ca keeps only the most recently created page's adapter.
            ca = new CardAdapter(tagPos);
            recList.setAdapter(ca);

            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ca.notifyDataSetChanged();

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own views, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
                return getResources().getStringArray((R.array.arr_main_tags))[position];
        }
    }

    /**
     * Binds one page's cards. The adapter holds a reference to a shared PublicData list rather
     * than a copy, so refills done by processShopResult show after a data-set change. Tag values
     * outside 0 to 2 leave the list null and the count 0.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
        private ArrayList<ItemData> iList;
        private int tagPos;

        public CardAdapter(int tagId){
            this.tagPos = tagId;
            switch(tagId){
                case 0:
                    iList = PublicData.refContainerItemList;
                    break;
                case 1:
                    iList = PublicData.waterItemList;
                    break;
                case 2:
                    iList = PublicData.cupItemList;
                    break;
            }

            Log.d("GlamMainFragment", "CardAdapter(int tagId) called");
        }

        @Override
        public int getItemCount() {
            int count=0;

            switch(this.tagPos){
                case 0:
                    count = PublicData.refContainerItemList.size();
                    break;
                case 1:
                    count = PublicData.waterItemList.size();
                    break;
                case 2:
                    count = PublicData.cupItemList.size();
                    break;
            }

            return count;
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            // Position lies within this tag's list, since getItemCount reports the same list's
            // size.
            ItemData d = iList.get(position);
            if(tagPos==0){//containers of refference
                holder.lblVolume.setText(d.getItemname());
                // Reference cards use the bundled drawable at the same index as the name, so the
                // list and CONTAINERS_RES_IDS must stay in step.
                holder.img.setImageDrawable(getResources().getDrawable(ConstantValue.CONTAINERS_RES_IDS[position]));
            }else{
                holder.lblName.setText(d.getItemname());
                holder.lblHilight.setText(d.getItemhilight());
                holder.lblSubtitle.setText(d.getItemsubtitle());
                // Width comes from calculateResizeX; a height of 0 lets Picasso keep the aspect
                // ratio, and the placeholder shows both while loading and on failure.
                Picasso.with(getActivity()).load(d.getItempicurl_s()) //load small picture for grid view
                        .resize(calculateResizeX(),0)
                        .placeholder(R.drawable.placeholder_landscape)
                        .error(R.drawable.placeholder_landscape)
                        .into(holder.img);
            }
        }

        @Override
        public int getItemViewType(int position) {

            // Each position gets its own view type, so onCreateViewHolder receives the position as
            // its view type and holders are never shared between positions.
            return position;
        }

        /**
         * position here is really the view type, which getItemViewType sets equal to the adapter
         * position. Each holder is therefore built for exactly one item, and its listeners can
         * capture that index.
         */
        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, final int position) {
            // Filled once at creation and reused by every tap on the card body.
            final Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.glam_card_item, viewGroup, false);

            //general initial setting
            if(tagPos==1){ //water
                prepareProductDetail(intent,PublicData.waterItemList.get(position));
            }else if(tagPos==2){//cup
                prepareProductDetail(intent, PublicData.cupItemList.get(position));
            }else if(tagPos==0){//container for reference
                // Reference cards replace the default card layout and get no click handlers.
                itemView = LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.glam_card_container_item, viewGroup, false);
            }

            if(tagPos!=0){
                Button fabBtn = (Button) itemView.findViewById(R.id.fab_cart);
                fabBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cart button builds a fresh intent on each tap from the list's
                        // current item at this position.
                        if(tagPos==1){ //water
                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                            prepareProductDetail(intent,PublicData.waterItemList.get(position));
                            startActivity(intent);

                        }else if(tagPos==2){//cup
                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                            prepareProductDetail(intent, PublicData.cupItemList.get(position));
                            startActivity(intent);
                        }

                    }
                });

                //set onclick listener open product detail page
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(intent);
                    }
                });

            }

            return new CardViewHolder(itemView);
        }

        /**
         * Every extra is a String; the three description fields are joined with blank lines into
         * the single "itemdesc" extra.
         */
        private void prepareProductDetail(Intent intent, ItemData d) {
            intent.putExtra("itemname",d.getItemname());
            intent.putExtra("itemprice",d.getItemprice());
            intent.putExtra("itemhilight",d.getItemhilight());
            intent.putExtra("itemsubtitle",d.getItemsubtitle());
            intent.putExtra("itempicurl_s",d.getItempicurl_s());
            intent.putExtra("itempicurl_l",d.getItempicurl_l());
            intent.putExtra("itemdesc",d.getItemdesc1()+"\n\n"+d.getItemdesc2()+"\n\n"+d.getItemdesc3());
            intent.putExtra("itembuyurl",d.getItembuyurl());
        }

        private int calculateResizeX(){
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Example: a 900 px wide display gives (int)(900 * 0.44444444f) = 400 px.
            float ratio = 0.44444444f;
            return (int)(size.x * ratio);
        }

        /**
         * Which views are looked up depends on the outer adapter's tagPos, matching the layout
         * chosen in onCreateViewHolder; fields for the other layout stay null.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            protected TextView lblName;
            protected TextView lblHilight;
            protected TextView lblSubtitle;
            protected ImageView img;

            //for Container
            protected TextView lblVolume;

            public CardViewHolder(View v) {
                super(v);

                if(tagPos==0){
                    lblVolume =  (TextView) v.findViewById(R.id.volumeTV);
                    img = (ImageView) v.findViewById(R.id.containerIV);
                }else{
                    lblName =  (TextView) v.findViewById(R.id.lbl_name);
                    lblHilight = (TextView)  v.findViewById(R.id.lbl_hilight);
                    lblSubtitle = (TextView)  v.findViewById(R.id.lbl_subtitle);
                    img = (ImageView) v.findViewById(R.id.img);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.glam_main_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // The host activity must be a GlamMainActivity, since its toolbar field is read through a
        // cast.
        super.onResume();
        ((GlamMainActivity) getActivity()).toolbar.setTitle(getString(R.string.glam_app_name));
    }
}
