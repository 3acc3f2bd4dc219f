/*
 * Lets the user add a video entry to a member page, or edit one: a caption, a video link and an
 * optional picked thumbnail image. The Intent's "pageID", "view" mode and, when editing, an
 * "adapter" row map fill the fields and preview. Submit needs a non-blank caption and a non-blank
 * link and a live connection. It then logs and posts parallel name/value arrays through
 * UploadFileHelper to an add or edit endpoint under the domain prefix. onTaskComplete finishes
 * with RESULT_OK when it receives 200, so the calling screen can tell the save succeeded.
 */
package com.app.petster.mypage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.petster.HmacSHA1;
import com.app.petster.ImagePickerActivity;
import com.app.petster.R;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.LongTaskHelper;
import com.app.petster.helper.OnTaskCompleteActivity;
import com.app.petster.helper.ReduceImageSizeHelper;
import com.app.petster.helper.UploadFileHelper;
import com.app.petster.listviewParser.ImageLoader;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "NewApi" })
public class AddPageVideoActivity extends Activity implements OnTaskCompleteActivity{
	
	// Endpoints are concatenated onto this prefix, e.g. DOM_NAME + "memberpagevideo/addprocess",
	// with no separator added here.
	String DOM_NAME;
	// action is the "view" extra. Titles test only for "edit", while submit tests only for
	// "addNew", so any other value takes the edit endpoint.
	String action, pageID, path, timeStamp, newDay, newMonth, imgID;
	String Error = null;
	AlertDialogManager alert = new AlertDialogManager();
	JSONArray jsonCtgArray = null;
	JSONArray contacts1 = null;
	Button submit;
	boolean isRunning = true;
	JSONObject jsonResponse, jsonCtgObj, child1;
	LongTaskHelper TaskHelper =new LongTaskHelper();
	AlertDialog.Builder builder;
	UploadFileHelper SubmitHelper;
	ArrayList<HashMap<String, String>> market_ctgName;
	String hash_key;
	EditText caption_lbl, url_lbl;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	HmacSHA1 getHmacSHA1;
	ImageView mImageView;
	ReduceImageSizeHelper ImageResize;
	// imagePath starts empty, so a submit without a new pick posts an empty ImageURL. str_url and
	// str_caption are captured at click time.
	String imagePath="", str_url, str_caption;

