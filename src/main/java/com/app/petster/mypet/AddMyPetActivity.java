/*
 * Shows a form that creates a new pet or edits an existing one, depending on the "action" intent
 * extra. onCreate signs a timestamp once and starts a background fetch of pet types. The types
 * fill the type spinner, and choosing a type fetches that type's breeds into the breed spinner;
 * the chosen IDs are kept in fields. In edit mode the form is filled from a serialized pet map in
 * the intent, and extra controls set the die and lost flags. Submitting checks the required fields
 * and connectivity, then posts every field as JSON with the key, timestamp and hash; a 200
 * response finishes the activity with RESULT_OK.
 */
package com.app.petster.mypet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LongTaskHelper;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AddMyPetActivity extends Activity {
	HmacSHA1 getHmacSHA1 = new HmacSHA1();
	/**
	 * PUBLIC_KEY joined with the timestamp is the HMAC input and SECRET_KEY is the HMAC key;
	 * PUBLIC_KEY is also sent with every request.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Base URL prefix; endpoint paths such as "pet/addprocess/" are appended to it.
	 */
	String DOM_NAME;
	SessionManager session;
	/**
	 * memberID comes from the session. petID is set only in edit mode and is appended to the edit
	 * URL and passed to the medical and image screens.
	 */
	String memberID, petID;
	/**
	 * timeStamp and hash_key are computed once in onCreate and reused by every request this screen
	 * makes.
	 */
	String timeStamp;
	String hash_key;
	JSONObject jsonResponse;
	JSONObject child1;
	String str_name, str_chip, str_color, str_dob, str_des, str_lostDate,str_lostMsg;
	/**
	 * Hold "0" or "1" flags. Only edit mode assigns them, so in add mode they stay null.
	 */
	String str_die, str_lost;
	String pet_type, pet_breed, pet_gender;
	/**
	 * In edit mode typeID, genderID and breedID start with the intent's values and are replaced by
	 * spinner selections.
	 */
	String action, genderID, typeID, breedID;
	String petName;
	EditText name_lbl, microchip_lbl, description_lbl, dob_lbl, date_lost_lbl,lost_msg_lbl, color_lbl;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, one per date field.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID2 = 1112;
	/**
	 * Initial date for a newly built picker dialog; both pickers write the picked date back here.
	 */
	private int year;
	private int month;
	private int day;

	LongTaskHelper TaskHelper;
	ArrayList<HashMap<String, String>> typeRows;
	ArrayList<HashMap<String, String>> breedRows;

	Spinner found_spinner,type_spinner, gender_spinner, breed_spinner;

	String[] type;
	String[] breed;
	String[] gender;

	public AddMyPetActivity() {

	}

	/**
	 * Cleared in onDestroy; each task checks it before touching views or showing dialogs.
	 */
	boolean isRunning = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_mypet_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		int color = getResources().getColor(R.color.green_mypet);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
	
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Create Pet</font><b>"));

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		// Session class instance
		session = new SessionManager(getApplicationContext());
		HashMap<String, String> db = session.getUserDetails();

		// The member id under the session key "id" goes into every submitted pet as MemberID.
		memberID = db.get("id");

		// Get timestamp and hash key
		try {
			// If signing throws, only the stack trace is printed and hash_key stays null.
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		name_lbl = (EditText) findViewById(R.id.name_lbl);
		microchip_lbl = (EditText) findViewById(R.id.microchip_lbl);
		description_lbl = (EditText) findViewById(R.id.description_lbl);
		dob_lbl = (EditText) findViewById(R.id.dob_lbl);
		date_lost_lbl = (EditText) findViewById(R.id.dateLost_lbl);
		lost_msg_lbl = (EditText) findViewById(R.id.lostMsg_lbl);
		color_lbl = (EditText) findViewById(R.id.color_lbl);
	
		type_spinner = (Spinner) findViewById(R.id.type_spinner);
		gender_spinner = (Spinner) findViewById(R.id.gender_spinner);
		breed_spinner = (Spinner) findViewById(R.id.breed_spinner);
		found_spinner = (Spinner) findViewById(R.id.found_spinner);

		typeRows = new ArrayList<HashMap<String, String>>();
		breedRows = new ArrayList<HashMap<String, String>>();
		TaskHelper = new LongTaskHelper();

		// onPostExecute of this task reads action, which is assigned further down. That works
		// because onPostExecute runs on the UI thread, only after onCreate has returned.
		new LongTaskPetType().execute();

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		dob_lbl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog(DATE_PICKER_ID);
			}
		});

		date_lost_lbl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog(DATE_PICKER_ID2);
			}
		});
		// The extra must be present. Any value but "edit" skips the prefill and the extra
		// controls.
		Intent in = getIntent();
		action = in.getStringExtra("action");
		if (action.equals("edit") ) {
			// The pet map's keys (ID, Name, TypeID, GenderID, Breed, Die, Lost and so on) feed the
			// prefill below.
			HashMap<String, String> petList = (HashMap<String, String>) in.getSerializableExtra("adapter");
			petID = petList.get("ID");
			petName = petList.get("Name");
			
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">"+petName+"</font><b>"));
			SetEditText(petList);
			PreparePetLostSpinner();
			
			CheckBox check_die = (CheckBox) findViewById(R.id.chkAggrement);	
			check_die.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checking sets str_die to "1"; unchecking sets it back to "0".
					str_die = ((CheckBox) v).isChecked() ? "1" : "0";
				}
			});
			
			CheckBox check_lost = (CheckBox) findViewById(R.id.lost_check);	
			check_lost.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout xtra_lost_layout = (LinearLayout) findViewById(R.id.xtra_lost_layout);
					if (((CheckBox) v).isChecked()) {
						// Checking sets str_lost to "1" and shows the extra fields; unchecking sets it
						// back to "0" and hides them.
						str_lost = "1";
						xtra_lost_layout.setVisibility(View.VISIBLE);
					}else{
						str_lost = "0";
						xtra_lost_layout.setVisibility(View.GONE);
					}
				}
			});
			
			// Runs after the checkbox listeners are attached and sets str_die and str_lost from
			// the stored values. The listeners change them only on later clicks.
			HideShowLayout(petList);
		}
		// Called last so that in edit mode genderID has already been read from the pet map.
		PreparePetGenderSpinner();

	}
	/**
	 * Takes a View so it can serve as a click handler. Only name, microchip, color, DOB and
	 * description must be non-blank; the type, breed and lost fields are not checked here.
	 */
	public void SubmitCreatePet(View v) {
		str_name = name_lbl.getText().toString();
		str_chip = microchip_lbl.getText().toString();
		str_color = color_lbl.getText().toString();
		str_dob = dob_lbl.getText().toString();
		str_des = description_lbl.getText().toString();

		if (str_name.trim().length() > 0 && str_chip.trim().length() > 0
				&& str_color.trim().length() > 0
				&& str_dob.trim().length() > 0
				&& str_des.trim().length() > 0) {

			CheckInternetConnection();

		} else {
			alert.showAlertDialog(AddMyPetActivity.this, "Failed..",
					"Please fill out all required fields", false);
		}

	}

	/**
	 * Stores typeID, genderID and breedID for the spinners to preselect once their data arrives.
	 * The Breed value is later compared against breed names by GetSpinnerStatePosition.
	 */
	public void SetEditText(HashMap<String, String> petList) {
		 typeID = petList.get("TypeID");
		 str_name = petList.get("Name");
		 genderID = petList.get("GenderID");
		 str_des = petList.get("Description");
		 str_chip = petList.get("Microchip");
		 str_color = petList.get("Color");
		 breedID = petList.get("Breed");
		 str_dob = petList.get("DOB");
		 
		 name_lbl.setText(str_name);
		 description_lbl.setText(str_des);
		 microchip_lbl.setText(str_chip);
		 color_lbl.setText(str_color);
		 dob_lbl.setText(str_dob);
		 // Lets the description field grow to show all lines of the stored text.
		 description_lbl.setMaxLines(Integer.MAX_VALUE);
	}
	
	public void CheckInternetConnection() {
		boolean isConnected = NetworkUtil.getConnectionStatus(this);

		if (isConnected) {
			// "add" posts to the add endpoint. Any other action posts to the edit endpoint with
			// petID appended.
			if (action.equals("add")) {
				new SubmitCreatePetTask().execute(DOM_NAME + "pet/addprocess/");
			}else{
				new SubmitCreatePetTask().execute(DOM_NAME + "pet/editprocess/"+petID);
			}
			

		} else {
			alert.showAlertDialog(AddMyPetActivity.this, "Failed..",
					"No Internet Connection.!", false);

		}
	}

	/**
	 * Called only after typeRows is loaded, so each position indexes a loaded row.
	 */
	public void PreparePetTypeSpinner() {
		type_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				System.out.println(typeRows.get(position).get("Name")
						+ typeRows.get(position).get("ID"));
				typeID = typeRows.get(position).get("ID");

				// Each type selection starts a new breed fetch. Its result replaces breedRows
				// and the breed spinner's adapter.
				new LongTaskBreed().execute(typeID);

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	public void PreparePetGenderSpinner() {
		List<String> listGender = new ArrayList<String>();
		listGender.add("Male");
		listGender.add("Female");

		// Position 0 is Male and position 1 is Female; the listener below depends on this order.
		gender = listGender.toArray(new String[listGender.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, gender);
		gender_spinner.setAdapter(adapter);
		if (action.equals("edit")) {
			// Selects Male only when the stored value is exactly "Male"; any other value selects
			// Female.
			gender_spinner.setSelection(genderID.equals("Male") ? 0 : 1);
		}

		gender_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Stores a one-based id: Male at position 0 gives "1" and Female at position 1
				// gives "2".
				genderID = String.valueOf(position + 1);
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}
	public void PreparePetBreedSpinner() {
	
		breed_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				String name = parentView.getItemAtPosition(position).toString();
				// "No Breed" is the only item when the breed list is empty. It has no row in
				// breedRows, so breedID becomes empty.
				if(name.equals("No Breed")){
					breedID = "";
				}else{
					// Positions line up with breedRows because the adapter was built from it in
					// the same order.
					breedID = breedRows.get(position).get("ID");
					System.out.println("breed "+breedID +"--"+breedRows.get(position).get("Name"));
				}
				
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	/**
	 * Used only in edit mode, where the found layout may be shown.
	 */
	public void PreparePetLostSpinner() {

		List<String> choices = new ArrayList<String>();
		choices.add("Yes");
		choices.add("No");

		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout , R.id.g_type, choices);
		found_spinner.setAdapter(choiceAdapter);
		// Starts on "No".
		found_spinner.setSelection(1);
		found_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The position becomes str_lost: "Yes" at position 0 gives "0", and "No" at
				// position 1 gives "1".
				str_lost = String.valueOf(position);
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_ID:
			return new DatePickerDialog(this, pickerListener, year, month, day);
		case DATE_PICKER_ID2:
			return new DatePickerDialog(this, pickerListener2, year, month, day);
		}
		return null;
	}

	private OnDateSetListener pickerListener = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// DatePicker months are zero-based, so the month is shifted to 1 to 12 before
			// formatting.
			int month1 = month + 1;
			String date = StringBuilderDate(day, month1, year);
			dob_lbl.setText(date);
		}
	};
	private OnDateSetListener pickerListener2 = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			int month1 = month + 1;
			String date = StringBuilderDate(day, month1, year);
			date_lost_lbl.setText(date);
		}
	};
	
	/**
	 * Lost "1" with die "0" shows the found and die sections. Lost "0" with die "1" shows nothing
	 * more. Any other pair, such as "0" and "0", shows the lost and die sections. Both values must
	 * be present, because equals is called on them.
	 */
	public void HideShowLayout(HashMap<String, String> petList){
		str_die =  petList.get("Die");
		str_lost = petList.get("Lost");
		
		System.out.println("die "+str_die+" -- lost "+str_lost);
		
		LinearLayout die_layout = (LinearLayout) findViewById(R.id.pet_die_layout);
		LinearLayout found_layout = (LinearLayout) findViewById(R.id.pet_found_layout);
		LinearLayout lost_layout = (LinearLayout) findViewById(R.id.pet_lost_layout);
		
		if( str_lost.equals("1") && str_die.equals("0")){
			found_layout.setVisibility(View.VISIBLE); 
			die_layout.setVisibility(View.VISIBLE); 
			
		}else{
			if( str_lost.equals("0") && str_die.equals("1")){
				
			}else{
			lost_layout.setVisibility(View.VISIBLE); 
			die_layout.setVisibility(View.VISIBLE);
			}
		}
		

		
	}

	/**
	 * Zero-pads day and month to two digits and orders them day-month-year: day 5, month 3 and
	 * year y give "05-03-y".
	 */
	public String StringBuilderDate(int day, int month, int year){
		String m = "" + month;
		String d = "" + day;
		
		if (month < 10) {
			m = "0" + month;
		}
		if (day < 10) {
			d = "0" + day;
		}
	   return d+"-"+m+"-"+year;
	}
	/**
	 * Linear search of each row's "Name" for the given text. It returns the first match, or 0 when
	 * nothing matches, so the spinner falls back to its first item.
	 */
	public int GetSpinnerStatePosition(String stateName,
			ArrayList<HashMap<String, String>> rows) {

		int post = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).get("Name").equals(stateName)) {
				post = i;
				break;
			}
		}

		return post;
	}

	   @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
		   // The medical and image items pass petID, which only edit mode sets, so the menu is
		   // inflated only then. Returning true still shows an empty menu in add mode.
		   if(action.equals("edit")){
			   MenuInflater inflater = getMenuInflater();
		        inflater.inflate(R.menu.add_mypet_menu, menu);
		   }
	   
	        return true;
	    }
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	        boolean ret = true;
	        switch (item.getItemId()) {

	        // The action bar's up arrow acts like the back button.
	        case android.R.id.home:
				onBackPressed();
	            break;    
	            
	            
	        case R.id.manage_medical:
	        	viewMedical();
	            break;
	            
	        case R.id.manage_image:
	        	viewImage();
	            break;

	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	        }
	        return ret;
	    }


	private void viewMedical(){
		Intent i = new Intent(AddMyPetActivity.this, PetMedicalActivity.class);
		i.putExtra("petID", petID);
		i.putExtra("petName", petName);
		startActivity(i);
	}
	private void viewImage(){
		Intent i = new Intent(AddMyPetActivity.this, PetImageActivity.class);
		i.putExtra("petID", petID);
		i.putExtra("petName", petName);
		startActivity(i);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Set after super.onDestroy so that tasks still running skip their view updates.
		isRunning = false;
	}

	/**
	 * Fetches the breeds of one type id and rebuilds the breed spinner from them.
	 */
	private class LongTaskBreed extends AsyncTask<String, Void, String> {
		// The fetched breeds; they replace breedRows on the UI thread, together with the
		// spinner's adapter, so the breed listener never reads a list the spinner does not show.
		ArrayList<HashMap<String, String>> rows;

		@Override
		protected String doInBackground(String... TypeID) {
			
			// Runs off the UI thread. The type id is the single execute argument, and the
			// signature from onCreate is reused.
			rows = TaskHelper.GetPetBreed(PUBLIC_KEY, timeStamp,
					hash_key, TypeID[0]);
		
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips the spinner update if the activity has been destroyed, leaving breedRows
			// unchanged.
			if (isRunning) {
				breedRows = rows;
				List<String> listBreed = new ArrayList<String>();
				
				// An empty result shows the single "No Breed" item, which the breed listener maps
				// to an empty breedID.
				if(breedRows.size()==0){
					listBreed.add("No Breed");
				}else{
					for (Map<String, String> map : breedRows) {
						listBreed.add(map.get("Name"));
					}
				}
				
				breed = listBreed.toArray(new String[listBreed.size()]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						AddMyPetActivity.this, android.R.layout.simple_list_item_1,
						breed);
				breed_spinner.setAdapter(adapter);
				if (action.equals("edit")) {
					// In edit mode the stored breed value is looked up by name; with no match the
					// first breed is selected.
					int post = GetSpinnerStatePosition(breedID, breedRows);
					breed_spinner.setSelection(post);
				}
				// The listener is attached after the adapter and selection are set, and again
				// after each fetch.
				PreparePetBreedSpinner();
			}
		}
	}
	/**
	 * Fetches all pet types once, from onCreate, and fills the type spinner.
	 */
	private class LongTaskPetType extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// typeRows is assigned directly on the background thread; the UI reads it only in
			// onPostExecute.
			typeRows = TaskHelper.GetPetTypeTask(PUBLIC_KEY, timeStamp,
					hash_key, null);
			System.out.println("State " + typeRows);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (isRunning) {
				List<String> listType = new ArrayList<String>();
				for (Map<String, String> map : typeRows) {
					listType.add(map.get("Name"));
				}
				type = listType.toArray(new String[listType.size()]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						AddMyPetActivity.this,
						android.R.layout.simple_list_item_1, type);
				type_spinner.setAdapter(adapter);
				if (action.equals("edit")) {
					// In edit mode the stored type value is matched against type names, falling
					// back to the first type.
					int post = GetSpinnerStatePosition(typeID, typeRows);
					type_spinner.setSelection(post);
				}
				// Attaching the listener here lets type selections start breed fetches only once
				// typeRows is filled.
				PreparePetTypeSpinner();
			}
		}

	}
	/**
	 * Posts the pet as JSON to the URL given to execute. On a 200 response it ends the activity;
	 * on a network error it cancels itself and shows an alert.
	 */
	private class SubmitCreatePetTask extends
			AsyncTask<String, Void, Void> {
		/**
		 * Built when the task is created, which happens on the UI thread in
		 * CheckInternetConnection.
		 */
		private ProgressDialog Dialog = new ProgressDialog(AddMyPetActivity.this);
		HttpPost httpPost;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		String status;
		int statusCode;
		protected void onPreExecute() {
			Dialog.setMessage("Sending Data..");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				System.out.println(urls[0]);
				httpPost = new HttpPost(urls[0]);				
				
				// Reads the text fields again, including the lost date and message that
				// SubmitCreatePet did not read.
				str_name = name_lbl.getText().toString();
				str_chip = microchip_lbl.getText().toString();
				str_color = color_lbl.getText().toString();
				str_dob = dob_lbl.getText().toString();
				str_des = description_lbl.getText().toString();
				str_lostDate = date_lost_lbl.getText().toString();
				str_lostMsg = lost_msg_lbl.getText().toString();
				
				try {

					child1 = new JSONObject();
					child1.put("MemberID", memberID);
					child1.put("TypeID", typeID);
					child1.put("Name", str_name);
					child1.put("GenderID", genderID);
					child1.put("Description", str_des );
					child1.put("Microchip", str_chip );
					child1.put("Color", str_color);
					child1.put("Breed", breedID);
					child1.put("DOB", str_dob);
					child1.put("Die", str_die);
					// Values that are still null, such as str_die and str_lost in add mode, leave
					// their key out, because JSONObject.put with a null value removes the mapping.
					child1.put("Lost", str_lost);
					child1.put("LostMessage", str_lostMsg);
					child1.put("DateLost", str_lostDate);
					child1.put("PublicKey", PUBLIC_KEY);
					child1.put("Timestamp", timeStamp);
					child1.put("Hash", hash_key);

					StringEntity se = new StringEntity(child1.toString(), "UTF-8");
					httpPost.setEntity(se);
					HttpResponse response = httpClient.execute(httpPost,
							httpContext);
					HttpEntity entity = response.getEntity();

					String jsonString = EntityUtils.toString(entity);
					// The body is parsed before the status is read. A non-JSON body throws
					// JSONException, caught below, so statusCode stays 0 and the activity is not
					// finished.
					jsonResponse = new JSONObject(jsonString);

					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();

					if (statusCode == 200) {
						// Status is read only on 200; otherwise status stays null and the toast
						// shows "null".
						status = jsonResponse.getString("Status");
						System.out.println("status Code : " + statusCode);

					} else {
						System.out.println("status Code : " + statusCode);
					}
					System.out.println("Send " + child1.toString());
					System.out.println("Res " + jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				// A cancelled task runs onCancelled instead of onPostExecute.
				cancel(true);
			} catch (IOException e) {
				// Both ClientProtocolException and IOException cancel the task, so onCancelled
				// runs instead of onPostExecute.
				cancel(true);
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "" + status,
					Toast.LENGTH_LONG).show();
			// Only a 200 response returns RESULT_OK to the caller and closes the form; any other
			// code leaves the form open for another try.
			if (statusCode == 200) {
				setResult(Activity.RESULT_OK);
				finish();
			}

		}

		@Override
		protected void onCancelled() {
			// If the activity has been destroyed, the progress dialog is not dismissed and no
			// alert is shown.
			if (isRunning) {
				Dialog.dismiss();
				alert.showAlertDialog(AddMyPetActivity.this, "Failed..",
						"No Internet Connection.!", false);
			}
		}
	}
}
