/*
 * Shows a ranking list in which each row gives a user's nickname, diamond count, star count, rank
 * position and avatar. Callers fill it with addItem and empty it with clearItems; neither call
 * notifies the view, so the caller has to refresh it. The avatar is fetched from the item's URL by
 * Picasso, shrunk to 160 by 160 pixels and passed through RoundedTransformation, with a sample
 * avatar shown while loading and on failure.
 */
package com.galremex.idrinkwaterapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.RoundedTransformation;
import com.galremex.idrinkwaterapp.model.RankItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter{
  private Context _context;
  private LayoutInflater inflator;
  private ArrayList<RankItem> rankList = new ArrayList<RankItem>();
  public RankAdapter(Context c){
    this._context = c;
    this.inflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void addItem(RankItem rank){
    rankList.add(rank);
  }

  public void clearItems(){
    rankList.clear();
  }

  @Override
  public int getCount() {
    return rankList.size();
  }

  @Override
  public RankItem getItem(int position) {
    return rankList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    final RankItem rank = getItem(position);
    // Views are inflated and looked up only for a new row; a recycled row reuses the holder stored
    // in its tag.
    if(convertView == null){
      holder = new ViewHolder();
      convertView = inflator.inflate(R.layout.adapter_rank, null);
      holder.headIconIV = (ImageView) convertView.findViewById(R.id.head_icon);
      holder.nicknameTV = (TextView) convertView.findViewById(R.id.nickname);
      holder.diamondsTV = (TextView) convertView.findViewById(R.id.stat_diamond_number);
      holder.starsTV = (TextView) convertView.findViewById(R.id.stat_star_number);
      holder.positionTV = (TextView) convertView.findViewById(R.id.position);
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder) convertView.getTag();
    }
    // Each value is joined to "" so setText receives a String; passing an int straight to setText
    // would be read as a string resource id. A null nickname shows as the text "null".
    holder.nicknameTV.setText(""+rank.getNickname());
    holder.diamondsTV.setText(""+rank.getDiamonds());
    holder.starsTV.setText(""+rank.getStars());
    holder.positionTV.setText(""+rank.getPosition());

		// Picasso cancels any earlier request for the same ImageView, so a recycled row doesn't
		// end up with the previous user's avatar. RGB_565 takes 2 bytes per pixel, half of
		// ARGB_8888, and has no alpha.
		Picasso.with(_context)
      .load(rank.getHeadimageurl())
				.config(Bitmap.Config.RGB_565)
				.placeholder(R.drawable.sample_header_avatar)    //占位符
				.error(R.drawable.sample_header_avatar)
        .resize(160, 160)
				.transform(new RoundedTransformation(100, 0))
				.into(holder.headIconIV);

    return convertView;
  }

  class ViewHolder{
    ImageView headIconIV;
    TextView nicknameTV;
    TextView diamondsTV;
    TextView starsTV;
    TextView positionTV;
  }
}
