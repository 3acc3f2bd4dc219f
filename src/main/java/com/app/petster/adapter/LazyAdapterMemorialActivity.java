/*
 * Fills the lv_row_wish_useractivity layout for each entry of a list of string maps, showing the
 * member name, posting date, item name and profile image. The constructor stores the caller's list
 * and creates an ImageLoader from the application context. getView reads that list by position and
 * inflates a fresh row on every call. The image view and its URL are handed to that loader.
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

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterMemorialActivity extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> mAllData;
    /**
     * Shared by every instance, and reassigned each time an adapter is constructed.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public LazyAdapterMemorialActivity(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        mAllData = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return mAllData.size();
    }

    /**
     * Gives back the position, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Ignores convertView and inflates a new row each time, then fills it from the map at the
     * given position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();

        View vi = inflater.inflate(R.layout.lv_row_wish_useractivity, null);

        holder.id = (TextView)vi.findViewById(R.id.id); // id
        holder.name = (TextView)vi.findViewById(R.id.name); // name
        holder.date_post = (TextView)vi.findViewById(R.id.date_post); // date
        holder.img = (ImageView)vi.findViewById(R.id.list_image);
        holder.msg = (TextView)vi.findViewById(R.id.short_des); // des

        HashMap<String, String> row = mAllData.get(position);
        
        // Setting all values in listview
        
        holder.id.setText(row.get("ID"));
        holder.name.setText(row.get("MemberName"));
        holder.date_post.setText(row.get("DatePosted"));
        // The short_des view carries the ItemName value, not a description.
        holder.msg.setText(row.get("ItemName"));
        // The URL and the target view are passed to imageLoader, which decides how and when the
        // image appears.
        imageLoader.DisplayImage(row.get("ProfileImageURL"), holder.img);
        return vi;
    }
    
    private static class ViewHolder {
        TextView id;
        TextView name;
        TextView date_post;
        TextView msg;
        ImageView img;
        
    }

}
