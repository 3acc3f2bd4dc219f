/*
 * Builds page-video rows for a list view from a list of string maps. getView inflates a new row,
 * shows ID and Caption, puts VideoLink in the position label, and turns Enabled into a Yes or No
 * badge through newLabel. It also loads the ImageURL thumbnail with Picasso. removeRow deletes
 * from the caller's own list, which the adapter holds by reference, then asks the list view to
 * redraw.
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
import com.app.petster.listviewParser.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterPageVideo extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<HashMap<String, String>> mAllData;
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
     
    public LazyAdapterPageVideo(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        mAllData=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }
    
    public int getCount() {
        return mAllData.size();
    }
 
    public Object getItem(int position) {
        // Returns the position, not the row map.
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * An index outside 0 to size-1 throws IndexOutOfBoundsException before the redraw.
     */
    public void removeRow(int position) {
    	mAllData.remove(position);
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// Each call inflates a fresh row, so the holder is only a local grouping of this row's
    	// views.
    	ViewHolder holder = new ViewHolder();
        View vi = inflater.inflate(R.layout.lv_row_page_video, null);
        
        holder.id = (TextView) vi.findViewById(R.id.id);
        holder.title = (TextView) vi.findViewById(R.id.name);
        holder.position = (TextView) vi.findViewById(R.id.position_lbl);
        holder.enable = (TextView) vi.findViewById(R.id.enable_lbl);
        holder.thumb = (ImageView) vi.findViewById(R.id.list_image); // thumb image
         
        // Setting all values in listview
        HashMap<String, String> row = mAllData.get(position);
        holder.id.setText( row.get("ID") );
        holder.title.setText( row.get("Caption") );
        // The position label shows the raw VideoLink string, not a position number.
        holder.position.setText( row.get("VideoLink") );
        newLabel(row.get("Enabled"), holder.enable); /* enable */
        // The thumbnail comes from ImageURL, with thumb_placeholder while loading and
        // thumb_img_failed on failure.
        Picasso.with(activity)
			.load( row.get("ImageURL") )
			.placeholder(R.drawable.thumb_placeholder)
			.error(R.drawable.thumb_img_failed)
			.into( holder.thumb );

        return vi;
    }

	/**
	 * Only the exact string "1" gives "Yes" on enable_yes, and every other value gives "No" on
	 * enable_no. status must be non-null, since equals is called on it.
	 */
	public void newLabel(String status, TextView tv) {
		if( status.equals("1") == true ) { // Yes
			tv.setBackgroundResource(R.drawable.enable_yes);
			tv.setText("Yes");
		}else{
			tv.setBackgroundResource(R.drawable.enable_no);
			tv.setText("No");
		}
	}

    private static class ViewHolder {
    	ImageView thumb;
    	TextView id, title, position, enable;
    }
}
