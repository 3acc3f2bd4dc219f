/*
 * Shows entries as lv_row_wish_useractivity rows with a name, a point value, and an image fetched
 * by ImageLoaderHD from the row's ImageURL. Each getView call inflates a new row and ignores
 * convertView, so the ViewHolder is only a local grouping of the looked-up views. The short_des
 * text view is hidden because these rows carry no message.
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
import com.app.petster.listviewParser.ImageLoaderHD;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterGift extends BaseAdapter {
    
	private Activity activity;
	private static LayoutInflater inflater=null;
	/**
	 * Public, so callers can reach the same loader instance that this adapter uses.
	 */
	public ImageLoaderHD imageLoader; 
	private ArrayList<HashMap<String, String>> mAllData;
	
    public LazyAdapterGift(Activity a, ArrayList<HashMap<String, String>> allData) {
        activity = a;
        mAllData=allData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoaderHD(activity.getApplicationContext());
       
    }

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
    	View vi=inflater.inflate(R.layout.lv_row_wish_useractivity, null);
		
		holder.id = (TextView)vi.findViewById(R.id.id); 
		holder.name = (TextView)vi.findViewById(R.id.name); 
		holder.date_post = (TextView)vi.findViewById(R.id.date_post);
	    holder.img = (ImageView)vi.findViewById(R.id.list_image);
		holder.msg = (TextView)vi.findViewById(R.id.short_des);
		// Set to GONE rather than INVISIBLE, so the row also gives up the space the message would
		// take.
		holder.msg.setVisibility(View.GONE);
        
        HashMap<String, String> row = mAllData.get(position);
          
          // Setting all values in listview
          holder.id.setText(row.get("ID"));
          holder.name.setText(row.get("Name"));
          // Example: Point "50" renders as 50 Points.
          holder.date_post.setText(row.get("Point")+" Points");
          imageLoader.DisplayImage(row.get("ImageURL"), holder.img);
       
    	
        return vi;
    }
    
   
    private static class ViewHolder
    {
        TextView id,name,date_post,msg;
        ImageView img;
        
    }
}
