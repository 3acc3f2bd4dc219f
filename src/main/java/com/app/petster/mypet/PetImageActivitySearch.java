/*
 * Collects image search terms for a pet, namely a title, a caption and an enabled choice, and
 * returns them to the calling activity as a result. onCreate binds the two text fields and the
 * spinner, then SetupCoverSpinner fills the spinner and installs a listener that keeps str_enable
 * current. SearchData packs the three values into the extras "title", "caption" and "enable" and
 * finishes, which PetImageActivity reads in onActivityResult.
 */
package com.app.petster.mypet;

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

/*
 * Search form for images of a pet
 */

public class PetImageActivitySearch extends Activity {

	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	String timeStamp,hash_key;

	String  str_enable;

	EditText title_lbl,caption_lbl;
	Spinner enable_spinner;

	// create getHmacSHA1 object
	HmacSHA1 getHmacSHA1 = new HmacSHA1();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_form_image);
		getActionBar().setDisplayHomeAsUpEnabled(true); 

		// Actionbar code
		int color = getResources().getColor(R.color.green_mypet);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">" + "Search" + "</font><b>"));

		// initialize
		title_lbl = (EditText)findViewById(R.id.title_lbl);
		caption_lbl =(EditText)findViewById(R.id.caption_lbl) ;
		enable_spinner = (Spinner) findViewById(R.id.enable_spinner);

		// setup spinner
		SetupCoverSpinner();

	}
	/*
	 * Setup Enabled options at Spinner
	 */
	public void SetupCoverSpinner(){
		// The order of this list fixes the positions the listener maps, so "Select" must stay
		// first, followed by "No" and then "Yes".
		List<String> choices = new ArrayList<String>();
		choices.add("Select");
		choices.add("No");
		choices.add("Yes");

		// Creating adapter
		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout, R.id.g_type , choices);

		// selecting spinner item
		enable_spinner.setAdapter(choiceAdapter);
		enable_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// As a worked example, picking "Yes" at position 2 gives 2-1 = 1, so str_enable
			// becomes "1", while position 0 gives "", meaning no filter.
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				String item = parentView.getItemAtPosition(position).toString();
				// "Select" means no filter, otherwise No = 0, Yes = 1
				str_enable = String.valueOf(position == 0 ? "" : position-1);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}
	/*
	 * Return search terms to the caller
	 */
	public void SearchData(View v){
		String str_title = title_lbl.getText().toString();
		String str_caption = caption_lbl.getText().toString();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("title",str_title);
		returnIntent.putExtra("caption",str_caption);
		// This is whatever the spinner listener last stored, and it stays null if the listener
		// never ran.
		returnIntent.putExtra("enable",str_enable);

		// RESULT_OK with data makes the caller run a search from page 1.
		setResult(RESULT_OK, returnIntent);
		finish();		

	}
}
