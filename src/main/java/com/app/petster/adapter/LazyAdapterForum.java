/*
 * Feeds a ListView with forum rows: each HashMap in the shared list becomes one lv_row_forum row
 * showing its ID, Title, topic and post counts, and Description. The list is held by reference, so
 * the caller changes it and then calls notifyDataSetChanged for the ListView to ask getCount and
 * getView again. getView reuses a recycled row when the ListView passes one and only rewrites its
 * text.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.petster.R;
import com.app.petster.listviewParser.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterForum extends BaseAdapter {
    
	private Activity activity;
	/**
	 * Static, so every instance of this class shares one inflater, and each constructor call
	 * replaces it with one from the newest activity.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	private ArrayList<HashMap<String, String>> mAllData;
	
    public LazyAdapterForum(Activity a, ArrayList<HashMap<String, String>> allData) {
        activity = a;
        mAllData=allData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
       
    }

    public int getCount() {
        
    	return mAllData.size();
    }

    /**
     * Returns the position itself, not the row map, so callers who want the data must index the
     * list they passed in.
     */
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
    	View vi=convertView;
		if(convertView==null) vi = inflater.inflate(R.layout.lv_row_forum, null);
		
		TextView id = (TextView)vi.findViewById(R.id.id);
        TextView title = (TextView)vi.findViewById(R.id.name);
        TextView date_post = (TextView)vi.findViewById(R.id.date_post);
        TextView ctg_name = (TextView)vi.findViewById(R.id.ctg_name);
        TextView txtViewEx = (TextView)vi.findViewById(R.id.short_des);
        
        HashMap<String, String> row = mAllData.get(position);
          
          // Setting all values in listview
          
          id.setText(row.get("ID"));
          title.setText(row.get("Title"));
          date_post.setText("Topics: "+row.get("TopicCount")+" | ");
          ctg_name.setText("Posts: "+row.get("TotalPostCount"));
          txtViewEx.setText(row.get("Description"));
       
    	
        return vi;
    }
}
