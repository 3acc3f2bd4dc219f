/*
 * Lists forum posts in lv_row_forum rows and also shows the topic view, which the other forum
 * adapters leave as the layout sets it. Each row shows the post and topic IDs joined by a dash,
 * the subject, status, post date, topic name and message. A recycled row from the ListView is
 * reused, and every shown view is rewritten on each bind.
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

public class LazyAdapterMemberPost extends BaseAdapter {
    
	private Activity activity;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	private ArrayList<HashMap<String, String>> mAllData;
	
    public LazyAdapterMemberPost(Activity a, ArrayList<HashMap<String, String>> allData) {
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
        TextView topic= (TextView)vi.findViewById(R.id.topic);
        // Made visible on every bind, whether or not the row was recycled.
        topic.setVisibility(View.VISIBLE);
        TextView short_des = (TextView)vi.findViewById(R.id.short_des);
        
        HashMap<String, String> row = mAllData.get(position);
          
          // Setting all values in listview
          
          id.setText(row.get("ID")+"-"+row.get("TopicID"));
          title.setText(row.get("Subject"));
          // Status is shown as its raw stored value, followed by a bar that separates it from the
          // date.
          date_post.setText("Status: "+row.get("Status")+" | ");
          ctg_name.setText(row.get("DatePosted"));
          topic.setText("Topic: "+row.get("Topic"));
          short_des.setText(row.get("Message"));
        return vi;
    }
    

}
