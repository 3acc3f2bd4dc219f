/*
 * Shows another member's profile. A background GET to member/view fills the name, gender and photo
 * labels and two in-memory lists, the member's pages and pets. Both lists share one ListView, and
 * the Pages/Pets spinner swaps between them. The friend button's label and the endpoint it posts
 * to follow the friend status and request sender read from that response, and a successful post
 * clears both lists and loads again. Each request carries the viewer's id, the public key, and one
 * timestamp and HMAC-SHA1 hash made in onCreate, so onCreate must set these before any task
 * starts.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.petster.ConversationMsg;
import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterMemberPage;
import com.app.petster.adapter.LazyAdapterPets;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.memorial.ViewDetailPetMemorial;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

/**
 * As a ListActivity, getListView() returns the layout's list, which shows whichever adapter, pages
 * or pets, was set last.
 */
public class ViewDetailOwner extends ListActivity{
	
	// JSON node keys
	public static final String TAG_CONTENT = "Content";
	
	/**
	 * Page and pet maps reuse the response's own key names, so TAG_PAGE_ID and TAG_PET_ID are both
	 * "ID". Each map is read back with the same constant it was filled with.
	 */
	public static final String TAG_PAGE_ID = "ID";
	public static final String TAG_PAGE_NAME = "Name";
	public static final String TAG_TYPE_ID = "TypeID";
	public static final String TAG_DES = "Description";
	public static final String TAG_PAGE_LOGO = "LogoURL";
	public static final String TAG_PAGE_TYPE_ID = "PageTypeID";
	
	public static final String TAG_PET_ID = "ID";
	public static final String TAG_PET_NAME = "Name";
	public static final String TAG_PET_TYPE_ID = "TypeID";
	public static final String TAG_PET_GENDER = "GenderID";
	public static final String TAG_PET_DES = "Description";
	public static final String TAG_PET_TAG = "PetsterTag";
	public static final String TAG_PET_LOGO = "ImageURLCover";
	
	/**
	 * Owner fields, read from the first element of the top-level Content array.
	 */
	public static final String TAG_NAME = "Username";
	public static final String TAG_GENDER_ID = "GenderID";
	public static final String TAG_THUMB_URL = "ProfileImageURL";
	
	public static final String TAG_MAP_X = "MapX";
	public static final String TAG_MAP_Y = "MapY";
	
	/**
	 * Intent extra key that carries the id of the member to show.
	 */
	public static final String TAG_ID = "MemberID";
	
	 /**
	  * Scratch holders overwritten for each page or pet parsed; their values are copied into a
	  * fresh map per item.
	  */
	 String str_pageID, str_pageName,str_typeId,str_des,str_logo,str_pageTypeID;
	 String  str_petID, str_petName,str_petTypeId,str_petGender,str_petDes,str_petTag,str_petLogo;
	 /**
	  * str_status holds the friend status text: "1" means friends, "2" a pending request, and
	  * anything else no link.
	  */
	 String str_ownerName,str_ownerGender,str_imgUrl,str_status;
	
	 LinearLayout status_con;
	 LinearLayout status_failed;
	
	//json array holder
	JSONArray content = null;
	/**
	 * Friend.Content, MemberPage.Content and MemberPet.Content from the last load; only the first
	 * friend entry is read.
	 */
	JSONArray friends = null;
	JSONArray pages =null;
	JSONArray pets = null;
	
	//json object holder
	JSONObject child1;
	/**
	 * Parsed body of the last friend action; its Status string becomes the toast text.
	 */
	JSONObject jsonObjRes;
	
	//spinner Option
	Spinner option_spinner;	
	
	// contacts hashmap
	ArrayList<HashMap<String, String>> memberPage;
	/**
	 * One map per pet, with its Die and Lost flags kept as text. The pet click handler reads it by
	 * list position, matching the adapter built from this same list.
	 */
	ArrayList<HashMap<String, String>> memberPet;
	LazyAdapterPets adapterPet;
	LazyAdapterMemberPage adapterPage;
	
	//defined String.
	String memberID,frendID,MemberIDFrom,activityID;
	String str_view; int countPage = 1;
	
	TextView msg_btn, status_btn; 
	TextView ownerName_lbl,ownerGender_lbl;
	ImageView img_lbl;
	

	/**
	 * Sent in every request and joined with the timestamp as the text that gets signed.
	 */
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	/**
	 * Used only as the HMAC key; it is never placed in a URL or body.
	 */
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	String str_res,hash_key,timeStamp,maxMember,maxPet,DOM_NAME;
	
	AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;
	boolean isLogin;
	
	HmacSHA1 getHmacSHA1;
	/**
	 * Cleared in onDestroy. The load and friend tasks check it before they touch views or start
	 * another task.
	 */
	boolean isRunning = true;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);

		setContentView(R.layout.view_detail_owner);
		
		//set Enable Actionbar back button
		getActionBar().setDisplayHomeAsUpEnabled(true);
		//set Background color
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
		//show screen title on Actionbar.
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Member Profile</font><b>"));
		
		
		//read the launching intent
		Intent in = getIntent();
		
		 // Session Manager
		 session = new SessionManager(getApplicationContext());
		//check isLogin
	    memberID = session.getUserDetails().get("id");
	    // The viewer's own id from the session. It is compared with frendID to hide the buttons on
	    // one's own profile, and with MemberIDFrom to tell who sent a pending request.
	    isLogin = session.isLoggedIn();
	    
	    // The shown member's id. It is used in the view URL, the add-friend URL and the message
	    // screen.
	    frendID = in.getStringExtra(TAG_ID);
	   
		//initialize
	    status_con = (LinearLayout)findViewById(R.id.title_con);
	    memberPage = new ArrayList<HashMap<String,String>>();
	    memberPet = new ArrayList<HashMap<String,String>>();
		option_spinner = (Spinner)findViewById(R.id.option_spinner);
		msg_btn = (TextView)findViewById(R.id.msg_btn);
		status_btn = (TextView)findViewById(R.id.status_btn);
		ownerName_lbl = (TextView)findViewById(R.id.name_lbl);
		ownerGender_lbl = (TextView)findViewById(R.id.gender_lbl);
		img_lbl = (ImageView)findViewById(R.id.img_lbl);
		
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		
		getHmacSHA1 = new HmacSHA1();
		
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			// The public key joined to the timestamp is signed with the secret key. Both values
			// are kept in fields and reused unchanged by every later request from this screen,
			// including the reload after a friend action.
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp, SECRET_KEY);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		//Check Internet connection.
		boolean isConnected = NetworkUtil.getConnectionStatus(this);
		// Offline, only the alert shows; no load is tried and no retry is scheduled.
		if(isConnected)
		{
			 new GetDataTask().execute();
		}else{
			//No Internet Connection.
			alert.showAlertDialog(ViewDetailOwner.this, "Failed..", "No Internet Connection.!", false);
		}
		
		//initial Spinner
		PrepareOptionSpinner();
		// str_status, MemberIDFrom and activityID are all filled by GetDataTask, which also sets
		// this button's text and visibility.
		status_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Chooses the endpoint from the same status the label came from. For example,
				// status "2" with MemberIDFrom equal to memberID posts
				// member/cancelfriend/<activityID>. The same status sent by the other member posts
				// member/acceptfriendrequest/<activityID>. Any status other than "1" or "2" posts
				// member/addfriendprocess/<frendID>.
				if(str_status.equals("1")){
					//friend
					new FriendActivityTask().execute(DOM_NAME+"member/cancelfriend/"+activityID);
				}else if(str_status.equals("2")){
					if(memberID.equals(MemberIDFrom)){
						// you send request to other person but other person haven't accept yet.
						new FriendActivityTask().execute(DOM_NAME+"member/cancelfriend/"+activityID);
					}else {
						//person send to me can be accept.
						new FriendActivityTask().execute(DOM_NAME+"member/acceptfriendrequest/"+activityID);
					}
					
				}else{
					new FriendActivityTask().execute(DOM_NAME+"member/addfriendprocess/"+frendID);
				}
				

			}
		});
		msg_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent in = new Intent(ViewDetailOwner.this,ConversationMsg.class);
				// The conversation screen receives the viewed member's id as msg_id and titles
				// itself with the member's name.
				in.putExtra("msg_id", frendID);
				in.putExtra("username", str_ownerName);
				startActivity(in);
			}
		});
		
		
		
	}
	//AsyncTack get data from internet
	private class GetDataTask extends AsyncTask<String, Void, Void>  {
		//output from serviceHandler.
		 private String[] jsonStr;
		 /**
		  * onPostExecute updates views only when this is 200.
		  */
		 private int statuCode;
		
		/**
		 * Built when the task object is created, so it uses the memberID, timestamp and hash
		 * current at that moment. frendID goes in the path and the viewer's id goes in the query.
		 */
		private String url = DOM_NAME+"member/view/"+frendID
				+"?MemberID="+memberID
				+"&PublicKey="+PUBLIC_KEY
				+"&Timestamp="+timeStamp
				+"&Hash="+hash_key;
		
		@Override
		protected Void doInBackground(String... params) {
			
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET, null);
			//get status code.
			statuCode = Integer.parseInt(jsonStr[1]);
			if(statuCode == 200 && isRunning){

					try {
						// Expected shape: Content[0] holds the owner's Username, GenderID and
						// ProfileImageURL, while Friend, MemberPage and MemberPet each wrap their
						// own Content array.
						JSONObject jsonObj = new JSONObject(jsonStr[0]);
						str_ownerName = jsonObj.getJSONArray(TAG_CONTENT).getJSONObject(0).getString(TAG_NAME);
						str_ownerGender = jsonObj.getJSONArray(TAG_CONTENT).getJSONObject(0).getString(TAG_GENDER_ID);
						str_imgUrl = jsonObj.getJSONArray(TAG_CONTENT).getJSONObject(0).getString(TAG_THUMB_URL);
						friends = jsonObj.getJSONObject("Friend").getJSONArray(TAG_CONTENT);
						pages = jsonObj.getJSONObject("MemberPage").getJSONArray(TAG_CONTENT);
						pets = jsonObj.getJSONObject("MemberPet").getJSONArray(TAG_CONTENT);
						// Status is read on every load. MemberIDFrom and ID are read only when the
						// entry has MemberIDFrom; otherwise they keep whatever an earlier load
						// set, which is null on the first load.
						JSONObject c1 = friends.getJSONObject(0);
						if(c1.has("MemberIDFrom")){
							//it's safe to use the getString method now.
							MemberIDFrom = c1.getString("MemberIDFrom");
							activityID = c1.getString("ID");
						}
						str_status = c1.getString("Status");
						
						//loop every member page
						if(pages.length() >0){
						for (int k = 0; k < pages.length(); k++) {
							JSONObject c2 = pages.getJSONObject(k);

							// Storing each json item in variable
							str_pageID = c2.getString(TAG_PAGE_ID);
							str_pageName = c2.getString(TAG_PAGE_NAME);
							str_typeId = c2.getString(TAG_TYPE_ID);
							str_des = c2.getString(TAG_DES);
							str_logo = c2.getString(TAG_PAGE_LOGO);
							str_pageTypeID = c2.getString(TAG_PAGE_TYPE_ID);


							// adding each child node to HashMap key => value
							HashMap<String, String> contact = new HashMap<String, String>();
							contact.put(TAG_PAGE_ID, str_pageID);
							contact.put(TAG_PAGE_NAME, str_pageName);
							contact.put(TAG_TYPE_ID, str_typeId);
							contact.put(TAG_DES, str_des);
							contact.put(TAG_PAGE_LOGO, str_logo);
							contact.put(TAG_PAGE_TYPE_ID, str_pageTypeID);
							

							// adding contact to contact list
							memberPage.add(contact);

						}
					 }
						//loop every member pet.
						if(pets.length() >0){
							// Each pet map also keeps Die and Lost, which the pet click handler
							// uses to pick the detail screen.
							for (int l = 0; l < pets.length(); l++) {
								JSONObject c3 = pets.getJSONObject(l);

								// Storing each json item in variable
								str_petID = c3.getString(TAG_PET_ID);
								str_petName = c3.getString(TAG_PET_NAME);
								str_petTypeId = c3.getString(TAG_PET_TYPE_ID);
								str_petGender = c3.getString(TAG_PET_GENDER);
								str_petDes = c3.getString(TAG_PET_DES);
								String str_die = c3.getString("Die");
								String str_lost = c3.getString("Lost");
								str_petTag = c3.getString(TAG_PET_TAG);
								str_petLogo = c3.getString(TAG_PET_LOGO);


								// adding each child node to HashMap key => value
								HashMap<String, String> contact = new HashMap<String, String>();
								contact.put(TAG_PET_ID, str_petID);
								contact.put(TAG_PET_NAME, str_petName);
								contact.put(TAG_PET_DES, str_petDes);
								contact.put(TAG_PET_LOGO, str_petLogo);
								contact.put(TAG_PET_TAG, str_petTag);
								contact.put(TAG_PET_TYPE_ID, str_petTypeId);
								contact.put(TAG_PET_GENDER, str_petGender);
								contact.put("Die", str_die);
								contact.put("Lost", str_lost);
								
								// adding contact to contact list
								memberPet.add(contact);

							}
					  }

					} catch (JSONException e) {
						e.printStackTrace();
						// A body that isn't the expected JSON is a failed load: the views keep
						// what they show.
						statuCode = 0;
					}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			//status 200
			
			
			if(statuCode == 200 && isRunning){
				System.out.println("Memberpage "+memberPage);
				System.out.println("Memberpet "+memberPet);
				//Output owner details on the labels.
				ownerName_lbl.setText(str_ownerName);
				ownerGender_lbl.setText(str_ownerGender);
				Picasso.with(ViewDetailOwner.this)
					.load(str_imgUrl)
					.placeholder(R.drawable.thumb_placeholder)
				    .error(R.drawable.thumb_img_failed)
				    .into(img_lbl);
               
                // Renders the pages list after every load, whatever the spinner shows, and hides
                // the title_con bar.
                new MemberPageTask().execute();
				if(isLogin){
					//visible status button
					
					if(memberID.equals(frendID)){
						status_btn.setVisibility(View.INVISIBLE);
						msg_btn.setVisibility(View.INVISIBLE);
					}else{
						status_btn.setVisibility(View.VISIBLE);
					}
				    // For example, status "2", memberID "7" and MemberIDFrom "9" give "Accept",
				    // while MemberIDFrom "7" gives "Cancel Friend Request".
				    if(str_status.equals("1")){
				    	status_btn.setText("Unfriend");
				    }else if(str_status.equals("2")){
				    	
				    	if(memberID.equals(MemberIDFrom)){
				    		//wait for friend accept.
				    		status_btn.setText("Cancel Friend Request");
				    	}else{
				    	    //request from the other member.
				    		status_btn.setText("Accept");
				    	}
				  
				    }else{
				    	status_btn.setText("Add Friend");
				    }
				}else{
					//invisible button.
					msg_btn.setVisibility(View.GONE);
				}
				
				
			}

		}
		
		
	}
	
	//AsyncTack Member Page
		private class MemberPageTask extends AsyncTask<String, Void, Void>{

			/**
			 * No background work is done. The empty doInBackground only defers onPostExecute,
			 * which renders memberPage as it stands at that moment on the UI thread.
			 */
			@Override
			protected Void doInBackground(String... params) {
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				System.out.println("MemberPage "+memberPage.size());
				// Hidden on every run, and nothing here shows it again.
				status_con.setVisibility(View.GONE);
			    
				// An empty list hides the ListView and shows the alert_con notice; the previous
				// adapter stays attached.
				if(memberPage.size()==0){
				
				   setListVisible(false);
				  
				}else{
					setListVisible(true);
				   adapterPage = new LazyAdapterMemberPage(ViewDetailOwner.this, memberPage);
					getListView().setAdapter(adapterPage);
					
				}

				// listening to single listitem click
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						HashMap<String,String> page_map;

						// getting values from selected ListItem
						
						page_map = memberPage.get(position);
						// Position indexes memberPage directly, the list the page adapter was
						// built from.
						String xtra_id = page_map.get(TAG_PAGE_ID); 
						String xtra_pageType =  page_map.get(TAG_PAGE_TYPE_ID);

						// PageTypeID decides which detail screen opens.
						SwitchIntentNavigation(xtra_pageType,xtra_id);
						
					}
				});
				
			}
			
		}
		//AsyncTack Member Pet
		private class MemberPetTask extends AsyncTask<String, Void, Void>{

			@Override
			protected Void doInBackground(String... params) {
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				System.out.println("MemberPet "+memberPet.size());
				
				// Mirrors the pages rendering: an empty list shows the notice and leaves the old
				// adapter in place.
				if(memberPet.size()==0){
					
				   setListVisible(false);
				  
				}else{
					setListVisible(true);
				   // Replaces the pages adapter on the same ListView. The listener below also
				   // replaces the page click listener, so clicks always follow the list shown
				   // last.
				   adapterPet = new LazyAdapterPets(ViewDetailOwner.this, memberPet);
					getListView().setAdapter(adapterPet);
				}
		    
				// listening to single listitem click
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						HashMap<String,String> pet_map;
						// getting values from selected ListItem
						pet_map = memberPet.get(position);
	                    String xtra_id = pet_map.get(TAG_PET_ID);
	                    String xtra_lost = pet_map.get("Lost");
	                    String xtra_die = pet_map.get("Die");
	                    
	                    
	                    // Only the exact pairs pick a special screen: Lost "1" with Die "0" opens
	                    // the lost view, and Die "1" with Lost "0" opens the memorial. Any other
	                    // pair, such as both "1" or both "0", opens the ordinary pet view.
	                    if(xtra_lost.equals("1") && xtra_die.equals("0")){
	                    	Intent in = new Intent(getApplicationContext(),ViewDetailPets.class);
							in.putExtra("ID", xtra_id);
							in.putExtra("action", "lost");
							startActivity(in);
							overridePendingTransition(R.anim.anim1, R.anim.anim2);
							
							System.out.println("lost "+xtra_id);
	                    }else if(xtra_die.equals("1") && xtra_lost.equals("0")){
	                    	Intent in = new Intent(ViewDetailOwner.this,ViewDetailPetMemorial.class);
							in.putExtra("ID",xtra_id);
							startActivity(in);
							overridePendingTransition(R.anim.anim1, R.anim.anim2);
							System.out.println("die in m "+xtra_id);
	                    } else{
	                    	Intent in = new Intent(ViewDetailOwner.this,ViewDetailPets.class);
							in.putExtra("ID",xtra_id);
							in.putExtra("Die", "0");
							in.putExtra("view", "view");
							startActivity(in);
							overridePendingTransition(R.anim.anim1, R.anim.anim2);
	                    }
					}
				});
				
			}
			
		}
		
		/**
		 * Parses the page type and opens the matching detail screen, passing the page id under
		 * "ID": 1 opens ViewDetailNgo, 2 ViewDetailRetailer and 3 ViewDetailSupplier. Any other
		 * number opens nothing, and null or non-integer text makes Integer.parseInt throw
		 * NumberFormatException.
		 */
		public void SwitchIntentNavigation(String pageTpye,String ID_id){
			//change To int
			int TypeID = Integer.parseInt(pageTpye);
	        switch (TypeID) {
			case 1:
				Intent in1 = new Intent(getApplicationContext(),ViewDetailNgo.class);
				in1.putExtra(TAG_PAGE_ID, ID_id);
				startActivity(in1);
				System.out.println("ID "+ID_id);
				overridePendingTransition(R.anim.anim1, R.anim.anim2);
				break;
			case 2:
				Intent in2 = new Intent(getApplicationContext(),ViewDetailRetailer.class);
				in2.putExtra(TAG_PAGE_ID, ID_id);
				startActivity(in2);
				System.out.println("ID "+ID_id);
				overridePendingTransition(R.anim.anim1, R.anim.anim2);
				break;
			case 3:
				Intent in3 = new Intent(getApplicationContext(),ViewDetailSupplier.class);
				in3.putExtra(TAG_PAGE_ID, ID_id);
				startActivity(in3);
				System.out.println(ID_id);
				overridePendingTransition(R.anim.anim1, R.anim.anim2);
				break;
				
			}
			
		}
		
		/**
		 * Switches between the list and the alert_con notice. The list goes INVISIBLE and keeps
		 * its space in the layout, while the hidden notice goes GONE and takes no space.
		 */
		void setListVisible(boolean isVisible){
	        
	    	 LinearLayout noListingAlert = (LinearLayout)findViewById(R.id.alert_con);
	    	 getListView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	    	 noListingAlert.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	         
	     }
		
		/**
		 * Fills the spinner with "Pages" at position 0 and "Pets" at position 1; the listener maps
		 * each position to the task that renders that list.
		 */
		public  void PrepareOptionSpinner(){
			
			List<String> optionList = new ArrayList<String>();
			optionList.add("Pages");
			optionList.add("Pets");
			
			String options[] = optionList.toArray(new String[optionList.size()]);
			
			ArrayAdapter<String>  adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout, R.id.g_type, options);
			
			// attaching data adapter to spinner
			option_spinner.setAdapter(adapter);
			
			option_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					// A selection only re-renders lists that are already loaded; it makes no
					// request.
					if (position == 0) {
			            //feed pages
						new MemberPageTask().execute();
			        } else if (position == 1) {
			            //feed pets
						new MemberPetTask().execute();
			        }
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}

			});
		}
		/**
		 * Closes with the anim4/anim3 pair, unlike the anim1/anim2 pair this screen uses when it
		 * opens others.
		 */
		@Override
		public void onBackPressed(){
		 finish();
         overridePendingTransition(R.anim.anim4, R.anim.anim3);
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        case android.R.id.home:
		            // The Up button behaves like the back button.
		            onBackPressed();
		            // Applies the exit transition again after onBackPressed has already set it.
		            overridePendingTransition(R.anim.anim4, R.anim.anim3);
		            return true;
		    
		    }
		    // Other menu items go to the default handling.
		    return super.onOptionsItemSelected(item);
		}
		//AsyncTack Friend Activity
		private class FriendActivityTask extends AsyncTask<String, Void, Void>  {
			/**
			 * The endpoint arrives as the task's single parameter; the body always holds the
			 * viewer's id, the public key, the timestamp and the hash.
			 */
			private String submitURL;
			/**
			 * Each task instance makes its own client.
			 */
			HttpClient httpClient = new DefaultHttpClient();
			final HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost ;
			/**
			 * Read only after the body parses, so it stays 0 when the body isn't JSON. For
			 * example, a 200 reply with a non-JSON body gives no toast and no reload, and the
			 * dialog still closes.
			 */
			int statusCode;
			 
	         @Override
	         protected void onPreExecute() {
	  
	        	 // Each task replaces the shared Dialog field, which onDestroy also dismisses.
	        	 Dialog = new ProgressDialog(ViewDetailOwner.this);
	        	 Dialog.setMessage("Sending data..");
	        	 Dialog.show();
	         }
			@Override
			protected Void doInBackground(String... params) {
				try
		        {
					submitURL = params[0];
					
		        	httpPost = new HttpPost(submitURL);
		        		
		        		 child1 = new JSONObject();
							
						     try {
						    	    child1.put("MemberID",memberID);
						    		child1.put("PublicKey",PUBLIC_KEY);
						    		child1.put("Timestamp", timeStamp);
						    		child1.put("Hash",hash_key);
						    		
							    	// set json to StringEntity
				    			    StringEntity se = new StringEntity(child1.toString());
	
				    				// set httpPost Entity
				    			    httpPost.setEntity(se);
							     
							     	// Execute HTTP Post Request
						            HttpResponse response = httpClient.execute(httpPost,httpContext);
						            HttpEntity entity = response.getEntity();
						
						            //convert from inputStream to String
						            String jsonString = EntityUtils.toString(entity);
						            jsonObjRes = new JSONObject(jsonString);
						            // The toast shows this server-side Status text, not the HTTP
						            // code.
						            str_res = jsonObjRes.getString("Status");
						            
						           //Get status code
					    		       StatusLine statusLine = response.getStatusLine();
					    			    // The HTTP code decides whether onPostExecute reports and
					    			    // reloads; both branches here only print it.
					    			    statusCode = statusLine.getStatusCode();
					    				if(statusCode == 200){
	
					    					System.out.println("status Code : "+statusCode);
					    				}else{
					    					System.out.println("status Code : "+statusCode);
					    					
					    				}
					    				
						            Log.d("Send", child1.toString());
						            Log.d("Res", jsonString);
						           
							     } catch (JSONException e) {
							            e.printStackTrace();
							     }
		        		
					        		
				}
				catch (ClientProtocolException e) 
		        { 
		            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
		            // a network error closes the dialog and alerts, with no reload.
		            cancel(true);
		        } 
		        catch (IOException e) 
		        { 
		            cancel(true);
		        }
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				Dialog.dismiss();
				if(isRunning && statusCode==200){
					Toast.makeText(getApplicationContext(), str_res, Toast.LENGTH_LONG).show();
					// Reloads so the button label reflects the new friend status. The reload fills
					// fresh lists, so the pages and pets are not listed twice.
					memberPage = new ArrayList<HashMap<String,String>>();
					memberPet = new ArrayList<HashMap<String,String>>();
					new GetDataTask().execute(); 
				}
			}
			@Override
			protected void onCancelled() {
				// Reached after a ClientProtocolException or IOException, and every such failure
				// is reported as no connection.
				Dialog.dismiss();
				if(isRunning){
					alert.showAlertDialog(ViewDetailOwner.this, "Failed..", "No Internet Connection.!", false);
				}
			}
			
		}
	/** The friend action's progress dialog, dismissed at destroy if it still shows. */
	private ProgressDialog Dialog;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy, so tasks that finish later skip their view updates and
		// follow-up requests.
		isRunning = false;
		// Null when no friend action has run on this screen.
		if (Dialog != null) {
			Dialog.dismiss();
		}
	}
}
