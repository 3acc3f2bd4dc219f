package com.app.petster.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.petster.R;

/** A menu list: one row per label, with its icon beside it. */
public class SettingAdapter extends BaseAdapter {

	private Activity activity;
	private String[] labels;
	private Integer[] imageId;

	public SettingAdapter(Activity a, String[] labels, Integer[] imageId) {
		activity = a;
		this.labels = labels;
		this.imageId = imageId;
	}

	public int getCount() {
		return labels.length;
	}

	public Object getItem(int position) {
		return labels[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = activity.getLayoutInflater().inflate(R.layout.lv_row_setting, parent, false);
		}
		((TextView) vi.findViewById(R.id.name)).setText(labels[position]);
		((ImageView) vi.findViewById(R.id.list_image)).setImageResource(imageId[position]);
		return vi;
	}
}
