/*
 * Shows the library as a grid for large layouts, working on state inherited from MyLibraryActivity
 * (mListBookProduct, mGrid, mAdapter, handler, runnable). filldata sorts mListBookProduct and
 * copies it into a MatrixCursor with a fixed column set, which a BookSimpleCursorAdapter binds to
 * the grid. initView wires advert clicks to book details or a catalog list and builds a runnable
 * that refreshes the grid each minute while a returnable book expires today. A portrait turn on a
 * seven to eight inch tablet swaps this screen for the normal one.
 */
package com.torvatec.android.numilog.activity.library;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.store.BookDetailsActivity;
import com.torvatec.android.numilog.activity.store.CatalogListBookActivityLarge;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.Contributor;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.AdvertGridView;
import com.torvatec.android.numilog.widget.BookSimpleCursorAdapter;

import java.util.ArrayList;

public class MyLibraryActivityLarge extends MyLibraryActivity {
	
	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	private static final String LOG_TAG = MyLibraryActivityLarge.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// initView also runs from onNewIntent, so the advert listener and the runnable are rebuilt
		// for each new intent.
		initView();
		
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		
		Log.d(LOG_TAG, "onNewIntent");
		
		super.onNewIntent(intent);
		
		initView();
		
	}
	
	private void initView() {
		
		
		mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener(){

			@Override
			public void onAdvertGridViewClick(String id, String type) {				
				Intent intent = new Intent(MyLibraryActivityLarge.this, BookDetailsActivity.class);
				
				// The "BOOK" test comes first, so a type that also contains "AUTHOR" or "EDITOR"
				// still opens details. id must be numeric text here, because Long.parseLong throws
				// on anything else.
				if(type != null && type.contains("BOOK")) {
					intent.putExtra("book_id", Long.parseLong(id));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
					
					startActivity(intent);
				} else {
					Log.d(LOG_TAG,"launch " + MyLibraryActivityLarge.class.getSimpleName());
					
					Intent intentCatalogList = new Intent(MyLibraryActivityLarge.this, CatalogListBookActivityLarge.class);
					intentCatalogList.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  );
					
					String theme_id;
					
					// Example: type "AUTHOR" with id "42" gives "author_42", and "EDITOR" gives
					// "editor_42". A null or any other type passes the id on unchanged.
					if(type != null && type.contains("AUTHOR")) {
						theme_id = "author_" + id;
					} else if(type != null && type.contains("EDITOR")) {
						theme_id = "editor_" + id;
					} else {
						theme_id = id;
					}
					
					intentCatalogList.putExtra("theme_id", theme_id);
					
					startActivityForResult(intentCatalogList, Constants.REQUEST_CODE);

				}
				
			}
			
		});
		
		// Each run counts the returnable books that expire today but are not yet expired. If there
		// is at least one, it refreshes the list and posts itself again after 60000 ms (one
		// minute). If there are none, it is not reposted, which ends the loop.
		runnable = new Runnable() {
			

		    @Override
		    public void run() {
		    	
		    	Log.d(LOG_TAG, "runnable run()");
		    	
		    	int numbreOfBookExpiredToday = 0;
		    	
		    	if (mListBookProduct != null) {
			    	for (BookProduct bookItem : mListBookProduct) {
			    		if(bookItem.isReturnable()) {
			    			
			    			Log.d(LOG_TAG, "check Returnable book");
			    			if((NumilogUtils.isExpireToday(bookItem.getExpirationDate(), MyLibraryActivityLarge.this)) && (!NumilogUtils.isBookExpired(bookItem.getExpirationDate(), MyLibraryActivityLarge.this))) {

								numbreOfBookExpiredToday ++;
								
							}
			    		}
			    	}
		    	}
		    	
				if (numbreOfBookExpiredToday == 0){
					Log.d(LOG_TAG, "stop handler");		
				} else {
					 Log.d(LOG_TAG, "postDelayed handler");
					 updateViewList();
		        	 handler.postDelayed(this, 60000);
				}
					
				
			}
		};
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(LOG_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		
		Log.d(LOG_TAG, "onConfigurationChanged newConfig.orientation: " + newConfig.orientation);
		
		
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this)) {
			Log.d(LOG_TAG, "onConfigurationChanged ORIENTATION_PORTRAIT : " + Configuration.ORIENTATION_PORTRAIT);

			
			Intent newIntent = new Intent(MyLibraryActivityLarge.this, MyLibraryActivityNormal.class);
			newIntent.putExtra("ENTERED_FROM_BOOKSTORE", true);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(newIntent);
			
			finish();
			
		} else {
			Log.d(LOG_TAG, "onConfigurationChanged not  PORTRAIT : " + newConfig.orientation);
			NumilogUtils.requestOrientation(this);

			if(mGrid == null) {
				Log.d(LOG_TAG, "onConfigurationChanged load mGrid ");
				mGrid = (GridView)findViewById(R.id.myGrid);
			}
			
		}

	}
	
	@Override
	public void onStartNumilogApiRequest(int runningTaskId) {
		Log.d(LOG_TAG, "onStartNumilogApiRequest");
	
		// Dropping the list and the adapter, hiding mEmptyList and making the progress bar the
		// empty view means the grid shows only the spinner. Nothing happens to the view when the
		// grid was never found.
		mListBookProduct = null;
		
		if(mGrid != null) {
			mGrid.setAdapter(null);
			mGrid.invalidate();
			mEmptyList.setVisibility(View.GONE);
			mGrid.setEmptyView(mProgressBar);
		}
		
	}
	
	@Override
	protected void initList() {
		Log.d(LOG_TAG, "initList");
		
		// When R.id.myGrid is missing from the layout, item clicks and the context menu are never
		// registered, and only an error is logged.
		mGrid = (GridView)findViewById(R.id.myGrid);

    	if(mGrid != null) {

    		mGrid.setOnItemClickListener(this);

        	registerForContextMenu(mGrid);   

    	} else {
    		Log.e(LOG_TAG, "R.id.myGrid not in View");
       }
        
	}
	
	@Override
	protected Cursor getCursor(int position) {
		Log.d(LOG_TAG, "getCursor");
		
		// The cast relies on mGrid holding the cursor adapter that filldata sets.
		return (Cursor)mGrid.getItemAtPosition(position);
	}
	
	@Override
	protected int getPositionForThisBookID(int bookid) {
		// This is a linear search of the sorted list. A missing id, or a null grid, yields 0, so
		// it cannot be told apart from the first book. Example: ids [5, 9, 12] with bookid 9
		// return 1.
		int position = 0;

		if (mGrid != null) {
			
			int count = mListBookProduct.size();

			for(int i = 0; i < count; i++) {
				
				long bookIdTemp = mListBookProduct.get(i).getId_book_product();
				
				if(bookid == bookIdTemp) {
					position = i;
					break;
				}
			
			}

		}
		
		return position;
		
	}
	
	@Override
	protected void filldata(int position) {
		Log.d(LOG_TAG, "filldata");
		// Each cell is found by the column's name, so reordering this array only changes the
		// column order. One row array is reused for every book, because MatrixCursor.addRow copies
		// the values it is given.
		String [] columns = {"publishing_date", "_id", "bookid", "title", "publisher", "contributor", "imageurl", "bookisexcerept", "status", "returnable", "loan_id", "expiration"};
		MatrixCursor mc = new MatrixCursor(columns);
		
		Object[] row = new Object[columns.length];
		
        if(mListBookProduct != null) {
			
			if(mListBookProduct.size() > 0) {
				
				// The list is sorted in place first, so the cursor order and the indexes used by
				// getPositionForThisBookID follow sortMyList's order.
				sortMyList(mListBookProduct);
				
				for(int i = 0; i < mListBookProduct.size(); i++) {
					
					long bookId = mListBookProduct.get(i).getId_book_product();
			
					Log.e(LOG_TAG, "bookId" + bookId);
			
					// A book with a negative id gets a row whatever fields it has. Its publisher
					// is blank, and its returnable flag, loan id and expiration date are copied.
					if(bookId < 0) {
					
						for(int j = 0; j < columns.length; j++) {
							
							String column = columns[j];

							if("bookid".equals(column)) {

								row[j] = bookId;
							} else if("title".equals(column)) {

								row[j] = mListBookProduct.get(i).getTitle();
							} else if ("contributor".equals(column)) {

								String theContributors = "";

								ArrayList<Contributor> listContributors = mListBookProduct.get(i).getContributors();

								if(listContributors != null) {
								
									if (listContributors.size() > 0) {
										// All entries but the last are each followed by ", " and
										// the last is appended bare. [Ann Lee, Bob Ray] gives "Ann
										// Lee, Bob Ray". A null entry before the last is skipped,
										// and an empty list gives "".
										for(int k = 0; k < listContributors.size() - 1; k++) {
											if(listContributors.get(k) != null) {
												theContributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
											}
										}
										
										if(listContributors.get(listContributors.size() - 1) != null) {
											theContributors += listContributors.get(listContributors.size() - 1).getFirstName() + " " + listContributors.get(listContributors.size() - 1).getLastName();
										}
										
										
									}

								}

								row[j] = theContributors;

							} else if("publisher".equals(column)) {

								
								// Local books show no publisher, whatever their list holds.
								row[j] = "";

							} else if("imageurl".equals(column)) {

								String coverUrl = mListBookProduct.get(i).getImage_url();

								// A null or empty cover URL becomes "", and only a real URL is
								// passed through getUrlImageWithCorrectSize.
								if (coverUrl != null && !coverUrl.isEmpty()) {

									row[j] = NumilogUtils.getUrlImageWithCorrectSize(this, coverUrl);
								
								} else {
								
									row[j] = "";
								}

							
							} else if("bookisexcerept".equals(column)) {

								row[j] = mListBookProduct.get(i).isExcerept();

								
							} else if("status".equals(column)) {
	
								row[j] = 0;
							} else if("publishing_date".equals(column)) {
	
								row[j] = mListBookProduct.get(i).getPubDate();
								
							} else if("returnable".equals(column)) {
								
								// Stored as 1 or 0, so readers of the cursor see an int rather
								// than a boolean.
								row[j] = mListBookProduct.get(i).isReturnable() ? 1 : 0;
								
								Log.e(LOG_TAG, "isReturnable" + row[j]);
								
							} else if("loan_id".equals(column)) {
								
								row[j] = mListBookProduct.get(i).getLoanId();
								
								Log.e(LOG_TAG, "loanId" + row[j]);
								
							} else if("expiration".equals(column)) {
								
								row[j] = mListBookProduct.get(i).getExpirationDate();
								Log.e(LOG_TAG, "expiration" + row[j]);
							}

							
						
						} // for end columns.length
						
						mc.addRow(row);
								
					} else {
						
						
						// A book with a non-negative id whose title, contributors, publishers or
						// image URL is null gets no row at all, so the grid can hold fewer rows
						// than the list.
						if (mListBookProduct.get(i).getTitle() != null && mListBookProduct.get(i).getContributors() != null && mListBookProduct.get(i).getPublishers() != null && mListBookProduct.get(i).getImage_url() != null) {
						
							for(int j = 0; j < columns.length; j++) {
								
								String column = columns[j];

								if("bookid".equals(column)) {

									row[j] = bookId;
								} else if("title".equals(column)) {

									row[j] = mListBookProduct.get(i).getTitle();
								} else if ("contributor".equals(column)) {
	
									String theContributors = "";
	
									ArrayList<Contributor> listContributors = mListBookProduct.get(i).getContributors();
	
									if(listContributors != null) {
									
										if (listContributors.size() > 0) {
											for(int k = 0; k < listContributors.size() - 1; k++) {
												if(listContributors.get(k) != null) {
													theContributors += listContributors.get(k).getFirstName() + " " + listContributors.get(k).getLastName() + ", ";
												}
											}
											
											if(listContributors.get(listContributors.size() - 1) != null) {
												theContributors += listContributors.get(listContributors.size() - 1).getFirstName() + " " + listContributors.get(listContributors.size() - 1).getLastName();
											}
											
											
										}
	
									}
	
									row[j] = theContributors;
	
								} else if("publisher".equals(column)) {
	
									
									String thePublishers = "";
	
									ArrayList<String> listPublishers = mListBookProduct.get(i).getPublishers();
	
									
									if(listPublishers != null) {
										
										if (listPublishers.size() > 0) {
											// Publishers are joined the same way as contributors,
											// for example ["A", "B"] gives "A, B".
											for(int k = 0; k < listPublishers.size() - 1; k++) {
												thePublishers += listPublishers.get(k) + ", ";
											}
											
											if(listPublishers.get(listPublishers.size() - 1) != null) {
												thePublishers += listPublishers.get(listPublishers.size() - 1);
											}
											
											
										}

									}
	
									row[j] = thePublishers;
	
								} else if("imageurl".equals(column)) {
	
									String coverUrl = mListBookProduct.get(i).getImage_url();
	
									row[j] = NumilogUtils.getUrlImageWithCorrectSize(this, coverUrl);
	
								
								} else if("bookisexcerept".equals(column)) {
	
									row[j] = mListBookProduct.get(i).isExcerept();
	
								} else if("status".equals(column)) {
	
									row[j] = 0;//TODO Where to get the book dowload status
								} else if("publishing_date".equals(column)) {
	
									row[j] = mListBookProduct.get(i).getPubDate();
									
								} else if("returnable".equals(column)) {
									
									// These books are always shown as not returnable, with a null
									// loan id and a null expiration date.
									row[j] = 0;
									
								} else if("loan_id".equals(column)) {
									
									row[j] = null;
									
								} else if("expiration".equals(column)) {
									
									row[j] = null;
								}
	
								
							
							} // for end columns.length
							
							mc.addRow(row);

						} 
						
					}
				} //End for size of listBookProduct
				
				mAdapter = new BookSimpleCursorAdapter(getApplicationContext(), mc, this, true);

				
				if(mGrid != null) {

					mGrid.setAdapter(mAdapter);
			    
				    // One item before the requested position is selected: position 5 selects 4,
				    // while 0 or 1 both select 0.
				    mGrid.setSelection(position > 0 ? position - 1 : 0);
				    
				} else {
				    
					Log.e(LOG_TAG, "mGrid is null");

				}

				
			} else {
				// A list that exists but is empty shows the empty view and a toast. A null list
				// only shows the empty view. When every book was skipped, the adapter is still set
				// with zero rows.
				mEmptyList.setVisibility(View.VISIBLE);
				setEmptyView(mEmptyList);
				
				Toast.makeText(this, getString(R.string.no_library_book), Toast.LENGTH_SHORT).show();
			}
			
		}  else {
			mEmptyList.setVisibility(View.VISIBLE);
			setEmptyView(mEmptyList);
		}
	}
	
 
	@Override
	protected void setEmptyView(View emptyView) {
		Log.d(LOG_TAG, "setEmptyView");
		
	
		if(mGrid != null) {
			// This only takes effect once initList has found the grid; before that, the call just
			// logs an error.
			mGrid.setEmptyView(emptyView);
		} else {
			Log.e(LOG_TAG, "mGrid is null");
		}

		
	}
}
