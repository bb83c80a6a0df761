/*
 * Lists saved tip texts, each row with a delete icon and a share icon. Delete asks for
 * confirmation, removes the tip from the "key_collected_tips" JSON file through Utils, drops it
 * from the list and redraws. Share decodes a bundled image, writes it as share.jpg under the path
 * from Utils.getSDPath, sets ShareSDK timeouts of 20000 ms and sends the tip to WechatMoments,
 * wrapped in quotes and followed by the share link string. The delete dialog casts the context to
 * TipsShowActivity.
 */
package com.galremex.idrinkwaterapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.ui.TipsShowActivity;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TipsAdapter extends ArrayAdapter {

	class ViewHolder {
		ImageView shareImg;
		ImageView deleteImg;
		TextView textView;
	}

	private LayoutInflater layoutInflater;
	/**
	 * The cast requires the caller to pass an ArrayList of strings, or the constructor throws
	 * ClassCastException. Removals in the delete handler go through this reference.
	 */
	private ArrayList<String> objects;
	/**
	 * Used to inflate each row; textViewResourceId is passed only to the superclass.
	 */
	private int resourceID;

	public TipsAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);		
		layoutInflater = LayoutInflater.from(context);
		this.objects = (ArrayList<String>) objects;
		resourceID = resource;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		ViewHolder viewHolder;
		// A new row is inflated and its three views cached in a holder; a recycled row reads the
		// holder back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(resourceID, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tip_content);
			viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.img_delete);
			viewHolder.shareImg = (ImageView) convertView.findViewById(R.id.img_share);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(objects.get(position));
		// The listeners are rebound on every bind so that position refers to the row now shown.
		viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Utils.ClickListener clickListener = new Utils.ClickListener() {				
					@Override
					public void onPositive(int which, View v) {
						// The file entry is removed before the list entry, so
						// objects.get(position) still returns the tip being deleted.
						Utils.JSONFileDelete(getContext(),
								"key_collected_tips", 
								"text", objects.get(position));
						// remove(int) removes by index, so the rows after it shift up by one
						// before the redraw.
						objects.remove(position);
						notifyDataSetChanged();
					}
				};
				
				Utils.showConfirmDialog(((TipsShowActivity)getContext()),  
						R.string.delete, R.string.confirm_delete_tip, 
						null, clickListener);
			}
		});
		
		viewHolder.shareImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bitmap is decoded again on each share click.
				Bitmap bitmap = BitmapFactory.decodeResource(
						getContext().getResources(), R.drawable.share_img6);
						                        
				// Null when the save failed; it is passed on to showShare as it is.
				String path = saveImage("share.jpg",bitmap);
				ShareSDK.initSDK(getContext());
				//微信连接超时时间
				ShareSDK.setConnTimeout(20000);
				ShareSDK.setReadTimeout(20000);
				String pre = "“";
				String last = "”";
				String backupText = getContext().getResources().getString(R.string.share_link);
				// For the tip "Drink often" the text is “Drink often” followed directly by the
				// share_link string, with no space in between.
				String text = pre+objects.get(position)+last+backupText;
				
				Utils.showShare(true,WechatMoments.NAME, text, path, getContext());		
			}
		});
		return convertView;

	}
	
	
	//save share image
		public String saveImage(String strFileName,  Bitmap bmp) {
			String fPath = Utils.getSDPath();

			// Each share writes to the same file name, so the previous image is overwritten. On an
			// exception, a log line is written and null is returned, so no image is shared.
			try {
			    File f = new File(fPath + "/" + strFileName);
			    // The return value is ignored; if the file already exists, FileOutputStream
			    // truncates it anyway.
			    f.createNewFile();
			    // Try-with-resources closes the stream even when compress or flush throws.
			    try (FileOutputStream fOut = new FileOutputStream(f)) {
			            
			        // JPEG at quality 90 out of 100.
			        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			        fOut.flush();
			    }
			}catch (FileNotFoundException e){
					e.printStackTrace();
					Log.d("TipsAdapter", e.getMessage());
					return null;
			}catch (IOException e)
			{
			    e.printStackTrace();
			    Log.d("TipsAdapter", e.getMessage());
			    return null;
			}
			// Built the same way as the file path above, so the caller receives the location that
			// was written.
			return fPath + "/" + strFileName;			
		}

}
