package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.petster.HmacSHA1;
import com.app.petster.R;
import com.app.petster.helper.LongTaskHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pet search form opened by PetsActivity for a result. An "All" choice in a spinner sends "".
 */
@SuppressLint("NewApi")
public class PetsActivitySearch extends Activity {

	HmacSHA1 getHmacSHA1 = new HmacSHA1();
	String timeStamp;
	String hash_key;
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	EditText name_lbl, tag_lbl, chip_lbl, des_lbl;
	Spinner type_spinner, breed_spinner, gender_spinner;
	String typeID = "", breedID = "", genderID = "";

	LongTaskHelper TaskHelper;
	ArrayList<HashMap<String, String>> typeRows, breedRows;

	boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_pet_form);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0b04f")));
		getActionBar().setTitle(Html.fromHtml("<b><font color=\"#FFFFFF\">Search</font><b>"));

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

		name_lbl = (EditText) findViewById(R.id.name_lbl);
		tag_lbl = (EditText) findViewById(R.id.tag);
		chip_lbl = (EditText) findViewById(R.id.chip);
		des_lbl = (EditText) findViewById(R.id.description);
		type_spinner = (Spinner) findViewById(R.id.type);
		breed_spinner = (Spinner) findViewById(R.id.breed);
		gender_spinner = (Spinner) findViewById(R.id.gender);

		TaskHelper = new LongTaskHelper();
		breedRows = new ArrayList<HashMap<String, String>>();

		PrepareGenderSpinner();
		SetBreedSpinner();
		new LongTaskPetType().execute();
	}

	/** Fills a spinner with an "All ..." entry followed by the rows' names. */
	public void SetSpinner(Spinner spinner, String all, ArrayList<HashMap<String, String>> rows) {
		List<String> list = new ArrayList<String>();
		list.add(all);
		for (Map<String, String> row : rows) {
			list.add(row.get("Name"));
		}
		spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_layout, R.id.g_type, list));
	}

	public void PrepareGenderSpinner() {
		List<String> list = new ArrayList<String>();
		list.add("All Genders");
		list.add("Male");
		list.add("Female");
		gender_spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_layout, R.id.g_type, list));
		gender_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Male "1", Female "2"
				genderID = (i == 0) ? "" : String.valueOf(i);
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	public void SetBreedSpinner() {
		breedID = "";
		SetSpinner(breed_spinner, "All Breeds", breedRows);
		breed_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Shifted by one for the "All Breeds" entry
				breedID = (i == 0) ? "" : breedRows.get(i - 1).get("ID");
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private class LongTaskPetType extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			typeRows = TaskHelper.GetPetTypeTask(PUBLIC_KEY, timeStamp, hash_key, null);
			return "Executed";
		}

		protected void onPostExecute(String result) {
			if (isRunning) {
				SetSpinner(type_spinner, "All Types", typeRows);
				type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						String id = (i == 0) ? "" : typeRows.get(i - 1).get("ID");
						if (id.equals(typeID)) {
							return;
						}
						// A new type empties the breed choice until its breeds arrive.
						typeID = id;
						breedRows = new ArrayList<HashMap<String, String>>();
						SetBreedSpinner();
						if (i > 0) {
							new LongTaskBreed().execute(typeID);
						}
					}
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
			}
		}
	}

	private class LongTaskBreed extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		String forType;

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... TypeID) {
			forType = TypeID[0];
			return TaskHelper.GetPetBreed(PUBLIC_KEY, timeStamp, hash_key, forType);
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Skipped if another type was chosen meanwhile.
			if (isRunning && forType.equals(typeID)) {
				breedRows = result;
				SetBreedSpinner();
			}
		}
	}

	/**
	 * Returns the fields under the keys PetsActivity reads, with RESULT_OK.
	 */
	public void SearchData(View v) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("name", name_lbl.getText().toString());
		returnIntent.putExtra("tag", tag_lbl.getText().toString());
		returnIntent.putExtra("chip", chip_lbl.getText().toString());
		returnIntent.putExtra("des", des_lbl.getText().toString());
		returnIntent.putExtra("typeID", typeID);
		returnIntent.putExtra("breedID", breedID);
		returnIntent.putExtra("genderID", genderID);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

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

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
}
