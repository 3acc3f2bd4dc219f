package com.app.petster;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Account menu. The list entries are created only after the unread-notification request finishes,
 * because the notification entry shows the count.
 */
public class MyAccountFragment extends Fragment {
	ListView list;
	String memberID;

	HmacSHA1 getHmacSHA1;
	String timeStamp, hash_key, DOM_NAME;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";


	public MyAccountFragment() {
		getHmacSHA1 = new HmacSHA1();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forum, container, false);

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		memberID = new SessionManager(getActivity()).getUserDetails().get("id");
		try {
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1(PUBLIC_KEY + timeStamp, SECRET_KEY);
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// The auth values travel as query parameters, signed with the timestamp and hash computed
		// just above.
		String url = DOM_NAME + "notification/memberunreadnotification/"
				+ memberID + "?PublicKey=" + PUBLIC_KEY + "&Timestamp="
				+ timeStamp + "&Hash=" + hash_key;
		new GenericGETPageTask().execute(url);
		// Getting reference to listview
		list = (ListView) rootView.findViewById(R.id.list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			

				// Positions must match the order of the labels array in onPostExecute. Reordering one
				// requires reordering the other.
				switch (position) {
				case 0: {
					UpdateProfile();
				}
					break;
				case 1: {
					MyAddress();
				}
					break;
					
				case 2: {
					ForumTopic();
				}
					break;
					
				case 3: {
					ForumPost();
				}
					break;
				case 4: {
					MyFriends();
				}
					break;	
				case 5: {
					PendingFriends();
				}
					break;
				case 6: {
					MyPage();
				}
					break;
				case 7: {
					Notification();
				}
					break;
				case 8: {
					ChangePassword();
				}
					break;
				}
			}

		});
		return rootView;
	}

	/**
	 * One icon for each of the nine menu entries, in the same order and length as the labels.
	 */
	Integer[] imageId = { R.drawable.image1, R.drawable.image1,
			R.drawable.image1, R.drawable.image1, R.drawable.image1,
			R.drawable.image1, R.drawable.image1, R.drawable.image1,
			R.drawable.image1, };
	
	private void UpdateProfile() {
		Intent i = new Intent(getActivity(), ProfileActivity.class);
		startActivity(i);
	}
	
	private void ChangePassword() {
		Intent i = new Intent(getActivity(), ChangePasswordActivity.class);
		startActivity(i);
	}
	
	private void Notification() {
		Intent i = new Intent(getActivity(), NotificationActivity.class);
		startActivity(i);
	}

	private void ForumTopic() {
		Intent i = new Intent(getActivity(), MyForumTopic.class);
		startActivity(i);
	}

	private void ForumPost() {
		Intent i = new Intent(getActivity(), MyForumPosts.class);
		startActivity(i);
	}
	
	private void MyAddress() {
		Intent i = new Intent(getActivity(), MyAddressActivity.class);
		startActivity(i);
	}
	
	private void MyFriends(){
		Intent i = new Intent(getActivity(), MyFriendsActivity.class);
		startActivity(i);
	}
	private void PendingFriends(){
		Intent i = new Intent(getActivity(), PendingFriendActivity.class);
		startActivity(i);
	}

	private void MyPage(){
		Intent i = new Intent(getActivity(), MyPageActivity.class);
		startActivity(i);
	}
	
	// Fetches the unread notification count and then fills the settings list
	private class GenericGETPageTask extends AsyncTask<String, Void, Void> {
		private String jsonStr[];
		private int statuCode;
		/**
		 * The dialog is created with getActivity() when the task is constructed, so the task must
		 * be created while the fragment is attached.
		 */
		private ProgressDialog Dialog = new ProgressDialog(getActivity());

		String countNoti;

		@Override
		protected void onPreExecute() {
			// Download progress bar
			Dialog.setMessage("Downloading data..");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {

				String url = urls[0];
				System.out.println(url);

				jsonStr = new ServiceHandler().makeServiceCallArray(url,
						ServiceHandler.GET, null);

				// The status arrives as text in jsonStr[1]. The body is parsed before the status
				// check, so a non-JSON body lands in the JSONException handler and countNoti stays
				// null.
				statuCode = Integer.parseInt(jsonStr[1]);
				
				JSONObject jsonObj = new JSONObject(jsonStr[0]);
				if (statuCode == 200) {
					countNoti = jsonObj.getString("Count");
			
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) return;
			// When no count was read, countNoti is null and string concatenation renders it as
			// "null".
			Toast.makeText(getActivity().getApplicationContext(),
					"Notification(s) " + countNoti, Toast.LENGTH_LONG).show();
			Dialog.dismiss();
			// The list is filled only here, so the menu appears after the request completes.
			String[] labels = { "My Profile", "My Address", "My Forum Topics",
					"My Forum Posts", "My Friends", "Pending Friend Requests",
					"My Page(s)", "Notifications-" + countNoti, "Change Password" };
			SettingAdapter adapter = new SettingAdapter(getActivity(), labels,
					imageId);
			list.setAdapter(adapter);
		}
	}

}
