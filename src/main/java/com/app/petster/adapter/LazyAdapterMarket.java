/*
 * Shows marketplace listings in lv_row_market rows with title, date, seller name, description,
 * price and cover image. getView inflates a fresh row on each call and ignores convertView, and it
 * works out the seller label through GetName before filling the views. removeRow drops an entry
 * from the shared list and triggers a refresh right away.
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

public class LazyAdapterMarket extends BaseAdapter {
    
	private Activity activity;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	private ArrayList<HashMap<String, String>> mAllData;
	
    public LazyAdapterMarket(Activity a, ArrayList<HashMap<String, String>> allData) {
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
    
    /**
     * pos must be a valid index. The list is the caller's own, so the caller sees the removal too.
     */
    public void removeRow(int pos)
    {
    	mAllData.remove(pos);
    	notifyDataSetChanged(); //notify to rebuild the list
    }
    
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();
    	View vi=inflater.inflate(R.layout.lv_row_market, null);
		holder.id = (TextView)vi.findViewById(R.id.id);
        holder.title = (TextView)vi.findViewById(R.id.name);
        holder.date_post = (TextView)vi.findViewById(R.id.date_post);
        holder.ctg_name = (TextView)vi.findViewById(R.id.ctg_name);
        holder.price = (TextView)vi.findViewById(R.id.price);
        holder.txtViewEx = (TextView)vi.findViewById(R.id.short_des);
        holder.thumb_image= (ImageView)vi.findViewById(R.id.list_image);
        HashMap<String, String> row = mAllData.get(position);
          // The label is stored in the holder only so that a later line can read it; the holder is
          // not kept after this call.
          holder.newName = GetName(row);
          
          // Setting all values in listview
          
          holder.id.setText(row.get("CategoryID"));
          holder.title.setText(row.get("Title"));
          // Reads as the date, then a bar and By, followed by the seller label in the next view.
          holder.date_post.setText(row.get("Date")+" | By ");
          holder.ctg_name.setText(holder.newName);
        
      
          holder.txtViewEx.setText(row.get("Description"));
          holder.price.setText("RM "+row.get("Price"));
         
          imageLoader.DisplayImage(row.get("CoverImage"), holder.thumb_image);
          
       
    	
        return vi;
    }
    
    // MemberID "0" marks a listing posted by a page rather than a member
    public String GetName(HashMap<String, String> s)
    {
    	// Example: MemberID "0" with MemberPageName "Paws" gives Page Paws, and MemberID "15"
    	// gives the Username value. A row without MemberID throws from equals.
    	if(s.get("MemberID").equals("0"))
    	{
    		return "Page "+s.get("MemberPageName"); 
    	}
    	else
    	{
    		return s.get("Username"); 
    	}
    }
    
    public static class ViewHolder
    {
        TextView id,title,date_post,ctg_name,txtViewEx,price;
        String newName;
        ImageView thumb_image;
        
    }
    
}
