/*
 * onCreate reads the intent extras and, when editing, fills the fields and loads the stored
 * picture. OpenGallery launches ImagePickerActivity, and onActivityResult keeps the picked path
 * and shows a reduced preview. The submit button checks the title and, for a new image, a picked
 * path. CheckInternetConnection then builds the add or edit endpoint and the form fields, and
 * SubmitPost hands them to UploadFileHelper. The helper calls back onTaskComplete, which closes
 * the screen only on HTTP 200.
 */
package com.app.petster.mypet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.petster.ImagePickerActivity;
import com.app.petster.R;
import com.app.petster.helper.AlertDialogManager;
import com.app.petster.helper.OnTaskCompleteActivity;
import com.app.petster.helper.ReduceImageSizeHelper;
import com.app.petster.helper.UploadFileHelper;
import com.app.petster.listviewParser.ImageLoader;
import com.app.petster.networkUtils.DomainName;
import com.app.petster.networkUtils.NetworkUtil;

import java.util.HashMap;

/**
 * Screen that adds ("view" = "addNew", "petID" = the pet) or edits ("view" = "edit", "adapter" =
 * the image row) one pet image.
 */
@SuppressLint("NewApi")
public class AddImageActivity extends Activity implements OnTaskCompleteActivity {

	String DOM_NAME;
	/**
	 * action holds the "view" extra and chooses between add and edit, and imgID is set only when
	 * editing.
	 */
	String action, petID, petName, imgID;
	AlertDialogManager alert = new AlertDialogManager();
	Button submit;
	UploadFileHelper SubmitHelper;
	EditText title_lbl, caption_lbl;
	ImageView mImageView;
	ReduceImageSizeHelper ImageResize;
	/**
	 * imagePath starts as "" and is replaced only by a picked file; the upload sends "" as a text
	 * field.
	 */
	String imagePath = "", str_title, str_caption;
	/**
	 * ImageLoader does not keep the context it receives, so building it as a field before onCreate
	 * is enough.
	 */
	public ImageLoader imageLoader = new ImageLoader(this);

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_pet_image_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		int color = getResources().getColor(R.color.green_mypet);
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));

		DomainName DOM = new DomainName();
		DOM_NAME = DOM.getDomainName();
		Intent in = getIntent();
		petID = in.getStringExtra("petID");
		petName = in.getStringExtra("petName");
		action = in.getStringExtra("view");

		title_lbl = (EditText) findViewById(R.id.title_lbl);
		caption_lbl = (EditText) findViewById(R.id.caption_lbl);
		mImageView = (ImageView) findViewById(R.id.imgPreview);

		// The "view" extra is required, because a missing one makes this call throw.
		if (action.equals("edit")) {
			// The row map comes in as a Serializable extra, and its ID, Title, Caption and
			// ImageURL keys are read here.
			HashMap<String, String> row = (HashMap<String, String>) in.getSerializableExtra("adapter");
			imgID = row.get("ID");
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">" + row.get("Title") + "</font><b>"));
			title_lbl.setText(row.get("Title"));
			caption_lbl.setText(row.get("Caption"));
			mImageView.setVisibility(View.VISIBLE);
			// The stored picture is only shown; imagePath stays "" until a new one is picked.
			imageLoader.DisplayImage(row.get("ImageURL"), mImageView);
		} else {
			getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Add Image - " + petName + "</font><b>"));
		}

		submit = (Button) findViewById(R.id.submit_btn);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_title = title_lbl.getText().toString();
				str_caption = caption_lbl.getText().toString();
				// A title is needed, and a new image needs a picture.
				if (str_title.trim().length() > 0 && (action.equals("edit") || imagePath.length() > 0)) {
					CheckInternetConnection();
				} else {
					alert.showAlertDialog(AddImageActivity.this, "Failed..", "Please fill out all required fields", false);
				}
			}
		});
	}

	public void OpenGallery(View v) {
		Intent i = new Intent(AddImageActivity.this, ImagePickerActivity.class);
		i.putExtra("crop", false);
		// Request code 1 is this screen's only activity request, so onActivityResult does not
		// check it.
		startActivityForResult(i, 1);

		// Hides the soft keyboard, using the caption field's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(caption_lbl.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled pick leaves imagePath and the preview as they were.
		if (resultCode == RESULT_OK) {
			imagePath = data.getStringExtra("imagepath");
			mImageView.setVisibility(View.VISIBLE);
			ImageResize = new ReduceImageSizeHelper(this, imagePath);
			// getBitmap returns null for a file that cannot be decoded, and that clears the
			// preview.
			Bitmap mBitmap = ImageResize.getBitmap();
			mImageView.setImageBitmap(mBitmap);
		}
	}

	public void CheckInternetConnection() {
		if (NetworkUtil.getConnectionStatus(AddImageActivity.this)) {
			// Any action other than "addNew" takes the edit path, which needs imgID.
			if (action.equals("addNew")) {
				String url = DOM_NAME + "petimage/addprocess";
				// ImageURL comes first because UploadFileHelper treats only values[0] as a
				// possible file; on an edit without a new picture, its "" goes as text.
				String[] names = {"ImageURL", "PetID", "Title", "Caption"};
				String[] values = {imagePath, petID, str_title, str_caption};
				SubmitPost(url, names, values);
			} else {
				// The image ID is a path segment, and PetID is not sent on an edit.
				String url = DOM_NAME + "petimage/editprocess/" + imgID;
				String[] names = {"ImageURL", "Title", "Caption"};
				String[] values = {imagePath, str_title, str_caption};
				SubmitPost(url, names, values);
			}
		} else {
			alert.showAlertDialog(AddImageActivity.this, "Failed..", "No Internet Connection.!", false);
		}
	}

	public void SubmitPost(String url, String[] names, String[] values) {
		// MemberID is not among the names, so the helper adds it from the session.
		SubmitHelper = new UploadFileHelper(AddImageActivity.this, names, values, url);
		SubmitHelper.SubmitTask();
	}

	/**
	 * Any code other than 200, including 0, leaves the screen open with the fields as typed and
	 * shows no message.
	 */
	@Override
	public void onTaskComplete(Integer result) {
		// 200 closes the screen with RESULT_OK and no data, so PetImageActivity reloads page 1.
		if (result == 200) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow behaves like Back, so no result is set and the caller receives
			// RESULT_CANCELED.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
