/*
 * Shows one retailer's profile page and lets a logged-in member rate it. onCreate reads the
 * retailer ID from the launching intent and the member ID from the session, computes one timestamp
 * and HMAC, and, if a connection is reported, starts GetDataTask. That task fetches the page JSON,
 * fills the string fields and the photo, video and admin row lists, then fills the views on the UI
 * thread and calls ShowButton to link those lists to other activities. The Facebook, website and
 * map buttons open external views from fields filled by that load. A rating change starts
 * SubmitRateTask, which posts the value with the same timestamp and hash.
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
import android.widget.RatingBar;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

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

public class ViewDetailRetailer extends Activity  {

	/**
	 * These names are the JSON keys read from the server response, and several are also the
	 * HashMap keys of the photo, video and admin rows handed to other activities, so a change here
	 * changes both.
	 */
	public static final String TAG_ID = "ID";
	public static final String TAG_NAME = "Name";
	public static final String TAG_ADDRESS = "Address";
	public static final String TAG_MOBILE = "ContactNo";
	public static final String TAG_EMAIL = "Email";
	public static final String TAG_DES = "Description";
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_SERVICE = "Services";
	public static final String TAG_ADMIN_ID = "MemberID";
	public static final String TAG_ADMIN_GENDER = "GenderID";
	public static final String TAG_ADMIN_NAME = "MemberName";
	public static final String TAG_ADMIN_IMG = "ProfileImageURL";
	public static final String TAG_IMG = "ImageURL";
	public static final String TAG_CAPTION = "Caption";
	public static final String TAG_THUMB_URL = "LogoURL";
	public static final String TAG_RATE = "AverageRate";
	public static final String TAG_VIEW = "TotalView";
	public static final String TAG_VIDEO_LINK = "VideoLink";
	public static final String TAG_WEB_URL = "WebsiteURL";
	public static final String TAG_FB_URL = "FacebookURL";
	public static final String TAG_GLAT = "MapX";
	public static final String TAG_GLONG = "MapY";
	public static final String TAG_DISTANCE = "Distance";
	
	TextView mobile_lbl,des_lbl,totalVideo_lbl,totalAdmin_lbl;
	TextView  retailerDes_lbl,retailerEmail_lbl;
	TextView retailerAddress_lbl,retailerMobile_lbl,retailerName_lbl,main_retailerName;
	ImageView retailer_img,brand_img;
	RatingBar rateBtn,rateIndicator;
	String str_id,str_name,str_address,str_mobile,str_email,str_des,str_retailerImg;
	String str_brandImg,str_rating,str_urlFb,str_urlWeb;
	String str_gLat,str_gLong,rate_value;
	String timeStamp,hash_key,memberID,DOM_NAME;
	
	/**
	 * content holds the main Content array first, then is reassigned to the Brand and Admin arrays
	 * during the same parse.
	 */
	JSONArray content = null,photos = null,videos = null;
	ArrayList<HashMap<String, String>> photoRows,videoRows,adminRows;
	
	/**
	 * hmacSha1 in onCreate takes PUBLIC_KEY followed by the timestamp as its message and
	 * SECRET_KEY as its key; PUBLIC_KEY is also sent in plain form so the server can pair it with
	 * the hash.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	HmacSHA1 getHmacSHA1;
	
	 public ImageLoaderHD imageLoader;
	 boolean isLogin;
	 SessionManager session;
	 /**
	  * Created only in GetDataTask.onPreExecute; dismissed by that task's onPostExecute and by
	  * onDestroy so the window does not outlive the activity.
	  */
	 private ProgressDialog Dialog;
	 AlertDialogManager alert = new AlertDialogManager();
	 
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.view_detail_retailer);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Retailer Profile</font><b>"));

        retailerName_lbl = (TextView) findViewById(R.id.ownerName_lbl);
        main_retailerName = (TextView) findViewById(R.id.main_retailerName);
        retailerEmail_lbl = (TextView) findViewById(R.id.email_lbl);
        retailerMobile_lbl = (TextView) findViewById(R.id.mobile_lbl);
        retailerAddress_lbl = (TextView) findViewById(R.id.address_lbl);
        totalAdmin_lbl = (TextView) findViewById(R.id.totalAdmin_lbl);
        totalVideo_lbl = (TextView) findViewById(R.id.totalVideo_lbl);
        des_lbl = (TextView) findViewById(R.id.des_lbl);
        retailer_img = (ImageView) findViewById(R.id.retailer_img); 
        brand_img = (ImageView) findViewById(R.id.brand_img); 
        rateIndicator = (RatingBar) findViewById(R.id.ratingBar);
        
        // str_id here is the retailer page ID from the caller; it goes into the request URL and is
        // later overwritten with the ID from the response.
        Intent i = getIntent();
        str_id = i.getStringExtra(TAG_ID);
        
        session = new SessionManager(getApplicationContext());
      	isLogin = session.isLoggedIn();
      	HashMap<String, String> user = session.getUserDetails();
      	memberID = user.get("id");
      	
        imageLoader = new ImageLoaderHD(getApplicationContext());
        
        photoRows = new ArrayList<HashMap<String, String>>();
        videoRows = new ArrayList<HashMap<String, String>>();
        adminRows = new ArrayList<HashMap<String, String>>();
        
        DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		getHmacSHA1 = new HmacSHA1();
		// The timestamp and hash are made once here and shared by GetDataTask and every
		// SubmitRateTask; if any of the three exceptions is thrown, both stay null and the
		// requests carry the text "null".
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}	//for hash
		
		
        boolean isConnected = NetworkUtil.getConnectionStatus(ViewDetailRetailer.this);
		if (isConnected) {
			// Must run after DOM_NAME, memberID and the hash are set above, because doInBackground
			// builds its URL from them.
			new GetDataTask().execute();
		} else {
			if (Dialog != null) {
				Dialog.dismiss();
			}
			alert.showAlertDialog(ViewDetailRetailer.this,"Failed..","No Internet Connection.!",false);
		}
		 
        ImageView fbBtn = (ImageView) findViewById(R.id.fb_lbl);
        fbBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// str_urlFb is only set once GetDataTask has parsed the response, so a tap before
            	// that, or an empty URL from the server, shows the toast instead.
            	if(str_urlFb != null && str_urlFb.length()>0){
            	
            	startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(str_urlFb)));
            	}else{
            		Toast.makeText(getApplicationContext(), "FB -URL Error !", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        ImageView webBtn = (ImageView) findViewById(R.id.web_lbl);
        webBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            
            	if(str_urlWeb != null && str_urlWeb.length()>0){
            	startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(str_urlWeb)));
            	}else{
            		Toast.makeText(getApplicationContext(), "Web -URL Empty !", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        
        ImageView mapBtn = (ImageView) findViewById(R.id.map_lbl);
        mapBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Coordinates and name come from the MapX, MapY and Name fields of the load; for
            	// example lat 1.5, long 103.8 and name Shop give q=loc:1.5,103.8 (Shop), which
            	// puts a labelled pin on the map.
            	String geoUri = "http://maps.google.com/maps?q=loc:" + str_gLat + "," + str_gLong + " (" + str_name + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);
            }
        });
        
        rateBtn = (RatingBar) findViewById(R.id.rate_btn);
        rateBtn.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					// Every change of the bar sends a new rating; rate_value is a field because
					// SubmitRateTask reads it in the background, e.g. three and a half stars
					// becomes the string "3.5".
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						if(isLogin){
							rate_value = String.valueOf(rating);
							new SubmitRateTask().execute();
						}else{
							Toast.makeText(getApplicationContext(), "Please Login.!", Toast.LENGTH_LONG).show();
						}
						
					}
				});
        
	}

	/**
	 * Called only from GetDataTask.onPostExecute after the lists are filled, so these click
	 * handlers exist only after a successful load; the three counts are captured when it is called
	 * and do not follow later list changes.
	 */
	public void ShowButton(int admin,int video,int photo){
	ImageView photoBtn = (ImageView) findViewById(R.id.photo_btn);
	photoBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	if(photo > 0){
        	Intent in = new Intent(getApplicationContext(), FullScreenImage.class);
		     // The extra key names arraylist, initPost, imgKey and captionKey are what
		     // FullScreenImage reads; the list goes with the photo rows built from the Photo
		     // array.
		     in.putExtra("arraylist", photoRows);
			 in.putExtra("initPost", "0");
			 // These tell FullScreenImage which map keys hold the image URL and the caption. They
			 // must match the keys used in photoRows.
			 in.putExtra("imgKey",TAG_IMG);
			 in.putExtra("captionKey",TAG_CAPTION);
			 startActivity(in);
        	}else{
        		Toast.makeText(getApplicationContext(), "No Photos found!", Toast.LENGTH_LONG).show();
        	}
        }
	});
	
	// The admin label doubles as the button; a zero count gives a toast instead of opening
	// AdminPageActivity with an empty list.
	totalAdmin_lbl.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if(admin > 0){
        	Intent in = new Intent(getApplicationContext(), AdminPageActivity.class);
			in.putExtra("arraylist", adminRows);
			startActivity(in);
          }else{
        	  Toast.makeText(getApplicationContext(), "No admins found!", Toast.LENGTH_LONG).show();
          }
		}
	});
	
	// Each video row carries caption, image and video link under the TAG_* keys that
	// VideoListActivity receives.
	totalVideo_lbl.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	if(video > 0){
        	Intent in = new Intent(getApplicationContext(), VideoListActivity.class);
		     in.putExtra("arraylist", videoRows);
			 startActivity(in);
        	}else{
        		Toast.makeText(getApplicationContext(), "No videos found!", Toast.LENGTH_LONG).show();
        	}
		}
	});
	}//Function ShowButton
	 public void onBackPressed(){
			// overridePendingTransition must follow finish so the custom exit animation replaces
			// the default one for this close.
			this.finish();
			overridePendingTransition(R.anim.anim4,R.anim.anim3);
     }
		
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// The home arrow reuses the back handling, so both close the page with the same
				// animation.
				onBackPressed();
				overridePendingTransition(R.anim.anim4,R.anim.anim3);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		
		 /**
		  * Cleared in onDestroy; onPostExecute checks it so a load that finishes after the page is
		  * gone does not write to its views.
		  */
		 boolean isRunning = true;
		 @Override
		 public void onDestroy(){
		 super.onDestroy();
		  isRunning = false;
		  if (Dialog != null) {
			  Dialog.dismiss();
		  }
		}
				 
				private class GetDataTask extends AsyncTask<String, Void, Void> {
				
				     private String jsonStr,url;
				     private int statusCode;
				     StringBuilder sb;
				
				     @Override
				     protected void onPreExecute() {				     
				         // The progress dialog is stored in the outer Dialog field so onDestroy
				         // can also dismiss it.
				         Dialog = new ProgressDialog(ViewDetailRetailer.this);
				         Dialog.setMessage("Downloading data..");
				         Dialog.show();
				         super.onPreExecute();
				     }
				
				     @Override
				     protected Void doInBackground(String... urls) {
				         // Builds the signed GET URL; for retailer ID 42 and member 7 it becomes
				         // DOM_NAME +
				         // memberpage/view/42?MemberID=7&PublicKey=...&Timestamp=...&Hash=...,
				         // with the values appended as they are.
				         sb = new StringBuilder(DOM_NAME+"memberpage/view/"+str_id+"?");
						 sb.append("MemberID="+memberID);
						 sb.append("&PublicKey="+PUBLIC_KEY);
						 sb.append("&Timestamp="+timeStamp);
						 sb.append("&Hash="+hash_key);
						 url = sb.toString();
				         
				         ServiceHandler sh = new ServiceHandler();
				
				         jsonStr = sh.makeServiceCall(url,ServiceHandler.GET);
				         // The status is taken from a separate getStatusCode call on the same URL
				         // and method, and only 200 leads to parsing.
				         statusCode = sh.getStatusCode(url,ServiceHandler.GET,null);
				         if (statusCode==200) {
				             try {
				                 JSONObject jsonObj = new JSONObject(jsonStr);
			                 // Getting JSON Array node
			                 content = jsonObj.getJSONArray(TAG_CONTENT);
			    
			                 // Only the first element of Content is read; an empty array makes
			                 // getJSONObject throw, which ends in the catch below with statusCode
			                 // 0.
			                 JSONObject c = content.getJSONObject(0);
			    
			                 // JSON primitives to variables
			                 str_id = c .getString(TAG_ID);
			                 str_name = c.getString(TAG_NAME);
			                 str_address = c.getString(TAG_ADDRESS);
			                 str_des = c.getString(TAG_DES);
			                 str_mobile = c.getString(TAG_MOBILE);
			                 str_email = c.getString(TAG_EMAIL);
			                 str_retailerImg = c.getString(TAG_THUMB_URL);
			                 str_urlFb = c.getString(TAG_FB_URL);
			                 str_urlWeb = c.getString(TAG_WEB_URL);
			                 str_gLat = c.getString(TAG_GLAT);
			                 str_gLong = c.getString(TAG_GLONG);
			                 str_rating = c.getString(TAG_RATE);
			                 
			                 content = jsonObj.getJSONObject("Brand").getJSONArray(TAG_CONTENT); 
			                 // An empty Brand array leaves str_brandImg null, so no brand logo URL
			                 // is passed to the image loader.
			                 if(content.length()>0){
			                 JSONObject c1 = content.getJSONObject(0);
			                     str_brandImg = c1.getString("SupplierLogoURL");  
			                 }
			                 
			                 photos = jsonObj.getJSONObject("Photo").getJSONArray(TAG_CONTENT); 
			                 if(photos.length()>0){
			                	 for (int x = 0; x < photos.length(); x++) {
			                	 JSONObject c2 = photos.getJSONObject(x);
			                     // This local str_name hides the retailer-name field, so captions
			                     // never overwrite the name shown in the header.
			                     String str_name = c2.getString(TAG_CAPTION);
			                	 String str_coverImg = c2.getString(TAG_IMG);
			                	 
			                	// tmp hashmap for single contact
				                 HashMap<String, String> contact = new HashMap<String, String>();
				                 // adding each child node to HashMap key => value 
				                 contact.put(TAG_CAPTION, str_name);
				                 contact.put(TAG_IMG, str_coverImg);
			                 
				                 // adding contact to contact list
				                 photoRows.add(contact);
			                 }
			                 }
			                 
			                 videos = jsonObj.getJSONObject("Video").getJSONArray(TAG_CONTENT); 
			                 if(videos.length()>0){
			                	 for (int y = 0; y < videos.length(); y++) {
			                	 JSONObject c3 = videos.getJSONObject(y);
			                     String str_name = c3.getString(TAG_CAPTION);
			                	 String str_coverImg = c3.getString(TAG_IMG);
			                	 String str_VideoUrl = c3.getString(TAG_VIDEO_LINK);
			                	 
			                	// tmp hashmap for single contact 
				                 HashMap<String, String> contact = new HashMap<String, String>();
				                 // adding each child node to HashMap key => value 
				                 contact.put(TAG_CAPTION, str_name);
				                 contact.put(TAG_IMG, str_coverImg);
				                 contact.put(TAG_VIDEO_LINK, str_VideoUrl);
				            
				                 // adding contact to contact list
				                 videoRows.add(contact);
			                 }
			                 }
			                 
			                 // The Brand array and the Admin array both reuse the content field.
			                 // Only the local reads from each need it.
			                 content = jsonObj.getJSONObject("Admin").getJSONArray(TAG_CONTENT); 
			                 if(content.length()>0){
			                	 for (int y = 0; y < content.length(); y++) {
			                	 JSONObject c4 = content.getJSONObject(y);
			                	 String str_memberID = c4.getString(TAG_ADMIN_ID);
				                 String str_genderID = c4.getString(TAG_ADMIN_GENDER);
				                 String str_memberName = c4.getString(TAG_ADMIN_NAME);
				                 String str_memberImg = c4.getString(TAG_ADMIN_IMG);
			                	 
			                	// tmp hashmap for single contact 
				                 HashMap<String, String> contact = new HashMap<String, String>();
				                 // adding each child node to HashMap key => value 
				                 contact.put(TAG_ADMIN_ID, str_memberID);
				                 contact.put(TAG_ADMIN_GENDER, str_genderID);
				                 contact.put(TAG_ADMIN_NAME, str_memberName);
				                 contact.put(TAG_ADMIN_IMG, str_memberImg);
				            
				                 // adding contact to contact list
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
				    protected void onPostExecute(Void args) {
				    	// Runs on the UI thread after doInBackground, so the dialog is closed and
				    	// views touched here, not in the background.
				    	Dialog.dismiss();
				    	
				    	System.out.println("Photos "+photoRows);
				    	System.out.println("Videos "+videoRows);
				    	if(isRunning && statusCode==200){
				    	 main_retailerName.setText(str_name);
		                 retailerName_lbl.setText(str_name);
		                 retailerAddress_lbl.setText(str_address);
		                 retailerMobile_lbl.setText(str_mobile);
		                 retailerEmail_lbl.setText(str_email);
		                 des_lbl.setText(str_des);
		                 // str_rating must parse as a float; for example "4.5" sets four and a
		                 // half stars on the read-only indicator.
		                 rateIndicator.setRating(Float.parseFloat(str_rating));
		                 imageLoader.DisplayImage(str_retailerImg,retailer_img);
		                 imageLoader.DisplayImage(str_brandImg,brand_img);
		                 
		                 if(adminRows.size()>0){
		                	 // With 3 admin rows this reads Total Admin : 3 ( View ); with none,
		                	 // the dash form shows there is nothing to open.
		                	 totalAdmin_lbl.setText("Total Admin : "+adminRows.size()+" ( View )");
		                 }else{
		                	 totalAdmin_lbl.setText("Total Admin - ");
		                 }
		                 if(videoRows.size()>0){
		                	 totalVideo_lbl.setText("Total Video : "+videoRows.size()+" ( View )");
		                 }else{
		                	 totalVideo_lbl.setText("Total Video - ");
		                 }
		                 
		                 ShowButton(adminRows.size(),videoRows.size(),photoRows.size());//Show Function
				    	}else{
				    		// Reached when the status was not 200, when parsing failed and set
				    		// statusCode to 0, or when the activity was already destroyed.
				    		Toast.makeText(getApplicationContext(), "No retailers found!", Toast.LENGTH_LONG).show();
				    	} 
				    }
				     
		}//GetDataTask closed	
				
		private class SubmitRateTask extends AsyncTask<String, Void, Void> {
		    
		    /**
		     * These initialisers run when the task is created on the UI thread at the rating
		     * change, so DOM_NAME must already be set by onCreate.
		     */
		    private String submitURL = DOM_NAME+"memberpagerating/addprocess";
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpContext httpContext = new BasicHttpContext();
		    HttpPost httpPost = new HttpPost(submitURL);
		    
		    JSONObject child1,jsonObjRes;
		    String str_res;
		     
			@Override
			protected void onPreExecute() {
				
			}
			@Override
		    protected Void doInBackground(String... params) {         
		        try{
		        	 // The body is a JSON object with MemberID, MemberPageID, Rating, PublicKey,
		        	 // Timestamp and Hash, using the hash made in onCreate.
		        	 child1 = new JSONObject();
				try {
					child1.put("MemberID", memberID);
			        child1.put("MemberPageID", str_id);
			        child1.put("Rating", rate_value);
			        child1.put("PublicKey",PUBLIC_KEY);
					child1.put("Timestamp",timeStamp);
					child1.put("Hash",hash_key);
			        StringEntity se = new StringEntity( child1.toString());
			        httpPost.setEntity(se);
			        
			        HttpResponse response = httpClient.execute(httpPost,httpContext);
		             HttpEntity entity = response.getEntity();
		             String jsonString = EntityUtils.toString(entity);
		             jsonObjRes = new JSONObject(jsonString);
		             // The Status string is read from the body before the HTTP status is checked;
		             // the status code below is only printed and changes nothing.
		             str_res = jsonObjRes.getString("Status");
		             
		            
		           StatusLine statusLine = response.getStatusLine();
		           int statusCode = statusLine.getStatusCode();
		           
		           if (statusCode == 200) {
		              System.out.println("status Code : "+statusCode);
		           } else {
		        	   System.out.println("status Code : "+statusCode);
		           }
		           
		             Log.d("Send",child1.toString());
		             Log.d("Res",jsonString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		             
		        }
		        catch (ClientProtocolException e) {cancel(true);}
		        catch (IOException e) {cancel(true);}
		        return null;
		    }
		 
		    @Override
		    protected void onPostExecute(Void args) {
		    	 // Shows the server's own Status text as the only feedback for a rating.
		    	 Toast.makeText(getApplicationContext(), str_res, Toast.LENGTH_LONG).show();
		    }
		     
		}//SubmitRateTask
				
}
