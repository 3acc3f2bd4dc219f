/*
 * Binds entries from the shared list to lv_row_pets rows showing a name, TypeID, GenderID and
 * LostMessage, with a cover image loaded by Picasso. A new row is inflated on every getView call,
 * so the ViewHolder only groups the views for that call. Picasso shows a placeholder while
 * ImageURLCover loads and a failure drawable if it cannot be loaded.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.petster.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterLostFound extends BaseAdapter {
    
	private Activity activity;
	private static LayoutInflater inflater=null;
	private  ArrayList<HashMap<String, String>> mAllData;
	
    public LazyAdapterLostFound(Activity a, ArrayList<HashMap<String, String>> allData) {
        activity = a;
        mAllData=allData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      
       
    }

    /**
     * Size of the shared list; rows the caller adds or removes are counted only after
     * notifyDataSetChanged.
     */
    public int getCount() {
        
    	return mAllData.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();
    	View vi=inflater.inflate(R.layout.lv_row_pets, null);
		
		holder.id = (TextView)vi.findViewById(R.id.id);
        holder.title = (TextView)vi.findViewById(R.id.name);
        holder.date = (TextView)vi.findViewById(R.id.date_post);
        holder.ctg_name = (TextView)vi.findViewById(R.id.ctg_name);
        holder.thumb_img= (ImageView)vi.findViewById(R.id.list_image);
        holder.des = (TextView)vi.findViewById(R.id.short_des);
        
        HashMap<String, String> row = mAllData.get(position);
          
          // Setting all values in listview
          holder.id.setText(row.get("ID"));
          holder.title.setText(row.get("Name"));
          // TypeID and GenderID are shown as their raw stored values, with a bar between the two
          // views.
          holder.date.setText(row.get("TypeID")+" | ");
          holder.ctg_name.setText(row.get("GenderID"));
          holder.des.setText(row.get("LostMessage"));
          
          // Picasso.with takes the activity as its context; load, placeholder and error configure
          // the request, and into starts it against this row's ImageView.
          Picasso.with(activity)
			.load(row.get("ImageURLCover"))
			.placeholder(R.drawable.thumb_placeholder)
			.error(R.drawable.thumb_img_failed)
			.into(holder.thumb_img);	
    	
        return vi;
    }
    
    private static class ViewHolder {
    	TextView id,title,date,ctg_name,des;
        ImageView thumb_img;
    }
}
