/*
 * Shows the account menu, a list of eight labelled rows where each row opens its own activity.
 * While building the menu, onCreate signs a request and starts a background GET for the member's
 * unread notifications. When that request completes, its status or message is shown in a toast
 * together with the returned count. The labels array, the imageId array and the click listener's
 * switch must list the entries in the same order.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.petster.adapter.SettingAdapter;
import com.app.petster.myaddress.MyAddressActivity;
import com.app.petster.mypage.MyPageActivity;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.ServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SettingActivity extends Activity {

	/**
	 * labels and imageId are parallel arrays. The order must match the position cases in the click
	 * listener.
	 */
	String[] labels = {
			"My Profile",
			"My Address",
			"My Forum Topics",
			"My Forum Posts",
			"Change Password",
			"My Friends",
			"Pending Friend Requests",
			"My Page(s)"

			};
	

	/**
	 * Every entry uses the same drawable; the array needs one entry per label because
	 * SettingAdapter is given both arrays.
	 */
	Integer[] imageId = {
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1




			};
	
	ListView list;
	public static final String PUBLIC_KEY ="YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY="YOUR_SECRET_KEY";
		
	String hash_key ;
    String timeStamp;
    String memberID;
    String DOM_NAME;
   
    /**
     * The signer is created with the activity and used once in onCreate.
     */
    HmacSHA1 getHmacSHA1 = new HmacSHA1();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_forum);
		 
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = getResources().getColor(R.color.purple_profile);
		this.getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		this.getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">My Account</font><b>"));
				
		  DomainName DOM = new DomainName();
		  DOM_NAME = DOM.getDomainName();
		  // Reads the signed-in member's id from the session; it becomes a path segment of the
		  // notification URL.
		  memberID = new SessionManager(getApplicationContext()).getUserDetails().get("id");
		  
		try {

			 timeStamp= getHmacSHA1.getCurrentTimeStamp();
			 // The same signing scheme as the friend-request screen: HMAC-SHA1 over PUBLIC_KEY
			 // plus the timestamp, keyed with SECRET_KEY; on failure only the stack trace is
			 // printed.
			 hash_key=getHmacSHA1.hmacSha1(PUBLIC_KEY+timeStamp,SECRET_KEY);
			
			} catch (InvalidKeyException e) {

				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		
		//------------CREATE URL------------------------------
		StringBuilder sb = new StringBuilder();

		// For member 42 the URL reads DOM_NAME +
		// "notification/memberunreadnotification/42?PublicKey=…&Timestamp=…&Hash=…".
		sb.append(DOM_NAME+"notification/memberunreadnotification/").append(memberID).append("?");
		sb.append("PublicKey="+PUBLIC_KEY);
		sb.append("&Timestamp="+timeStamp);
		sb.append("&Hash="+hash_key);
		

		String url = sb.toString();	
		
		// The menu is built right after this call, without waiting for the request.
		new GenericGETPageTask().execute(url);// Fetch unread notification count
		
		
		
		SettingAdapter adapter = new SettingAdapter(SettingActivity.this, labels,imageId);
		list=(ListView)findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
				public void onItemClick(AdapterView<?> parent, View view,
                 int position, long id) {

				// Positions are indices into labels. A new entry needs its own case, or the default
				// ignores the tap.
				switch(position){
				case 0 :UpdateProfile(); break;
				case 1: MyAddress(); break;
			    case 2: ForumTopic(); break;
				case 3: ForumPost(); break;
				case 4: ChangePassword(); break;
				case 5: MyFriends(); break;
				case 6: PendingFriends(); break;
				case 7: MyPage(); break;

				default:
				break;
				}
			}
		});

	}




	private void UpdateProfile(){

		Intent i = new Intent(this, ProfileActivity.class);
		startActivity(i);

	}

	private void ChangePassword(){

		Intent i = new Intent(this, ChangePasswordActivity.class);
		startActivity(i);

	};

	private void ForumTopic(){

		Intent i = new Intent(this, MyForumTopic.class);
		startActivity(i);

	};
	
	private void ForumPost(){

		Intent i = new Intent(this, MyForumPosts.class);
		startActivity(i);

	};
	
	private void MyAddress(){

		Intent i = new Intent(this, MyAddressActivity.class);
		startActivity(i);

	};
	
	private void MyFriends(){

		Intent i = new Intent(this, MyFriendsActivity.class);
		startActivity(i);

	};
	

	private void PendingFriends(){

		Intent i = new Intent(this, PendingFriendActivity.class);
		startActivity(i);

	};

	private void MyPage(){

		Intent i = new Intent(this, MyPageActivity.class);
		startActivity(i);

	};


	

	/**
	 * Up simply behaves like Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	   /**
	    * Fetches one URL and reports its notification count in a toast.
	    */
	   private class GenericGETPageTask extends AsyncTask<String, Void, Void> {
		    @Override
		    protected Void doInBackground(String... urls) {
		        try {
		     	   String url = urls[0];
		     	   System.out.println(url);
		            
		            ServiceHandler sh = new ServiceHandler();	
		            
		            jsonStr = sh.makeServiceCallArray(url, ServiceHandler.GET,null);
			        statuCode =Integer.parseInt(jsonStr[1]);			     
		            
		            // The body is parsed whatever the status is, so error responses must also be
		            // JSON.
		            JSONObject jsonObj = new JSONObject(jsonStr[0]);
		            
		            // "Count" is read before the status is checked. If it is missing, the
		            // JSONException leaves status and countNoti null, and the toast shows both as
		            // "null".
		            countNoti = jsonObj.getString("Count");
		 
		            if(statuCode==200)
				    {
		            	// A 200 response shows its "Status" field, and any other status shows its
		            	// "Message" field.
		            	status = jsonObj.getString("Status");	
		            	
					}
					else
					{
						status = jsonObj.getString("Message");

					}
		            
		        } catch (JSONException e) {
		            e.printStackTrace();
		        } 
		        return null;
		    }

		    @Override
		    protected void onPostExecute(Void result) {
		    	
		    	// The two values are joined with no separator, so a status of "Success" with count
		    	// "3" appears as "Success3".
		    	Toast.makeText(getApplicationContext(),  status + countNoti,Toast.LENGTH_LONG).show();
		    }
		    private String[] jsonStr;
			private int statuCode;
			private String status;
			String countNoti;

		}
}
