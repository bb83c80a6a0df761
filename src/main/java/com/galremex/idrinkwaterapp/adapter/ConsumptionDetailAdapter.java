package com.galremex.idrinkwaterapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;

import java.util.ArrayList;

/**
 * The rows of one day's drinks: the time and the amount. addItem does not refresh the list, so
 * the caller must call notifyDataSetChanged.
 */
public class ConsumptionDetailAdapter extends BaseAdapter {
  private Context _context;
  private LayoutInflater inflator;
  private ArrayList<ConsumptionDetailItem> detailList = new ArrayList<ConsumptionDetailItem>();

  public ConsumptionDetailAdapter(Context c) {
    this._context = c;
    this.inflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void addItem(ConsumptionDetailItem item) {
    detailList.add(item);
  }

  @Override
  public int getCount() {
    return detailList.size();
  }

  @Override
  public ConsumptionDetailItem getItem(int position) {
    return detailList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).getConsumptionId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    ConsumptionDetailItem item = getItem(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflator.inflate(R.layout.adapter_consumption_detail, null);
      holder.timeTV = (TextView) convertView.findViewById(R.id.detail_time);
      holder.amountTV = (TextView) convertView.findViewById(R.id.detail_amount);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.timeTV.setText(item.getConsumptionDate());
    holder.amountTV.setText((int) item.getConsumptionAmount() + " " + _context.getString(R.string.volume_ml));
    return convertView;
  }

  class ViewHolder {
    TextView timeTV;
    TextView amountTV;
  }
}
