/*
 * Shows a form for adding a new postal address or editing an existing one for the logged-in
 * member, and posts it as signed JSON to the server. onCreate wires the views, computes one
 * timestamp and HMAC hash, and starts two background lookups that fill the state spinner and the
 * country autocomplete. In edit mode the launching intent supplies the current values, which
 * prefill the form. On submit, LongOperation reads the fields again, turns the typed country name
 * into its ID through countryRows, and closes the activity with RESULT_OK only when the server
 * answers 200.
 */
package com.app.petster.myaddress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LongTaskHelper;
import com.app.petster.networkUtils.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddAddressActivity extends Activity {

	

	/**
	 * Form inputs; their text is read both in the submit listener and again in LongOperation just
	 * before sending.
	 */
	EditText title_lbl, street_lbl, street2_lbl, city_lbl,postcode_lbl;
	EditText phone_lbl,fax_lbl,email_lbl;
	Spinner state_spinner, public_spinner, primary_spinner;
	/**
	 * child1 is the one request body reused by every submit, so each send overwrites the same
	 * keys; jsonResponse holds the last parsed server reply.
	 */
	JSONObject child1, jsonResponse;
	Button submit;
	/**
	 * PUBLIC_KEY is sent in every request body and, joined with the timestamp, is the message
	 * signed with SECRET_KEY.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY"; 
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	/**
	 * Error carries the message of the last network exception to onCancelled; timeStamp and
	 * hash_key are computed once in onCreate and reused by every request, including both lookups.
	 */
	String Error = null, timeStamp, hash_key;
	String str_title, str_street, str_street2, str_city, str_postcode, str_state;
	/**
	 * str_public and str_primary hold spinner positions as strings, "0" for No and "1" for Yes;
	 * str_state holds a state ID once the state spinner reports a selection.
	 */
	String str_phone, str_fax, str_email, str_public, str_primary, str_country;
	SessionManager session;
	/**
	 * action "edit" selects the edit endpoint and prefill; any other value is treated as add.
	 * address_id is set only in edit mode.
	 */
	String action,address_id;
	
	AlertDialog.Builder builder;
	AlertDialogManager alert = new AlertDialogManager();
	JSONArray contacts1 = null;
	HmacSHA1 getHmacSHA1;
	AutoCompleteTextView country_lbl;
	/**
	 * Each row maps "Name" and "ID"; both lists are null until their background task finishes.
	 */
	ArrayList<HashMap<String, String>> stateRows, countryRows;
	String countries[], stateArray[];
	String memberID;
	String DOM_NAME;

	// for Task helper
	LongTaskHelper TaskHelper;
	/**
	 * Gates both lookup tasks; nothing in this class sets it to false.
	 */
	boolean isRunning = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_myaddress_form);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		// The session's "id" entry becomes MemberID in every posted address.
		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		memberID = user.get("id");
		
     	// color
		int color = getResources().getColor(R.color.purple_profile);
    	getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		
    	getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">"+"Add New Address"+"</font><b>"));
		
		title_lbl = (EditText)findViewById(R.id.title_lbl);
		street_lbl = (EditText)findViewById(R.id.street1_lbl);
		street2_lbl = (EditText)findViewById(R.id.street2_lbl);
		city_lbl = (EditText)findViewById(R.id.city_lbl);
		postcode_lbl = (EditText)findViewById(R.id.postcode_lbl);
		phone_lbl = (EditText)findViewById(R.id.phone_lbl);
		fax_lbl = (EditText)findViewById(R.id.fax_lbl);
		email_lbl = (EditText)findViewById(R.id.email_lbl);
		state_spinner = (Spinner) findViewById(R.id.spinner_state);
		public_spinner = (Spinner) findViewById(R.id.public_spinner);
		primary_spinner = (Spinner) findViewById(R.id.primary_spinner);
		country_lbl = (AutoCompleteTextView) findViewById(R.id.country_lbl);

	      // action
			final Intent intent = getIntent();
			// action is compared with equals() without a null check, so the launching intent must
			// carry the "action" extra.
			action = intent.getStringExtra("action");
			// get time stamp
			getHmacSHA1 = new HmacSHA1();
			// If signing fails, the exception is only printed and hash_key stays null, yet the
			// lookups and the submit still run.
			try {
				timeStamp = getHmacSHA1.getCurrentTimeStamp();
				hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+ timeStamp,SECRET_KEY);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		     // JSON Child
			child1 = new JSONObject();
		    // SUBMIT ARROWS FOR VALUES TO SEND TO SERVER
			submit = (Button) findViewById(R.id.send_btn);
			submit.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	// Reads every field at click time so the checks below see exactly what is on
			    	// screen.
			    	str_title = title_lbl.getText().toString();
			    	str_street = street_lbl.getText().toString();
			    	str_street2 = street2_lbl.getText().toString();
			    	str_city = city_lbl.getText().toString();
			    	str_postcode = postcode_lbl.getText().toString();
			    	str_phone = phone_lbl.getText().toString();
			    	str_fax = fax_lbl.getText().toString();
			    	str_email = email_lbl.getText().toString();

			   
			     // All eight text fields are required, including Street2 and fax; whitespace-only
			     // input counts as empty.
			     if (str_title.trim().length() > 0 && str_street.trim().length() > 0 && str_street2.trim().length() > 0 && str_city.trim().length() > 0 
			    		    && str_postcode.trim().length() > 0 && str_phone.trim().length() > 0 
			    			&& str_fax.trim().length() > 0 && str_email.trim().length() > 0) {
			    		

			    		if(str_email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+") || str_email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+")){
			    			
			    			// A fresh LongOperation is built on every click because an AsyncTask
			    			// instance can execute only once.
			    			if(action.equals("edit")){
			                    String url = DOM_NAME+"memberaddress/editprocess/"+address_id;			    				
							    new LongOperation().execute(url);
							    }else{
			                    String url = DOM_NAME+"memberaddress/addprocess";			    				
							    new LongOperation().execute(url);
							    }
			    			
			    		}else{
			    			alert.showAlertDialog(AddAddressActivity.this,"Error","Invalid E-mail format!",false);
			    		}

			    	} else {
			    		alert.showAlertDialog(AddAddressActivity.this, "Failed..", "Please fill out all required fields", false);
			    	}
					
			    }
			});
			// Long task helper
			TaskHelper = new LongTaskHelper();
		// state and country id
		new LongTaskHelperState().execute();
		// Neither lookup waits for the other, so countryRows may still be null if the user submits
		// before it arrives.
		new LongTaskHelperCountry().execute();
	    // setup 'PUBLIC', 'PRIMARY' SPINNER
		SetupPrimarySpinner();
		// The adapters must exist before SetText below, since setSelection picks positions in
		// them.
		SetupPublicSpinner();
			// Edit mode copies the intent extras into the shared fields; "State" holds a state
			// name here, which the state task later looks up by name.
			if(action.equals("edit")){
				address_id = intent.getStringExtra("ID");
		    	str_title = intent.getStringExtra("Title");
		    	str_street = intent.getStringExtra("Street");
		    	str_street2 = intent.getStringExtra("Street2");
		    	str_city = intent.getStringExtra("City");
		    	str_postcode = intent.getStringExtra("Postcode");
		    	str_state = intent.getStringExtra("State");
		    	str_country = intent.getStringExtra("Country");
		    	str_phone = intent.getStringExtra("PhoneNo");
		    	str_fax = intent.getStringExtra("FaxNo");
		    	str_email = intent.getStringExtra("Email");
		    	str_primary = intent.getStringExtra("Main");
		    	str_public = intent.getStringExtra("Public");
		    	SetText();
		    	
			}
	}
	
	/**
	 * Fills the inputs from the str_ fields in edit mode; the state spinner is set later, once the
	 * state list has loaded.
	 */
	public void SetText(){
		// edit current
		title_lbl.setText(str_title);
    	street_lbl.setText(str_street);
    	street2_lbl.setText(str_street2);
    	city_lbl.setText(str_city);
    	postcode_lbl.setText(str_postcode);
    	phone_lbl.setText(str_phone);
    	fax_lbl.setText(str_fax);
    	email_lbl.setText(str_email);
    	country_lbl.setText(str_country);
    	// set spinner
    	primary_spinner.setSelection(Integer.parseInt(str_primary));
    	public_spinner.setSelection(Integer.parseInt(str_public));
		
	}
	
	/**
	 * Linear search of countryRows for an exact, case-sensitive name match; the first match wins
	 * and an unknown name yields "". For example, text matching the row whose Name is "Spain"
	 * returns that row's ID.
	 */
	public String GetCountryCode(String countryName){
		String countryCode = "";
		HashMap<String, String> hmap;
		for (int i = 0 ; i < countryRows.size(); i ++){
			hmap =  countryRows.get(i);
			if(hmap.get("Name").equals(countryName)){
				
				countryCode = hmap.get("ID");
				break;
			}
		}
		
		return countryCode;
	}
	
	/**
	 * Returns the index of the first row whose Name equals stateName, or 0 when none matches,
	 * which falls back to the first state in the list.
	 */
	public int GetSpinnerStatePosition(String stateName){
		int post = 0;
		HashMap<String, String> hmap;
		for (int i = 0 ; i < stateRows.size(); i ++){
			hmap =  stateRows.get(i);
			if(hmap.get("Name").equals(stateName)){
				
				post = i;
				break;
			}
		}
		
		return post;
	}
	
	/**
	 * Position 0 means No and 1 means Yes; the list order defines the value sent as Public.
	 */
	public void SetupPublicSpinner(){
		
		List<String> choices = new ArrayList<String>();
		choices.add("No");
		choices.add("Yes");
		
		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, R.id.g_type, choices);
        public_spinner.setAdapter(choiceAdapter);
        
        public_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				
				// A Spinner normally reports its initial selection once laid out, so str_public
				// starts as "0" even if the user never touches it.
				str_public = String.valueOf(position);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}
	
	/**
	 * Same No/Yes mapping as the public spinner, stored in str_primary and sent as Main.
	 */
	public void SetupPrimarySpinner(){
		
		List<String> choices = new ArrayList<String>();
		choices.add("No");
		choices.add("Yes");
		
		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, R.id.g_type, choices);
        primary_spinner.setAdapter(choiceAdapter);
        
        primary_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				
				str_primary = String.valueOf(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}
	
	/**
	 * The parameter stateRows shadows the field, and position indexes it directly, so this list
	 * must be in the same order as the adapter built from it.
	 */
	public void PrepareStateSpinner(final Spinner spinner_state, final ArrayList<HashMap<String, String>> stateRows){
		
		spinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				
				// Replaces a state name from the edit intent with the selected row's ID, which is
				// what the server receives as State.
				str_state = stateRows.get(position).get("ID");
				System.out.println("state code : " +str_state);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}
	
	@Override
	public void onBackPressed() {
        // Back always reports RESULT_CANCELED so the caller can tell that nothing was saved.
        setResult(RESULT_CANCELED);
		finish();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case android.R.id.home:
            // The action bar's up arrow behaves exactly like the back key.
            onBackPressed();
            
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	// SEND DATA to SERVER
	private class LongOperation extends AsyncTask<String, Void, Void> {
		int statusCode;
		String status, country_code;
		/**
		 * Each task owns its progress dialog, shown in onPreExecute and dismissed in either
		 * onPostExecute or onCancelled.
		 */
		private ProgressDialog Dialog = new ProgressDialog(AddAddressActivity.this);
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
			    // The URL is the add or edit endpoint chosen in the click listener.
			    httpPost = new HttpPost(urls[0]);
		    	str_title = title_lbl.getText().toString();
		    	str_street = street_lbl.getText().toString();
		    	str_street2 = street2_lbl.getText().toString();
		    	str_city = city_lbl.getText().toString();
		    	str_postcode = postcode_lbl.getText().toString();
		    	str_country = country_lbl.getText().toString();
		    	str_phone = phone_lbl.getText().toString();
		    	str_fax = fax_lbl.getText().toString();
		    	str_email = email_lbl.getText().toString();
		    	
		    	// Country is sent as the ID looked up from the typed name, so free text outside
		    	// the suggestion list is sent as "".
		    	country_code = GetCountryCode(str_country);
				
					try {
						child1.put("MemberID", memberID);
						child1.put("Title", str_title);
						child1.put("Street", str_street);
						child1.put("Street2", str_street2);
						child1.put("City", str_city);
						child1.put("Postcode", str_postcode);
						// org.json drops a key whose value is null, so State is left out if no
						// state has been selected yet.
						child1.put("State", str_state);
						child1.put("Country", country_code);
						child1.put("PhoneNo", str_phone);
						child1.put("FaxNo", str_fax);
						child1.put("Email", str_email);
						child1.put("Main", str_primary);
						child1.put("Public", str_public);
						child1.put("PublicKey", PUBLIC_KEY);
						child1.put("Timestamp", timeStamp);
						child1.put("Hash", hash_key);
						StringEntity se = new StringEntity(child1.toString());
						httpPost.setEntity(se);
						// Blocks this background thread until the server replies; any network
						// failure goes to the outer catch blocks.
						HttpResponse response = httpClient.execute(httpPost,
								httpContext);
						HttpEntity entity = response.getEntity();
						String jsonString = EntityUtils.toString(entity);
						jsonResponse = new JSONObject(jsonString);
						StatusLine statusLine = response.getStatusLine();
						statusCode = statusLine.getStatusCode();
						
						// A 200 reply shows its Status text, while any other code shows the
						// server's Message text.
						if (statusCode == 200) {
						
						status = jsonResponse.getString("Status");
							System.out.println("status Code : " + statusCode);
						
					} else {
						System.out.println("status Code : " + statusCode);
						status = jsonResponse.getString("Message");
					}

					System.out.println("Send " + child1.toString());
					System.out.println("Res " + jsonString);

				} catch (JSONException e) {
					// A reply that is not the expected JSON is a failed save.
					statusCode = 0;
					status = "Error : " + e.getMessage();
					e.printStackTrace();
				}

			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				// Cancelling routes completion to onCancelled instead of onPostExecute, so the
				// form stays open and the error message is shown.
				cancel(true);
			} catch (IOException e) {
				Error = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Close progress dialog
			Dialog.dismiss();
			// An empty concatenation guards against a null status, which would show "null".
			Toast.makeText(getApplicationContext(), "" + status,
					Toast.LENGTH_LONG).show();
			// Only a saved address closes the form; a failure keeps it open for another try.
			if (statusCode == 200) {
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			Dialog.dismiss();
			// Error was set from the exception caught in doInBackground.
			Toast.makeText(getApplicationContext(), "Error : " + Error,
					Toast.LENGTH_LONG).show();
		}
	}

	// get options from server
	private class LongTaskHelperCountry extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Replaces countryRows with the helper's result; the empty list created first is
			// discarded immediately.
			if(isRunning){
				countryRows = new ArrayList<HashMap<String, String>>();
				countryRows = TaskHelper.GetCountry(PUBLIC_KEY, timeStamp, hash_key);
			}
			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(isRunning){
				
				// list
				List<String> names = new ArrayList<String>();
				// Show the Result Options after finished fetching 
				
				for (Map<String, String> map : countryRows) {
					names.add(map.get("Name"));
				}

				// countries keeps the order of countryRows, and GetCountryCode maps a chosen name
				// back to its ID.
				countries = names.toArray(new String[names.size()]);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						AddAddressActivity.this,
						android.R.layout.simple_list_item_1, countries);

				country_lbl.setAdapter(adapter);
		
			}
			
  
		}
	}

