/*
 * Shows one event, fetched by the id that the launching intent passes under "LinkID". onCreate
 * signs the request with an HMAC-SHA1 of the public key plus a timestamp and, when online, starts
 * GetDataTask. The task's background step fills the str_ fields from the Content array, and
 * onPostExecute copies them into the labels and the web view, then calls getMapXY to place a
 * marker when coordinates exist. The brochure link loads a .png or .jpg through Picasso into
 * target, which saves it under Download as a JPEG and opens an image viewer. The progress dialog
 * shown in onCreate is dismissed when the task completes, when offline, or on destroy.
 */
package com.app.petster.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetailEvents extends Activity {
	
	/** view detail object for element **/
	String Error = null, DOM_NAME;
	HmacSHA1 getHmacSHA1;
	JSONArray content = null;
	AlertDialogManager alert = new AlertDialogManager();
	TextView detail_id, title_lbl, friendlyURL_lbl, date_lbl, venue_lbl, des_lbl, content_lbl;
	TextView download_brochure, coverImage;
	String str_title, str_friendURL, str_start_date, str_end_date, str_venue, str_content, str_date;
	String str_glat, str_glong, str_map, str_mapX, str_mapY;
	String timeStamp,hash_key, str_linkID, id, brochure_url; 
	double gLat, gLong;
	ImageView thumb_img;
	private ProgressDialog Dialog;
	BitmapDescriptor bbMarker;
	
	public static final String TAG_ID = "ID";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_START_DATE = "StartingDate";
	public static final String TAG_END_DATE = "EndingDate";
	public static final String TAG_VENUE = "Venue";
	public static final String TAG_DES = "Description";
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_URL = "FriendlyURL";
	public static final String TAG_THUMB_URL = "ImageURL";
	public static final String TAG_LINK_ID = "LinkID";
	public static final String TAG_MAP_X ="MapX";
	public static final String TAG_MAP_Y ="MapY";
	public static final String TAG_BROCHURE_URL ="FileURL";
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	/** google map object here **/
	private GoogleMap googleMap;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_events);
		
		 // get the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d94c17")));
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Event Details</font><b>"));
        
         // With no extra this is null, and string concatenation puts the text "null" into the
         // request URL.
         str_linkID =  getIntent().getStringExtra(TAG_LINK_ID);
		/** assign value from layout xml to java code here **/
		 title_lbl = (TextView) findViewById(R.id.title_lbl);
		 date_lbl = (TextView) findViewById(R.id.date_lbl);
		 venue_lbl = (TextView) findViewById(R.id.venue);
		 download_brochure = (TextView) findViewById(R.id.download_btn);

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		/** start ProgressDialog here**/
		Dialog = new ProgressDialog(this);
		Dialog.setMessage("Downloading data..");
		Dialog.show();
		Dialog.setCanceledOnTouchOutside(false);
		getHmacSHA1 = new HmacSHA1();
		
		/** get the Public Key(PUBLIC KEY + Timestamp).HmacSHA1(SECRET KEY) **/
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
		
		boolean isConnected = NetworkUtil.getConnectionStatus(this);
		if (isConnected) {
			
			// Construction reads DOM_NAME, str_linkID, timeStamp and hash_key, which are all
			// assigned above.
			new GetDataTask()
			 		.execute(new String[] {});
				
		} else {
			Dialog.dismiss();
			alert.showAlertDialog(this, "Failed..",
					"No Internet Connection.!", false);
		}
		
		
		//set download event listener
		download_brochure.setOnClickListener(new View.OnClickListener() {		 
		  @Override
		  public void onClick(View v) 
		  {
			  // Keeps the text from the last dot, dot included, so ".../flyer.jpg" gives ".jpg".
			  // The comparison is case-sensitive, so ".JPG" takes the failure toast.
			  String extension = brochure_url.substring(brochure_url.lastIndexOf("."));
			  if(extension.equals(".png") || extension.equals(".jpg")){
				  // Saving and opening the image happen in target's onBitmapLoaded.
				  Picasso.with(ViewDetailEvents.this).load(brochure_url).into(target);  
			  }else{
				  Toast.makeText(getApplicationContext(), "Downloaded Failed!", Toast.LENGTH_LONG).show(); 
			  }
		  }
		 });
		
		

	}
	//put marker and xy to google map
	public void getMapXY() {
		try {
			initilizeMap();
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setMyLocationEnabled(false);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);
			bbMarker = BitmapDescriptorFactory.defaultMarker(210);	
			// str_glat and str_glong hold MapX and MapY, copied at 556-557. A non-numeric value
			// throws NumberFormatException, which the catch below prints, and the map then gets no
			// marker.
			gLat = Double.parseDouble(str_glat);
			gLong = Double.parseDouble(str_glong);
			Marker marker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(gLat, gLong)).title("Venue")
					.snippet(str_venue).icon(bbMarker));
			// Centers the camera on the marker at zoom 14.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(gLat, gLong)).zoom(14).build();
			
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			marker.getTitle();
			// Opens the marker's window so the "Venue" title and the venue snippet show without a
			// tap.
			marker.showInfoWindow();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim4,R.anim.anim3);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnValue = true;
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				// onBackPressed has already applied this same transition pair before it returns
				// here.
				overridePendingTransition(R.anim.anim4,R.anim.anim3);
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
	// Async Task
	private class GetDataTask extends AsyncTask<String, Void, Void> {
		private String[] jsonStr;
		private int statuCode;
		/**
		 * Built once per task from the outer fields, for example DOM_NAME +
		 * "event/view/42?PublicKey=...&Timestamp=...&Hash=...".
		 */
		private String url = DOM_NAME+"event/view/"+str_linkID+"?PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;

		@Override
		protected Void doInBackground(String... urls) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
			// jsonStr[1] holds the HTTP status as text, and jsonStr[0] holds the body.
			statuCode = Integer.parseInt(jsonStr[1]);
			if (statuCode == 200) {
				if (jsonStr != null) {
					try {

						JSONObject jsonObj = new JSONObject(jsonStr[0]);

						// Getting JSON Array node
						content = jsonObj.getJSONArray(TAG_CONTENT);

						// looping through All Contacts
						for (int i = 0; i < content.length(); i++) {
							JSONObject c = content.getJSONObject(i);

							str_title = c.getString(TAG_TITLE);
							str_friendURL = c.getString(TAG_URL);
							str_start_date = c.getString(TAG_START_DATE);
							str_end_date = c.getString(TAG_END_DATE);
							str_venue = c.getString(TAG_VENUE);
							str_content = c.getString(TAG_CONTENT);
							// MapX and MapY are kept as they come, blanks included. The blank case
							// is handled at 573.
							str_mapX = c.getString(TAG_MAP_X);
							str_mapY = c.getString(TAG_MAP_Y);
							brochure_url = c.getString(TAG_BROCHURE_URL);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			/**
			 * After completing background task Dismiss the progress dialog **/
			System.out.println("URL :" + url);
			Dialog.dismiss();
			// An empty Content array, or one the parse gave up on, leaves brochure_url null: no event.
			if (statuCode == 200 && brochure_url != null) {
				title_lbl.setText(str_title);
				// MapX is used as latitude and MapY as longitude.
				str_glat = str_mapX;
				str_glong = str_mapY;
				// An empty FileURL hides the download link.
				download_brochure.setVisibility(brochure_url.length() > 0 ? View.VISIBLE : View.GONE);
				// The format wraps the content paragraph in a space on each side before it goes to
				// the WebView.
				String htmlText = " %s ";
				// Only the end date is shown, even though the start date is parsed too.
				date_lbl.setText(Html
						.fromHtml("<font color='#000000'><b>Date </b></font><br>"
								+ str_end_date));
				venue_lbl
						.setText(Html
								.fromHtml("<font color='#000000'><b>Venue </b></font><br>"
										+ str_venue));
				WebView txtViewEx1 = (WebView) findViewById(R.id.content_lbl1);
				txtViewEx1.loadData(
						String.format(htmlText, "<p align='justify'>"
								+ str_content + "</p>"), "text/html", "utf-8");
				

				// Only MapX is checked. If MapX is present but MapY is blank, parseDouble("")
				// throws inside getMapXY and is caught there.
				if (str_glat.length() > 0) {
					getMapXY();
				}

			} else {
				// Shows the raw status, for example "Status: 404". For a 200 that carried no
				// event, it reads "Status: 200".
				Toast.makeText(ViewDetailEvents.this, "Status: " + jsonStr[1], Toast.LENGTH_SHORT)
				.show();
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Gets the map early. The call in getMapXY does nothing once googleMap is set.
		initilizeMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the case where the activity is destroyed before onPostExecute dismisses the
		// dialog.
		Dialog.dismiss();
	}

	/**
	 * function to load map If map is not created it will create it for you
	 * */
	@SuppressLint("NewApi")
	private void initilizeMap() {
		// The map is looked up only while googleMap is null. If getMap returns null, the toast
		// shows and the next call tries again.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	
	/****************** download file ********************/
	 private Target target = new Target() {
		 @Override
		  public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
	            // The file is written on a separate thread. The toast and the viewer intent follow
	            // on the UI thread once the write is done.
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    // The name comes from the event title, read on this worker thread, for
	                    // example "Dog_Cat Show.jpg" under the external storage Download folder.
	                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + brochureFileName());
	                    try {
	                        // If the file already exists, createNewFile returns false and the
	                        // stream below overwrites it, so a second download of the same title
	                        // replaces the first.
	                        file.createNewFile();
	                        FileOutputStream ostream = new FileOutputStream(file);
	                        // Always writes JPEG at quality 100, even when the source was a .png,
	                        // to match the ".jpg" name.
	                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
	                        ostream.close();
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                    // Runs even when the write threw, because the catch only prints the trace.
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_LONG).show(); 
	                            
	                            //open intent
	                            Intent intent = new Intent();
	                            intent.setAction(android.content.Intent.ACTION_VIEW);
	                            Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/Download/" + brochureFileName());
	                            intent.setDataAndType(uri, "image/*");
	                            startActivity(intent);
	                        }
	                    });
	                }
	            }).start();
		  }

		// When the load fails, nothing is written and no toast appears.
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	    };

	private String brochureFileName() {
		// String.valueOf turns a null title into "null". Slashes, backslashes and NUL become
		// underscores, so the title always forms a single file name.
		String name = String.valueOf(str_title).replace('/', '_').replace('\\', '_').replace('\0', '_');
		return name + ".jpg";
	}
}
