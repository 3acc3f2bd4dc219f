/*
 * Builds pet rows for a list view from a list of string maps. getView inflates a new row, sets the
 * name with a status suffix from SetTitle, joins TypeID, GenderID, PetsterTag, Die and
 * ImageURLCover into labels, and loads the cover image with Picasso. GetMaxLine renders
 * Description as HTML. Once the row is laid out, it shows a Read More toggle only when the text
 * has more lines than the view allows.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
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

public class LazyAdapterPets extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<HashMap<String, String>> mAllData;
    private static LayoutInflater inflater=null;
     
    public LazyAdapterPets(Activity a, ArrayList<HashMap<String, String>> d) {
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
    
    public void removeRow(int position) {
    	// An index outside 0 to size-1 throws IndexOutOfBoundsException before the redraw.
    	mAllData.remove(position);
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();      
        View vi = inflater.inflate(R.layout.lv_row_pets, null);
        
        holder.id = (TextView) vi.findViewById(R.id.id);
        holder.name_lbl = (TextView) vi.findViewById(R.id.name);
        holder.typeID_lbl = (TextView) vi.findViewById(R.id.date_post);
        holder.genderID_lbl = (TextView) vi.findViewById(R.id.ctg_name);
        holder.die_lbl = (TextView) vi.findViewById(R.id.content);
        holder.thumb_img = (ImageView) vi.findViewById(R.id.list_image); // thumb image
        holder.txtViewEx = (TextView) vi.findViewById(R.id.short_des); // content
        holder.readMore =  (TextView) vi.findViewById(R.id.readMore_btn); // readMore button
         
        // Setting all values in listview
        HashMap<String, String> row = mAllData.get(position);
        holder.newTitle = SetTitle(row);

        holder.id.setText( row.get("ID") );
        holder.name_lbl.setText( holder.newTitle );
        holder.typeID_lbl.setText( row.get("TypeID") + " | " );
        // Example: GenderID "2" and PetsterTag "15" give "2 | PT15".
        holder.genderID_lbl.setText( row.get("GenderID") + " | PT" + row.get("PetsterTag") );
        // Example: Die "0" and ImageURLCover "a.jpg" give "0,a.jpg".
        holder.die_lbl.setText( row.get("Die") + "," + row.get("ImageURLCover") );
        // false is the starting expanded state. Varargs wrap it in a one-element array that the
        // toggle listener flips on each click.
        GetMaxLine(holder.txtViewEx, holder.readMore, row.get("Description"), false);
        Picasso.with(activity)
	        .load( row.get("ImageURLCover") )
	        .placeholder(R.drawable.thumb_placeholder)
	        .error(R.drawable.thumb_img_failed)
	        .into(holder.thumb_img);
        	
        return vi;
    }
    
    public String SetTitle(HashMap<String, String> row){
    	String die = row.get("Die");
    	String lost = row.get("Lost");
    	
    	// A suffix appears only when exactly one flag is "1". Die "1" with Lost "0" gives "(In
    	// Memory Of)", Lost "1" with Die "0" gives "(Lost)", and both or neither give the bare
    	// name. Die and Lost must both be present.
    	if( die.equals("1") && lost.equals("0") )  // in memory
			return row.get("Name") + " (In Memory Of)";
		else if( lost.equals("1") && die.equals("0") ) // Lost
			return row.get("Name") + " (Lost)";
		else
		    return row.get("Name");
	}
  
	/**
	 * The expanded array is the toggle's only state, shared by the posted Runnable and the click
	 * listener. Callers must pass at least one flag, or expanded[0] throws
	 * ArrayIndexOutOfBoundsException on the first click.
	 */
	public void GetMaxLine(final TextView tv, final TextView readMore, final String des, final Boolean... expanded) {

		tv.setText(Html.fromHtml( des ));

		// line count is only known after layout
		tv.post(new Runnable() {

			@Override
			public void run() {
				int lineCnt = tv.getLineCount();
				// The limit compared here is whatever maxLines the view has at that moment. If the
				// text fits, readMore is left at the visibility the layout gives it.
				int maxLine = tv.getMaxLines();

				if (lineCnt > maxLine) {
					readMore.setVisibility(View.VISIBLE);
					readMore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!expanded[0]) {
								// Expanding lifts the line limit entirely, while collapsing always
								// resets it to 5 lines rather than the layout's starting value.
								tv.setMaxLines(Integer.MAX_VALUE);
								tv.setText(Html.fromHtml( des ));
								expanded[0] = true;
								readMore.setText("Collapse");
							} else {
								tv.setMaxLines(5);
								tv.setText(Html.fromHtml( des ));
								expanded[0] = false;
								readMore.setText("Read More");
							}
						}
					});
				}
			}
		});
	}
	
    private static class ViewHolder {
    	ImageView thumb_img;
    	TextView id, name_lbl, typeID_lbl, genderID_lbl, die_lbl, readMore;
    	TextView txtViewEx; 
    	/**
    	 * Holds the plain-text name with its status suffix, as returned by SetTitle.
    	 */
    	String newTitle;
    }
}
