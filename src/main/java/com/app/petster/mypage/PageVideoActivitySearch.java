/*
 * Collects a video-link text and an enabled choice, then returns them to the calling activity as
 * the "url" and "enable" extras with RESULT_OK. The spinner listener keeps str_enable in step with
 * the chosen row, and SearchData reads the text field, sets the result and finishes.
 */
package com.app.petster.mypage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.petster.HmacSHA1;
import com.app.petster.R;

import java.util.ArrayList;
import java.util.List;

public class PageVideoActivitySearch extends Activity {
	
	Spinner enable_spinner;
	EditText url;
	String str_url,str_enable;
	Spinner cover_spinner;
	
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
  	HmacSHA1 getHmacSHA1 = new HmacSHA1();
  	String timeStamp;
  	String hash_key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_form_pagevideo);
		
    	getActionBar().setDisplayHomeAsUpEnabled(true);
  	    
  	    int color = this.getResources().getColor(R.color.red);
    	getActionBar().setBackgroundDrawable(new ColorDrawable(color));
    	getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">"+"Search"+"</font><b>"));
    	
		url = (EditText) findViewById(R.id.url_lbl);
		enable_spinner = (Spinner) findViewById(R.id.enable_spinner);
		SetupEnableSpinner();
				
	}
		

	/**
	 * The row order fixes the codes sent as Enabled, so changing or reordering the choices changes
	 * what the server receives.
	 */
	public void SetupEnableSpinner() {
		List<String> choices = new ArrayList<String>();
		choices.add("Select");
		choices.add("No");
		choices.add("Yes");

		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,R.id.g_type, choices);
	
		enable_spinner.setAdapter(choiceAdapter);
		
		enable_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
					parentView.getItemAtPosition(position).toString();
					// Position 0 ("Select") gives "" for no filter, "No" (position 1) gives "0"
					// and "Yes" (position 2) gives "1".
					str_enable = position == 0 ? "": String.valueOf(position-1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	public void SearchData(View v){
		// The text is passed exactly as typed; PageVideoActivity URL-encodes it when building the
		// request.
		str_url = url.getText().toString();
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("url",str_url);
		returnIntent.putExtra("enable",str_enable);
		// Returning RESULT_OK with data is what switches the list screen to search mode and resets
		// it to page one.
		setResult(RESULT_OK,returnIntent);
		finish();
	}

}
