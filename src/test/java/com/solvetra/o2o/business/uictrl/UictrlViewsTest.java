/*
 * Tests the custom views one at a time on a blank Activity, outside any app screen. Each test
 * builds a view with a null AttributeSet, fixes its size with exact measure and layout, feeds it
 * hand-made touch events, and reads the results through listeners or view state. Behaviour that
 * depends on time is moved forward with ShadowLooper, which runs the main looper's posted work up
 * to the given time.
 */
package com.solvetra.o2o.business.uictrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UictrlViewsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup runs the activity through create, start and resume, so views get a live context
		// and the activity can set content and start intents.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and meta state is 0; the event is recycled
		// after dispatch, so the view must not keep it.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void layout(View view, int width, int height) {
		// EXACTLY specs force the given size whatever the view asks for, and laying out at 0,0
		// makes touch coordinates view-relative.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void countDownButtonCountsSecondsThenReenablesAndCountsRequests() {
		MyCountDownButton button = new MyCountDownButton(activity, null);
		button.setText("获取验证码");
		button.start();
		// COUNT_TIME counts calls to start, not seconds.
		assertEquals(1, button.COUNT_TIME);
		assertFalse(button.isEnabled());
		assertEquals("60秒", button.getText().toString());
		// Each second of idled looper time lowers the label by one; after 60 seconds in all the
		// button is enabled again and its text is put back.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("59秒", button.getText().toString());
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertTrue(button.isEnabled());
		assertEquals("获取验证码", button.getText().toString());
		button.start();
		// A second request is the one that switches to a voice code.
		assertEquals(2, button.COUNT_TIME);
	}

	@Test
	public void slidButtonsTapFlipsAndReportsButSetNowChooseDoesNotReport() {
		SlidButton button = new SlidButton(activity, null);
		layout(button, 100, 50);
		final List<Boolean> reported = new ArrayList<Boolean>();
		button.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				reported.add(checkState);
			}
		});
		// Setting the state in code must not call the listener.
		button.SetNowChoose(true);
		assertTrue(reported.isEmpty());
		// Down and up at the same point form a tap, which flips true to false and reports the new
		// state once.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_UP, 20, 20);
		assertFalse(button.getNowChoose());
		assertEquals(1, reported.size());
		assertFalse(reported.get(0));
		// The password switch starts on (password hidden), so its first tap shows the password.
		SlidPasswordButton password = new SlidPasswordButton(activity, null);
		layout(password, 100, 50);
		touch(password, MotionEvent.ACTION_DOWN, 20, 20);
		touch(password, MotionEvent.ACTION_UP, 20, 20);
		assertFalse(password.getNowChoose());
	}

	@Test
	public void seekArcTouchSetsProgressAtTheTouchedAngle() {
		SeekArc arc = new SeekArc(activity, null);
		layout(arc, 400, 400);
		// As the delivery screen sets it for the first tier: the arc starts at the bottom.
		arc.setArcRotation(180);
		arc.setSweepAngle(360);
		// Slots: last progress, whether it came from the user, and how many times tracking
		// stopped; -1 shows whether progress was ever reported.
		final int[] got = { -1, 0, 0 };
		arc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				got[0] = progress;
				got[1] = fromUser ? 1 : 0;
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				got[2]++;
			}
		});
		// With the start at the bottom and a full sweep, the top centre of the 400 by 400 view is
		// half-way along the arc, reported as 5000; the up ends tracking once.
		touch(arc, MotionEvent.ACTION_DOWN, 200, 10);
		touch(arc, MotionEvent.ACTION_UP, 200, 10);
		assertEquals(5000, got[0]);
		assertEquals(1, got[1]);
		assertEquals(1, got[2]);
	}

	@Test
	public void flowLayoutWrapsChildrenThatDoNotFit() {
		FlowLayout flow = new FlowLayout(activity, null);
		for (int i = 0; i < 3; i++) {
			// Three 40-pixel children with no margins in a 100-pixel width: two fit in a row at
			// 80, the third would reach 120 and wraps.
			flow.addView(new View(activity), new ViewGroup.MarginLayoutParams(40, 10));
		}
		// An unspecified height lets the layout report its own height: two rows of 10 give 20.
		flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 100, flow.getMeasuredHeight());
		assertEquals(20, flow.getMeasuredHeight());
		assertEquals(40, flow.getChildAt(1).getLeft());
		assertEquals(0, flow.getChildAt(2).getLeft());
		assertEquals(10, flow.getChildAt(2).getTop());
	}

	@Test
	public void swipeListViewOpensTheSwipedRowAndHiddenRightClosesIt() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, new String[] { "a", "b" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row as the product rows are laid out: the body, then the buttons off the edge.
				LinearLayout row = new LinearLayout(activity);
				row.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				row.addView(new Button(activity), new LinearLayout.LayoutParams(120, 50));
				return row;
			}
		};
		SwipeListView list = new SwipeListView(activity, null);
		list.setAdapter(adapter);
		FrameLayout root = new FrameLayout(activity);
		// The list gets 300 by 400 in a real content view, and the looper is idled so the layout
		// pass creates the rows.
		root.addView(list, new FrameLayout.LayoutParams(300, 400));
		activity.setContentView(root);
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(1);
		float y = row.getTop() + 10;
		// A drag from x 250 to 100 on the second row, 150 pixels left, is expected to open it by
		// exactly the button's 120 pixels.
		touch(list, MotionEvent.ACTION_DOWN, 250, y);
		touch(list, MotionEvent.ACTION_MOVE, 200, y);
		touch(list, MotionEvent.ACTION_MOVE, 120, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		assertEquals(120, row.getScrollX());
		// The other row is not moved.
		assertEquals(0, list.getChildAt(0).getScrollX());
		list.hiddenRight();
		assertEquals(0, row.getScrollX());
	}

	@Test
	public void keyboardLayoutReportsShownOnShrinkAndHiddenOnGrow() {
		KeyboardListenRelativeLayout layout = new KeyboardListenRelativeLayout(activity, null);
		final List<Integer> states = new ArrayList<Integer>();
		layout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				states.add(state);
			}
		});
		// The first layout at 800 sets the height to compare with and reports nothing; the drop to
		// 500 reports -3 and the return to 800 reports -2.
		layout(layout, 300, 800);
		layout(layout, 300, 500);
		layout(layout, 300, 800);
		assertEquals(2, states.size());
		assertEquals(-3, (int) states.get(0));
		assertEquals(-2, (int) states.get(1));
	}

	@Test
	public void myListViewShowsAllRowsInsideAScrollView() {
		String[] rows = new String[20];
		java.util.Arrays.fill(rows, "row");
		MyListView list = new MyListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		// With an unspecified height the list is expected to measure at least 20 times one row
		// measured the same way, so every row is shown.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		View row = list.getAdapter().getView(0, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(list.getMeasuredHeight() >= 20 * row.getMeasuredHeight());
	}

	@Test
	public void horizontalListViewLaysItemsInARowAndReportsATappedOne() {
		HorizontalListView menu = new HorizontalListView(activity, null);
		menu.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "a", "b", "c" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = new View(activity);
				// Each item is at least 30 pixels wide, so the second item starts at 30.
				item.setMinimumWidth(30);
				return item;
			}
		});
		final int[] clicked = { -1 };
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		layout(menu, 100, 40);
		View second = menu.getChildAt(1);
		assertEquals(30, second.getLeft());
		// A tap one pixel inside the second item must report position 1; clicked starts at -1 so a
		// missing report shows.
		touch(menu, MotionEvent.ACTION_DOWN, second.getLeft() + 1, 10);
		touch(menu, MotionEvent.ACTION_UP, second.getLeft() + 1, 10);
		assertEquals(1, clicked[0]);
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndOpensTheDownloadLink() {
		// The message holds a URL after a space; the last argument is passed as given.
		new UpdateManager(activity, "新版本 http://127.0.0.1/app.apk", "15").checkUpdate();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog is expected not to be cancelable, so back or outside taps cannot close it.
		assertFalse(Shadows.shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets any work posted by the click run before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The intent's data is the URL part of the message.
		assertEquals("http://127.0.0.1/app.apk", opened.getDataString());
	}

}
