/*
 * Shows a fixed menu of five directory categories and starts the matching list activity when one
 * is tapped. The arrays web and imageId are handed together to SettingAdapter to draw the rows.
 * The tapped position picks one of five private launch methods, and each starts its activity with
 * the same enter and exit animation pair.
 */
package com.app.petster.findnlocate;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.petster.R;
import com.app.petster.adapter.SettingAdapter;

@SuppressLint("NewApi")
public class FindLocateFragment extends Fragment{

	/**
	 * The order of these labels must match the cases in onItemClick: position 0 is Pets and
	 * position 4 is NGOs, so reordering them changes which screen each row opens.
	 */
	String[] web = { "Pets",
			"Pet Owners",
			"Pet Retailers",
			"Pet Suppliers",
			"NGOs",
	};

	/**
	 * Holds one icon per label, with index i drawn beside web[i], so its length has to match web.
	 */
	Integer[] imageId = {
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1,
			R.drawable.image1

	};
	
	ListView list;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forum, container, false);
		
		
		SettingAdapter adapter = new SettingAdapter(getActivity(), web, imageId);
		list = (ListView) rootView.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// For example, tapping the fifth row, "NGOs", gives position 4 and calls
				// pet_ngo(). Any position outside 0 to 4 does nothing.
				switch (position) {
				case 0:
					pets();
					break;
				case 1:
					pet_owners();
					break;
				case 2:
					pet_retailers();
					break;
				case 3:
					pet_suppliers();
					break;
				case 4:
					pet_ngo();
					break;

				default:
					break;
				}

			}
		});
		
		
		return rootView;
	}
	
	private void pets(){
		Intent i = new Intent(getActivity(), PetsActivity.class);
		startActivity(i);
		// The transition is overridden right after startActivity so that it applies to this
		// launch.
		getActivity().overridePendingTransition(R.anim.anim1, R.anim.anim2);
	}
	
	private void pet_owners(){
		Intent i = new Intent(getActivity(), PetOwnersActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.anim1, R.anim.anim2);
	}
	
	private void pet_retailers(){
		Intent i = new Intent(getActivity(), PetRetailersActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.anim1, R.anim.anim2);
	}
	
	private void pet_suppliers(){
		Intent i = new Intent(getActivity(), PetSuppliersActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.anim1, R.anim.anim2);
	}
	
	private void pet_ngo(){
		Intent i = new Intent(getActivity(), NGOsActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.anim1, R.anim.anim2);
	}
}
