/*
 * Shows a swipeable full-screen gallery of images with captions, with the action bar hidden,
 * starting at a given page. onCreate starts GetDataTask, whose background step only reads the
 * intent extras. Its onPostExecute turns the passed rows into parallel arrays of image sources and
 * captions, then attaches MyPagesAdapter and a circle indicator to the pager. The adapter is
 * attached only after those arrays exist, since getCount reads pageData.
 */
package com.app.petster;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class FullScreenImage extends Activity {

	ArrayList<HashMap<String, String>> listRows;
	HashMap<String, String> contact;
	JSONArray contacts = null;
	ViewPager vp;
	LayoutInflater inflater;
	String[] pageData, pageDataDes;
	String initPost, imgKey, captionKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hiding Action bar
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		setContentView(R.layout.activity_fullscreen_view);
		
		contact = new HashMap<String, String>();
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {

		protected Void doInBackground(final String... args) {

			// The "arraylist" extra holds one map per page; imgKey and captionKey name which
			// entries of each map hold the image source and the caption.
			listRows = (ArrayList<HashMap<String, String>>) getIntent()  
	                  .getSerializableExtra("arraylist");  
			
			Intent in = getIntent();
			
			initPost = in.getStringExtra("initPost");
			imgKey = in.getStringExtra("imgKey");
			captionKey = in.getStringExtra("captionKey");
			System.out.println("...serialized data.." + listRows + " int "+ initPost);
			
			return null;
		}

		protected void onPostExecute(Void unused) {
			// NOTE: You can call UI Element here.

			pageData = new String[listRows.size()];
			pageDataDes = new String[listRows.size()];
			// For imgKey "photo" and rows [{photo=u1, caption=c1}, {photo=u2, caption=c2}],
			// pageData becomes [u1, u2] and pageDataDes becomes [c1, c2]; a row without the key
			// gives null at that index.
			for(int i=0; i<listRows.size(); i++){
				
				pageData[i] =  listRows.get(i).get(imgKey);
				pageDataDes[i] =  listRows.get(i).get(captionKey);
			}

			inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        vp = (ViewPager) findViewById(R.id.viewPager);
	        vp.setAdapter(new MyPagesAdapter());
	        // initPost is a decimal page index such as "2". It is applied to both the pager and
	        // the indicator so that they start on the same page.
	        vp.setCurrentItem(Integer.parseInt(initPost));
	        
			CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);  
			mIndicator.setViewPager(vp);
			mIndicator.setCurrentItem(Integer.parseInt(initPost));
		}
	}	

	class MyPagesAdapter extends PagerAdapter {

	        public int getCount() { return pageData.length; } 

	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	            // Each page is inflated fresh. Picasso shows the placeholder while loading and the
	            // failure drawable if the load fails.
	            View page = inflater.inflate(R.layout.image_pager_full, null);
	            ImageView thumb_image = (ImageView) page.findViewById(R.id.imgDisplay);
				TextView img_des = (TextView) page.findViewById(R.id.img_des);
				
	            Picasso.with(FullScreenImage.this)
	            .load(pageData[position])
				.placeholder(R.drawable.thumb_placeholder)
				.error(R.drawable.thumb_img_failed)
				.into(thumb_image);    
				img_des.setText(pageDataDes[position]);
				
				Button close_btn = (Button) page.findViewById(R.id.close_btn);
				
				// Closing from any page finishes the whole activity, not just the page.
				close_btn.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
	            ((ViewPager) container).addView(page, 0);
	            // The page view itself is returned as the page's key, so isViewFromObject compares
	            // by identity and destroyItem casts the key back to a View to remove it.
	            return page;
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == ((View) object);
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            ((ViewPager) container).removeView((View) object);
	        }

	    }
}
