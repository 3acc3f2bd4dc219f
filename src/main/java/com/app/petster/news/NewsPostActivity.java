/*
 * Lets a logged-in user write a news post with text, an optional link and an optional picked
 * image, and sends it. OpenGallery starts the image picker, and its result sets imagePath and
 * shows a preview. PostNews checks the connection and the inputs before SubmitPost passes parallel
 * label and value arrays to UploadFileHelper. onTaskComplete receives an integer result: 200 sets
 * RESULT_OK and finishes, and any other value keeps the screen open.
 */
package com.app.petster.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.petster.HmacSHA1;
import com.app.petster.ImagePickerActivity;
import com.app.petster.R;
import com.app.petster.SessionManager;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.OnTaskCompleteActivity;
import com.app.petster.helper.ReduceImageSizeHelper;
import com.app.petster.helper.UploadFileHelper;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

@SuppressLint("NewApi")
public class NewsPostActivity extends Activity implements
		OnTaskCompleteActivity {
	EditText msg_lbl, link_lbl;
	ImageView mImageView;
	UploadFileHelper SubmitHelper;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	String timeStamp, hash_key, DOM_NAME, memberID;
	boolean isRunning = true;
	HmacSHA1 getHmacSHA1 = new HmacSHA1();
	// alert dialog class
	AlertDialogManager alert = new AlertDialogManager();
	boolean isConnected;
	ReduceImageSizeHelper ImageResize;
	SessionManager session;
	/**
	 * Stays empty until an image is picked and is sent as CoverImage either way, so a post without
	 * a picture sends an empty string.
	 */
	String imagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_post_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#00659d")));
		getActionBar().setTitle(
				Html.fromHtml("<b><font color=\"#FFFFFF\">Post</font><b>"));

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();

		// getting all views
		msg_lbl = (EditText) findViewById(R.id.msg);
		link_lbl = (EditText) findViewById(R.id.link);
		mImageView = (ImageView) findViewById(R.id.imgPreview);

		/** timestamp and request hash **/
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
		// Session class instance
		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		memberID = user.get("id");
	}

	public void OpenGallery(View v) {

		Intent i = new Intent(this, ImagePickerActivity.class);
		i.putExtra("crop", false);
		// Request code 1 is not checked in onActivityResult. The keyboard is hidden using the
		// message field's window token.
		startActivityForResult(i, 1);

		// closing keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(msg_lbl.getWindowToken(), 0);

	}

	public void PostNews(View v) {
		isConnected = NetworkUtil.getConnectionStatus(this);
		if (isConnected) {
			if (msg_lbl.getText().toString().length() > 0) {
				if (link_lbl.getText().toString().length() > 0) {
					if (link_lbl.getText().toString().startsWith("http://")
							|| link_lbl.getText().toString()
									.startsWith("https://")) {
						SubmitPost();
					} else {
						alert.showAlertDialog(this, "Sending failed..",
								"Invalid URL!", false);
					}
				} else {
					SubmitPost();
				}
			} else {
				alert.showAlertDialog(this, "Sending failed..",
						"Text input is empty!", false);
			}
		} else {
			alert.showAlertDialog(this, "Failed..", "No Internet Connection.!",
					false);
		}
	}

	/**
	 * names and values are parallel arrays, so each label must sit at the same index as its value.
	 */
	public void SubmitPost() {
		// sending data to server for processing
		String url = DOM_NAME + "news/addprocess?";
		// Index-matched: CoverImage gets imagePath, Description gets the message, and Link gets
		// the link text, which may be empty.
		String[] names = { "CoverImage", "Description", "Link" };// to label
		String[] values = { imagePath, msg_lbl.getText().toString(),
				link_lbl.getText().toString() };// for input value

		SubmitHelper = new UploadFileHelper(this, names, values, url);
		SubmitHelper.SubmitTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The picker returns the chosen path under "imagepath"; a cancelled pick leaves the
			// earlier path and preview unchanged.
			imagePath = data.getStringExtra("imagepath");
			mImageView.setVisibility(View.VISIBLE);
			ImageResize = new ReduceImageSizeHelper(this, imagePath);
			// The bitmap serves only the preview; the upload sends imagePath.
			Bitmap mBitmap = ImageResize.getBitmap();// compressing image
			mImageView.setImageBitmap(mBitmap);
			System.out.println(imagePath);
		}

	}

	@Override
	public void onTaskComplete(Integer result) {
		// Any result other than 200 leaves the screen open with its input, so the user can post
		// again.
		if (result == 200) {
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's up arrow behaves like the Back key.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
}