	public ImageLoader imageLoader=new ImageLoader(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_page_video_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = getResources().getColor(R.color.red);
		this.getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		
		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		Intent in = getIntent();	
		// A missing "view" extra yields null, and action.equals below would throw, so every
		// launcher must set it.
		pageID = in.getStringExtra("pageID");
		action = in.getStringExtra("view");
		path = in.getStringExtra("path");
		System.out.println(path);
		
		caption_lbl = (EditText) findViewById(R.id.caption_lbl);
		url_lbl = (EditText) findViewById(R.id.url_lbl);
		mImageView = (ImageView) findViewById(R.id.imgPreview);
		
		getHmacSHA1 = new HmacSHA1();
		// A failure here only prints a trace, and timeStamp or hash_key may stay null while the
		// screen still opens.
		try {
			// Request signature over the public key and the current timestamp
			timeStamp = getHmacSHA1.getCurrentTimeStamp();
			hash_key = getHmacSHA1.hmacSha1((PUBLIC_KEY+timeStamp), SECRET_KEY);
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		if(action.equals("edit")){
			// The unchecked cast expects a serializable string HashMap carrying "Caption",
			// "VideoLink" and "ImageURL" for SetEditText.
			HashMap<String, String> row = (HashMap<String, String>) in.getSerializableExtra("adapter");
			imgID = row.get("ID");
			String title = row.get("Caption");
			// The caption is embedded in markup rendered by Html.fromHtml as white bold action-bar
			// text.
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">"+title+"</font><b>"));
			SetEditText(row);
		}else{
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">"+"Create Page Photo"+"</font><b>"));
		}	
		
		submit = (Button) findViewById(R.id.submit_btn);
		submit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				str_caption = caption_lbl.getText().toString();
				str_url = url_lbl.getText().toString();
				// Both fields are trimmed before the length check, so "  " in either one blocks
				// the post and shows the alert.
				if (str_caption.trim().length() > 0 && str_url.trim().length() > 0){
					CheckInternetConnection();
				} else {
					alert.showAlertDialog(AddPageVideoActivity.this,"Failed..", "Please fill out all required fields", false);
				}
			}
		});
		
	}
	
	// Opens the picker with request code 1 and cropping off, then hides the keyboard opened from
	// the caption field. The View parameter fits a layout onClick handler.
	public void OpenGallery(View v){
		Intent i = new Intent(AddPageVideoActivity.this, ImagePickerActivity.class);
		i.putExtra("crop", false);
		startActivityForResult(i, 1);
		
	    InputMethodManager imm = (InputMethodManager)getSystemService(
	      Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(caption_lbl.getWindowToken(), 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored and data is used on any OK result. The preview uses the
		// ReduceImageSizeHelper bitmap, but the raw imagePath is what is posted.
		if (resultCode == RESULT_OK) { 
			imagePath = data.getStringExtra("imagepath");
			mImageView.setVisibility(View.VISIBLE);
			ImageResize = new ReduceImageSizeHelper(this, imagePath);
			Bitmap mBitmap = ImageResize.getBitmap();
			mImageView.setImageBitmap(mBitmap);
			System.out.println(imagePath);
		}
	}
	
	public void CheckInternetConnection(){
		boolean isConnected = NetworkUtil.getConnectionStatus(AddPageVideoActivity.this);
		if(isConnected){
			// Add sends four pairs, including MemberPageID. Edit sends three and puts the page ID
			// in the URL, because the local imgID shadows the field.
			if(action.equals("addNew")){
				
				String url = DOM_NAME+"memberpagevideo/addprocess";
				String[] names = {"ImageURL","MemberPageID","Caption","VideoLink"};
				String[] values = {imagePath, pageID, str_caption, str_url};
				SubmitPost(url, names, values);
			}else{
				
				String imgID = pageID;
				String url = DOM_NAME+"memberpagevideo/editprocess/"+imgID;
				String[] names = {"ImageURL","Caption","VideoLink"};
				String[] values = {imagePath, str_caption, str_url};
				SubmitPost(url, names, values);
			}
		}else{
			alert.showAlertDialog(AddPageVideoActivity.this,"Failed..", "No Internet Connection.!", false);
		}
	}
	
	public void SubmitPost(String url, String[] names, String[] values){
		
		// Each URL and each name/value pair goes to the verbose log before the upload starts.
		Log.v("LOG", "URL : "+url);
		// The loop runs over values, so names must be at least as long or indexing throws.
		for(int i = 0;i<values.length; i++){
			Log.v("LOG", "params : "+names[i]+"--->"+values[i]);
		}
		// A fresh helper is made per submit, and the field keeps only the newest one.
		SubmitHelper = new UploadFileHelper(AddPageVideoActivity.this, names, values, url);
		SubmitHelper.SubmitTask();
	}
	
	// Prefills the caption and link. The stored image only feeds the ImageLoader preview, and
	// imagePath is not set from it.
	public void SetEditText(HashMap<String, String> HashMapList){
		String caption = HashMapList.get("Caption");
		String link = HashMapList.get("VideoLink");
		String img = HashMapList.get("ImageURL");
		
		caption_lbl.setText(caption);
		url_lbl.setText(link);
		mImageView.setVisibility(View.VISIBLE);
		imageLoader.DisplayImage(img, mImageView);
	}

	@Override
	public void onTaskComplete(Integer result) {
		// Unboxing a null result would throw. Codes other than 200 keep the screen open silently.
		if(result == 200){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Up behaves as Back and sets no result, so the caller sees RESULT_CANCELED.
		switch (item.getItemId()) { 
		case android.R.id.home: 
			onBackPressed(); 
			return true; 
		default: 
			return super.onOptionsItemSelected(item); 
		} 
	}
	
	public void onDestroy() {
		super.onDestroy();
		// The flag starts true at construction and becomes false only here, after super.onDestroy.
		isRunning = false;
	}
}
