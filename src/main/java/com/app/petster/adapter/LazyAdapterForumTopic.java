/*
 * Lists forum topics in lv_row_forum rows: each map in the shared list supplies a title, view and
 * reply counts, the poster's MemberID and the post date. Rows that the ListView recycles are
 * reused, and all five text views are rewritten on every bind, so no text from an earlier row
 * stays behind. Changes to the passed-in list appear once the caller calls notifyDataSetChanged.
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

public class LazyAdapterForumTopic extends BaseAdapter {
    
	private Activity activity;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	private ArrayList<HashMap<String, String>> mAllData;
	
    public LazyAdapterForumTopic(Activity a, ArrayList<HashMap<String, String>> allData) {
        activity = a;
        mAllData=allData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
       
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
          date_post.setText("Views: "+row.get("ViewCount")+" | ");
          // Example: ReplyCount "3" and MemberID "12" render as Replies: 3 - By 12. A missing key
          // shows as the word null through string concatenation.
          ctg_name.setText("Replies: "+row.get("ReplyCount")+" - By "+row.get("MemberID"));
          // The short_des view, which the other forum adapters use for descriptions, holds the
          // post date here.
          txtViewEx.setText(row.get("DatePosted"));
       
    	
        return vi;
    }
}