// get state
	private class LongTaskHelperState extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			if(isRunning){
				
				stateRows = new ArrayList<HashMap<String, String>>();
				// Same pattern as the country lookup, filling stateRows for the state spinner.
				stateRows = TaskHelper.GetState(PUBLIC_KEY, timeStamp, hash_key);
				
			}
			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(isRunning){

				System.out.println("State " + stateRows);
				// list
				List<String> names = new ArrayList<String>();
				// Show the Result Options after finished fetching
				
				for (Map<String, String> map : stateRows) {
					names.add(map.get("Name"));
				}
	
				stateArray = names.toArray(new String[names.size()]);
	
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						AddAddressActivity.this,
						android.R.layout.simple_list_item_1, stateArray);
	
				Spinner spinner_state = (Spinner) findViewById(R.id.spinner_state);
				spinner_state.setAdapter(adapter);
				
				// Selects the saved state by name before the listener is attached; a name that is
				// not found selects the first state.
				if(action.equals("edit")){
					                      //return current position spinner
					int post = GetSpinnerStatePosition(str_state);				
					spinner_state.setSelection(post);
				}
				
				// Attaching the listener last means str_state becomes an ID once the spinner
				// reports its selection.
				PrepareStateSpinner(spinner_state, stateRows);
			}
			
		}
	}
}
