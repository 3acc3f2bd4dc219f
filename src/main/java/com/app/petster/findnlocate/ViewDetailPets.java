/*
 * Shows one pet's profile screen. On creation it reads the pet id from the launching intent,
 * builds a timestamp and a hash of the public key plus that timestamp keyed by the secret key, and
 * starts a background task that GETs the pet record. The task parses the JSON into string fields,
 * a list of image URL and caption maps, and a list of address maps. onPostExecute then fills the
 * labels, shows or hides owner contact rows by the record's ShowFields flags, and feeds the image
 * URLs to a ViewPager. The photo button and each pager page open FullScreenImage with the same
 * image list, while a progress dialog spans the request and an isRunning flag cleared in onDestroy
 * keeps a late result away from the views.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.FullScreenImage;
import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.ServiceHandler;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ViewDetailPets extends Activity{
	TextView name_lbl, petType_lbl, petBreed_lbl, sex_lbl, dob_lbl, color_lbl, microchip_lbl, dateLost_lbl, lostMsg_lbl, address_lbl,
	         ownerName_lbl, ownerEmail_lbl, mobile_lbl, mobile2_lbl, phone_lbl, des_lbl, main_lbl, lostTitle_lbl;
	/**
	 * One map per thumbnail, keyed by TAG_THUMB_URL and TAG_CAPTION, filled by the task; its order
	 * is the pager's page order, so a page position is also an index into this list when it is
	 * sent to FullScreenImage.
	 */
	ArrayList<HashMap<String, String>> listRows;
	/**
	 * One map per owner address, keyed by the street, postcode, city, state and country tags; if
	 * it stays empty, SetAddress hides the whole address block.
	 */
	ArrayList<HashMap<String, String>> addressList;
	
	LinearLayout lost_layout, address_layout, ownerName_layout, mobile_layout, mobile2_layout, phone_layout;	
		
	String DOM_NAME;
	
	HmacSHA1 getHmacSHA1;
	/**
	 * timeStamp and hash_key are computed once in onCreate and embedded in the task's URL, so
	 * every request from this screen carries the same pair.
	 */
	String timeStamp, hash_key, str_id;
	
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
		
	/**
	 * Visibility flags from the record's ShowFields object; HideShowTextView shows a row only when
	 * its flag is exactly "1".
	 */
	String isAge, isContact, isMobile, isName, isPhone;
	
	 public static final String TAG_ID = "ID";
	
	// JSON PROPERTIES TO RECEIVE
	 public static final String TAG_NAME = "Name";
	 public static final String TAG_BREED = "Breed";
	 public static final String TAG_COLOR = "Color";
	 public static final String TAG_DOB = "DOB";
	 public static final String TAG_LOST_STATUS = "Lost";
	 public static final String TAG_ITEM_NAME = "ItemName"; 
	 public static final String TAG_MEMBER_NAME = "MemberName";
	 public static final String TAG_DATE_POST = "DatePosted";
	 
	 public static final String TAG_DATE_LOST = "DateLost";
	 public static final String TAG_LOST_MSG = "LostMessage";
	 public static final String TAG_DES = "Description";
	 public static final String TAG_THUMB_URL = "ImageURLCover";
	 public static final String TAG_CAPTION = "Caption";
	 
	 public static final String TAG_CONTENT = "Content";
	 public static final String TAG_CAT = "Content";
	 
	 public static final String TAG_IS_AGE = "isAge";
	 public static final String TAG_IS_CONTACT = "isContactNo";
	 public static final String TAG_IS_NAME = "isName";
	 public static final String TAG_IS_PHONE = "isPhoneNo";
	 public static final String TAG_IS_MOBILE = "isMobileNo";
	 
	 public static final String TAG_STREET = "Street";
	 public static final String TAG_STREET2 = "Street2";
	 public static final String TAG_DIE = "Die";
	 public static final String TAG_POSTCODE = "Postcode";
	 public static final String TAG_CITY= "City";
	 public static final String TAG_STATE = "State";
	 public static final String TAG_COUNTRY = "Country";

	/**
	 * Values copied from the response in doInBackground and read in onPostExecute, which runs only
	 * after doInBackground returns; until then they are null.
	 */
	String str_petType, str_petBreed, str_color, str_name, str_sex,str_dob, str_dateLost, str_lostMsg, str_itemName,
	str_nationality, str_memberName,str_datePost, str_des, str_microChip, str_ownerName, str_ownerEmail, str_mobile, str_mobile2, 
	str_phone, str_img, str_memberID, str_ownerGender;
	/**
	 * Also serves as the marker that a pet element was read: it stays null when the Content array
	 * is empty, and onPostExecute then skips filling the views.
	 */
	String lost_status;
		
	String maxPage, btn_id; 

	 JSONArray contacts2 = null;
     JSONArray contacts1 = null;
          
	 JSONObject child1;
	
	 int countFood, countFlower;
	 
	 ImageView img_lbl;
	 SessionManager session;
	 
	 String Error = null;
	 
	 @Override
	 @SuppressLint("NewApi")
	 public void onCreate(Bundle savedInstanceState) {		
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.view_detail_pet);
		 
		 // The up arrow enabled here is handled by the android.R.id.home case in
		 // onOptionsItemSelected.
		 getActionBar().setDisplayHomeAsUpEnabled(true);
		 getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
		 
		 Intent in = getIntent();
		 // The id becomes a path segment of the request URL built by PetViewTask.
		 str_id = in.getStringExtra(TAG_ID);

		 session = new SessionManager(getApplicationContext());
		
		 str_memberID = session.getUserDetails().get("id");
		 
		 listRows = new ArrayList<HashMap<String, String>>();
		 addressList = new ArrayList<HashMap<String, String>>();

		 // Domain name
		 DomainName DOM = new DomainName();
		 DOM_NAME = DOM.getDomainName();
		 
		 getHmacSHA1 = new HmacSHA1();
	 
		 try {
			 timeStamp = getHmacSHA1.getCurrentTimeStamp();
			 // The hash input is PUBLIC_KEY followed by the timestamp, keyed with SECRET_KEY; both
			 // the public key and the timestamp are also sent as query parameters next to the
			 // hash.
			 hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
		 } catch (InvalidKeyException e) {
			 e.printStackTrace();
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
		 }
		 
		 //set actionbar
		 getActionBar().setTitle(Html.fromHtml("<b>"+"<font color=\"#FFFFFF\">Pet Page</font>"+"<b>"));
		 
		 lostTitle_lbl = (TextView) findViewById(R.id.lostTitle_lbl);
		 dateLost_lbl = (TextView) findViewById(R.id.dateLost_lbl);
		 lostMsg_lbl = (TextView) findViewById(R.id.lostMsg_lbl);
		        
		 name_lbl = (TextView) findViewById(R.id.name_lbl);
		 petType_lbl = (TextView) findViewById(R.id.petType_lbl);
		 petBreed_lbl= (TextView) findViewById(R.id.petBreed_lbl);
		 sex_lbl = (TextView) findViewById(R.id.sex_lbl);
		 dob_lbl = (TextView) findViewById(R.id.dob_lbl);
		 color_lbl = (TextView) findViewById(R.id.color_lbl);
		 microchip_lbl= (TextView) findViewById(R.id.microChip_lbl);
			 
		 ownerName_lbl = (TextView) findViewById(R.id.ownerName_lbl);
		 ownerEmail_lbl = (TextView) findViewById(R.id.email_lbl);
		 mobile_lbl = (TextView) findViewById(R.id.mobile_lbl);
		 mobile2_lbl = (TextView) findViewById(R.id.mobile2_lbl);
		 phone_lbl = (TextView) findViewById(R.id.phone_lbl);
		 des_lbl = (TextView) findViewById(R.id.des_lbl);
		 img_lbl = (ImageView) findViewById(R.id.img_lbl);
		 
		 ownerName_layout = (LinearLayout) findViewById(R.id.ownerName_layout);
		 mobile_layout = (LinearLayout) findViewById(R.id.mobile_layout);
		 mobile2_layout = (LinearLayout) findViewById(R.id.mobile2_layout);
		 phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		 address_layout = (LinearLayout) findViewById(R.id.address_layout);
		 lost_layout = (LinearLayout) findViewById(R.id.lost_layout);

		 address_lbl = (TextView) findViewById(R.id.address_lbl);
		 
		 // PetViewTask builds its url in a field initializer, that is when this object is created,
		 // so this line must stay after DOM_NAME, str_id, timeStamp and hash_key are set or the
		 // URL would hold their old values.
		 new PetViewTask().execute(); 
		
		 ImageView photo = (ImageView) findViewById(R.id.photo_btn);
		 photo.setOnClickListener(new View.OnClickListener() {				
			 @Override
			 public void onClick(View arg0) {
				// listRows is filled only by the task. Until the task finishes, or when there are
				// no images, a tap shows the toast instead.
				if(listRows.size() > 0){
					Intent in = new Intent(getApplicationContext(), FullScreenImage.class);
					in.putExtra("arraylist", listRows);
					// Opens the first image; the position goes as a string, the same form the
					// pager pages send.
					in.putExtra("initPost", "0");
					// These two extras tell FullScreenImage which map keys in each listRows entry
					// hold the image URL and the caption.
					in.putExtra("imgKey", TAG_THUMB_URL);
					in.putExtra("captionKey", TAG_CAPTION);
			        startActivity(in);
				} else {
					Toast.makeText(getApplicationContext(),
			  	            "No Photos found!", Toast.LENGTH_LONG).show();
				}	
			 }

		 });
	}
	
	/**
	 * Sets the text even when the row is then hidden, and shows the row only for value "1", so "0"
	 * or any other string hides it; value must not be null because equals is called on it.
	 */
	public void HideShowTextView(LinearLayout layout, TextView tv, String text, String value) {
		tv.setText(text);
		if(value.equals("1")){
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins every address into one text block, three lines each plus a blank line; for Street
	 * "S1", Street2 "S2", Postcode "P", City "C", State "St" and Country "Co" the block is
	 * "S1\nS2\nP C\nSt Co\n\n". With no addresses the label is left as is and its layout is
	 * hidden.
	 */
	public void SetAddress() {
		StringBuilder sb = new StringBuilder();
		int len2 = addressList.size();
		if(len2 > 0){
			for (int j = 0; j < len2; j++) {
				HashMap<String, String> address;
		 
				address = addressList.get(j);
				// Adding each child node to HashMap key => value
				String add1 = address.get(TAG_STREET);	
			    String add1_1 = address.get(TAG_STREET2);
				String add2 = address.get(TAG_POSTCODE);
				String add3 = address.get(TAG_CITY);	
				String add4 = address.get(TAG_STATE);
				String add5 = address.get(TAG_COUNTRY);	
		 	 
				sb.append(add1 + "\n" + add1_1 + "\n");// address line 1
				sb.append(add2 + " " + add3 + "\n");// address line 2
				sb.append(add4 + " " + add5 + "\n\n");// address line 3
			}
			address_lbl.setText(sb.toString());
		} else {
			address_layout.setVisibility(View.GONE);
		}
	}
	
	private class PetViewTask extends AsyncTask<String, Void, Void> {
		
		/**
		 * Evaluated once when the task is constructed, joining the domain, the pet id and the
		 * signing parameters into a GET query string.
		 */
		private String url = DOM_NAME+"pet/view/"+str_id+"?PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key; 
		private String[] jsonStr;
		private int statusCode;
		
		private String countAddress;
		
		String str_tag;
 
		@Override
		protected void onPreExecute() {
			Dialog = new ProgressDialog(ViewDetailPets.this);
			Dialog.setMessage("Downloading Data..");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... args0) {
            // Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
            // Making a request to url
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
           
            // makeServiceCallArray returns the body in element 0 and the HTTP status as a string
            // in element 1; parsing happens only for status 200.
            statusCode = Integer.parseInt(jsonStr[1]);
            
            if(statusCode == 200){
            	try {
                    JSONObject jsonObj = new JSONObject(jsonStr[0]);
 
                    // Getting JSON Array node
                    contacts1 = jsonObj.getJSONArray(TAG_CONTENT);
                    maxPage = jsonObj.getString("Count");
                    
                    // looping through All Contacts
                    for (int i = 0; i < contacts1.length(); i++) {
                        JSONObject c = contacts1.getJSONObject(i);
                        str_name = c.getString(TAG_NAME);
                        str_petType = c.getString("TypeID");	
                        str_petBreed = c.getString(TAG_BREED);
                        str_sex = c.getString("GenderID");
                        str_color = c.getString(TAG_COLOR);
                        str_dob = c.getString(TAG_DOB);
                        str_microChip = c.getString("Microchip");
                        str_des = c.getString(TAG_DES);
                        str_lostMsg = c.getString(TAG_LOST_MSG);
                        str_dateLost = c.getString(TAG_DATE_LOST);
                       	// The Lost flag is compared with "1" in onPostExecute to show or hide the
                       	// lost-pet block.
                       	lost_status = c.getString("Lost");
                 	 		
       	 	 			str_img = c.getString("ImageURLCover");
       	 	 	  		// The tag is shown in the action bar title after the pet's name.
       	 	 	  		str_tag = c.getString("PetsterTag");
       	 	 	  		// MEMBER INFO
       	 	 	  		contacts1 = jsonObj.getJSONArray("MemberInfo");
       	
	                	for (int a = 0; a < 1; a++) {
	        	 	 	  		JSONObject c1 = contacts1.getJSONObject(a);
	        	 	 	  		str_ownerName = c1.getString("Name");
	        	 	 	  		str_ownerEmail = c1.getString("Email");
	        	 	 	  		str_ownerGender = c1.getString("GenderID");
	        	 	 	  		str_mobile = c1.getString("MobileNo");
	        	 	 	  		str_mobile2 = c1.getString("ContactNo");
	        	 	 	  		str_phone = c1.getString("PhoneNo");
	        	 	 	  		str_nationality = c1.getString("Nationality");
	                	 }
	                
	                	contacts1 = jsonObj.getJSONArray("MemberInfo");
		                 // field visibility flags
			            	 JSONObject c3 = contacts1.getJSONObject(0);
			            	 // Each visibility flag is read from the first MemberInfo element's
			            	 // ShowFields object as a string.
			            	 isAge = c3.getJSONObject("ShowFields").getString(TAG_IS_AGE);
			            	 isContact = c3.getJSONObject("ShowFields").getString(TAG_IS_CONTACT);	
			            	 isMobile = c3.getJSONObject("ShowFields").getString(TAG_IS_MOBILE);
			            	 isName = c3.getJSONObject("ShowFields").getString(TAG_IS_NAME);	            			            			 
			            	 isPhone = c3.getJSONObject("ShowFields").getString(TAG_IS_PHONE);
		            	String countImage;
		        	 
		                 // Getting JSON Array node
		                 contacts1 =  jsonObj.getJSONObject("ImageURLThumbs").getJSONArray(TAG_CONTENT);
		                 // When the server's count is "0", no entry is added even if the Content
		                 // array has elements, so listRows stays empty and the photo button shows
		                 // its toast.
		                 countImage = jsonObj.getJSONObject("ImageURLThumbs").getString("count");
		                 // looping through All Contacts
		                 for (int x = 0; x < contacts1.length(); x++) {
		                	 if(!countImage.equals("0")){
			                	JSONObject c4 = contacts1.getJSONObject(x);
			
			                	 String str_jsonImg = c4.getString("ImageURL");
			                	 String caption = c4.getString(TAG_CAPTION);
			
			                	// tmp hashmap for single contact
			                	 HashMap<String, String> contact = new HashMap<String, String>();
			
			                	 // adding each child node to HashMap key => value
			                	 contact.put(TAG_THUMB_URL, str_jsonImg);
			             		 contact.put(TAG_CAPTION, caption);
			
			             		 listRows.add(contact);
			             	 }
		                 }
		                 
		             // ADDRESS 
	        	contacts1 = jsonObj.getJSONObject("MemberAddress").getJSONArray(TAG_CONTENT);
	        	// As with images, a count of "0" skips the address array entirely, leaving
	        	// addressList empty so SetAddress hides the address block.
	        	countAddress = jsonObj.getJSONObject("MemberAddress").getString("count");
	        	if(!countAddress.equals("0")){
		        	 for (int a = 0; a < contacts1.length(); a++) {
		                	JSONObject c4 = contacts1.getJSONObject(a);

		                	 String str_street = c4.getString(TAG_STREET);
		                	 String str_street2 = c4.getString(TAG_STREET2);

		                	 String str_postcode = c4.getString(TAG_POSTCODE);
		                	 String str_city = c4.getString(TAG_CITY);
		                	 String str_state = c4.getString(TAG_STATE);
		                	 String str_country = c4.getString(TAG_COUNTRY);

		                	// tmp hashmap for single contact
		                	 HashMap<String, String> contact = new HashMap<String, String>();

		                	 // adding each child node to HashMap key => value
		                	 contact.put(TAG_STREET, str_street);
		             	 	 contact.put(TAG_STREET2, str_street2);
	
		             	 	 contact.put(TAG_POSTCODE, str_postcode);
		             	 	 contact.put(TAG_CITY, str_city);
		             	 	 contact.put(TAG_STATE, str_state);
		             	 	 contact.put(TAG_COUNTRY, str_country);

		             	 	 // adding contact to contact list
		             	 	 addressList.add(contact);
		                 }
	        	}            	 	 	  
               	}
               } catch (JSONException e) {
                   e.printStackTrace();
                   // A body that isn't the expected JSON is a failed load.
                   statusCode = 0;
               }
           } else {
               // statusCode keeps the non-200 value, which onPostExecute checks before touching
               // any view.
               Log.e("ServiceHandler", "Couldn't get any data from the url");
           }	
			return null;
		} 

		@Override
		protected void onPostExecute(Void v) {
			// Dismissed before the isRunning check, so the dialog closes on every outcome,
			// including a failed request.
			Dialog.dismiss();
			
			// isRunning is cleared in onDestroy, so a result arriving after the activity is gone
			// changes no views.
			if(isRunning){
				// On any status other than 200, or an empty Content array (no pet read), the views
				// keep their layout defaults and no pager is set up.
				if(statusCode == 200 && lost_status != null){
					// For name "Rex" and tag "12" the title reads "Rex - PT12" in bold white.
					getActionBar().setTitle(Html.fromHtml("<b>"+"<font color=\"#FFFFFF\">"+str_name+" - PT"+str_tag+"</font>"+"<b>"));	
					
					// Only "1" shows the lost-pet block; any other value hides it.
					if(lost_status.equals("1")){
						lost_layout.setVisibility(View.VISIBLE);
					} else {
						lost_layout.setVisibility(View.GONE);
					}
					
					dateLost_lbl.setText("Posted on: "+str_dateLost);
					lostMsg_lbl.setText(str_lostMsg);
					lostTitle_lbl.setText(str_name);
					
					name_lbl.setText(str_name);
					petType_lbl.setText(str_petType);
					petBreed_lbl.setText(str_petBreed);
					sex_lbl.setText(str_sex);
					dob_lbl.setText(str_dob);
					color_lbl.setText(str_color);
					microchip_lbl.setText(str_microChip);
					ownerEmail_lbl.setText(str_ownerEmail);
					
					// Runs after the task has filled addressList, which it reads.
					SetAddress();

					// Each owner contact row is paired with its own ShowFields flag: name with
					// isName, mobile with isMobile, second number with isContact, phone with
					// isPhone.
					HideShowTextView(ownerName_layout, ownerName_lbl, str_ownerName, isName);
					HideShowTextView(mobile_layout, mobile_lbl, str_mobile, isMobile);		
					HideShowTextView(mobile2_layout, mobile2_lbl, str_mobile2, isContact);
					HideShowTextView(phone_layout, phone_lbl, str_phone, isPhone);

					des_lbl.setText(str_des);
					
					// Picasso shows the placeholder while loading and swaps in the failure image
					// if the cover URL cannot be loaded.
					Picasso.with(ViewDetailPets.this)
					   .load(str_img)
					   .placeholder(R.drawable.thumb_placeholder)
					   .error(R.drawable.thumb_img_failed)
					   .into(img_lbl);
					
					// Copies just the URLs out of listRows, so page i shows listRows entry i; with
					// no images the array has length 0 and the pager has no pages.
					pageData = new String[listRows.size()];
		            for(int i = 0; i < listRows.size(); i++) {
		               pageData[i] = listRows.get(i).get(TAG_THUMB_URL);
		            } 
		            inflater = (LayoutInflater)ViewDetailPets.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			        vp = (ViewPager) findViewById(R.id.viewPager);
			        // The adapter is created only after pageData is filled, since getCount reads
			        // its length.
			        vp.setAdapter(new MyPagesAdapter());
			        
			        // Bind the page indicator to the pager
			        PageIndicator mIndicator = (LinePageIndicator)findViewById(R.id.indicator);
			        // The line indicator follows the pager's current page and page count.
			        mIndicator.setViewPager(vp);	
		        }
			}
		}
    }
		ViewPager vp;
        LayoutInflater inflater;
        /**
         * Set only in onPostExecute and read by MyPagesAdapter; the adapter is attached after it
         * is filled.
         */
        String pageData[];
        
        /**
         * Builds pager pages from pageData: each page is an inflated image layout whose view also
         * serves as the page's key object.
         */
        class MyPagesAdapter extends PagerAdapter {
              @Override
             public int getCount() {
                  return pageData.length;
              }
         
              /**
               * Create the page for the given position by inflating the
               * image pager layout, attach it to the container and return
               * it as the key object for that page.
               */
        
              @Override
              public Object instantiateItem(ViewGroup container, final int position) {
            	  // Inflated without a parent; the view is attached to the pager further down.
            	  View rowView = inflater.inflate(R.layout.image_pager, null);
          	      ImageView thumb_image = (ImageView) rowView.findViewById(R.id.imgDisplay); 
          	    
          	      Picasso.with(ViewDetailPets.this).load(pageData[position])
		                    .placeholder(R.drawable.thumb_placeholder)
		                    .error(R.drawable.thumb_img_failed).into(thumb_image);
          	    
          	      thumb_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(getApplicationContext(), FullScreenImage.class);
						in.putExtra("arraylist", listRows);
						// The tapped page's position selects the same entry in listRows, because
						// pageData was copied from it in order.
						in.putExtra("initPost", String.valueOf(position));
						in.putExtra("imgKey", TAG_THUMB_URL);
						in.putExtra("captionKey", TAG_CAPTION);
				        startActivity(in);
					}
          	      });
                   
                  ((ViewPager) container).addView(rowView,0);
                  return rowView;
              }
              
              @Override
              public boolean isViewFromObject(View view, Object object) {
                   // Identity comparison works because each page's key object is its own view.
                   return view==((View)object);
              }
       
              @Override
              public void destroyItem(ViewGroup container, int position, Object object) {
                   ((ViewPager) container).removeView((View) object);
          }
    }
        
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     boolean returnVal = true;

	     switch(item.getItemId()) {
	         case android.R.id.home:
	              onBackPressed();
	              break;
	     default:
	     returnVal = super.onOptionsItemSelected(item);
	     }
	         return returnVal;
	     }

		/**
		 * Starts true and is cleared only in onDestroy; onPostExecute checks it before updating
		 * the views.
		 */
		boolean isRunning = true;
		/**
		 * The dialog is bound to this activity and is shown before the request and dismissed when
		 * it completes, or when the activity is destroyed first.
		 */
		private ProgressDialog Dialog;
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			isRunning = false;
			if (Dialog != null) {
				Dialog.dismiss();
			}
		}
  
}
