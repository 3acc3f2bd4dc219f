/*
 * Collects a member page's details, a logo, a profile image and a document file, checks them, and
 * passes them to UploadMultipleFileHelper as an add or an edit request. onCreate finds the views,
 * sets up the fixed-choice spinners and starts LongTaskState, which fetches the state list with an
 * HMAC-signed request. For the "edit" action it also starts SetEditTextTask, which fills the form
 * from the row map passed in the intent. The spinner listeners write the chosen IDs into shared
 * string fields, and SubmitCreatePet reads those fields when it builds its parallel name and value
 * arrays. onTaskComplete closes the screen with RESULT_OK once the upload reports 200.
 */
package com.app.petster.mypage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.ImagePickerActivity;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LongTaskHelper;
import com.app.petster.helper.OnTaskCompleteActivity;
import com.app.petster.helper.ReduceImageSizeHelper;
import com.app.petster.helper.UploadMultipleFileHelper;
import com.app.petster.helper.ValidationManager;
import com.app.petster.listviewParser.ImageLoaderHD;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddMyPageActivity extends Activity implements OnTaskCompleteActivity{

	/**
	 * In onCreate, PUBLIC_KEY plus the timestamp is the HMAC message and SECRET_KEY is its key.
	 * PUBLIC_KEY, the timestamp and the resulting hash are then passed to GetState.
	 */
	public static final String PUBLIC_KEY="YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY="YOUR_SECRET_KEY";

	/**
	 * onActivityResult uses these request codes to tell which picker has returned, so each one
	 * must stay distinct.
	 */
	private static final int OPEN_GALLERY_LOGO_IMG = 1000;
	private static final int OPEN_GALLERY_PROFILE_IMG = 2000;
	private static final int OPEN_SSM_FILE=3000;

	/**
	 * onDestroy clears this flag so that LongTaskState's onPostExecute skips all view work once
	 * the activity is gone.
	 */
	boolean isRunning=true;
	JSONObject jsonResponse ,child1;
	HmacSHA1 getHmacSHA1 =new HmacSHA1();

	AlertDialogManager alert = new AlertDialogManager();
	ValidationManager validation=new ValidationManager();
	ReduceImageSizeHelper ImageResize;
	UploadMultipleFileHelper SubmitHelper;
	LongTaskHelper TaskHelper;
	public ImageLoaderHD imageLoader;

	/**
	 * Each map holds an "ID" and a "Name". The list order decides the state spinner positions, and
	 * the state listener looks rows up by those positions.
	 */
	ArrayList<HashMap<String, String>> stateRows ;

	/**
	 * The spinner listeners fill the ID fields. An empty string means the "Select" placeholder is
	 * chosen, and each value is sent to the server as it stands.
	 */
	String DOM_NAME,memberID,stateID,pageTypeID,groomingID,boardingID,vetID,action,pageName,pageID;

	/**
	 * This is the existing page's data, passed as the "adapter" extra in edit mode.
	 * SetEditTextTask reads its remaining keys.
	 */
	HashMap<String, String> row;
	
	SessionManager session ;
	String timeStamp;
	String hash_key;


	EditText name_lbl, address_lbl, lat_lbl, long_lbl, contact_lbl,email_lbl,
	website_lbl, facebook_lbl, companyDes_lbl;
	String str_name, str_address, str_lat,str_long,str_contact,str_email,str_website,str_facebook,str_compnayDes,str_dob ;

	ImageView mImageViewLogo,mImageViewProfile; 
	TextView ssm_lbl;
	/**
	 * All three paths start empty. For an add, an empty document path is what stops submission.
	 */
	String logoimagePath="",profileimagePath="",ssmFilePath="";

	String[] state ;
	Spinner state_spinner, pageType_spinner,grooming_spinner,boarding_spinner,vet_spinner;

	LinearLayout services_con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retailer_registration_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		int color = getResources().getColor(R.color.red);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Create Page</font><b>"));
		
		//Get domain name from domain class
		DomainName DOM = new DomainName();
		DOM_NAME=DOM.getDomainName();

		//Get user details
		session = new SessionManager(getApplicationContext());
		imageLoader = new ImageLoaderHD(getApplicationContext());
		memberID=session.getUserDetails().get("id");

		//Get current timestamp for hash key
		try {

			// The timestamp and hash are computed once per screen. If one of the caught exceptions
			// is thrown, it is only printed, and the null fields still reach LongTaskState.
			timeStamp=getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		name_lbl = (EditText) findViewById(R.id.name_lbl);
		address_lbl = (EditText) findViewById(R.id.address_lbl);
		lat_lbl = (EditText) findViewById(R.id.lat_lbl);
		long_lbl = (EditText) findViewById(R.id.long_lbl);
		contact_lbl = (EditText) findViewById(R.id.contactNo_lbl);
		email_lbl = (EditText) findViewById(R.id.email_lbl);
		website_lbl = (EditText) findViewById(R.id.website_lbl);
		facebook_lbl = (EditText) findViewById(R.id.facebook_lbl);
		companyDes_lbl = (EditText) findViewById(R.id.companyDes_lbl);
		ssm_lbl = (TextView) findViewById(R.id.ssm_lbl);
		
		pageType_spinner = (Spinner) findViewById(R.id.pageType_spinner);
		state_spinner = (Spinner) findViewById(R.id.state_spinner);
		grooming_spinner = (Spinner) findViewById(R.id.grooming_spinner);
		boarding_spinner = (Spinner) findViewById(R.id.boarding_spinner);
		vet_spinner = (Spinner) findViewById(R.id.vet_spinner);
		
		mImageViewLogo = (ImageView) findViewById(R.id.imgPreviewLogo);
		mImageViewProfile = (ImageView) findViewById(R.id.imgPreviewProfile);

		// Each prepare method attaches an adapter and a listener that maps the spinner position to
		// the ID string used at submit.
		PreparePageTypeSpinner();
		PrepareGroomingSpinner();
		PrepareBordingSpinner();
		PrepareVetSpinner();
		
		services_con = (LinearLayout) findViewById(R.id.con_services);

		stateRows = new ArrayList<HashMap<String, String>>();
		TaskHelper =  new LongTaskHelper();
		// This task's onPostExecute runs on the main thread, so it cannot run until onCreate
		// returns. By then stateID has already been read from row in the edit branch below.
		new LongTaskState().execute();


		Intent in = getIntent(); 
		action = in.getStringExtra("action");
		// Only "edit" loads existing data. CheckInternetConnection treats any action other than
		// "add" as an edit.
		if(action.equals("edit"))
		{
			// The service fields read here hold "0" or another value. SetEditTextTask compares
			// them with "0" to choose the No or Yes entry.
			row=(HashMap<String, String>) in.getSerializableExtra("adapter");

			pageID=row.get("ID");
			pageName=row.get("Name");
			stateID=row.get("State");
			groomingID=row.get("GroomingService");
			boardingID=row.get("BoardingService");
			vetID=row.get("VetService");
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">"+pageName+"</font><b>"));


			// The background step only copies strings out of row. All view updates happen later,
			// in onPostExecute.
			new SetEditTextTask().execute();
		}

	}

	//================================================== SELECT LOGO IMAGE ========================================================= //

	public void OpenGalleryLogoImage(View v) {
		// ImagePickerActivity returns the chosen file's path in the "imagepath" extra, which
		// onActivityResult reads.
		Intent intent = new Intent(AddMyPageActivity.this, ImagePickerActivity.class);
		intent.putExtra("crop", false);

		startActivityForResult(intent, OPEN_GALLERY_LOGO_IMG);

		// The keyboard is hidden through name_lbl's window token, so it does not stay open over
		// the picker.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name_lbl.getWindowToken(), 0);
	}

	//================================================== SELECT PROFILE PICTURE IMAGE ========================================================= //

	public void OpenGalleryProfileImage(View v) {
		Intent intent = new Intent(AddMyPageActivity.this, ImagePickerActivity.class);
		intent.putExtra("crop", false);

		startActivityForResult(intent, OPEN_GALLERY_PROFILE_IMG);


		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name_lbl.getWindowToken(), 0);
	}

	//================================================== SELECT DOCUMENT FILE ========================================================= //

	public void OpenFile(View v){
		// Any MIME type that can be opened is accepted. A toast handles devices with no app to
		// answer the request.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		intent.setType("*/*"); 
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a File to Upload"),
					OPEN_SSM_FILE);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.", 
					Toast.LENGTH_SHORT).show();
		}
	}
	//================================================== OVERIDE METHOD ====================================================== //

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick keeps whatever path and preview were
		// there before.
		if(resultCode == RESULT_OK)
		{

			if(requestCode == OPEN_GALLERY_LOGO_IMG)
			{
				logoimagePath = data.getStringExtra("imagepath");

				mImageViewLogo.setVisibility(View.VISIBLE);
				// The resized bitmap is only for the preview. The unchanged path string is what
				// goes into the upload arrays.
				ImageResize = new ReduceImageSizeHelper(this, logoimagePath);

				Bitmap mBitmap = ImageResize.getBitmap(); 
				mImageViewLogo.setImageBitmap(mBitmap);

				System.out.println(logoimagePath);
			}

			if(requestCode == OPEN_GALLERY_PROFILE_IMG)
			{
				profileimagePath = data.getStringExtra("imagepath");

				mImageViewProfile.setVisibility(View.VISIBLE);
				ImageResize = new ReduceImageSizeHelper(this, profileimagePath);

				Bitmap mBitmap = ImageResize.getBitmap(); 
				mImageViewProfile.setImageBitmap(mBitmap);

				System.out.println(profileimagePath);
			}
			
			if(requestCode == OPEN_SSM_FILE)
			{
				Uri uri = data.getData();

				Log.d("LOG","File Uri: " + uri.toString());
				// Get the path
				try {
					// getPath returns null for content it cannot map to a file path, and the check
					// below handles that case.
					ssmFilePath = getPath(this, uri);
					// A document with no file path is not taken, so submit asks for one again.
					if (ssmFilePath == null) {
						ssmFilePath = "";
						ssm_lbl.setText("");
						return;
					}
					// The substring keeps the leading slash, so "/storage/docs/ssm.pdf" is shown
					// as "/ssm.pdf".
					String fileName = ssmFilePath.substring(ssmFilePath.lastIndexOf("/"));
					ssm_lbl.setText(fileName);
					Log.d("LOG", "File Path: " + ssmFilePath);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}  
	}

	//================================================== SUBMIT CURRENT CREATE PET ========================================================= /

	public void SubmitCreatePet(View v) {

		// The text is read fresh from the views at submit, overwriting any values SetEditTextTask
		// stored in these fields.
		str_name = name_lbl.getText().toString();
		str_address = address_lbl.getText().toString();
		str_lat = lat_lbl.getText().toString();
		str_long = long_lbl.getText().toString();
		str_contact = contact_lbl.getText().toString();
		str_email = email_lbl.getText().toString();
		str_website = website_lbl.getText().toString();
		str_facebook = facebook_lbl.getText().toString();
		str_compnayDes = companyDes_lbl.getText().toString();


		// fieldName and fieldValue are parallel arrays: entry i of one names entry i of the other.
		// A new field must go into both arrays at the same index.
		String[] fieldName =new String[] {"LogoURL", "ProfilePhotoURL", "SSMURL", "TypeID", "Name", "Address", "MapX", "MapY", "ContactNo", "Email", "WebsiteURL", "FacebookURL", "Description", "MemberID", "State","PetGroomingService","PetBoardingService","VetService"};
		String[] fieldValue=new String[] {logoimagePath, profileimagePath, ssmFilePath, pageTypeID, str_name, str_address, str_lat, str_long, str_contact, str_email, str_website, str_facebook, str_compnayDes, memberID, stateID,groomingID,boardingID,vetID };
		// The file paths are left out of this array. The three service IDs sit last, so trimming
		// the length by three drops exactly those.
		String[] object_for_lenght_validation =new String[] {pageTypeID, str_name, str_address, str_lat, str_long, str_contact, str_email, str_website, str_facebook, str_compnayDes, memberID, stateID,groomingID,boardingID,vetID };

		//Define the number of validated fields according to the spinner pageTypeID; only retailers validate the three service fields
		int lenght;
		// "2" is the Retailer position in the page-type spinner. Of the 15 entries, a retailer has
		// all 15 checked, while any other type passes 12 and leaves out grooming, boarding and
		// vet.
		if(pageTypeID.equals("2"))
		{
			lenght=object_for_lenght_validation.length;

		}else{
			lenght=object_for_lenght_validation.length-3;
		}

		// The checks run in order, and the first failure shows its own dialog: empty fields, then
		// e-mail format, then phone length, then the document.
		if (validation.CheckTextInputEmptyWithLength(object_for_lenght_validation, lenght)) {
			if (validation.isValidEmail(str_email)) {
				if (validation.isValidPhoneLength(str_contact)) {
					// Only a new page needs the document, because edit mode hides the document
					// section.
					if(ssmFilePath.length()==0 && !action.equals("edit") )
					{
						alert.showAlertDialog(this, "Error", "Please Upload SMM Documents!", false);
					}else{
						CheckInternetConnection(fieldName, fieldValue);
					}
				} else {
					alert.showAlertDialog(this, "Error", "Invalid Contact No format!", false);
				}
			} else {
				alert.showAlertDialog(this, "Error", "Invalid E-mail format!", false);
			}
		} else {
			alert.showAlertDialog(this, "Failed..", "Please fill out all required fields", false);
		}
	}

	public void CheckInternetConnection(String[] fieldName,String[] fieldValue){
		// Nothing is sent when the device reports no connection; a dialog is shown instead.
		boolean isConnected = NetworkUtil.getConnectionStatus(this);

		if(isConnected){
			if(action.equals("add"))
			{
				//For uploading 3 file images
				int totalFile=3;
				// An add posts to addprocess with a file count of 3. An edit posts to editprocess
				// followed by pageID with a count of 2. Both use the same name and value arrays.
				String url=DOM_NAME+"memberpage/addprocess/";
				SubmitHelper=new UploadMultipleFileHelper(this, fieldName, fieldValue, url, totalFile);
				SubmitHelper.SubmitTask();
			}else
			{
				//For uploading 2 file images
				int totalFile=2;
				String url=DOM_NAME+"memberpage/editprocess/"+pageID;
				SubmitHelper=new UploadMultipleFileHelper(this, fieldName, fieldValue, url, totalFile);
				SubmitHelper.SubmitTask();
			}
		}else {
			alert.showAlertDialog(this, "Failed..", "No Internet Connection.!", false);
		}
	}
	//================================================== SET STATE SPINNER ========================================================= //
	public void PrepareStateSpinner(){
		// This is called only after the adapter is built from stateRows, so each position matches
		// the map at that index.
		state_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, 
					View selectedItemView, int position, long id) {

				// The position indexes stateRows, the list the adapter names were built from.
				stateID=stateRows.get(position).get("ID");

				System.out.println("breed "+stateID+"--"+stateRows.get(position).get("Name"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	/**
	 * The page-type ID equals the position: Ngo is 1, Retailer 2 and Supplier 3. "Select" at 0
	 * gives an empty ID, which fails the empty-field check.
	 */
	public void PreparePageTypeSpinner(){

		List<String> choices = new ArrayList<String>();
		choices.add("Select");
		choices.add("Ngo");
		choices.add("Retailer");
		choices.add("Supplier");


		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String> (this, R.layout.spinner_layout, R.id.g_type, choices);

		// attaching data adapter to spinner
		pageType_spinner.setAdapter(choiceAdapter);


		pageType_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, 
					View selectedItemView, int position, long id) {

				pageTypeID = (position==0)?"":String.valueOf(position);
				// The service spinners are shown only for Retailer, matching the only page type
				// whose service fields are validated.
				services_con.setVisibility((position==2) ? View.VISIBLE : View.GONE);

				System.out.println(pageTypeID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	/**
	 * Position 0 gives "", position 1 ("No") gives "0" and position 2 ("Yes") gives "1".
	 * SetEditTextTask maps "0" back to position 1 and any other value to position 2.
	 */
	public void PrepareGroomingSpinner(){

		List<String> choices = new ArrayList<String>();
		choices.add("Select");
		choices.add("No");
		choices.add("Yes");

		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String> (this, R.layout.spinner_layout, R.id.g_type, choices);

		// attaching data adapter to spinner
		grooming_spinner.setAdapter(choiceAdapter);

		grooming_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, 
					View selectedItemView, int position, long id) {

				groomingID = (position==0)?"":String.valueOf(position-1);

				System.out.println(groomingID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	/**
	 * This uses the same position-to-ID mapping as the grooming spinner and stores the result in
	 * boardingID.
	 */
	public void PrepareBordingSpinner(){

		List<String> choices = new ArrayList<String>();
		choices.add("Select");
		choices.add("No");
		choices.add("Yes");

		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String> (this, R.layout.spinner_layout, R.id.g_type, choices);

		// attaching data adapter to spinner
		boarding_spinner.setAdapter(choiceAdapter);

		// Spinner item selection Listener  
		boarding_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, 
					View selectedItemView, int position, long id) {

				boardingID = (position==0)?"":String.valueOf(position-1);

				System.out.println(boardingID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	/**
	 * This uses the same mapping again and stores the result in vetID.
	 */
	public void PrepareVetSpinner(){

		List<String> choices = new ArrayList<String>();
		choices.add("Select");
		choices.add("No");
		choices.add("Yes");

		ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String> (this, R.layout.spinner_layout, R.id.g_type, choices);

		// attaching data adapter to spinner
		vet_spinner.setAdapter(choiceAdapter);

		// Spinner item selection Listener  
		vet_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, 
					View selectedItemView, int position, long id) {

				vetID = (position==0)?"":String.valueOf(position-1);

				System.out.println(vetID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}
	//=========================================== GET FILE PATH ========================================================= //

	public static String getPath(Context context, Uri uri) throws URISyntaxException {
	    // A content URI is looked up through its "_data" column, and a file URI gives its path
	    // directly. Any other scheme, an empty result or an exception during the query all return
	    // null.
	    if ("content".equalsIgnoreCase(uri.getScheme())) {
	        String[] projection = { "_data" };
	        Cursor cursor = null;

	        try {
	            cursor = context.getContentResolver().query(uri, projection, null, null, null);
	            int column_index = cursor.getColumnIndexOrThrow("_data");
	            if (cursor.moveToFirst()) {
	                return cursor.getString(column_index);
	            }
	        } catch (Exception e) {
	            // Eat it
	        }
	    }
	    else if ("file".equalsIgnoreCase(uri.getScheme())) {
	        return uri.getPath();
	    }

	    return null;
	}

	//=========================================== OVERIDE METHOD ========================================================= //

	@Override
	public void onTaskComplete(Integer result) {

		// Only 200 closes the screen and reports success to the caller. Any other code leaves the
		// form open as it is.
		if(result==200){
			
			setResult(RESULT_OK);
			finish();

		}
	}

	//================================================== BACK BUTTON ========================================================= //

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action-bar home button acts like the back button. Other items fall through to the
		// default handling.
		boolean handled = true;

		switch (item.getItemId()) {
		
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	//================================================== ASYNC TASK ========================================================= //

	private class LongTaskState extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// This runs off the main thread and replaces the empty list created in onCreate with
			// the fetched rows.
			stateRows=TaskHelper.GetState(PUBLIC_KEY, timeStamp,hash_key);
			System.out.println("State "+stateRows);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			// Once the activity is destroyed, the adapter and listener are not built.
			if(isRunning){

				List<String> list = new ArrayList<String>();
				// The names are collected in list order, so spinner position i shows stateRows
				// entry i.
				for (HashMap<String, String> map : stateRows){
					list.add(map.get("Name"));
				}


				state = list.toArray(new String[list.size()]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddMyPageActivity.this, android.R.layout.simple_list_item_1, state);
				state_spinner.setAdapter(adapter);

				if(action.equals("edit"))
				{
					System.out.println("state "+stateID);
					// Moves the spinner to the saved stateID's entry in stateRows.
					int post=TaskHelper.GetSpinnerPosition(stateRows, stateID);
					state_spinner.setSelection(post);
				}
				// The listener looks up stateRows by position, so it is attached only after the
				// adapter is built from that same list and positions line up.
				PrepareStateSpinner();
			}

		}
	}

	class SetEditTextTask extends AsyncTask<String, String, String> {

		String pageType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... f_url) {


			// Here TypeID holds a type name, which onPostExecute turns into a spinner position.
			pageType=row.get("TypeID");
			str_name=row.get("Name");
			str_address=row.get("Address");
			str_lat=row.get("MapX");
			str_long=row.get("MapY");
			str_contact=row.get("ContactNo");
			str_email=row.get("Email");
			str_website=row.get("WebsiteURL");
			str_facebook=row.get("FacebookURL");
			str_compnayDes=row.get("Description");
			logoimagePath=row.get("LogoURL");
			profileimagePath=row.get("ProfilePhotoURL");

			System.out.println(pageType+"--ID "+pageID);

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			int post , pos;

			System.out.println(pageType+"--ID "+pageID);
			// "NGO" maps to position 1 and "Retailer" to 2. Any other value maps to 3, the
			// Supplier entry.
			if(pageType.equals("NGO"))
				post=1;
			else if(pageType.equals("Retailer"))
				post=2;
			else post=3;


			// Selecting the position lets the page-type listener derive pageTypeID and the
			// services visibility. Disabling the spinner then keeps the type fixed while editing.
			pageType_spinner.setSelection(post);
			pageType_spinner.setEnabled(false); 
			name_lbl.setText(str_name);
			address_lbl.setText(str_address); 
			lat_lbl.setText(str_lat); 
			long_lbl.setText(str_long); 
			contact_lbl.setText(str_contact); 
			email_lbl.setText(str_email);
			website_lbl.setText(str_website); 
			facebook_lbl.setText(str_facebook);
			companyDes_lbl.setText(str_compnayDes); 
			// The two path fields now hold the stored image locations. Unless the user picks a new
			// image, those values are what the submit sends.
			imageLoader.DisplayImage(logoimagePath, mImageViewLogo);
			imageLoader.DisplayImage(profileimagePath, mImageViewProfile);

			
			
			// Service selections are restored only for retailers, the only type whose service
			// spinners are shown.
			if(pageType.equals("Retailer"))
			{
				//Grooming Service
				pos=(groomingID.equals("0"))? 1:2;
				grooming_spinner.setSelection(pos);
				
				//Boarding Service
				pos=(boardingID.equals("0"))? 1:2;
				boarding_spinner.setSelection(pos);
				
				//Vet Service
				pos=(vetID.equals("0"))? 1:2;
				vet_spinner.setSelection(pos);
			}
			
			
			// Lifting the line limit lets the full stored description show.
			companyDes_lbl.setMaxLines(Integer.MAX_VALUE);

			//hide ssm upload file 
			TextView ssm_tv = (TextView) findViewById(R.id.ssm_tv);
			LinearLayout ssm_layout=(LinearLayout)findViewById(R.id.LinearLayout_ssm);
			// The document picker is hidden because the edit submit does not require a document.
			ssm_tv.setVisibility(View.GONE);
			ssm_layout.setVisibility(View.GONE);
		}//onpost
	}
	
	//=========================================== LIFECYCLE ========================================================= //
	
	@Override
	public void onDestroy(){
		super.onDestroy();  
		// This is cleared after super.onDestroy so that a state task still running does not touch
		// the destroyed views.
		isRunning=false;
	}
}
