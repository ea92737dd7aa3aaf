/*
 * Builds a title bar in code, with a large white label on the left and a "go to page" button on
 * the right, both vertically centred. Each button click is forwarded to the TitleViewListener that
 * was last set.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvatec.android.numilog.R;

public class TitleView extends RelativeLayout {

	private static final String LOG_TAG = TitleView.class.getSimpleName();
	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	private TextView mTextView;
	private Button mBtnGo;
	private TitleViewListener mTitleViewListener;
	
	
	public interface TitleViewListener {
		public void onTitleViewClick();
	}

	public TitleView(Context context) {
		super(context);
		this.init(context);
	}
	
	public void setText(String text) {
		if(mTextView != null) {
			mTextView.setText(text);
		}
	}

	/**
	 * The label is added at index 0 and the button at index 1, and each child uses RelativeLayout
	 * rules to sit against its side of the parent.
	 */
	private void init(Context context) {
		
		mTextView = new TextView(context);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(ALIGN_PARENT_LEFT);
		textParams.addRule(CENTER_VERTICAL);
		// The label shows this placeholder until setText replaces it.
		mTextView.setText("Page 1");
		mTextView.setPadding(5, 5, 5, 5);
		mTextView.setTextColor(context.getResources().getColor(R.color.white));
		mTextView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		addView(mTextView, 0, textParams);

		mBtnGo = new Button(context);
		LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParams.addRule(ALIGN_PARENT_RIGHT);
		btnParams.addRule(CENTER_VERTICAL);
		addView(mBtnGo, 1, btnParams);
		mBtnGo.setText(R.string.go_to_page);
		mBtnGo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so a listener set after construction still
				// receives the click.
				mTitleViewListener.onTitleViewClick();
			}
		});;
	}

	public void setOnTitleViewListener(TitleViewListener l) {
		this.mTitleViewListener = l;
	}
}
