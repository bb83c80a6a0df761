/*
 * Lists reminder plans as rows that each show a time, an on/off toggle and a delete button. A row
 * toggle writes status "1" or "0" to the notification table by plan id and mirrors it into the
 * PlanItem, while updateList only changes the in-memory statuses of every plan and redraws. Delete
 * first asks for confirmation, then removes the table row by id; only when exactly one row went
 * does it cancel the alarm whose PendingIntent request code is the plan's piid, then MainActivity
 * reloads the notifications fragment. The context must be a MainActivity, because the delete path
 * casts it.
 */
package com.galremex.idrinkwaterapp.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.service.NotifyService;
import com.galremex.idrinkwaterapp.ui.MainActivity;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter{
  /**
   * Serves the inflater, the table helper and the alarm service, and is cast to MainActivity for
   * dialogs and reloads.
   */
  private Context _context;
  private LayoutInflater inflator;
  /**
   * Changed only through addItem and clearItem, and neither of them notifies the list view.
   */
  private ArrayList<PlanItem> planList = new ArrayList<PlanItem>();
  private TableNotification objNotification;
  private UsefulData objUsefulData;


  public NotificationAdapter(Context c){
    this._context = c;
    this.inflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    objNotification = new TableNotification(_context);
    objUsefulData = new UsefulData(c);
  }

  public void addItem(PlanItem plan){
    planList.add(plan);
  }

  public void clearItem(){
    planList.clear();
  }

  // update all
  public void updateList(boolean isChecked){
    // get status 1 = on
    String statusOn = "0";
    if(isChecked){ statusOn = "1"; }
    // Only the in-memory status changes here; unlike a single row toggle, nothing is written to
    // TableNotification.
    for(PlanItem plan:planList) {
    	plan.setPlanStatus(statusOn);
        Log.d("Set plan status:", "piid:" + plan.getPlanPIID() + " id:" + plan.getPlanId() + " ischecked:" + isChecked);
    }
    
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return planList.size();
  }

  @Override
  public PlanItem getItem(int position) {
    return planList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    final PlanItem plan = planList.get(position);
    // A null convertView means no recycled row, so the layout is inflated and its child views
    // cached in a holder on the tag.
    if(convertView == null){
      holder = new ViewHolder();
      convertView = inflator.inflate(R.layout.adapter_notification, null);
      holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
      holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
      holder.notificationTB = (ToggleButton) convertView.findViewById(R.id.timeTB);
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder) convertView.getTag();
    }

    holder.timeTV.setText(""+plan.getPlanTime());
    
	// Only the string "1" shows as on; "0" or any other value shows the toggle off.
	if (plan.getPlanStatus().equals("1")) {
        holder.notificationTB.setChecked(true);
	} else {
        holder.notificationTB.setChecked(false);
	}

    // The listeners are set on every bind, so a recycled row acts on the plan it now shows rather
    // than the one it was built for.
    holder.notificationTB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {        
        // The ToggleButton flips its own state before onClick runs, so this value is the new
        // state.
        boolean isChecked = ((ToggleButton) v).isChecked();
        updateDataBase(isChecked, plan);

        Log.d("Row Toggle Change:", "piid:"+ plan.getPlanPIID() + " id:" + plan.getPlanId() + " ischecked:"+ isChecked);
      }
    });

    holder.btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showConfirmationAlert(plan);
      }
    });

    return convertView;
  }

  private void updateDataBase(boolean isChecked, PlanItem plan){
    // get status 1 = on
    String statusOn = "0";
    if(isChecked){ statusOn = "1"; }

    ContentValues values = new ContentValues();
    values.put(TableNotification.KEY_STATUS, statusOn);
    // The table row is matched by plan id. The PlanItem is then updated too, so the next getView
    // draws the toggle to match the database.
    objNotification.update(values, plan.getPlanId());

    // update values in object
    plan.setPlanStatus(statusOn);
  }

  private void showConfirmationAlert(final PlanItem plan){
    Utils.ClickListener clickListener = new Utils.ClickListener() {
      @Override
      public void onPositive(int position, View v) {
        // Runs only after the user confirms. The list is rebuilt through the fragment reload, not
        // by removing the plan from planList.
        deleteRecord(plan.getPlanId(), plan.getPlanPIID());
        ((MainActivity) _context).reloadNotificationsFragment();
      }
    };

    Utils.showConfirmDialog((MainActivity) _context,  R.string.delete, R.string.confirm_delete, null, clickListener);
  }

  private void deleteRecord(String id, int piid){
    int deletedCount = objNotification.deleteValue(TableNotification.TABLE_NAME, TableNotification.KEY_ID, id);
    finishThisActivity(deletedCount, piid);
  }

  private void  finishThisActivity(int deletedCount, int piid){
    // real delete
    if(deletedCount==1){
    	
    	deleteNotification(piid);
    }
  }
  
  private void deleteNotification(int piid) {
  	// AlarmManager.cancel matches by an equal Intent and the same PendingIntent request code, so
  	// piid must be the code the alarm was scheduled with.
  	Intent myIntent = new Intent(_context,
      NotifyService.class);
  	AlarmManager alarmManager = (AlarmManager) _context
      .getSystemService(Context.ALARM_SERVICE);
  	PendingIntent pendingIntent = PendingIntent.getService(
      _context, piid, myIntent, 0);
  	alarmManager.cancel(pendingIntent);
  	
  	UsefulData.Log("deleted Notification");
	}

  /**
   * Holds the row's child views so findViewById runs once per inflated row.
   */
  class ViewHolder{
    TextView timeTV;
    ToggleButton notificationTB;
    Button btnDelete;
  }
}
