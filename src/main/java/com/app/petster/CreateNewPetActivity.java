/*
 * Builds a form for registering a new pet and posts it as JSON to the server. onCreate wires up
 * the views, signs requests with an HMAC over the public key and a timestamp, and starts two
 * background tasks that download the pet type and breed lists into the spinner and autocomplete
 * field. On submit, add_new_pet checks that the text fields are not blank and starts
 * addNewPetTask. That task maps the chosen type and breed names to server IDs using the downloaded
 * arrays, then posts the payload. The arrays, the signature fields and the shared JSON object are
 * activity fields used by all three tasks.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.petster.helper.AlertDialogManager;
import com.app.petster.networkUtils.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class CreateNewPetActivity extends Activity implements AdapterView.OnItemSelectedListener{
	
	// Holds the message of a network exception from addNewPetTask; onCancelled shows it in a
	// toast.
	String Error = null;
	String DOM_NAME;
	AlertDialogManager alert = new AlertDialogManager();
	// Both arrays stay null until the matching download gets a 200 response with a Content array;
	// the ID lookups in addNewPetTask skip their loops while they are null.
	JSONArray jsonBreedsArray = null;
	JSONArray jsonTypesArray = null;
	JSONObject jsonBreedsObj,jsonTypesObj;
	Spinner type_lbl,gender_lbl,enable_lbl;
	EditText member_lbl,des_lbl,microchip_lbl,color_lbl,breedOthers_lbl,dob_lbl,name_lbl;
	// Current date to start with, used to open the date picker; after a pick, month holds the
	// 1-based value that onDateSet shows.
	private int year;
	private int month;
	private int day;
	Button submit;
	AutoCompleteTextView breed_lbl;	
	// Created once in onCreate and reused by every submission, so a second submit overwrites the
	// same keys rather than starting from an empty object.
	JSONObject jsonObjectNew,jsonResponse;
	
	SessionManager session;
	
	String str_type,str_member,str_name,str_des,str_color,str_breed,str_breedOthers,str_dob,str_gender,str_enable,str_microchip;
	
	// typeID and breedID are only set when a downloaded entry's Name matches the current
	// selection; otherwise they keep their earlier value or stay null.
	String str_memberID,typeID,breedID;
	
	// Computed once in onCreate, so every request from this screen carries the same timestamp and
	// hash.
	String timeStamp,hash_key;  
    HmacSHA1 getHmacSHA1;
	
	static final int DATE_PICKER_ID = 1111; 
	
	String[] breed;
	
	String newDay;
	String newMonth;
	
	
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    // Key of the array in each list response that holds the entries with Name and ID.
    public static final String TAG_CONTENT = "Content";
	
    @SuppressLint("CutPasteId")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: DOM_NAME and the signature must be set before the tasks are
        // created, because the tasks build their URLs in field initializers when they are
        // constructed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_pet_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00659d")));
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Create Pet</font><b>"));
        type_lbl = (Spinner) findViewById(R.id.type_lbl);
        member_lbl = (EditText) findViewById(R.id.member_lbl);
        // Read-only, since the member is always the logged-in user taken from the session below.
        member_lbl.setEnabled(false);
        name_lbl = (EditText) findViewById(R.id.name_lbl);
        gender_lbl = (Spinner) findViewById(R.id.gender_lbl);
        des_lbl = (EditText) findViewById(R.id.des_lbl);
        microchip_lbl = (EditText) findViewById(R.id.microchip_lbl);
        color_lbl = (EditText) findViewById(R.id.color_lbl);
        breed_lbl = (AutoCompleteTextView) findViewById(R.id.breed_lbl);
        breedOthers_lbl = (EditText) findViewById(R.id.breedOthers_lbl);
        dob_lbl = (EditText) findViewById(R.id.dob_lbl);
        enable_lbl = (Spinner) findViewById(R.id.enable_lbl);
        submit = (Button) findViewById(R.id.send_btn);
        
        submit.setOnClickListener(new View.OnClickListener(){
        	
        	public void onClick(View v) {
        		add_new_pet();
        	}
       	});
        
        // The order of the list sets the gender code that is sent: position 0 (Male) becomes "1"
        // and position 1 (Female) becomes "2" in add_new_pet.
        gender_lbl.setOnItemSelectedListener(this);
        List<String> gender_type = new ArrayList<String>();
        gender_type.add("Male");
        gender_type.add("Female");
        
        ArrayAdapter<String> gender_typeAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,R.id.g_type, gender_type);
        gender_lbl.setAdapter(gender_typeAdapter);
        
        enable_lbl.setOnItemSelectedListener(this);
        List<String> enabled = new ArrayList<String>();
        enabled.add("Yes");
        enabled.add("No");
        
        // Position 0 is "Yes" and position 1 is "No"; addNewPetTask turns these positions into "1"
        // and "0".
        ArrayAdapter<String> enabledAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,R.id.g_type, enabled);
        enable_lbl.setAdapter(enabledAdapter);
        
        // get the current date
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects as its initial
        // month.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        
	    dob_lbl.setOnClickListener(new View.OnClickListener() { 
	         @Override 
	         public void onClick(View v) {
	        	 // Goes through the activity's managed dialogs; onCreateDialog builds the picker
	        	 // for this id.
	        	 showDialog(DATE_PICKER_ID);
	         } 
	     }); 
	    
	    DomainName DOM = new DomainName();
	    DOM_NAME = DOM.getDomainName();

	    // HMAC-SHA1 request signature
	    getHmacSHA1 = new HmacSHA1();
		// The signature input is the public key followed by the timestamp, keyed with the secret
		// key. If any exception is caught, both fields stay null, and string concatenation then
		// puts the text "null" into the task URLs.
		try {
			 timeStamp = getHmacSHA1.getCurrentTimeStamp();
			 hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    
	    
	    // The session supplies the member ID that is sent as MemberID and the name that is shown
	    // in the member field.
	    session = new SessionManager(getApplicationContext());
	    
        // Get user data from session
        HashMap<String, String> user = session.getUserDetails();
        
        // get MemberID
        str_memberID = user.get("id");
        // name
        str_name = user.get("name");
        
        
        
        member_lbl.setText(str_name);
      
      
        
	    // Prefilled values count as non-empty text, so they pass the check in add_new_pet unless
	    // the user clears them.
	    name_lbl.setText("Pet Name");
	    des_lbl.setText("des");
	    microchip_lbl.setText("microchip");
	    
	    color_lbl.setText("Color");
	    breed_lbl.setText("Breed");
	    breedOthers_lbl.setText("BreedOterhs");
	    dob_lbl.setText("09-09-2014");
	    
	    // The two downloads run on their own and can finish in any order; submitting before they
	    // finish leaves the type and breed IDs unset.
	    new getBreedsTask().execute();
	    new getPetTypeTask().execute();
	    
	    jsonObjectNew = new JSONObject();
    }

	// Gathers the form values and starts the post only when every checked text field has non-blank
	// content. The breed and type are not part of this check.
	private void add_new_pet() {
		
		str_type = String.valueOf(type_lbl.getSelectedItem());
		str_member = member_lbl.getText().toString();
		str_name = name_lbl.getText().toString();
		// The selected position plus one gives the gender code, for example Female at position 1
		// becomes "2".
		str_gender = String.valueOf(gender_lbl.getSelectedItemPosition()+ 1);
	    str_des = des_lbl.getText().toString();
	    str_microchip = microchip_lbl.getText().toString();
	    
	    str_color = color_lbl.getText().toString();
	    str_breed = breed_lbl.getText().toString();
	    str_breedOthers = breedOthers_lbl.getText().toString();
	    str_dob = dob_lbl.getText().toString();
    	// The raw position is only checked for being non-empty here; addNewPetTask works out the
    	// value that is actually sent.
    	str_enable = String.valueOf(enable_lbl.getSelectedItemPosition());
    	
    	
    	
        // Each field is trimmed before its length is tested, so input made only of spaces counts
        // as empty and shows the alert.
        if(str_name.trim().length() > 0 && str_dob.trim().length() > 0 && str_member.trim().length() > 0
        		&& str_des.trim().length() > 0 && str_microchip.trim().length() > 0
        		&& str_color.trim().length() > 0 && str_breedOthers.trim().length() > 0
        		&& str_dob.trim().length() > 0 && str_enable.trim().length() > 0)
        {
        	new addNewPetTask().execute();
        }
        else
        {
        	alert.showAlertDialog(CreateNewPetActivity.this, "Sending failed..", "Text input is empty!", false);
        }
		
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {

	    // Only DATE_PICKER_ID gives a dialog; any other id returns null.
	    switch (id) {
	    case DATE_PICKER_ID:
	    	// open datepicker dialog. 
			// set date picker for current date 
			// add pickerListener listner to date picker
			return new DatePickerDialog(this, pickerListener, year, month,day);
	    }
	    return null;
	}
	
	// Writes the chosen date into the date-of-birth field as zero-padded day-month-year.
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when a date is set in the dialog, below method will be called.
		 
		@Override 
		 public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		 	year  = selectedYear;
			 // DatePicker months are zero-based, so one is added before display; March arrives as
			 // 2 and becomes 3.
			 month = selectedMonth+1;
			 day   = selectedDay;
			// Show selected date 
			
			if(month < 10)
			{
				newMonth ="0"+month;
				
			}
			else
			{
				newMonth =String.valueOf(month);
				
			}
			// Pads single digits so that day and month are always two characters.
			if(day < 10)
			{
				newDay = "0"+day;
			}
			else
			{
				newDay = String.valueOf(day);
			}
			
			// For example, picking 5 March 2014 gives newDay "05" and newMonth "03", and the field
			// shows "05-03-2014".
			dob_lbl.setText(new StringBuilder().append(newDay).append("-").append(newMonth).append("-").append(year));
		
		
		   }
    };
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	 // The action bar up arrow, turned on in onCreate, behaves like the back button.
    	 switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	     
    }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        parent.getItemAtPosition(position).toString();
    }
    
    // One instance is made per submit. Its URL and HttpPost are built when the instance is
    // constructed, from DOM_NAME as it is at that time.
    private class addNewPetTask extends AsyncTask<String, Void, Void>
	{
    	/**
    	 * Shown in onPreExecute and dismissed in both onPostExecute and onCancelled, so it closes
    	 * on either outcome.
    	 */
    	private ProgressDialog Dialog = new ProgressDialog(CreateNewPetActivity.this);
    	
    	private String addNewPetURL = DOM_NAME+"pet/addprocess";
    	HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(addNewPetURL);
		HttpResponse response;
		StatusLine statusLine ;
		int statusCode;
		@Override
        protected void onPreExecute() {
            Dialog.setMessage("Sending Data..");
            Dialog.show();
        }

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Reads the form again instead of using the values gathered in add_new_pet.
				str_type = String.valueOf(type_lbl.getSelectedItem());
	    		str_member = member_lbl.getText().toString();
	    		str_name = name_lbl.getText().toString();
	    		str_gender = String.valueOf(gender_lbl.getSelectedItemPosition()+ 1);
	    	    str_des = des_lbl.getText().toString();
	    	    str_microchip = microchip_lbl.getText().toString();
	    	    
	    	    str_color = color_lbl.getText().toString();
	    	    str_breed = breed_lbl.getText().toString();
	    	    str_breedOthers = breedOthers_lbl.getText().toString();
	    	    str_dob = dob_lbl.getText().toString();
	    	    // Maps the spinner position to the value that is sent: position 0 (Yes) becomes
	    	    // "1" and position 1 (No) becomes "0".
	    	    if(enable_lbl.getSelectedItemPosition()==0)
	    	    {
	    	    	 str_enable = String.valueOf(enable_lbl.getSelectedItemPosition()+ 1);
	    	    }
	    	    else
	    	    {
	    	    	
	    	    	 str_enable = String.valueOf(enable_lbl.getSelectedItemPosition()- 1);
	    	    }
			 
				try {
					// Goes through every entry with no early exit, so if two types share a name,
					// the ID of the last one is used.
					for(int i=0;jsonTypesArray != null && i<jsonTypesArray.length();i++){
						//looping through each objects in the array
					 
						//getting the object from current position
						JSONObject c = jsonTypesArray.getJSONObject(i);
						
						//parsing and storing information from the currnet object
						if(c.getString("Name").equals(str_type))
						{						
							typeID = c.getString("ID");
						}
					}
					
					// The breed is matched on the exact text in the autocomplete field, so typed
					// text that differs from every downloaded Name leaves breedID as it was.
					for(int i=0;jsonBreedsArray != null && i<jsonBreedsArray.length();i++){
						//looping through each objects in the array
					 
						//getting the object from current position
						JSONObject c = jsonBreedsArray.getJSONObject(i);
						
						//parsing and storing information from the currnet object
						if(c.getString("Name").equals(str_breed))
						{	
							breedID = c.getString("ID");
						}
					}
					
					// Sends the signature fields together with the form values; type and breed go
					// as the looked-up IDs, not as names.
					jsonObjectNew.put("PublicKey", PUBLIC_KEY);
					jsonObjectNew.put("Timestamp", timeStamp);
					jsonObjectNew.put("Hash", hash_key);
					jsonObjectNew.put("TypeID",typeID);
					jsonObjectNew.put("MemberID",str_memberID);
					jsonObjectNew.put("Name",str_name);
					jsonObjectNew.put("GenderID",str_gender);
					jsonObjectNew.put("Description",str_des);
					jsonObjectNew.put("Microchip",str_microchip);
					jsonObjectNew.put("Color",str_color);
					jsonObjectNew.put("Breed",breedID);
					jsonObjectNew.put("BreedOthers",str_breedOthers);
					jsonObjectNew.put("DOB",str_dob);
					jsonObjectNew.put("Enabled",str_enable);
					
					
					// Encodes the JSON text as UTF-8 so non-ASCII names and descriptions keep
					// their characters.
					StringEntity se = new StringEntity(jsonObjectNew.toString(), "UTF-8");
				
						// sets the post request as the resulting string
					httpPost.setEntity(se);
			
				 
					// The response body is parsed as JSON before the status is read, so a body
					// that is not JSON throws JSONException and leaves statusCode at 0.
					response = httpClient.execute(httpPost, httpContext);	
					 HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils.toString(entity);
					 jsonResponse = new JSONObject(jsonString);
					System.out.println("Send : "+jsonObjectNew);
					System.out.println("REs : "+jsonResponse);
					 // statusCode is a task field that starts at 0, and onPostExecute decides
					 // success from it.
					 statusLine = response.getStatusLine();
				     statusCode = statusLine.getStatusCode();
				 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}catch (ClientProtocolException e) {
					// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which
					// shows the stored message.
					Error = e.getMessage();
					cancel(true);
			} catch (IOException e) {
					Error = e.getMessage();
					cancel(true);
			}
			return null;
		}
		@Override
        protected void onPostExecute(Void unused)
        {
			Dialog.dismiss();
        	
			// Only a 200 status shows the success toast; any other code, including 0 after a JSON
			// error, is just printed.
			if(statusCode == 200)
			{
				Toast.makeText(getApplicationContext(),"Profile Updated Successfully", Toast.LENGTH_LONG).show();
				System.out.println( "status Code : "+statusCode);
			}
			else
			{
				System.out.println( "status Code : "+statusCode);
			}
        	
        	
        	

 
        }

		@Override
		protected void onCancelled()
		{
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error : " + Error, Toast.LENGTH_LONG).show();
		}
			
	}
    
    
    
    //Asyntask to get pet breeds from server
    private class getBreedsTask extends AsyncTask<String, Void, Void>
	{
    	
    	//URL of pet breeds
    	private String petBreedURL =DOM_NAME+"petbreed?PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
    	
    	/**
    	 * The breed URL is built from DOM_NAME, PUBLIC_KEY, timeStamp and hash_key when the task
    	 * is constructed in onCreate, so these must already be set.
    	 */
    	HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpGet httpGet = new HttpGet(petBreedURL);
		
		@Override
        protected void onPreExecute() {
        }

		@Override
		protected Void doInBackground(String... params) {
			try {
					HttpResponse response = httpClient.execute(httpGet, httpContext);
					HttpEntity entity = response.getEntity();
					     String jsonString = EntityUtils.toString(entity);
					     jsonBreedsObj = new JSONObject(jsonString);
					     StatusLine statusLine = response.getStatusLine();
					     int statusCode = statusLine.getStatusCode();
					     
					     // The Content array is kept only for a 200 response; for any other status
					     // jsonBreedsArray stays null and the breed list ends up empty.
					     if(statusCode == 200)
					     {
					    	 //Fetching <Content> array from json object
								    jsonBreedsArray = jsonBreedsObj.getJSONArray(TAG_CONTENT);
	
								    for(int i=0;i<jsonBreedsArray.length();i++){
								    	//looping through each objects in the array
									 
								    	//reading the name of the object at the current position
								    	jsonBreedsArray.getJSONObject(i).getString("Name");
									 
	
								   
								    }
								    System.out.println( "status Code Country : "+statusCode);
					     }
					     else
					     {
					    	 System.out.println( "status Code Country : "+statusCode);
					     }
					     
					 
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			
			return null;
		}
		@Override
        protected void onPostExecute(Void unused)
        {
			// Runs on the UI thread. It copies each entry's Name into the autocomplete
			// suggestions, and an entry without a Name is skipped after its exception is logged.
			List<String> breed_dog = new ArrayList<String>();
			for(int i=0;jsonBreedsArray != null && i<jsonBreedsArray.length();i++){
				//looping through each objects in the array
		    
				try {
					breed_dog.add(jsonBreedsArray.getJSONObject(i).getString("Name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	 
			}
			// The same Name strings are what addNewPetTask later compares against the breed text.
			breed = breed_dog.toArray(new String[breed_dog.size()]);
			ArrayAdapter<String> breedAdapter = new ArrayAdapter<String>(CreateNewPetActivity.this,android.R.layout.simple_list_item_1, breed);
            breed_lbl.setAdapter(breedAdapter);

 
        }
			
	}
    //Asyntask to get PetType from server
    private class getPetTypeTask extends AsyncTask<String, Void, Void>
	{
    	
    	//URL of pet types
    	private String petPetTypeURL =DOM_NAME+"pettype?PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
    	
    	/**
    	 * Same URL timing as the breed task: the query string is fixed when the task is
    	 * constructed.
    	 */
    	HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpGet httpGet = new HttpGet(petPetTypeURL);
		
		@Override
        protected void onPreExecute() {
        }

		@Override
		protected Void doInBackground(String... params) {
			try {
					HttpResponse response = httpClient.execute(httpGet, httpContext);
					HttpEntity entity = response.getEntity();
					     String jsonString = EntityUtils.toString(entity);
					     jsonTypesObj = new JSONObject(jsonString);
					     StatusLine statusLine = response.getStatusLine();
					     int statusCode = statusLine.getStatusCode();
					     
					     // With a status other than 200, jsonTypesArray stays null, and the type
					     // spinner gets an empty adapter.
					     if(statusCode == 200)
					     {
					    	 //Fetching <Content> array from json object
								    jsonTypesArray = jsonTypesObj.getJSONArray(TAG_CONTENT);
								    System.out.println( "status Code Country : "+statusCode);
					     }
					     else
					     {
					    	 System.out.println( "status Code Country : "+statusCode);
					     }
					     System.out.println("json petTypes array : "+jsonTypesArray);
					     
					 
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			
			return null;
		}
		@Override
        protected void onPostExecute(Void unused)
        {
			// The listener is attached only once the list has arrived.
			type_lbl.setOnItemSelectedListener(CreateNewPetActivity.this);
			List<String> pet_type = new ArrayList<String>();
			for(int i=0;jsonTypesArray != null && i<jsonTypesArray.length();i++){
				//looping through each objects in the array
		    
				try {
					pet_type.add(jsonTypesArray.getJSONObject(i).getString("Name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	 
			}
			
            // Type names fill the spinner in server order; the selected item's text is later
            // matched back to its ID in addNewPetTask.
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(CreateNewPetActivity.this,R.layout.spinner_layout,R.id.g_type, pet_type);
            type_lbl.setAdapter(typeAdapter);
 
        }
			
	}
	
    
    
}
