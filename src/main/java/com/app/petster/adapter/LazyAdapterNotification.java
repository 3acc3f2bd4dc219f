/*
 * Builds notification rows for a list view from a list of string maps, one map per row. Each
 * getView call inflates a new row and fills ID and Date from the row's map. The row text comes
 * from SetNewTitle, which picks a two-color HTML sentence by the numeric TypeID, and
 * SetLayoutColor shades rows whose Status is "1". The adapter keeps the caller's list by
 * reference, so removeRow changes that same list before the view is told to redraw.
 */
package com.app.petster.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.petster.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterNotification extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<HashMap<String, String>> mAllData;
    /**
     * Static, so each constructor call replaces it and every instance uses the inflater set by the
     * most recent one.
     */
    private static LayoutInflater inflater=null;
     
    public LazyAdapterNotification(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        mAllData=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    }
    
    public int getCount() {
        return mAllData.size();
    }
 
    public Object getItem(int position) {
        // Returns the position itself, not the row map, so callers read row data from the list
        // they passed in.
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Removes by index from the shared list. An index outside 0 to size-1 throws
     * IndexOutOfBoundsException before any redraw is requested.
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
    	// The holder only groups the views looked up in this call and is never attached to the
    	// row, so the lookups repeat on every call.
    	ViewHolder holder = new ViewHolder();
        // convertView is not reused and a new row is inflated each time, so no background or text
        // from another row can carry over.
        View vi = inflater.inflate(R.layout.lv_row_notification, null);
        
        holder.ly = (RelativeLayout) vi.findViewById(R.id.row_layout);
        holder.id = (TextView) vi.findViewById(R.id.id);
        holder.name_lbl = (TextView) vi.findViewById(R.id.name);
        holder.date = (TextView) vi.findViewById(R.id.date);
         
        // Reads Status, ID and Date here, plus whatever keys SetNewTitle needs for this TypeID.
        HashMap<String, String> row = mAllData.get(position);

		SetLayoutColor(holder.ly, row.get("Status"));
		holder.newTitle = SetNewTitle(row);
        holder.id.setText( row.get("ID") );
        holder.name_lbl.setText( holder.newTitle );
        holder.date.setText( row.get("Date") );

        return vi;
    }
    /**
     * Only a Status of exactly "1" gets the gray_3 background, and any other value keeps the
     * layout's own background. Status must be present, since equals is called on it.
     */
    public void SetLayoutColor(RelativeLayout ly, String status) {
		int color = activity.getResources().getColor(R.color.gray_3);
		
		if( status.equals("1") == true )
			ly.setBackgroundColor(color);
	}
    public Spanned SetNewTitle(HashMap<String, String> row) {
    	// Starts as empty styled text, so a TypeID outside 0 to 12 renders a blank title.
    	Spanned title = Html.fromHtml("");
    	// TypeID must be present and numeric, or parseInt throws NumberFormatException.
    	int type = Integer.parseInt(row.get("TypeID")); 
    	switch (type) {
		// Most cases put MemberName in dark gray #343434 followed by the action in red #EB2A37.
		// TypeIDs 0 and 1 share one message, and case 12 shows no member name at all.
		case 0:case 1:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> has posted in your forum topic .</font>");
			break;
		case 2:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> sent your pet a wish .</font>");
			break;
		case 3: 
			// A PetItemID of "1" gives the lawn message, and any other value names the item from
			// PetItemName.
			if( row.get("PetItemID").equals("1") )
				title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
						+ "<font color=\"#EB2A37\"> has helped mow your pet's lawn .</font>");
			else {
				title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
						+ "<font color=\"#EB2A37\"> gift your pet a </font>"
						+ "<font color=\"#343434\"> "+ row.get("PetItemName") + ".</font>");
			}
			break;
		case 4:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> comment on your post .</font>");
			break;
		case 5:
			String ownerPost = "";
			// Picks whose post it is. An empty OwnerNewsID gives "PETSTER", an owner equal to the
			// commenter's MemberID gives "his", and anything else gives OwnerNewsUsername.
			// Example: MemberName "Ann", MemberID "7" and OwnerNewsID "7" render "Ann comment on
			// his post."
			if( row.get("OwnerNewsID").equals("") )
				ownerPost = "PETSTER";
			else if( row.get("MemberID").equals(row.get("OwnerNewsID")) )
				ownerPost = "his";
			else
				ownerPost = row.get("OwnerNewsUsername");
				
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> comment on </font>"
					+ "<font color=\"#343434\"> " + ownerPost + " post.</font>");
			break;
		case 6:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> has requested to be your friend.</font>");
			break;
		case 7:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> has accepted your friend request.</font>");
			break;
		case 8:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> has been resigned from page </font>"
					+ "<font color=\"#343434\"> "+ row.get("MemberPageName") + ".</font>");
			break;
		case 9:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> has been added in page </font>"
					+ "<font color=\"#343434\"> "+ row.get("MemberPageName") + ".</font>");
			break;
		case 10:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> has been create new page retailer name </font>"
					+ "<font color=\"#343434\"> "+ row.get("MemberPageName") + ".</font>");
			break;
		case 11:
			title = Html.fromHtml("<font color=\"#343434\">" + row.get("MemberName") + "</font>" 
					+ "<font color=\"#EB2A37\"> have been invited you to be admin of page </font>"
					+ "<font color=\"#343434\"> "+ row.get("MemberPageName") + ".</font>");
			break;
		case 12:
			title = Html.fromHtml("<font color=\"#EB2A37\"> Insufficient credit for news ads page </font>"
					+ "<font color=\"#343434\"> "+ row.get("MemberPageName") + ".</font>");
			break;
		}

		return title;
	}

    private static class ViewHolder {
    	RelativeLayout ly;
    	TextView id, name_lbl, date;
    	Spanned newTitle;
    }
}
