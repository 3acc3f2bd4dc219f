/*
 * Collects search filters for retailers (a name, boarding, grooming and vet-service Yes/No
 * choices, a brand and a state) and hands them back to the calling activity as intent extras.
 * onCreate signs the public key and a timestamp, binds the views, fills the three fixed Yes/No
 * spinners and attaches a listener to every spinner, then starts two background tasks that fetch
 * brand and state rows and fill those two spinners when they finish. Each listener turns the
 * picked position into an ID string kept in a field, and SearchData reads those fields. isRunning
 * is cleared in onDestroy so late task results leave the views alone.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.helper.LongTaskHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class PetRetailersActivitySearch extends Activity {
	
	/**
	 * Filter values sent back by SearchData; an empty string stands for the "All" entry at
	 * position 0 of a spinner.
	 */
	String str_name,boardingID,groomingID,brandID,vetID,stateID;
	HmacSHA1 getHmacSHA1 = new HmacSHA1();
    /**
     * timeStamp and hash_key are set once in onCreate and passed with PUBLIC_KEY to every
     * LongTaskHelper call.
     */
    String timeStamp;
    String hash_key;
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	LongTaskHelper TaskHelper;
	String[] brandArray,boardingArray,groomingArray,stateArray,vetArray;
	/**
	 * Rows from LongTaskHelper; this class reads the "Name" key of each row to build the spinner
	 * text and the "ID" key to build the filter value.
	 */
	ArrayList<HashMap<String, String>> brandRows,boardingRows,groomingRows,stateRows,vetRows;
	
	EditText name_lbl;
	
	/**
	 * Checked by both tasks' onPostExecute, so a result that arrives after onDestroy does not
	 * touch the spinners.
	 */
	boolean isRunning = true;
	
	Spinner state_spinner,brand_spinner,boarding_spinner,grooming_spinner,vet_spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_form_retailer);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Search</font><b>"));
        
        // Sign the public key and timestamp for the API requests
        try {
            timeStamp = getHmacSHA1.getCurrentTimeStamp();
            // Each exception below is only printed, so a failed signing leaves timeStamp or
            // hash_key null and the tasks still run with those values.
            hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        name_lbl = (EditText) findViewById(R.id.name_lbl);
        boarding_spinner = (Spinner) findViewById(R.id.boarding_spinner);
        grooming_spinner = (Spinner) findViewById(R.id.grooming_spinner);
        brand_spinner = (Spinner) findViewById(R.id.brand_spinner);
        vet_spinner = (Spinner) findViewById(R.id.vet_spinner);
        state_spinner = (Spinner) findViewById(R.id.state_spinner);
        
        TaskHelper = new LongTaskHelper();
        
        // Must follow the findViewById calls, since each Prepare method uses its spinner field.
        // The brand and state spinners get their listeners here but their adapters only later, in
        // the tasks' onPostExecute.
        PrepareBoardingSpinner();
        PrepareGroomingSpinner();
        PrepareBrandSpinner();
        PrepareVetServiceSpinner();
        PrepareStateSpinner();
       
        // The two fetches run in the background and may finish in either order; each one fills
        // only its own spinner.
        new LongTaskHelperBrand().execute();
        new LongTaskHelperState().execute();
        
        // Sets every filter to an empty string, so SearchData sends empty strings for any filter
        // the user never changed.
        InitializeString();
    }
	
	private class LongTaskHelperBrand extends AsyncTask< String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. brandRows is read only in onPostExecute and in the brand
			// listener, both on the UI thread.
			brandRows = TaskHelper.GetBrandsCarried(PUBLIC_KEY, timeStamp, hash_key, null);
			return "Executed";
		}
		
		protected void onPostExecute(String result) {
			if(isRunning){
				List<String> list = new ArrayList<String>();
				// Position 0 is the "All Brands" entry, so the list shown is one longer than
				// brandRows.
				list.add("All Brands");
				for(Map<String, String> brand : brandRows){
					list.add(brand.get("Name"));
				}
				brandArray = list.toArray(new String[list.size()]);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PetRetailersActivitySearch.this, android.R.layout.simple_list_item_1, brandArray);
				brand_spinner.setAdapter(dataAdapter);
			}
		}
	}
	
	/**
	 * Fixed three-entry spinner. The listener maps position 0 "All Status" to an empty string and
	 * any other position to i - 1, so position 2 "Yes" gives "1".
	 */
	public void PrepareBoardingSpinner() {

		List<String> list = new ArrayList<String>();
		list.add("All Status");
		list.add("No");
		list.add("Yes");
		boardingArray = list.toArray(new String[list.size()]);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, boardingArray);
		boarding_spinner.setAdapter(dataAdapter);
		
		// "No" maps to 0, "Yes" to 1
		boarding_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
				if (i == 0) {
					boardingID = "";
				} else {
					boardingID = String.valueOf(i-1);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}

	/**
	 * Same mapping as boarding: position 0 gives an empty string, position 1 "No" gives "0" and
	 * position 2 "Yes" gives "1".
	 */
	public void PrepareGroomingSpinner() {
		
		List<String> list = new ArrayList<String>();
		list.add("All Status");
		list.add("No");
		list.add("Yes");
		groomingArray = list.toArray(new String[list.size()]);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groomingArray);
		grooming_spinner.setAdapter(dataAdapter);
		
		grooming_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
				if (i == 0) {
					groomingID = "";
				} else {
					groomingID = String.valueOf(i - 1);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}

	/**
	 * The positions this listener receives follow brandArray, which is built in
	 * LongTaskHelperBrand.onPostExecute with "All Brands" in front of the fetched rows.
	 */
	public void PrepareBrandSpinner() {

		brand_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
				if (i == 0) {
					brandID = "";
				} else {
					// Shifted by one for the "All Brands" entry. For example, position 3 reads
					// brandRows.get(2).
					brandID = brandRows.get(i - 1).get("ID");
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}
	
	/**
	 * Same three entries and mapping as the boarding and grooming spinners, stored in vetID.
	 */
	public void PrepareVetServiceSpinner() {
		
		List<String> list = new ArrayList<String>();
		list.add("All Status");
		list.add("No");
		list.add("Yes");
		vetArray = list.toArray(new String[list.size()]);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, vetArray);
		vet_spinner.setAdapter(dataAdapter);
		
		vet_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
				if (i == 0) {
					vetID = "";
				} else {
					vetID = String.valueOf(i - 1);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}
	
	/**
	 * Fetches the state rows off the UI thread, then shows "All States" followed by each row's
	 * "Name" in the state spinner.
	 */
	private class LongTaskHelperState extends AsyncTask< String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			stateRows = TaskHelper.GetState(PUBLIC_KEY, timeStamp, hash_key);
			return "Executed";
		}

		protected void onPostExecute(String result) {
			if(isRunning){
				List<String> list = new ArrayList<String>();
				list.add("All States");
				for(Map<String, String> state : stateRows){
					list.add(state.get("Name"));
				}
				stateArray = list.toArray(new String[list.size()]);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PetRetailersActivitySearch.this, android.R.layout.simple_list_item_1, stateArray);
				state_spinner.setAdapter(dataAdapter);
			}
		}
	}
	
	/**
	 * Position 0 clears stateID; any other position takes the "ID" of the matching fetched state
	 * row.
	 */
	public void PrepareStateSpinner() {
		
		state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
				if (i == 0) {
					stateID = "";
				} else {
					// Shifted by one for the "All States" entry. For example, position 1 reads
					// stateRows.get(0).
					stateID = stateRows.get(i - 1).get("ID");
					// Writes the picked state ID to standard output.
					System.out.println(stateID);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}

	public void InitializeString(){
		str_name = "";
		boardingID = "";
		groomingID = "";
		brandID = "";
		vetID = "";
		stateID = "";
	}
	
	/**
	 * Takes a View, the signature Android uses for click handlers. The name is read from the text
	 * box at click time, while the other filters hold the latest spinner picks. setResult with
	 * RESULT_OK and then finish returns the extras to the activity that started this one for a
	 * result.
	 */
	public void SearchData(View v){
		str_name = name_lbl.getText().toString();
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("name", str_name);
		returnIntent.putExtra("boardingID", boardingID);
		returnIntent.putExtra("groomingID", groomingID);
		returnIntent.putExtra("brandID", brandID);
		returnIntent.putExtra("vetID", vetID);
		returnIntent.putExtra("stateID", stateID);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The action-bar up arrow behaves like the back key, which closes the screen without
			// calling setResult, so no filter extras are returned.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy so that any task still pending skips its onPostExecute
		// work.
		isRunning = false;
	}
}
