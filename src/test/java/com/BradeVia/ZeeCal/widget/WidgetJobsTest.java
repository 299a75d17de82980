package com.BradeVia.ZeeCal.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.uc.MonthView;
import com.BradeVia.ZeeCal.ui.Messages;
import com.BradeVia.ZeeCal.ui.Reminders;
import com.BradeVia.ZeeCal.ui.Schedule;
import com.BradeVia.ZeeCal.ui.Types;
import com.BradeVia.ZeeCal.utils.Utils;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pickers' wheels and the slide menu, driven through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	private static final String TAG_FORMAT = "yyyy-dd-MM,EEE hh:mm a";

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
				.setup().get();
	}

	/** A finger put on the wheel's centre and moved dy pixels (negative: up), as touch events. */
	private static void drag(View wheel, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Height of one wheel item (wheel_text_item is 40dp high). */
	private static int item(Activity a) {
		return Math.round(40 * a.getResources().getDisplayMetrics().density);
	}

	/** A second of display frames (the host draws the window; a smooth scroll moves as it is drawn). */
	private static void frames(Activity a) {
		View decor = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	private static long today(int hour24) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour24);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Dragging the cyclic hour wheel up two items from 11 wraps to 01: the start moves, the end follows it. */
	@Test
	public void scheduleHourDragChangesStart() {
		Schedule s = open(Schedule.class, new Intent()
				.putExtra("START_DATE", Utils.millisToDate(today(11), TAG_FORMAT))
				.putExtra("END_DATE", Utils.millisToDate(today(15), TAG_FORMAT)));
		// the wheels were set from the extras without reporting, so the end was left alone
		assertEquals(Utils.millisToDate(today(15), "MMM dd hh:mma"), text(s, R.id.txt_Sch_EndDate));

		drag(s.findViewById(R.id.hour), -2 * item(s));

		assertEquals(Utils.millisToDate(today(1), "MMM dd hh:mma"), text(s, R.id.txt_Sch_StartDate));
		assertEquals(Utils.millisToDate(today(2), "MMM dd hh:mma"), text(s, R.id.txt_Sch_EndDate));
	}

	/** Picking 2 hours on the hour wheel and adding it lists that reminder after the default one. */
	@Test
	public void remindersPickAddsThatReminder() {
		Reminders.objList = null;
		Reminders r = open(Reminders.class, new Intent()
				.putExtra("START_DATE", Utils.millisToDate(System.currentTimeMillis() + 10 * 86400000L, TAG_FORMAT)));
		drag(r.findViewById(R.id.txt_hour), -2 * item(r));
		r.findViewById(R.id.btn_AddReminder).performClick();

		LinearLayout rows = r.findViewById(R.id.ll_Reminders);
		assertEquals(2, rows.getChildCount());
		assertEquals("2 Hours  15 Mins", ((TextView) rows.getChildAt(1).findViewById(R.id.txtReminder)).getText().toString());
	}

	/** The type wheel is not cyclic: dragging three items down from "Only you" stops on the first type. */
	@Test
	public void typesPickChangesLabel() {
		Types t = open(Types.class, new Intent().putExtra("TYPE_NAME", "Only you"));
		drag(t.findViewById(R.id.txt_TypeList), 3 * item(t));
		assertEquals("You and Group members", text(t, R.id.txt_AddType));
	}

	/** The slide menu opens on the page; the header button slides the menu out and back. */
	@Test
	public void headerButtonSlidesMenu() {
		Utils.systemUpgrade(RuntimeEnvironment.getApplication());
		Messages m = open(Messages.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup top = m.findViewById(R.id.top);
		HorizontalScrollView scroll = (HorizontalScrollView) top.getParent();
		View btnLeft = ((Header) m.findViewById(R.id.messages_header)).btnLeft;
		int menuWidth = top.getChildAt(0).getWidth();
		assertEquals(scroll.getWidth() - btnLeft.getWidth(), menuWidth);
		assertEquals(scroll.getWidth(), top.getChildAt(1).getWidth());
		assertEquals(menuWidth, scroll.getScrollX());

		btnLeft.performClick();
		frames(m);
		assertEquals(0, scroll.getScrollX());

		btnLeft.performClick();
		frames(m);
		assertEquals(menuWidth, scroll.getScrollX());
	}

	/** The month list runs from this month up to the same month next year. */
	@Test
	public void monthViewListsTwelveMonths() {
		Utils.systemUpgrade(RuntimeEnvironment.getApplication());
		assertEquals(12, new MonthView(RuntimeEnvironment.getApplication()).getChildCount());
	}
}
