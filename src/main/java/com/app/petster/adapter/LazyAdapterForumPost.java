/*
 * Shows forum posts in lv_row_forum rows and gives each row a button whose label and action depend
 * on who wrote the post. The constructor takes the current user's ID and a login flag. getView
 * compares that ID with the row's UserID to show Edit or PM, and the button's click handler
 * repeats the same comparison to open either the topic editor or a conversation screen. getView
 * inflates a new row on every call and ignores convertView, so the ViewHolder it fills is used
 * only within that call.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.petster.ConversationMsg;
import com.app.petster.R;
import com.app.petster.forum.AddForumTopicActivity;
import com.app.petster.listviewParser.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterForumPost extends BaseAdapter {
    
	private Activity activity;
	/**
	 * edit is assigned in getView only when isLogin is true; otherwise it stays null and the
	 * button is given null as its text.
	 */
	private String userID,edit;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	private  ArrayList<HashMap<String, String>> mAllData;
	private boolean isLogin;
	
    public LazyAdapterForumPost(Activity a, ArrayList<HashMap<String, String>> allData,String id,boolean isLogin2) {
        activity = a;
        mAllData=allData;
        userID=id;
        isLogin=isLogin2;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();
    	// A fresh row is inflated each time, so the button's visibility and the topic icon are set
    	// again on every bind.
    	View vi=inflater.inflate(R.layout.lv_row_forum, null);
		holder.id = (TextView)vi.findViewById(R.id.id); 
		holder.userid= (TextView)vi.findViewById(R.id.enable); 
		holder.title = (TextView)vi.findViewById(R.id.name);
		holder.date_post = (TextView)vi.findViewById(R.id.date_post);
	    holder.ctg_name = (TextView)vi.findViewById(R.id.ctg_name);
	    holder.edit_pm_btn=(TextView)vi.findViewById(R.id.edit_pm_btn);
        holder.edit_pm_btn.setVisibility(View.VISIBLE);
        holder.list_image=(ImageView)vi.findViewById(R.id.list_image);
        holder.list_image.setImageResource(R.drawable.ic_topic);
        holder.txtViewEx = (TextView)vi.findViewById(R.id.short_des);
        
        HashMap<String, String> row = mAllData.get(position);
          
          // Example: userID "7" and a row whose UserID is "7" give the label Edit, and UserID "9"
          // gives PM. userID must not be null here, or equals throws.
          if(isLogin){
        	  if(userID.equals(row.get("UserID")))
        	  {
        		  edit="Edit";
        	  }
        	  else
        	  {
        		  edit="PM";
        	  }
          }
          // Setting all values in listview
          
          holder.id.setText(row.get("ID"));
          holder.userid.setText(row.get("UserID"));
          holder.edit_pm_btn.setText(edit);
          holder.title.setText("#"+row.get("PostNumber")+" : "+row.get("Subject"));
          holder.date_post.setText("By: "+row.get("Username")+" | ");
          // The date is wrapped in a font tag so that Html.fromHtml renders it in a fixed dark
          // colour.
          holder.ctg_name.setText(Html.fromHtml("<font color=\"#151515\">"+row.get("DatePosted")+"</font>"));
          
          holder.txtViewEx.setText(Html.fromHtml(row.get("Message")));
          
         
          
          // The listener captures the final position and reads the row again from the list when
          // clicked, rather than using the map from this bind.
          holder.edit_pm_btn.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				
  				HashMap<String, String> row = mAllData.get(position);
  				 if(isLogin){
  					// own posts are edited, other members get a private message
  					if(userID.equals(row.get("UserID")))
  					{
  						// Started for a result with request code 1, so the hosting activity's
  						// onActivityResult can react when the edit screen returns.
  						Intent in = new Intent(activity, AddForumTopicActivity.class);
  						in.putExtra("view","edit");
  						in.putExtra("postID",row.get("ID"));
  						in.putExtra("subject", "#"+row.get("PostNumber")+" : "+row.get("Subject"));
  						in.putExtra("msg", row.get("Message"));
  	  		            activity.startActivityForResult(in, 1);
  					}
  					else
  					{
  						Intent in = new Intent(activity, ConversationMsg.class);
  						in.putExtra("msg_id", row.get("UserID"));
  						in.putExtra("username", row.get("Username"));
  	  		            activity.startActivity(in);
  					}
  				 }
  				
  			}
  		
  	});
          
        return vi;
    }
    public static class ViewHolder {
    	TextView id,userid,title,date_post,ctg_name,edit_pm_btn,txtViewEx;
        ImageView list_image;
    }
}
