/*
 * Reader screen that pages through one item's images in a ViewPager. onCreate starts a version
 * check, takes the B2CItem from the "item" extra (finishing with a toast when it is missing) and
 * starts GetImageUrlsTask, which downloads the item description as XML and collects every img src
 * attribute. A non-empty list installs the pager adapter, a page listener that reveals the action
 * bar on the last page, and a dummy-button click that opens B2CBeautyGoodActivity in in-buy mode
 * for the same item. toggle shows or hides the action bar together with the bottom controls, and a
 * delayed hide runs once shortly after creation.
 */
package com.velreren.library;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.magazine.adapter.ReaderPagerAdapter;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.publicLib.CheckNewVersion;
import com.velreren.utils.PControler2;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MagazineReaderActivity extends BaseActivity{

	/**
	 * Passed to CheckNewVersion in onCreate.
	 */
	public static final String NEW_VERSION_URI = "http://updates.example:8080/up/sys/newVersionMZReader.xml";
	/**
	 * Whether or not the system UI should be auto-hidden after
	 * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
	 */
	private static final boolean AUTO_HIDE = false;

	/**
	 * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
	 * user interaction before hiding the system UI.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	private ViewPager mContentPagerView;
	private View mControlsView;
	private ActionBar mActionBar;
	private B2CItem b2cItem;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		(new CheckNewVersion(this, false)).execute(NEW_VERSION_URI, false);
		setContentView(R.layout.activity_magazine_reader);

		mControlsView = findViewById(R.id.fullscreen_content_controls);
		mContentPagerView = (ViewPager)findViewById(R.id.fullscreen_content);
		mActionBar = getSupportActionBar();

		// Upon interacting with UI controls, delay any scheduled hide()
		// operations to prevent the jarring behavior of controls going away
		// while interacting with the UI.
		findViewById(R.id.dummy_button).setOnTouchListener(mDelayHideTouchListener);
		
		b2cItem = (B2CItem) getIntent().getSerializableExtra("item");
		if(b2cItem == null){
			PControler2.makeToast(this, R.string.reOpen, Toast.LENGTH_LONG);
			finish();
		}else{
			mActionBar.setTitle(b2cItem.getTitle());
			new GetImageUrlsTask().execute(b2cItem.getId());
		}
	}

	/**
	 * mHideRunnable only ever hides: it calls toggle just when the action bar is showing, so a
	 * stale post cannot bring the bars back.
	 */
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			if(mActionBar.isShowing()){
				toggle();
			}
		}
	};
	/**
	 * Height and animation time are read on the first toggle and cached; 0 means not yet read, so
	 * a height measured as 0 is read again next time.
	 */
	int mControlsHeight;
	int mShortAnimTime;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void toggle(){
		// The state is taken before switching, so the controls move opposite to the bar: hiding
		// the bar slides the controls down by their height, and showing it returns them to 0.
		boolean visible = mActionBar.isShowing();
		if(visible){
			mActionBar.hide();
		}else{
			mActionBar.show();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// If the ViewPropertyAnimator API is available
			// (Honeycomb MR2 and later), use it to animate the
			// in-layout UI controls at the bottom of the
			// screen.
			if (mControlsHeight == 0) {
				mControlsHeight = mControlsView.getHeight();
			}
			if (mShortAnimTime == 0) {
				mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			}
			// For controls 120 px tall, hiding gives translationY 120, moving them below their
			// laid-out place.
			mControlsView.animate().translationY(visible ? mControlsHeight : 0).setDuration(mShortAnimTime);
		} else {
			// If the ViewPropertyAnimator APIs aren't
			// available, simply show or hide the in-layout UI
			// controls.
			mControlsView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}
	private MagazineReaderActivity getContext(){
		return this;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Trigger the initial hide() shortly after the activity has been
		// created, to briefly hint to the user that UI controls
		// are available.
		delayedHide(100);
	}

	/**
	 * Returns false so the touch still reaches the button's click handler; with AUTO_HIDE false it
	 * schedules nothing.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (AUTO_HIDE) {
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			return false;
		}
	};


	/**
	 * Schedules a call to hide() in [delay] milliseconds, canceling any
	 * previously scheduled calls.
	 */
	private void delayedHide(int delayMillis) {
		// Removing first keeps at most one hide pending.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}
	/**
	 *下载图片地址
	 *
	 */
	private class GetImageUrlsTask extends AsyncTask<Integer, Void, ArrayList<String>>{
		@Override
		protected void onPreExecute() {
			showLoading(getContext());
			super.onPreExecute();
		}
		@Override
		protected ArrayList<String> doInBackground(Integer... id) {
			// urls stays null after any exception, which onPostExecute treats as failure; an empty
			// list means the page had no img tags.
			ArrayList<String> urls = null;
			// Only the first id passed to execute is used.
			String link = "http://www.shop.example/json/productdesc.aspx?id=" + id[0];
			InputStream inputStream = null;
			try {
				XmlPullParser xmlPullParser;
				inputStream = HttpTools.getStream(link, null, 1);
				xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputStream, "utf-8");
				int type = xmlPullParser.getEventType();
				urls = new ArrayList<String>();
				// Each img start tag adds every src attribute it carries, in document order; all
				// other events are skipped.
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						if("img".equals(xmlPullParser.getName())){
							for(int i = 0; i< xmlPullParser.getAttributeCount(); i ++){
								if("src".equals(xmlPullParser.getAttributeName(i))){
									urls.add(xmlPullParser.getAttributeValue(i));
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					type = xmlPullParser.next();
				}
			} catch (Exception e) {
				urls = null;
				e.printStackTrace();
			} finally {
				// Close errors are ignored, including the case where getStream failed and the
				// stream is still null.
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			return urls;
		}
		
		@Override
		protected void onPostExecute(final ArrayList<String> result) {
			// A null result only dismisses loading; an empty list shows the no-data toast.
			if(result != null){
				if(result.size() > 0){
					ReaderPagerAdapter readerPagerAdapter = new ReaderPagerAdapter(getContext(), imageLoader, result);
					mContentPagerView.setAdapter(readerPagerAdapter);
					
					mContentPagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// Fires only on reaching the last page while the bar is hidden, for
							// example position 4 with 5 images, then shows the bar and controls.
							if(position == result.size() - 1 && !mActionBar.isShowing()){
								PControler2.makeToast(getContext(), "这是最后一页，可以购买完整版！", Toast.LENGTH_LONG);
								toggle();
							}
						}
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}
						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					// The buy button works only after images load; setting isB2CInBuy first makes
					// B2CBeautyGoodActivity, given a non-null item, set isB2CInBuy_MZ so that
					// onLogin adds this item to the cart.
					findViewById(R.id.dummy_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ConstB2.isB2CInBuy = true;
							Intent intent = new Intent(MagazineReaderActivity.this, B2CBeautyGoodActivity.class);
							intent.putExtra("item", b2cItem);
							startActivity(intent);
						}
					});
				}else{
					PControler2.makeToast(getContext(), R.string.sorry_data_empty, Toast.LENGTH_LONG);
				}
			}
			// Runs for every result, closing the loading view opened in onPreExecute.
			dismissLoading();
			super.onPostExecute(result);
		}
	}

}
