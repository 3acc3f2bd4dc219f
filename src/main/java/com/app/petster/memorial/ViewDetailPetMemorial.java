/*
 * Shows one pet's memorial screen. onCreate reads the pet ID from the launching Intent and the
 * member ID from the session, then signs the request with an HMAC of the public key plus a
 * timestamp, and starts GetDataTask if the device is online. The task fetches the memories JSON
 * off the main thread and fills the fields and the two gift lists; onPostExecute then sets the
 * title, picks the grass background from a status code, loads the cover image and scatters item
 * thumbnails at random positions. The isRunning flag is set in onResume and cleared in onDestroy,
 * so the task stops parsing and skips UI work once the activity is destroyed. The menu opens the
 * gift or wishes screens for logged-in users, passing the pet and member IDs, and sends everyone
 * else to the login form.
 */
package com.app.petster.memorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.petster.HmacSHA1;
import com.app.petster.LoginForm;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.adapter.LazyAdapterPets;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LoadingDialog;
import com.app.petster.listviewParser.ImageLoaderHD;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetailPetMemorial extends Activity {

	// JSON Node names
	public static final String TAG_CONTENT = "Content";
	public static final String TAG_ID = "ID";
	public static final String TAG_GRASS_STATUS = "ImageStatus";
	public static final String TAG_PET_IMAGE = "ImageURLCover";
	public static final String TAG_ITEM_NAME = "ItemName";
	public static final String TAG_ITEM_IMAGE = "ItemImage";
	public static final String TAG_GRASS_X = "x";
	public static final String TAG_GRASS_Y = "y";
	
	
	/**
	 * Name serves twice: as the pet's name in the first top-level Content entry, and as each
	 * PetItem gift's name.
	 */
	public static final String TAG_GIFT_NAME = "Name";
	public static final String TAG_GIFT_IMG = "ImageURL";
	public static final String TAG_GIFT_POINT = "Point";

	 // Public key
     public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
     // Secret key
     public static final String SECRET_KEY = "YOUR_SECRET_KEY";
 
	
    String Error = null;
    
    /**
     * Shared by every ld.ShowDialog call: passed with true in onCreate, and with false after
     * loading, when there is no connection, and in onDestroy.
     */
    private ProgressDialog Dialog;
    SessionManager session;
	
	boolean isLogin;
		
	/**
	 * Comes from the Intent extra "ID", goes into the request URL and is forwarded to both child
	 * activities.
	 */
	String str_petID;
	String str_id;
	/**
	 * Holds the numeric status as text; InflateBackground parses it with Integer.parseInt.
	 */
	String str_grassStatus;
	String str_grassX;
	String str_grassY;
	String str_petImg;
	String memberID;
	
	String DOM_NAME;
	boolean isAdapterSet;
	
	//Hash key
	HmacSHA1 getHmacSHA1;                
    /**
     * Set once in onCreate before GetDataTask is built, because the task's url initializer reads
     * them at construction. If hashing throws, hash_key stays null and string concatenation puts
     * the text "null" into the URL.
     */
    String hash_key;
    String timeStamp;
    
    /**
     * Reused three times during parsing: first the top-level Content, then ItemGift's Content,
     * then PetItem's Content.
     */
    JSONArray content = null;
    
    // ArrayList for Listview
    ArrayList<HashMap<String, String>> ItemGiftList;
    /**
     * Each entry is keyed ID, Name, ImageURL and Point, and is handed whole to
     * MemorialUserActivity as the "arraylist" extra.
     */
    ArrayList<HashMap<String, String>> GiftTypeList;
 	
	
	ImageView petImage;
	
	// Image decode
    public ImageLoaderHD imageLoader;
	
 	LazyAdapterPets adapter;
 	
 	ListView list;
	
	boolean isConnected;
	
    int countPage = 1;
    
    AlertDialogManager alert = new AlertDialogManager();
   	LoadingDialog ld = new LoadingDialog();
    
   	StringBuilder sb;
   	Vibrator vibe ;
   	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pet_memorial_layout);
        
        // Plain title while loading; onPostExecute replaces it with one that includes the pet
        // name.
        getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Memories</font><b>"));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
        
        str_petID = getIntent().getStringExtra(TAG_ID);
        
		session = new SessionManager(getApplicationContext());
			
		isLogin = session.isLoggedIn();
		
	 	imageLoader = new ImageLoaderHD(getApplicationContext());
    	
	 	petImage = (ImageView)findViewById(R.id.petImg);
	 	
	 	// Read from the session's details map under the key "id".
	 	memberID = session.getUserDetails().get("id");
	 	
	 	ItemGiftList = new ArrayList<HashMap<String, String>>();
	 	GiftTypeList = new ArrayList<HashMap<String, String>>();
	 	
	 	DomainName DOM = new DomainName();
    	DOM_NAME = DOM.getDomainName();
    	
	 	Dialog = new ProgressDialog(this);
		// Shown before the request starts and hidden again in onPostExecute, so it covers the
		// whole download.
		ld.ShowDialog(this, "Downloading Data..", true, Dialog);
	 	
			 	
		 // With Hmac SHA1 hash 
	        getHmacSHA1 = new HmacSHA1();
	        try {
	            
	            
	            timeStamp = getHmacSHA1.getCurrentTimeStamp();
	            // The HMAC is taken over the public key followed by the timestamp, keyed with the
	            // secret key; the timestamp itself is also sent so the pair travels together.
	            hash_key = getHmacSHA1.hmacSha1(ViewDetailPetMemorial.PUBLIC_KEY + timeStamp, ViewDetailPetMemorial.SECRET_KEY);

	        } catch (InvalidKeyException e) {
	            e.printStackTrace();
	        } catch (UnsupportedEncodingException e2) {
	            e2.printStackTrace();
	        } catch (NoSuchAlgorithmException e3) {
	            e3.printStackTrace();
	        }
			
	 	// Cek Koneksi
		isConnected = NetworkUtil.getConnectionStatus(this);
		
		// When offline, no task runs: the dialog is hidden, an alert is shown, and both lists stay
		// empty.
		if(isConnected){
			new GetDataTask().execute();
		}else{
			ld.ShowDialog(this, "", false, Dialog);
			alert.showAlertDialog(ViewDetailPetMemorial.this, "Failed..", "No Internet Connection.!", false);
		}
		
		// Obtained after the task starts; only the menu handlers use it.
		vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    
  	/**
  	 * Ignores its execute arguments, because the URL is fixed when the task object is created.
  	 */
  	private class GetDataTask extends AsyncTask<String, Void, Void> {

  		private String jsonStr;
  		private int statuCode;
  		/**
  		 * Built on the main thread at construction from fields onCreate already set: base domain,
  		 * then "pet/memories/" and the pet ID, then member ID, public key, timestamp and hash as
  		 * query parameters.
  		 */
  		private String url = DOM_NAME+"pet/memories/"+ str_petID+"?MemberID="+memberID+"&PublicKey="+PUBLIC_KEY+"&Timestamp="+timeStamp+"&Hash="+hash_key;
  		String pet_name;

  	    @Override
  	    protected Void doInBackground(String... urls) {

  	    	ServiceHandler sh = new ServiceHandler();
  	 
  	            // Making a request to url and getting response
  	            jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
  	            
  	          // The status comes from a separate getStatusCode call with the same URL and method;
  	          // only 200 leads to parsing.
  	          statuCode = sh.getStatusCode(url, ServiceHandler.GET, null);
  	           
  	            // Parsing also requires isRunning; otherwise the fields stay null and the lists
  	            // stay empty.
  	            if (statuCode == 200 && isRunning) {
  	                try {
		                	JSONObject jsonObj = new JSONObject(jsonStr);
		                	
		                	str_grassStatus = jsonObj.getString(TAG_GRASS_STATUS);
		                	
		                	content = jsonObj.getJSONArray(TAG_CONTENT);
		                	// Cover image and pet name come from element 0; an empty array throws
		                	// JSONException, which skips both gift lists.
		                	str_petImg = content.getJSONObject(0).getString(TAG_PET_IMAGE);
		                	pet_name = content.getJSONObject(0).getString(TAG_GIFT_NAME);
		                	
		                	
		                	JSONObject ItemGift = jsonObj.getJSONObject("ItemGift");
		                	
		                	content = ItemGift.getJSONArray(TAG_CONTENT);
		                	
		                	for (int i = 0; i <content.length(); i++) {
		                		JSONObject c = content.getJSONObject(i);
		                		// Checked per entry, so destroying the activity stops parsing
		                		// mid-loop while keeping entries already added.
		                		if(isRunning){
		                		
			                			str_id = c.getString(TAG_ID);
			                			str_itemName = c.getString(TAG_ITEM_NAME);
			                			str_itemImg = c.getString(TAG_ITEM_IMAGE);				                		
					                	
					                	//JSON node
					                	str_grassX = c.getJSONObject("Settings").getString(TAG_GRASS_X);
					                	str_grassY = c.getJSONObject("Settings").getString(TAG_GRASS_Y);
			                		
					                    	// creating new HashMap
					                	HashMap<String, String> contact = new HashMap<String, String>();					
					                			 
					                	// adding each child node to HashMap key => value
					                	contact.put(TAG_ID, str_id);
					                	contact.put(TAG_ITEM_NAME, str_itemName);
					                	contact.put(TAG_ITEM_IMAGE, str_itemImg);
					                	contact.put(TAG_GRASS_X, str_grassX);
					                	contact.put(TAG_GRASS_Y, str_grassY);
					                	
					                	// adding contact to contact list
					                	ItemGiftList.add(contact);  
					                    
		                		}else{
		                			System.out.println("break");
		                			break;
		                		}
                			}
		                	
		                	// Parsed after ItemGift inside the same try, so a JSONException there
		                	// means no gift types at all.
		                	JSONObject PetItem = jsonObj.getJSONObject("PetItem");
		                	content = PetItem.getJSONArray(TAG_CONTENT);
		                	for (int i = 0; i <content.length(); i++) {
		                		JSONObject c = content.getJSONObject(i);
		                		if(isRunning){
			                		
			                			str_id = c.getString(TAG_ID);
			                			String str_giftName = c.getString(TAG_GIFT_NAME);
			                			String str_giftImg = c.getString(TAG_GIFT_IMG);
			                			String str_giftPoint = c.getString(TAG_GIFT_POINT);
			                		
					                    	// creating new HashMap
					                	HashMap<String, String> contact = new HashMap<String, String>();					
					                			 
					                	// adding each child node to HashMap key => value
					                	contact.put(TAG_ID, str_id);
					                	contact.put(TAG_GIFT_NAME, str_giftName);
					                	contact.put(TAG_GIFT_IMG, str_giftImg);
					                	contact.put(TAG_GIFT_POINT, str_giftPoint);
					                	
					                	// adding contact to contact list
					                	GiftTypeList.add(contact);
		                		}else{
		                			System.out.println("break");
		                			break;
		                		}
                			}
	            		
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
  	            } else {
  	                Log.e("ServiceHandler", "Couldn't get any data from the url");
  	                
  	            }
  	        
  	       
  	        return null;
  	    }
  	    

  	    @Override
  	    protected void onPostExecute(Void result) {
  	    	
  	    	// Hidden first, whatever the outcome.
  	    	ld.ShowDialog(ViewDetailPetMemorial.this, "", false, Dialog);

  	           
  	    			// Repeats the doInBackground condition, so views are only touched while the
  	    			// activity is alive.
  	    			if (statuCode == 200 && isRunning) {
  	    				getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Memories - "+pet_name+"</font><b>"));
  	    				InflateBackground(str_grassStatus);
  	    				imageLoader.DisplayImage(str_petImg, petImage);
		  	    		AppendImageItem();
		  	    		
  	    			}else if(isRunning){
  	    				// Reached on a non-200 status while the activity is still alive.
  	    				Toast.makeText(ViewDetailPetMemorial.this, "No listing yet..", Toast.LENGTH_SHORT).show();
  	    			}
  	    	
  	    }
  	    
  	  }
  	/**
  	 * Shared between the main thread and the background task; it starts true, is set true again in
  	 * onResume and is cleared in onDestroy.
  	 */
  	boolean isRunning = true;
    /**
     * Maps status 1 to 6 onto day and night drawables of short, medium or long grass (odd numbers
     * day, even numbers night), for example "4" gives night_medium, and applies the choice to both
     * the ImageView and the layout background. Values outside 1 to 6 change nothing, and
     * non-numeric text throws NumberFormatException. setBackground needs API 16, hence the lint
     * suppression.
     */
    @SuppressLint("NewApi") public void InflateBackground(String grass_status){
    	ImageView layout_con = (ImageView)findViewById(R.id.grass_background);
    	RelativeLayout main_grass_bg = (RelativeLayout)findViewById(R.id.main_grass_bg);
    	
    	switch(Integer.parseInt(grass_status)){
    		case 1:
    			System.out.println("Short Grass -Siang ");
    			layout_con.setImageResource(R.drawable.day_short);
    			main_grass_bg.setBackground(getResources().getDrawable(R.drawable.day_short));
    	     	break;
    		case 2: 
    			System.out.println("Short Grass -Malam ");
    			layout_con.setImageResource(R.drawable.night_short);
    			main_grass_bg.setBackground(getResources().getDrawable(R.drawable.night_short));
        	 	break;
    		case 3: 
    			System.out.println("Medium Grass -Siang ");
    			layout_con.setImageResource(R.drawable.day_medium);
    			main_grass_bg.setBackground(getResources().getDrawable(R.drawable.day_medium));
    	     	break;
    		case 4: 
    			System.out.println("Medium Grass -Malam ");
    			layout_con.setImageResource(R.drawable.night_medium);
    			main_grass_bg.setBackground(getResources().getDrawable(R.drawable.night_medium));
    	     	break;
    		case 5: 
    			System.out.println("Long Grass -Siang ");
    			layout_con.setImageResource(R.drawable.day_long);
    			main_grass_bg.setBackground(getResources().getDrawable(R.drawable.day_long));
        	 	break;
    		case 6: 
    			System.out.println("Long Grass -Malam ");
    			layout_con.setImageResource(R.drawable.night_long);
    			main_grass_bg.setBackground(getResources().getDrawable(R.drawable.night_long));
        	 	break;
    	}
    	
    }
  
    /**
     * Written by the task for each ItemGift entry.
     */
    String str_itemName, str_itemImg;    
    
    
    /**
     * Clears item_con, then adds one 100x100 ImageView per ItemGiftList entry, with a random left
     * margin from minX to max_w and a random top margin from minY to max_h.
     */
    public void AppendImageItem(){
    	int minX=10; // min X
    	int minY=5;  // min Y
    	HashMap<String, String> item = new HashMap<String, String>();
    	RelativeLayout.LayoutParams thumb_layoutParams;
    	 RelativeLayout layout = (RelativeLayout)findViewById(R.id.item_con);
    	 layout.removeAllViews();
    	 
    	
    	// Leaves room for the 100x100 thumbnail, e.g. a width of 720 gives max_w 620, so the right
    	// edge stays within 720. This needs the layout to be measured: a width below 110 makes
    	// max_w smaller than minX and getRandomXY throws.
    	int max_w = layout.getWidth()-100;
    	int max_h = layout.getHeight()-100;
    	System.out.println("Height "+max_h+", width"+max_w);
    	ImageView iv_album[];
    	
    		System.out.println("count gift "+ItemGiftList.size());
    		iv_album = new ImageView[ItemGiftList.size()];
    for(int j=0; j<ItemGiftList.size(); j++){
    	
    		item = ItemGiftList.get(j);
    		
    		thumb_layoutParams = new RelativeLayout.LayoutParams(100,100);
    	
    		// For a 720x400 layout, max_w is 620 and max_h is 300, so x lies in 10..620 and y in
    		// 5..300; thumbnails may overlap.
    		int x= getRandomXY(max_w, minX);
    		int y = getRandomXY(max_h, minY);
    		
    		thumb_layoutParams.leftMargin = x;
	    	thumb_layoutParams.topMargin = y;
	    	
	    	System.out.println("X "+x+", Y"+y);
        	
    		iv_album[j]=new ImageView(this);
    				
 			// The key "ItemImage" is the same string as TAG_ITEM_IMAGE.
 			imageLoader.DisplayImage(item.get("ItemImage"), iv_album[j]);
 			// The 5-pixel padding shrinks the image inside its 100x100 box.
 			iv_album[j].setPadding(5, 5, 5, 5);
			layout.addView(iv_album[j], thumb_layoutParams);
 	  
    }
    	
    }
    /**
     * Inclusive at both ends: nextInt(max-min+1) gives 0..max-min, then min is added. For example,
     * max 620 and min 10 give nextInt(611), so results run from 10 to 620. A new Random is created
     * on each call.
     */
    public static int getRandomXY(int max, int min) {
        Random r = new Random();
        return r.nextInt((max-min) + 1) + min;
    }
    
    
    
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.memories_btn, menu);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case android.R.id.home:
			onBackPressed();
			break;
	    case R.id.gift_btn:
	    	ViewUserActivity();
	    	break;
	    case R.id.wishses_btn:
	    	Wishes();
	    	break;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
		return true;
		
	}
	
    /**
     * Gives a 50 ms vibration as feedback. If the task has not finished, GiftTypeList may still be
     * empty or only partly filled when it is passed on.
     */
    private void ViewUserActivity() {
    	vibe.vibrate(50);
	    if(isLogin){
			
			 Intent i = new Intent(this, MemorialUserActivity.class);
		 	 
			 i.putExtra("arraylist", GiftTypeList);
			 i.putExtra("MemberID", memberID);
			 i.putExtra("ID", str_petID); 
			 
			 startActivity(i);
			 
		}else{
			logout();
		}
	}
  /**
   * Passes only the pet and member IDs; no list is sent.
   */
  private void Wishes() {
	    vibe.vibrate(50);
	    if(isLogin){
			Intent i = new Intent(this, MemorialWishesActivity.class);
			
			 i.putExtra("ID", str_petID);
			 i.putExtra("MemberID", memberID);
			 startActivity(i);
			 
		}else{
			logout();
		}
	}
    
    /**
     * Only opens LoginForm; it neither clears the session nor finishes this activity.
     */
    public void logout() {
    	Intent i = new Intent(this, LoginForm.class);
		startActivity(i);
	}

			  
	
	@Override
	public void onResume() {
		super.onResume();
		
		isRunning = true;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		
	    // Makes a running task break out of its loops and skip UI work, and hides the progress
	    // dialog on the way out.
	    isRunning = false;
	    ld.ShowDialog(this, "", false, Dialog);
	    
	}

}
