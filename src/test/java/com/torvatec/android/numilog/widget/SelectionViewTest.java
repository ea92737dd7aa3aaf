/*
 * Runs SelectionView under Robolectric and hands it lists of one, two and then three line
 * rectangles in turn, checking after each that it reports that many back.
 */
package com.torvatec.android.numilog.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectionViewTest {

	/** one rectangle a line, as the EPUB reader hands them over */
	private static ArrayList<Rect> lines(int count) {
		ArrayList<Rect> rects = new ArrayList<Rect>();
		for (int i = 0; i < count; i++) {
			// Line i spans y from 20i to 20i+15, so i=2 gives top 40 and bottom 55, leaving a
			// 5-pixel gap to the next line.
			rects.add(new Rect(10, 20 * i, 200, 20 * i + 15));
		}
		return rects;
	}

	@Test
	public void aSelectionDraggedOverMoreLinesKeepsEveryLine() {
		SelectionView view = new SelectionView(RuntimeEnvironment.getApplication(), null);
		for (int count = 1; count <= 3; count++) {
			view.handleNewListOfRects(lines(count));
			assertEquals(count, view.getListOfRects().size());
		}
	}
}
