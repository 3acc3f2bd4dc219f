/*
 * Shows one NGO's profile. onCreate reads the profile ID from the launching intent and the member
 * ID from the session, signs the request with a timestamp and hash, and starts GetDataTask only
 * when a connection is available. The task builds a GET URL and parses the JSON reply on a
 * background thread into string fields and the photo, video and admin row lists. On the UI thread
 * it then fills the views and calls ShowButton. The Facebook, website and map buttons read fields
 * that stay null until the task has finished.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.FullScreenImage;
import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.listviewParser.ImageLoaderHD;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetailNgo extends Activity{

	/**
	 * str_id starts as the "ID" extra and is overwritten with the ID from the reply. The other
	 * str_ fields are set only in doInBackground.
	 */
	String str_id, str_name, str_address, str_des, str_mobile, str_email, str_ngoImg;
	String str_brandImg, str_urlFb, str_urlWeb, str_gLat, str_gLong, DOM_NAME;
	String memberID;
	TextView totalAdmin_lbl, totalVideo_lbl;
	TextView mobile_lbl, ngoName_lbl, main_ngoName, ngoEmail_lbl,  ngoMobile_lbl, 
	ngoAddress_lbl; 
	
	TextView des_lbl;
	ImageView brand_img, ngo_img; 
	/**
	 * content holds the main profile array, then the Brand array, then the Admin array, in that
	 * order.
	 */
	JSONArray content = null, photos = null, videos = null;
	/**
	 * Each row is a map keyed by the TAG_ constants. Rows are only appended, never cleared, and
	 * ShowButton hands these same lists to the next screens.
	 */
	ArrayList<HashMap<String, String>> photoRows, videoRows, adminRows;
	/**
	 * Assigned only in onPreExecute, so it is null until the task starts; that is why onCreate and
	 * onDestroy check it before dismissing.
	 */
	private ProgressDialog Dialog;
	SessionManager session;
	public ImageLoaderHD imageLoader;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	HmacSHA1 getHmacSHA1;
	/**
	 * hash_key and timeStamp are computed once in onCreate and sent by the task as query values.
	 * An exception while hashing is only printed, and the task still runs.
	 */
	String hash_key;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	String timeStamp;
	
	// JSON Node names
	public static final String TAG_IMG = "ImageURL";
	public static final String TAG_ID = "ID";
	public static final String TAG_THUMB_URL = "LogoURL";
	public static final String TAG_CAPTION = "Caption";
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_GLAT = "MapX";
	public static final String TAG_GLONG = "MapY";
	public static final String TAG_NAME = "Name";
	public static final String TAG_ADDRESS = "Address";
	public static final String TAG_DES = "Description";
	public static final String TAG_MOBILE = "ContactNo";
	public static final String TAG_EMAIL = "Email";
	public static final String TAG_WEB_URL = "WebsiteURL";
	public static final String TAG_FB_URL = "FacebookURL";
	public static final String TAG_DISTANCE = "Distance";
	public static final String TAG_RATE = "TotalRate";
	public static final String TAG_SERVICE = "Services";
	public static final String TAG_VIEW = "TotalView";
	
	public static final String TAG_ADMIN_NAME = "MemberName";
	public static final String TAG_ADMIN_IMG = "ProfileImageURL";
	public static final String TAG_ADMIN_ID = "MemberID";
	public static final String TAG_ADMIN_GENDER = "GenderID";
	public static final String TAG_VIDEO_LINK = "VideoLink";
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_ngo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">NGO Profile</font><b>"));
		ngoName_lbl = (TextView) findViewById(R.id.ownerName_lbl);
		main_ngoName = (TextView) findViewById(R.id.main_retailerName);
		ngoEmail_lbl = (TextView) findViewById(R.id.email_lbl);
		ngoMobile_lbl = (TextView) findViewById(R.id.mobile_lbl);
		ngoAddress_lbl = (TextView) findViewById(R.id.address_lbl);
		totalAdmin_lbl = (TextView) findViewById(R.id.totalAdmin_lbl);
		totalVideo_lbl = (TextView) findViewById(R.id.totalVideo_lbl);
		des_lbl = (TextView) findViewById(R.id.des_lbl);
		ngo_img = (ImageView) findViewById(R.id.retailer_img);
		brand_img = (ImageView) findViewById(R.id.brand_img);
		
		// Getting user details from session
		session = new SessionManager(getApplicationContext());
		Map<String, String> user = session.getUserDetails();
		memberID = user.get("id");
		Intent launchIntent = getIntent();
		str_id = launchIntent.getStringExtra("ID");
		imageLoader = new ImageLoaderHD(getApplicationContext());
		photoRows = new ArrayList<HashMap<String, String>>();
		videoRows = new ArrayList<HashMap<String, String>>();
		adminRows = new ArrayList<HashMap<String, String>>();
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		getHmacSHA1 = new HmacSHA1();
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// The signed text is PUBLIC_KEY with the timestamp appended, and SECRET_KEY is the
			// key. For timestamp T, the text is the public key followed by T.
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Without a connection no task runs, so the views keep their layout contents and only the
		// alert is shown.
		boolean isConnected = NetworkUtil.getConnectionStatus(ViewDetailNgo.this);
		if(isConnected){
		 new GetDataTask().execute();
		 
		}else{
			if (Dialog != null) {
				Dialog.dismiss();
			}
			alert.showAlertDialog(ViewDetailNgo.this, "Failed..","No Internet Connection.!" , false);
		}
		
		
		ImageView fbBtn = (ImageView) findViewById(R.id.fb_lbl);
		fbBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The link opens only when the reply gave a non-empty URL. Before the task
				// finishes the field is null, so a tap shows the toast instead.
				if(str_urlFb != null && str_urlFb.length() > 0){
					startActivity(new Intent(Intent.ACTION_VIEW,
							  Uri.parse(str_urlFb)));
					
				}else{
					Toast.makeText(getApplicationContext(), "FB -URL Error !", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		ImageView webBtn = (ImageView) findViewById(R.id.web_lbl);
		webBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(str_urlWeb != null && str_urlWeb.length() > 0){
					startActivity(new Intent(Intent.ACTION_VIEW,
							  Uri.parse(str_urlWeb)));
					
				}else{
					Toast.makeText(getApplicationContext(), "Web -URL Empty !", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		ImageView mapBtn = (ImageView) findViewById(R.id.map_lbl);
		mapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds a maps query from the stored coordinates and name. For example, MapX
				// 12.9, MapY 77.6 and name Paws give q=loc:12.9,77.6 (Paws). Before loading, each
				// value appears as the text null.
				String geoUri = "http://maps.google.com/maps?q=loc:" + str_gLat + "," + str_gLong + " (" + str_name + ")";
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The counts are captured as finals for the listeners, and a count of zero makes a tap show a
	 * toast instead of opening an empty screen. It is called only from onPostExecute after a
	 * successful load, so until then the three views have no listeners.
	 */
	public void ShowButton(final int admin, final int video, final int photo){
		ImageView photoBtn = (ImageView) findViewById(R.id.photo_btn);
		photoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(photo > 0){
				Intent in = new Intent(getApplicationContext(), FullScreenImage.class);
				// The map keys passed as imgKey and captionKey are the ones used when
				// photoRows was filled.
				in.putExtra("arraylist", photoRows);
				in.putExtra("initPost", "0");
				in.putExtra("imgKey", TAG_IMG);
				in.putExtra("captionKey", TAG_CAPTION);
				startActivity(in);
				}else{
					Toast.makeText(getApplicationContext(), "No Photos found!", Toast.LENGTH_LONG).show();
				}
			}
		});
		totalAdmin_lbl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(admin > 0){
				Intent in = new Intent(getApplicationContext(), AdminPageActivity.class);
				in.putExtra("arraylist", adminRows);
				startActivity(in);
				}else{
					Toast.makeText(getApplicationContext(), "No admins found!", Toast.LENGTH_LONG).show();
				}
			}
		});
		totalVideo_lbl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(video > 0){
				Intent in = new Intent(getApplicationContext(), VideoListActivity.class);
				in.putExtra("arraylist", videoRows);
				startActivity(in);
				}else{
					Toast.makeText(getApplicationContext(), "No videos found!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	@Override 
	public void onBackPressed() { 
		// finish is called first, and the transition set right after it animates this screen's
		// exit.
		finish();
		overridePendingTransition(R.anim.anim4, R.anim.anim3);
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
	    // The Up button goes through onBackPressed, so it closes with the same animation as Back.
	    case android.R.id.home:
	    	onBackPressed();
	    	overridePendingTransition(R.anim.anim4, R.anim.anim3);
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	/**
	 * The execute arguments are not used; the URL is built from the activity's fields.
	 */
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String jsonStr, url;
		private int statusCode;
		StringBuilder sb;

		@Override
		protected void onPreExecute() {
			
			Dialog= new ProgressDialog(ViewDetailNgo.this);
			Dialog.setMessage("Downloading data..");
			Dialog.show();
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(String... urls) {
			
			// For profile 7 and member 3, the URL is DOM_NAME followed by
			// memberpage/view/7?MemberID=3&PublicKey=…&Timestamp=…&Hash=…, with the values
			// appended as they are.
			sb = new StringBuilder(DOM_NAME+"memberpage/view/"+str_id+"?");
			sb.append("MemberID="+memberID);
			sb.append("&PublicKey="+PUBLIC_KEY);
			sb.append("&Timestamp="+timeStamp);
			sb.append("&Hash="+hash_key);
			url = sb.toString();
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			statusCode = sh.getStatusCode(url, ServiceHandler.GET, null);
			// The body is parsed only for status 200. Any other status leaves the rows empty, and
			// onPostExecute then shows the failure toast.
			if (statusCode == 200) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					content = jsonObj.getJSONArray(TAG_CONTENT);

					// Only the first element of Content is read. An empty array throws a
					// JSONException, which is handled as a failed load.
					JSONObject c = content.getJSONObject(0);

					// The requested ID is replaced by the one the server returns.
					str_id = c.getString(TAG_ID);
					str_name = c.getString(TAG_NAME);
					str_address = c.getString(TAG_ADDRESS);
					str_des = c.getString(TAG_DES);
					str_mobile = c.getString(TAG_MOBILE);
					str_email = c.getString(TAG_EMAIL);
					str_ngoImg = c.getString(TAG_THUMB_URL);
					str_urlFb = c.getString(TAG_FB_URL);
					str_urlWeb = c.getString(TAG_WEB_URL);
					str_gLat = c.getString(TAG_GLAT);
					str_gLong = c.getString(TAG_GLONG);

					// content is reused for the Brand array. If that array is empty, str_brandImg
					// keeps its previous value, which is null on first load.
					content = jsonObj.getJSONObject("Brand").getJSONArray(TAG_CONTENT);
					if(content.length() >0){
					str_brandImg = content.getJSONObject(0).getString("SupplierLogoURL");
					}
					
					// Photo, Video and Admin are each nested objects holding their own Content
					// array. A missing key throws a JSONException, and rows added before the throw
					// stay in their lists.
					photos = jsonObj.getJSONObject("Photo").getJSONArray(TAG_CONTENT);
					if(photos.length() >0){
						for (int x = 0; x < photos.length(); x++) {
							JSONObject c2 = photos.getJSONObject(x);
					
							// This local shadows the field of the same name, so a photo caption
							// does not overwrite the profile name.
							String str_name = c2.getString(TAG_CAPTION);
							String str_coverImg = c2.getString(TAG_IMG);
							
							HashMap<String, String> contact = new HashMap<String, String>();
							
							contact.put(TAG_CAPTION, str_name);
							contact.put(TAG_IMG, str_coverImg);
							photoRows.add(contact);
							}
					}
					
					
					videos = jsonObj.getJSONObject("Video").getJSONArray(TAG_CONTENT);
					if(videos.length() >0){
						for (int x = 0; x < videos.length(); x++) {
							JSONObject c3 = videos.getJSONObject(x);
					
							// The local name again shadows the field, so the profile name survives
							// the video loop.
							String str_name = c3.getString(TAG_CAPTION);
							String str_coverImg = c3.getString(TAG_IMG);
							String str_VideoUrl = c3.getString(TAG_VIDEO_LINK);
							
							HashMap<String, String> contact = new HashMap<String, String>();
							
							contact.put(TAG_CAPTION, str_name);
							contact.put(TAG_IMG, str_coverImg);
							contact.put(TAG_VIDEO_LINK, str_VideoUrl);
							
							videoRows.add(contact);
							}
					}
					
					// Each admin row needs all four keys; getString throws on the first missing
					// one.
					content = jsonObj.getJSONObject("Admin").getJSONArray(TAG_CONTENT);
					
					if(content.length() >0){
					for (int x = 0; x < content.length(); x++) {
						JSONObject c4 = content.getJSONObject(x);
						
						String str_memberID = c4.getString(TAG_ADMIN_ID);
						String str_genderID = c4.getString(TAG_ADMIN_GENDER);
						String str_memberName = c4.getString(TAG_ADMIN_NAME);
						String str_memberImg = c4.getString(TAG_ADMIN_IMG);
						
						
						HashMap<String, String> contact = new HashMap<String, String>();
						
						contact.put(TAG_ADMIN_ID, str_memberID);
						contact.put(TAG_ADMIN_GENDER, str_genderID);
						contact.put(TAG_ADMIN_NAME, str_memberName);
						contact.put(TAG_ADMIN_IMG, str_memberImg);
						
						adminRows.add(contact);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that isn't the expected JSON is a failed load: "No retailers found!".
					statusCode = 0;
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before the outcome is checked, so it closes on both success
			// and failure.
			Dialog.dismiss();
			System.out.println("Photos "+photoRows);
			System.out.println("Videos "+videoRows);
			// isRunning stops views from being updated after onDestroy. A failed parse has set
			// statusCode to 0, so a partly parsed profile is not shown.
			if (isRunning && statusCode == 200) {
				main_ngoName.setText(str_name);
				ngoName_lbl.setText(str_name);
				ngoAddress_lbl.setText(str_address);
				ngoMobile_lbl.setText(str_mobile);
				ngoEmail_lbl.setText(str_email);
				des_lbl.setText(str_des);
				imageLoader.DisplayImage(str_ngoImg, ngo_img);
				imageLoader.DisplayImage(str_brandImg, brand_img);
				
				// With 3 admins the label reads "Total Admin : 3 ( View )". With none, it reads
				// "Total Admin - ".
				if(adminRows.size() >0){
					totalAdmin_lbl.setText("Total Admin : "+adminRows.size()+" ( View )");
				}else{
					totalAdmin_lbl.setText("Total Admin - ");
				}
				if(videoRows.size() >0){
					totalVideo_lbl.setText("Total Video : "+videoRows.size()+" ( View )");
				}else{
					totalVideo_lbl.setText("Total Video - ");
				}
				
				// The photo, admin and video listeners are attached only at this point, with the
				// counts taken after parsing.
				ShowButton(adminRows.size(), videoRows.size(), photoRows.size());
			}else{
				Toast.makeText(getApplicationContext(), "No retailers found!", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Read in onPostExecute and cleared in onDestroy, both on the main thread, so no locking is
	 * needed.
	 */
	boolean isRunning = true;
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		// Closes the progress dialog if the activity is destroyed while the task is still loading.
		if (Dialog != null) {
			Dialog.dismiss();
		}
	}
}
