/*
 * Search form that sends a caption and an enabled filter back to its caller as a RESULT_OK intent.
 * A three-entry spinner sets str_enable. SearchData packs the caption text and str_enable into the
 * result and finishes.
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

public class PageImageActivitySearch extends Activity{
	
	//HMAC Key
	HmacSHA1 getHmacSHA1 = new HmacSHA1();
	String timeStamp;
	String hash_key;
	
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";	
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	//EditText
    EditText caption_lbl;
    
    //Spinner
    Spinner enable_spinner;
    
    /**
     * str_enable is set only by the spinner listener and stays null until it fires.
     */
    String str_caption, str_enable;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_form_pageimage);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        int color = getResources().getColor(R.color.red);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Search</font><b>"));
		
        caption_lbl = (EditText) findViewById(R.id.caption_lbl);
        
        enable_spinner = (Spinner) findViewById(R.id.enable_spinner);
		
        SetupEnableSpinner();
	}
    
    public  void SetupEnableSpinner(){
    	
    	List<String> choices = new ArrayList<String>();
    	choices.add("Select");
    	choices.add("No");
    	choices.add("Yes");	
    	
    	ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(
    			PageImageActivitySearch.this, R.layout.spinner_layout, R.id.g_type, choices);
        enable_spinner.setAdapter(choiceAdapter);
        
        enable_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// "Yes" at position 2 gives "1", "No" at position 1 gives "0", and "Select" sends an
			// empty filter.
			public void onItemSelected(AdapterView<?> parentView,View selectedItemView,int position, long id) {
				String selectedItem = parentView.getItemAtPosition(position).toString(); 	

				// "Select" means no filter; otherwise No -> 0, Yes -> 1
				if(position == 0)
					str_enable = "";
				else
					str_enable = String.valueOf(position - 1);
			}

			public void onNothingSelected(AdapterView<?> parentView) {}
			
		});
    }
    
    public void SearchData(View v){
    	Intent returnIntent = new Intent();
		// The caption goes back exactly as typed, possibly empty; the caller URL-encodes it.
		returnIntent.putExtra("caption", caption_lbl.getText().toString());
		returnIntent.putExtra("enable", str_enable);
		// The data intent makes PageImageActivity treat this as a search and set its search flag
		// to "1".
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
    }
}
