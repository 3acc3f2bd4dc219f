/*
 * Builds pet-owner rows for a list view from a list of string maps. Each getView call inflates a
 * new row, copies MemberID, Username, GenderID, ProfileImageURL and Distance into text views, and
 * has Picasso load the profile image into the thumbnail. The list is the caller's own, held by
 * reference, and the static inflater is replaced by each new adapter.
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

public class LazyAdapterOwners extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<HashMap<String, String>> mAllData;
    private static LayoutInflater inflater=null;
     
    public LazyAdapterOwners(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        mAllData=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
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
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();
        View vi = inflater.inflate(R.layout.lv_row_pet_owner, null);
        
        holder.id = (TextView) vi.findViewById(R.id.id);
        holder.title = (TextView) vi.findViewById(R.id.name);
        holder.imgUrl = (TextView) vi.findViewById(R.id.content);
        holder.gender = (TextView) vi.findViewById(R.id.gender_lbl);
        holder.distance = (TextView) vi.findViewById(R.id.km_lbl);
        holder.thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb image
         
        // Setting all values in listview
        HashMap<String, String> row = mAllData.get(position);
        
        holder.id.setText( row.get("MemberID") );
        holder.title.setText( row.get("Username") );
        holder.gender.setText( row.get("GenderID") );
        // The profile URL is shown as text as well as being loaded as the thumbnail below.
        holder.imgUrl.setText( row.get("ProfileImageURL") );
        holder.distance.setText( row.get("Distance") );
        
        // Picasso shows thumb_placeholder while loading and thumb_img_failed if the load fails.
        // The request is bound to this row's ImageView.
        Picasso.with(activity)
	        .load( row.get("ProfileImageURL") )
	        .placeholder(R.drawable.thumb_placeholder)
	        .error(R.drawable.thumb_img_failed)
	        .into(holder.thumb_image);

        return vi;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter. Here it only groups
     * the views found in getView.
     */
    public class ViewHolder {
    	ImageView thumb_image;
    	TextView id, imgUrl, title, gender, distance;
    }

}
