/*
 * Search form for suppliers that offers only a name box and a state spinner, and returns the name
 * and the picked state ID to the calling activity. onCreate signs the public key and a timestamp,
 * binds the two views and starts one background task that fetches the state rows. When that task
 * finishes, it fills the spinner and only then attaches the selection listener, so lookups always
 * find stateRows filled. isRunning is cleared in onDestroy so a late result leaves the spinner
 * alone.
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
public class PetSupplierActivitySearch extends Activity {
	
	HmacSHA1 getHmacSHA1 = new HmacSHA1();
    String timeStamp;
    String hash_key;
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    
	EditText name_lbl;
	/**
	 * Set by the state listener to the picked row's "ID", or to an empty string for the "All
	 * States" entry.
	 */
	String stateID;
	
	LongTaskHelper TaskHelper;
	/**
	 * Filled by LongTaskHelperState; index i - 1 matches spinner position i because "All States"
	 * sits in front.
	 */
	ArrayList<HashMap<String, String>> stateRows;
	
	boolean isRunning = true;
	
	Spinner state_spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_supplier_form);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Search</font><b>"));
        
        // Sign the public key and timestamp for the API requests
        try {
            timeStamp = getHmacSHA1.getCurrentTimeStamp();
            // Each exception below is only printed, so a failure leaves timeStamp or hash_key null
            // and the fetch still runs with them.
            hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        name_lbl = (EditText) findViewById(R.id.name_lbl);
       
        state_spinner = (Spinner) findViewById(R.id.state_spinner);
        
        TaskHelper = new LongTaskHelper();
        
        // This is the only fetch on this screen. The state listener is attached in its
        // onPostExecute, not here.
        new LongTaskHelperState().execute();
        
       
    }
	/**
	 * Takes a View, as Android click handlers do. Sends stateID and the text typed into the name
	 * box, sets RESULT_OK and closes the screen.
	 */
	public void SearchData(View v){
		String str_name = name_lbl.getText().toString();
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("stateID", stateID);
		returnIntent.putExtra("name", str_name);
		
		// Prints the state ID being returned to standard output.
		System.out.println(stateID);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
	
	/**
	 * Fetches the state rows off the UI thread, then shows "All States" followed by each row's
	 * "Name".
	 */
	private class LongTaskHelperState extends AsyncTask< String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			stateRows = TaskHelper.GetState(PUBLIC_KEY, timeStamp, hash_key);
			return "Executed";
		}
		protected void onPostExecute(String result) {
			// Skips updating the views once onDestroy has run.
			if(isRunning){
				List<String> list = new ArrayList<String>();
				list.add("All States");
				for(Map<String, String> state : stateRows){
					list.add(state.get("Name"));
				}
				String[] stateArray = list.toArray(new String[list.size()]);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PetSupplierActivitySearch.this, android.R.layout.simple_list_item_1, stateArray);
				state_spinner.setAdapter(dataAdapter);
				// The listener is attached only after stateRows is filled and the adapter is
				// set, so every selection it receives can be looked up.
				PrepareStateSpinner();
			}
		}
	}
	
	/**
	 * Called from LongTaskHelperState.onPostExecute, after the adapter is set.
	 */
	public void PrepareStateSpinner() {
		
		state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
				if (i == 0) {
					stateID = "";
				} else {
					// Shifted by one for the "All States" entry. For example, position 2 reads
					// stateRows.get(1).
					stateID = stateRows.get(i - 1).get("ID");
					System.out.println(stateID);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
	}

	/**
	 * Resets the state filter to the "All States" value, an empty string.
	 */
	public void InitializeString(){
		stateID = "";
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The up arrow acts like back and finishes without setting a result, so the caller
			// gets no extras.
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
		// Cleared after super.onDestroy so that a fetch still pending skips filling the spinner.
		isRunning = false;
	}
}
