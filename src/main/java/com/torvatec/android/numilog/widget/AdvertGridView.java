/*
 * A FrameLayout that shows rotating advert images fetched from the Numilog API. A view flipper
 * alternates between two rows of mAdvertViewNumber ImageViews, with a progress bar and an error
 * text stacked above it. start() blanks the rows and, when the network is up, runs
 * DownloadImageTask, which requests ADS_NUMBER adverts into mListAdverts, fills the first row and
 * starts flipping. Each flip's in-animation start fills the incoming row with the next adverts,
 * wrapping to index 0 and swapping in the list prefetched by GetListOfNextImages. Clicks report
 * the advert's value and type to the registered listener, and stop() and restart() pause and
 * resume the view.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.library.util.ImageDownloader;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.AdsElement;
import com.torvatec.android.numilog.models.ListAdsElements;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class AdvertGridView extends FrameLayout implements Animation.AnimationListener
{
    private static final String LOG_TAG = AdvertGridView.class.getSimpleName();

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	/**
	 * Total number of DownloadImageTask runs allowed before the error text is shown. countRequest
	 * rises on each completion, and a retry starts only while countRequest is below this value.
	 */
	private static int sRetryRequest = 3;

	/**
	 * Flip interval in milliseconds given to the view flipper, so each row stays on screen ten
	 * seconds.
	 */
	private static final int ANIMATION_INTERVAL = 10000;


	
	/**
	 * Number of adverts requested per API call. duplicateList also uses it to pad lists up to a
	 * multiple of mAdvertViewNumber.
	 */
	private static final int ADS_NUMBER = 16;

	private static ListAdsElements sListAdverts;
	/**
	 * The list being displayed and used by click handling. DownloadImageTask writes it on a
	 * background thread, and onAnimationStart replaces it with the prefetched list when the
	 * rotation wraps.
	 */
	ListAdsElements		            mListAdverts;
	/**
	 * Filled by GetListOfNextImages. It becomes mListAdverts only in onAnimationStart, once the
	 * current list is exhausted and this list's code is OK and it is non-empty.
	 */
	private ListAdsElements		    mListNextAdverts;
	
	private FixedViewFlipper			mViewFlipper;
	private LinearLayout		        mAdvertOne;
	private static LinearLayout    	    sAdvertOne;
	private LinearLayout		        mAdvertTwo;
	private static LinearLayout	        sAdvertTwo;
	private static boolean		        sShowFirstAddsList;
	/**
	 * Selects the row onAnimationStart fills: true for mAdvertOne and false for mAdvertTwo. It is
	 * set false after the first load because mAdvertOne is already filled, then toggled on each
	 * flip.
	 */
	private boolean			            mShowFirstAddsList;
	/**
	 * Index in mListAdverts of the last advert placed on screen; the next flip starts one past it.
	 */
	private int			                mLastAdsDisplay = 0;
	private Context			            mContext;
	private ProgressBar		            mProgressBar;
	private TextView		            mTextView;
	
	private AsyncTask <Void, Void, ArrayList<AdsElement>>  mTaskLoadNext;
	/**
	 * Holds the initial or retry load task so that stop() can cancel it; mTaskLoadNext does the
	 * same for the prefetch.
	 */
	private AsyncTask <Void, Void, ArrayList<AdsElement>>  mStartTast;
	
	/**
	 * Set once the first load has filled a row and flipping has started. onAttachedToWindow and
	 * restart() resume flipping only when it is true.
	 */
	private boolean		        mInit = false;
	
	/**
	 * Number of ads to show in app
	 */
	private int					mAdvertViewNumber;
	
	/**
	 * The max height of ads
	 */
	private int					mAdvertImageMaxHeight;
	
	/**
	 * Maximum advert width sent to the API together with the max height. initAttributes reads it
	 * from XML and uses 145 when the attribute is absent.
	 */
	private int					mAdvertImageMaxWidth;
	
	/**
	 * Defines how the drawable will be used in advert
	 */
	private AdvertScaleType 	mScaleType;
	
	/**
	 * This array is used for xml attribute parsing
	 * @see #mScaleType
	 */
	private static final AdvertScaleType[] sAdvertScaleTypeArray = {AdvertScaleType.NONE, AdvertScaleType.FIT_XY};
	
	/**
	 * Class used for image downloading
	 */
	private ImageDownloader		mImageDownloader;
	
	/**
	 * This interface is used to let the implementing class know that an advertgridview has been clicked.
	 */
	public interface AdvertGridViewListener {
		/**
		 * Receives the clicked advert's value and type strings exactly as the API returned them.
		 */
		public void onAdvertGridViewClick(String value, String type);
	}
	
	/**
	 * This enum defines how the image drawable is used in the advert.
	 */
	public enum AdvertScaleType {
		/**
		 * nativeInt matches the advertScaleType XML attribute index, which initAttributes maps
		 * through sAdvertScaleTypeArray in the same order.
		 */
		NONE(0), FIT_XY(1);
		AdvertScaleType(int ni) {
			nativeInt = ni;
		}
		final int nativeInt;
	}

	/*
	 * Listener notified when an advert is clicked
	 */
	private AdvertGridViewListener mAdvertGridViewListener;

	/**
	 * Count of completed DownloadImageTask runs, reset to zero in init. It is compared with
	 * sRetryRequest to choose between a retry and the error text.
	 */
	private int countRequest;

	/**
	 *	If you only need one advert, set mAdvertViewNumber to 1
	 *  if bigger than 1 the view is a Grid view	
	 * @param context
	 */
	public AdvertGridView(Context context){
		super(context);
		init(context);
	}

	public AdvertGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
		init(context);
	}
	
	@Override 
    protected void onDetachedFromWindow() 
    { 
		// Stops automatic flipping while detached, so no in-animation, and therefore no
		// onAnimationStart fetch, runs off screen.
		mViewFlipper.stopFlipping(); 
    }
	
	@Override 
    protected void onAttachedToWindow() 
    { 
		// Flipping resumes only after a successful first load; before that the rows are empty and
		// the flipper is hidden.
		if (mInit && (mViewFlipper != null)) {
			mViewFlipper.startFlipping();
		}
    }
	
	/**
	 * Reads the advert count (1 if absent), the max image height and width (86 and 145 if absent)
	 * and an optional scale-type index. It must run before init, because createAdvert reads the
	 * count and scale type.
	 */
	private void initAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdvertGridView);
		mAdvertViewNumber = a.getInt(R.styleable.AdvertGridView_advertNumber, 1);
		mAdvertImageMaxHeight = a.getInt(R.styleable.AdvertGridView_advertMaxHeight, 86);
		mAdvertImageMaxWidth = a.getInt(R.styleable.AdvertGridView_advertMaxWidth,145);
		int index = a.getInt(R.styleable.AdvertGridView_advertScaleType, -1);
		// An index of -1 means the attribute is absent and leaves mScaleType null, which
		// createAdvert handles like NONE, using FIT_CENTER.
		if (index >= 0) {
			setAdvertScaleType(sAdvertScaleTypeArray[index]);
		}
	}

	/**
	 * Builds the children: the flipper at index 0 holding both advert rows, the progress bar at
	 * index 1 and the error text at index 2. Both rows, the progress bar and the text start
	 * hidden.
	 */
	private void init(Context context){
		mContext = context;
		countRequest = 0;
		/* Image downloader class part */
		mImageDownloader = new ImageDownloader(mContext, true);
		mImageDownloader.setmImageDisplayMode(1);
		// NO_DOWNLOADED_DRAWABLE is the normal mode. DownloadImageTask switches to NO_ASYNC_TASK
		// while preparing images in the background and restores this mode in onPostExecute.
		mImageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);	
		
		LayoutParams advertParams = null;
		advertParams = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		// we create the ViewFlipper here
		mViewFlipper = new FixedViewFlipper(mContext);
		mViewFlipper.setFlipInterval(ANIMATION_INTERVAL);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
		addView(mViewFlipper,0, advertParams);
		
		LinearLayout.LayoutParams advertListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mAdvertOne = createAdvert();
		mViewFlipper.addView(mAdvertOne,0, advertListParams);
		mAdvertTwo = createAdvert();
		mViewFlipper.addView(mAdvertTwo,1, advertListParams);
		// Only the in-animation gets the listener, so onAnimationStart runs once per flip as the
		// next row slides in.
		mViewFlipper.getInAnimation().setAnimationListener(this);
		
		/* Progress bar shown while loading and text shown when loading failed */
		mProgressBar = new ProgressBar(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		addView(mProgressBar, 1, layoutParams);
		mProgressBar.setVisibility(View.GONE);
		
		mTextView = new TextView(context);
		LayoutParams layoutParamsText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsText.gravity = Gravity.CENTER;
		layoutParamsText.setMargins(20, 0, 20, 0);
		addView(mTextView, 2, layoutParamsText);
		mTextView.setVisibility(View.INVISIBLE);
		// Default failure text, replaced with a server-specific message when the retries run out.
		mTextView.setText(R.string.advert_connexion_lost);
		mTextView.setGravity(Gravity.CENTER);
		
		// if mAdvertViewNumber is 1 then we set up the text size beacause of the small advert
		if (mAdvertViewNumber == 1) {
			mTextView.setTextSize(12);
		}
	}
	
	/*
	 * Inner class used to load advert in the advert view from start
	 * in his launch time
	 */
	private class DownloadImageTask extends AsyncTask<Void, Void, ArrayList<AdsElement>>
	{
		/**
		 * This field shadows the outer field of the same name, and the assignment in this task's
		 * onPostExecute writes to this inner field.
		 */
		private AsyncTask <Void, Void, ArrayList<AdsElement>> mTaskLoadNext;
		
		@Override
		protected ArrayList<AdsElement> doInBackground(Void... arg) {
			try {
				// on this first task, we load the ListAdverts that will be used by all task
				// during the use of AdvertGridView
                mListAdverts = NumilogApi.getInstance(mContext).getAdvertLargeScreenSmallBitmap(NumilogUtils.getUserEbsid(mContext), mAdvertImageMaxHeight, mAdvertImageMaxWidth, ADS_NUMBER);

				if (mListAdverts != null) {
					// Pads the list in place before its code is checked, so a non-OK list is
					// padded as well.
					duplicateList(mListAdverts.getAds());
					
					if(mListAdverts.getCode().equals("OK")) {
	
						// While still on the background thread, calls prepare in NO_ASYNC_TASK
						// mode for only the first mAdvertViewNumber images, the ones the first row
						// will show.
						for (int i = 0; i < mAdvertViewNumber; i++)	{
							if (i < mListAdverts.getAds().size()) {
								String urlOne = mListAdverts.getAds().get(i).getImageUrl();
								String imageIDOne = NumilogUtils.getImageIdFromURL(urlOne);
								mImageDownloader.setMode(ImageDownloader.Mode.NO_ASYNC_TASK);
								if (imageIDOne != null) {
									mImageDownloader.prepare(imageIDOne, urlOne);
								}
							}
						}
						
						return mListAdverts.getAds();
					}
				}
			} catch (WebServiceCaller.CallException e) {
				Log.e(LOG_TAG, "An error occured when advert fetched");
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "An error occured when advert fetched");
			}
			// A null result, from a failed call, a null list or a non-OK code, makes onPostExecute
			// either retry or show the error text.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<AdsElement> result) {
			mImageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
			// Counts every completion, whether it succeeded or not; see sRetryRequest.
			countRequest++;
		
			if (result != null) {
				// this code is used when we get all the ads, and we apply them to the 
				// advertImageViews
		
				int tmp = 0;
				
				// we add ads in the adverts view then StartFlipping is called
				for (int i = 0; i < mAdvertViewNumber; i++) {
					// Each ImageView's tag is its index in the result list, and the click listener
					// uses that tag to look up the advert.
					ImageView imageFromAdvertOne = (ImageView) mAdvertOne.getChildAt(i);
					imageFromAdvertOne.setTag(i);
					
					if (i < result.size()) {
						String urlOne = result.get(i).getImageUrl();
						String imageIDOne = NumilogUtils.getImageIdFromURL(urlOne);
											
						if (imageIDOne != null) {
							mImageDownloader.download(imageIDOne, urlOne, imageFromAdvertOne);
						}
						
						// Tracks the highest index placed. With 3 views and enough ads,
						// mLastAdsDisplay ends at 2, so the first flip starts at index 3.
						if (i > tmp){// le second !
							mLastAdsDisplay = i;
							tmp = mLastAdsDisplay;
						}
					}
				}
		
				mProgressBar.setVisibility(View.INVISIBLE);
				mViewFlipper.setVisibility(View.VISIBLE);
				// mAdvertOne now holds these adverts, so the first flip fills mAdvertTwo.
				mShowFirstAddsList = false;
				mViewFlipper.startFlipping();
				mInit = true;
				
				try {
					// Prefetches the next list at once so it is ready when the current list runs
					// out.
					mTaskLoadNext = new GetListOfNextImages().execute();
				} catch (RejectedExecutionException e) {
					Log.e ("TAG", "task exceed limit");
				}
			} else {
				// countRequest was just incremented, so with a limit of 3 the load is attempted at
				// most three times in total.
				if (countRequest < sRetryRequest ){
					try {
						mStartTast = new DownloadImageTask().execute();
					} catch (RejectedExecutionException e) {
						Log.e ("TAG", "task exceed limit");
					}
				} else {
					try {
					String aux;
					// A code containing a space is shown directly with the request name. Otherwise
					// the code and the request name, joined by an underscore, name a string
					// resource whose text is shown.
					if (mListAdverts.getCode().contains(" ")) {
                        aux = mListAdverts.getCode() +": " + mListAdverts.getRequestName();
					} else {
						int resID = mContext.getResources().getIdentifier(mListAdverts.getCode() + "_" + mListAdverts.getRequestName(), "string", mContext.getPackageName());
						aux = mContext.getText(resID) + ": " + mListAdverts.getRequestName();
					}
					mTextView.setText(aux);
					} catch (Exception e) {
						// mListAdverts or its code may be missing here, or the string resource may not exist
					}
					mProgressBar.setVisibility(View.INVISIBLE);
					mTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Starts a fresh load. It blanks every image in both rows so stale adverts do not show and
	 * hides the flipper. Only when the network is available does it show the progress bar and
	 * launch DownloadImageTask; otherwise the view stays empty.
	 */
	public void start(){
		// clear ads on screen to prevent remaining images
		for (int i = 0; i < mAdvertOne.getChildCount(); i++) {  
		    ImageView img = (ImageView)mAdvertOne.getChildAt(i);
		    img.setImageBitmap(null);  
		}
		
		for (int i = 0; i < mAdvertTwo.getChildCount(); i++) {  
		    ImageView img = (ImageView)mAdvertTwo.getChildAt(i);
		    img.setImageBitmap(null);  
		}
		
		mViewFlipper.setVisibility(INVISIBLE);
		
		if (Helpers.isNetworkAvailable(mContext)) {
			mProgressBar.setVisibility(VISIBLE);
			try {
				mStartTast = new DownloadImageTask().execute();
			} catch (RejectedExecutionException e) {
				Log.e ("TAG", "task exceed limit");
			}
		}

	}
	
	private boolean mStopped = false;

	/**
	 * Marks the view stopped and cancels each task only if it is RUNNING; a pending or finished
	 * task is left and its reference kept. It then stops flipping.
	 */
	public void stop(){
		mStopped = true;
		
		// kill the task if it is still performing
		if (mStartTast != null) {
			if (mStartTast.getStatus() == AsyncTask.Status.RUNNING) {
				mStartTast.cancel(true);
				mStartTast = null;
			}
		}

		if (mTaskLoadNext != null) {
			if (mTaskLoadNext.getStatus() == AsyncTask.Status.RUNNING) {
				mTaskLoadNext.cancel(true);
				mTaskLoadNext = null;
			}
		}
		
		// Stop viewFlipper
		mViewFlipper.stopFlipping();
	}

	/**
	 * Acts only after stop(). It resumes flipping if the first load had succeeded, and otherwise
	 * launches a new DownloadImageTask, in which case mStopped stays true.
	 */
	public void restart(){
		if (mStopped && mInit) {
			mStopped = false;
			mViewFlipper.startFlipping();
		} else if (mStopped && !mInit) {
			try {
				mStartTast = new DownloadImageTask().execute();
            } catch (RejectedExecutionException e) {
				Log.e ("TAG", "task exceed limit");
			}
		}
	}
	
	/**
	 * Sets the AdvertScaleType of this AdvertView.
	 */
	public void setAdvertScaleType(AdvertScaleType scaleType) {
		// Rejects null and skips the relayout when the type is unchanged. ImageViews that already
		// exist keep the scale type createAdvert gave them.
		if (scaleType == null) {
			throw new NullPointerException();
		}

		if (mScaleType != scaleType) {
			mScaleType = scaleType;
			requestLayout();
			invalidate();
		}
	}
	
	// This function is used to list ads list that can be not high enough, depending on how much advertview the view contains
	private void duplicateList(ArrayList<AdsElement> listAdverts){
		
		int addNumber = ADS_NUMBER + mAdvertViewNumber;
		
		
		// The target size is the smallest multiple of mAdvertViewNumber not below ADS_NUMBER. With
		// 3 views, 16 % 3 = 1 gives 16 + 3 - 1 = 18; with 4 views it stays 16.
		int modulo = ADS_NUMBER%mAdvertViewNumber;
		
		if (modulo == 0) {
			addNumber = ADS_NUMBER;
		} else {
			addNumber = (ADS_NUMBER + mAdvertViewNumber) - (modulo);
		}

		
		int j = 0;
		
		// Null, empty or already long-enough lists are left untouched.
		if (
				(listAdverts == null) 				|| 
				(listAdverts.size() <= 0)			||
				(listAdverts.size() >= addNumber)
			) {
			// if the ads do not need to be adapted to feet a complete ElementList
			return;
		}
		
		// Appends copies taken from the front of the list in order; for example, a 10-item list
		// with a target of 18 gets items 0 to 7 appended.
		int numberAdded = addNumber - listAdverts.size();

		for (int i = 0; i < numberAdded; i++) {
			listAdverts.add(listAdverts.get(j));j++;
			if (j > listAdverts.size()) {
				j=0;
			}
		}
	}
	
	/**
	 * Builds one horizontal, initially INVISIBLE row of mAdvertViewNumber ImageViews sized by the
	 * img_advert dimens. It reads mAdvertViewNumber and mScaleType, so it depends on
	 * initAttributes having run.
	 */
	private LinearLayout createAdvert()
	{
		LinearLayout mAdverts = new LinearLayout(mContext);
		mAdverts.setOrientation(LinearLayout.HORIZONTAL);
		
		mAdverts.setGravity(Gravity.CENTER);
		for (int i = 0; i < mAdvertViewNumber; i++)
		{
			ImageView image = new ImageView(mContext);
			
			LinearLayout.LayoutParams AdvertParams =
	            new LinearLayout.LayoutParams(
	            		(int) mContext.getResources().getDimension(R.dimen.img_advert_width), 
	            		(int) mContext.getResources().getDimension(R.dimen.img_advert_heigth)
            		);
						
			// FIT_XY stretches each image to the fixed size. Otherwise FIT_CENTER is used with
			// weight 1, so the images share any extra row width equally.
			if (mScaleType == AdvertScaleType.FIT_XY) {
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				AdvertParams.weight = 1.0f;
			}
			
			image.setOnClickListener(new View.OnClickListener() 
			{			
				public void onClick(View v) 
				{
					// Clicks are ignored until a non-empty list has loaded and a listener is set.
					if ((mListAdverts != null) && (mListAdverts.getAds() != null) && (mAdvertGridViewListener != null) && (mListAdverts.getAds().size() > 0)) {
						Object obj = v.getTag();
						int tag = (Integer)obj;
						String mClick = mListAdverts.getAds().get(tag).getValue();
						mAdvertGridViewListener.onAdvertGridViewClick(mClick, mListAdverts.getAds().get(tag).getType());
					}
				}
			});
			
			AdvertParams.gravity = Gravity.CENTER_VERTICAL;
		    mAdverts.addView(image, i, AdvertParams);
		}
		
		mAdverts.setVisibility(View.INVISIBLE);
		return mAdverts;
	}
	
	public void setOnAdvertGridViewListener(AdvertGridViewListener l) {
		mAdvertGridViewListener = l;
	}

	public void onAnimationEnd(Animation animation) {
		
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		// Guard set for the length of this update and cleared at its end.
		if (!mLockUpdate) {
			mLockUpdate = true;
			LinearLayout currentAdvertList;
			if (mShowFirstAddsList) {
				currentAdvertList = mAdvertOne;
			} else {
				currentAdvertList = mAdvertTwo;
			}
			
			// Continues after the last advert shown; for example, with 2 views and mLastAdsDisplay
			// 5, this row shows indices 6 and 7.
			int lastAdsCount = mLastAdsDisplay + 1;
			
			// Wraps to index 0 when the next index reaches the prefetched list's size or nothing
			// was prefetched. The prefetched list becomes the displayed list only if its code is
			// OK and it is non-empty.
			if (
					(mListNextAdverts == null)
					||
					(lastAdsCount > (mListNextAdverts.getAds().size()-1))
				) {
				lastAdsCount = 0;
				mLastAdsDisplay = 0;
				ListAdsElements mListNextAdChecked = mListNextAdverts;
				if (mListNextAdChecked != null) { // this test is used because for now we are not sure that mAdverts do not return null
					duplicateList(mListNextAdChecked.getAds());
					if (
							(mListNextAdverts.getCode().equals("OK")) &&
							(mListNextAdChecked.getAds().size() > 0)
						) {
						mListAdverts = mListNextAdChecked;
					}
				}
			}
			
			for (int i = 0; i < mAdvertViewNumber; i++) {

				ImageView imageFromAdvert =  (ImageView) currentAdvertList.getChildAt(i);
				// Tags each image with its list index for the click listener.
				imageFromAdvert.setTag(lastAdsCount);
				if(
						(mListAdverts != null)				&& 
						(mListAdverts.getAds() != null)		&& 
						(mListAdverts.getAds().size() > 0)	&& 
						(mListAdverts.getAds().get(lastAdsCount) != null)
					)
				{
					String url = mListAdverts.getAds().get(lastAdsCount).getImageUrl();
					String imageID = NumilogUtils.getImageIdFromURL(url);
					
					if (imageID != null) {
						mImageDownloader.download(imageID, url, imageFromAdvert);
					}
				}

				mLastAdsDisplay = lastAdsCount;
				lastAdsCount++;
			}

			// After the loop this points at the last index placed, which is 7 in the example
			// above.
			mLastAdsDisplay = lastAdsCount - 1;
			  
			// Switches rows so the next flip fills the other one.
			mShowFirstAddsList = !mShowFirstAddsList;
			
			try {
				// Every flip starts a new prefetch, so mListNextAdverts is refreshed once per
				// ANIMATION_INTERVAL.
				mTaskLoadNext = new GetListOfNextImages().execute();
			} catch (RejectedExecutionException e) {
				Log.e ("TAG", "task exceed limit");
			}
			mLockUpdate = false;
		}
	}
	
	/**
	 * Read and written only inside onAnimationStart.
	 */
	private boolean mLockUpdate = false;

	/**
	 * Fetches the next list into mListNextAdverts on a background thread and pads it like the
	 * first list. onPostExecute does nothing because onAnimationStart reads the field directly.
	 */
	private class GetListOfNextImages extends AsyncTask<Void, Void, ArrayList<AdsElement>>
	{
		@Override
		protected ArrayList<AdsElement> doInBackground(Void... params) {
			try {
                mListNextAdverts = NumilogApi.getInstance(mContext).getAdvertLargeScreenSmallBitmap(NumilogUtils.getUserEbsid(mContext), mAdvertImageMaxHeight, mAdvertImageMaxWidth, ADS_NUMBER);
			
				if (mListNextAdverts != null) {
					// pad the list so that every page of adverts is complete
					
					duplicateList(mListNextAdverts.getAds());
					
					if(mListNextAdverts.getCode().equals("OK"))	{
						return mListNextAdverts.getAds();
					}
				}
			} catch (WebServiceCaller.CallException e) {
				Log.e(LOG_TAG, "An error occured when advert fetched");
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "An error occured when advert fetched");
			}
			return null;
        }

		@Override
		protected void onPostExecute(ArrayList<AdsElement> result) {
		}
	}
}
