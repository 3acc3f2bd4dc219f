/*
 * Shows marketplace listings in lv_row_market rows with a repost marker, price and cover image.
 * getView uses the ViewHolder pattern: a new row stores its looked-up views as its tag, and a
 * recycled row gets them back from that tag, so findViewById runs only once per inflated row.
 * removeRow deletes an entry from the shared list and refreshes the list in one step. The delete
 * and edit views are stored in the holder but are not changed here.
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

public class LazyAdapterManageMarket extends BaseAdapter {
    
	private Activity activity;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	private ArrayList<HashMap<String, String>> mAllData;
	
    public LazyAdapterManageMarket(Activity a, ArrayList<HashMap<String, String>> allData) {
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
     * pos must be within 0 to size-1 or ArrayList.remove throws. Entries after it shift down by
     * one, so positions held elsewhere move too.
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
    	View vi=convertView;
    	// A new holder is created on every call, but for a recycled row it is replaced by the one
    	// stored in the tag.
    	ViewHolder holder = new ViewHolder();
    	
    	if(convertView==null)
    	{
    		vi = inflater.inflate(R.layout.lv_row_market, null);
    		
    		holder.id = (TextView)vi.findViewById(R.id.id);
            holder.title = (TextView)vi.findViewById(R.id.name);
            holder.date_post = (TextView)vi.findViewById(R.id.date_post);
            holder.ctg_name = (TextView)vi.findViewById(R.id.ctg_name);
            holder.price = (TextView)vi.findViewById(R.id.price);
            holder.delete = (TextView)vi.findViewById(R.id.delete);
            holder.edit= (TextView)vi.findViewById(R.id.edit);
            holder.repost= (TextView)vi.findViewById(R.id.repost);
            holder.txtViewEx = (TextView)vi.findViewById(R.id.short_des);
            holder.thumb_image= (ImageView)vi.findViewById(R.id.list_image);
            vi.setTag(holder);
    	}
    	else
    	{
    		holder = (ViewHolder) convertView.getTag();
    	}
        
            
        	
            HashMap<String, String> row = mAllData.get(position);
           
            // This must run on every bind, since a recycled row may still carry the visibility set
            // for a listing with a different status.
            SetRepostStatus(holder.repost,row.get("RepostStatus"));
            
            // Setting all values in listview
            holder.id.setText(row.get("ID"));
            holder.title.setText(row.get("Title"));
            holder.date_post.setText(row.get("Date")+" | Category ");
            holder.ctg_name.setText(row.get("CategoryName"));
            
            holder.txtViewEx.setText(row.get("Description"));
            // Example: Price "120.00" renders as RM 120.00.
            holder.price.setText("RM "+row.get("Price"));
           
            imageLoader.DisplayImage(row.get("CoverImage"), holder.thumb_image);
       
    	
        return vi;
    }
    
    /**
     * Only the exact string "1" shows the marker; any other value hides it with GONE, and a null
     * stat throws from equals.
     */
    public void SetRepostStatus(TextView tv,String stat)
    {
    	if(stat.equals("1"))
    	{
    		tv.setVisibility(View.VISIBLE);
    		tv.setText("( Repost )");
    	}
    	else
    	{
    		tv.setVisibility(View.GONE);
    	}
    }
    
    public static class ViewHolder
    {
        TextView id,title,date_post,ctg_name,txtViewEx,price,repost,delete,edit;
        ImageView thumb_image;
        
    }
    
}
