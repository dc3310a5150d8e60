/*
 * Drives the booking, feedback and consultation screens end to end under Robolectric, with the
 * test base's server answering their requests. Most tests reach a screen the way a user does:
 * menuCell opens the MENU tab, finds the grid cell by its category and cate and returns the intent
 * it fires. The form helpers then locate inputs by their row index in ll_appointment, set dates
 * through the wheel dialog and read the next alert's message. Failure tests switch single server
 * endpoints to failing with setFailing before the screen that calls them starts.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldelio.activity.AppointmentActivity;
import com.weldelio.activity.AppointmentFor4sActivity;
import com.weldelio.activity.AppointmentListActivity;
import com.weldelio.activity.FeedActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.activity.OLConsultDetailActivity;
import com.weldelio.activity.OLConsultListActivity;
import com.weldelio.activity.ViewFeedBackActivity;
import com.weldelio.model.Configures;
import com.weldelio.model.Data;
import com.weldelio.wheelview.WheelAdapter;
import com.weldelio.wheelview.WheelView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookings, feedback and online consultations against the backend replacement. */
public class BookingTest extends AppTestBase {
	/**
	 * Phone number typed into the forms; later assertions look for the same value in the prefilled
	 * form and in the booking list.
	 */
	private static final String PHONE = "13912345678";

	@Before
	public void config() {
		// Runs before every test, so it happens before any activity in that test is started.
		Configures.getConfigures();
	}

	private String str(int id) {
		return app.getString(id);
	}

	/** Launches the app, opens the MENU tab and taps the cell of that category and cate. */
	private Intent menuCell(int category, int cate) throws Exception {
		MainActivity main = launch();
		android.widget.TabHost tabs = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
		// The MENU tab's content is an intent rather than a view, so the tab's activity is started
		// from that intent to get the menu grid.
		Activity menu = start(shadowOf(shadowOf(tabs).getSpecByTag("MENU")).getContentAsIntent());
		final ViewGroup pages = (ViewGroup) menu.findViewById(R.id.menu_scrollLayout);
		// The menu pages are filled in after start, so the search below would find nothing until
		// at least one page exists.
		waitUntil("the menu", () -> pages.getChildCount() > 0);
		for (int p = 0; p < pages.getChildCount(); p++) {
			// Each page holds its GridView as child 0; cells are matched by their Data item, not
			// by position.
			GridView grid = (GridView) ((ViewGroup) pages.getChildAt(p)).getChildAt(0);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				Data d = (Data) grid.getAdapter().getItem(i);
				if (d.getCategory() == category && d.getCate() == cate) {
					// The item click fires the cell's intent, and nextStarted returns that intent
					// without starting it, so callers can check its extras first.
					grid.performItemClick(null, i, i);
					return nextStarted("the screen of menu cell " + category);
				}
			}
		}
		// Reached only when no page has a cell with both numbers.
		throw new AssertionError("no menu cell " + category);
	}

	private AppointmentActivity form(Intent intent) throws Exception {
		final AppointmentActivity form = start(AppointmentActivity.class, intent);
		waitUntil("the booking form", () -> form.findViewById(R.id.submit_btn).isShown());
		return form;
	}

	/** The input view of form field i. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T field(Activity form, int i) {
		// Each form row keeps its input view as its tag, so index i counts rows of ll_appointment,
		// labels included in the row.
		return (T) ((ViewGroup) form.findViewById(R.id.ll_appointment)).getChildAt(i).getTag();
	}

	/** A finger tap at the top of the list, where its first row was laid out. */
	private static void tapFirstRow(ListView lv) {
		// Down and up fall on the same point (10, 5), 50 ms apart, so the list treats them as a
		// tap on whatever row lies under y = 5.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 5, 0));
	}

	/** Opens the date field's wheel dialog. */
	private static Dialog wheels(TextView date) {
		date.performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static WheelView wheel(Dialog d, int id) {
		return (WheelView) d.findViewById(id);
	}

	private static WheelAdapter adapter(WheelView w) throws Exception {
		// Reads WheelView's declared adapter field by reflection, bypassing access checks, to get
		// the item texts and counts behind each wheel.
		Field f = WheelView.class.getDeclaredField("adapter");
		f.setAccessible(true);
		return (WheelAdapter) f.get(w);
	}

	private String submitAndGetMessage(Activity form) throws Exception {
		return messageAfter(form.findViewById(R.id.submit_btn));
	}

	/** Taps the button and returns the message of the next dialog it shows (not a progress dialog). */
	private String messageAfter(View button) throws Exception {
		// The alert shown before the tap is remembered so a dialog left open by an earlier step
		// cannot satisfy the wait.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		button.performClick();
		// ProgressDialog extends AlertDialog, so the loading dialog shown while a request runs is
		// skipped until the real message dialog appears.
		waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fills a form of fields name, phone, [radio,] product, date, memo; returns the date. */
	private String fill(AppointmentActivity form, String phone) throws Exception {
		// The form has 6 rows when it includes the radio group and 5 when it does not; the last
		// two rows are always date and memo.
		int n = ((ViewGroup) form.findViewById(R.id.ll_appointment)).getChildCount();
		((EditText) field(form, 0)).setText("张三");
		((EditText) field(form, 1)).setText(phone);
		// Six rows means the radio group sits at index 2, and the second button is checked; the
		// prefill test expects it checked again.
		if (n == 6) {
			((RadioButton) ((RadioGroup) field(form, 2)).getChildAt(1)).performClick();
		}
		// With 6 rows the date is row 4 and the memo row 5; with 5 rows they are rows 3 and 4.
		TextView date = field(form, n - 2);
		Dialog d = wheels(date);
		// The year wheel opens on the current year (asserted in the validation test), so index 1
		// picks next year, a time that cannot be in the past.
		wheel(d, R.id.year).setCurrentItem(1);
		d.findViewById(R.id.btn_datetime_sure).performClick();
		((EditText) field(form, n - 1)).setText("请安排上午");
		return date.getText().toString();
	}

	@Test
	public void maintenanceBookingFromMenuIsSavedAndPrefillsTheNextForm() throws Exception {
		Intent intent = menuCell(21, 1);
		assertEquals("1", intent.getStringExtra("cate"));
		AppointmentActivity form = form(intent);
		assertEquals(str(R.string.appa_form_1), ((TextView) form.findViewById(R.id.title_name)).getText());
		// texts joins every text in the form with " | ", so this pins labels, radio captions,
		// spinner choice and field order at once.
		assertEquals("姓名 | 手机号码 | 预约类型 | 维修 | 保养 | 车型 | 华德A3 1.4T 舒适型 | 预约日期 | 备注 | ",
				texts(form.findViewById(R.id.ll_appointment)));
		assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) field(form, 1)).getInputType());
		// The product spinner must offer five entries for this form.
		assertEquals(5, ((Spinner) field(form, 3)).getCount());
		String date = fill(form, PHONE);
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Only the year is changed, so the date is next year with whatever month, day and hour the
		// wheels opened on, and minutes and seconds fixed at 00.
		assertTrue(date, date.matches(next + "-\\d\\d-\\d\\d \\d\\d:00:00"));

		assertEquals(str(R.string.appa_opt_success), submitAndGetMessage(form));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the form closing", form::isFinishing);

		// Reopening the same form after a successful save must restore the phone, the radio choice
		// and the date just sent.
		AppointmentActivity again = form(intent);
		assertEquals(PHONE, ((EditText) field(again, 1)).getText().toString());
		assertTrue(((RadioButton) ((RadioGroup) field(again, 2)).getChildAt(1)).isChecked());
		assertEquals(date, ((TextView) field(again, 4)).getText().toString());
	}

	@Test
	public void bookingFormChecksEmptyFieldsPastTimeDaysAndPhone() throws Exception {
		AppointmentActivity form = form(menuCell(21, 3));
		assertEquals(str(R.string.appa_form_2), ((TextView) form.findViewById(R.id.title_name)).getText());
		// Submitting with every field empty gives the completion message before any request is
		// made.
		assertEquals(str(R.string.appa_completion), submitAndGetMessage(form));

		TextView date = field(form, 3);
		Dialog d = wheels(date);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(year + "", adapter(wheel(d, R.id.year)).getItem(wheel(d, R.id.year).getCurrentItem()));
		// Walks forward to the first year divisible by 4; if the current year leaves remainder 1,
		// three steps are taken and the wheel index becomes 3.
		int leap = year;
		while (leap % 4 != 0) {
			leap++;
		}
		wheel(d, R.id.year).setCurrentItem(leap - year);
		// Month index 1 is February, which must have 29 days in that leap year; index 3 is April
		// with 30.
		wheel(d, R.id.month).setCurrentItem(1);
		assertEquals(29, adapter(wheel(d, R.id.day)).getItemsCount());
		wheel(d, R.id.month).setCurrentItem(3);
		assertEquals(30, adapter(wheel(d, R.id.day)).getItemsCount());
		d.dismiss();

		// The wheels open on now. The hour itself has begun, so it is in the past.
		d = wheels(date);
		// Confirming the wheels unchanged picks the current hour, which has already begun, so the
		// toast appears and the field stays empty.
		d.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("时间设置不正确.", ShadowToast.getTextOfLatestToast());
		assertEquals("", date.getText().toString());

		// A 5-digit phone passes the empty-field check but not the phone check.
		fill(form, "12345");
		assertEquals("请填写正确的电话号码.", submitAndGetMessage(form));
	}

	@Test
	public void fourSPageLinksOpenTheBookingForms() throws Exception {
		AppointmentFor4sActivity page = start(AppointmentFor4sActivity.class, new Intent());
		WebView web = (WebView) page.findViewById(R.id.wv_callhotline);
		String url = shadowOf(web).getLastLoadedUrl();
		// The tenant id is empty here, so the query ends in tenantid= with no value.
		assertEquals(server.baseUrl() + "app/getreservehtml.do?tenantid=&systype=android", url);
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the scanner return the whole page as one token.
			String html = s.useDelimiter("\\A").next();
			assertTrue(html, html.contains("reserve.reserveList('1')") && html.contains("reserve.reserveList('3')"));
		}
		// Calls the object the page registered as reserve, the same call its links make, without
		// running any script.
		Object bridge = shadowOf(web).getJavascriptInterface("reserve");
		Method m = bridge.getClass().getMethod("reserveList", String.class);
		// Needed when the bridge's class is not public, even though the method itself is.
		m.setAccessible(true);
		m.invoke(bridge, "3");
		Intent drive = nextStarted("the test drive form");
		assertEquals("3", drive.getStringExtra("cate"));
		AppointmentActivity form = form(drive);
		assertEquals("姓名 | 手机号码 | 车型 | 华德A3 1.4T 舒适型 | 预约日期 | 备注 | ",
				texts(form.findViewById(R.id.ll_appointment)));
		m.invoke(bridge, "1");
		// Cate 1 opens the maintenance form, recognised by its title extra rather than by starting
		// it.
		assertEquals(str(R.string.appa_form_1), nextStarted("the maintenance form").getStringExtra("titlename"));
	}

	@Test
	public void shopBookingWithoutCateIsSavedAndListedInMyBookings() throws Exception {
		Activity fx = start(menuCell(23, 0));
		fx.findViewById(R.id.tv_app_my_app).performClick();
		// Before any booking the list shows the no-content text instead of rows.
		final Activity empty = start(nextStarted("my bookings"));
		waitUntil("no bookings", () -> empty.findViewById(R.id.view_feed_back_no_text).isShown());
		assertEquals(str(R.string.xml_nocontent),
				((TextView) empty.findViewById(R.id.view_feed_back_no_text)).getText());

		fx.findViewById(R.id.tv_app_app).performClick();
		AppointmentActivity form = form(nextStarted("the new booking form"));
		assertEquals(str(R.string.app_create_app), ((TextView) form.findViewById(R.id.title_name)).getText());
		String date = fill(form, PHONE);
		assertEquals(str(R.string.appa_opt_success), submitAndGetMessage(form));

		fx.findViewById(R.id.tv_app_my_app).performClick();
		final Activity list = start(nextStarted("my bookings"));
		final ListView lv = (ListView) list.findViewById(R.id.view_feed_back_list);
		waitUntil("my booking", () -> lv.getAdapter() != null && lv.isShown());
		// Robolectric does not lay out list rows by itself; populateItems creates them so texts
		// can read them.
		shadowOf(lv).populateItems();
		String row = texts(lv);
		// The form saved a radio choice (index 1), which the row shows as its contact time,
		// alongside the phone and the date returned by fill.
		assertTrue(row, row.startsWith("预约1 | ") && row.contains("手机号码:" + PHONE)
				&& row.contains("联系时间:下午") && row.contains("预约日期:" + date));
	}

	@Test
	public void bookingFailuresShowTheirMessages() throws Exception {
		// A form of reserve type 2 saves; a failed save says so and can be sent again.
		AppointmentActivity form = form(new Intent().putExtra("cate", "2"));
		fill(form, PHONE);
		// Only savereserve fails, so the form still loads and only the submit gets the failure
		// message.
		server.setFailing("savereserve", true);
		assertEquals(str(R.string.appa_opt_fail), submitAndGetMessage(form));
		// The button must be enabled again after a failure, or the retry below could not be sent.
		assertTrue(form.findViewById(R.id.submit_btn).isEnabled());
		server.setFailing("savereserve", false);
		assertEquals(str(R.string.appa_opt_success), submitAndGetMessage(form));

		// This failure makes the form's own load fail; the hidden loading layout marks the load as
		// finished.
		server.setFailing("showreserve", true);
		final AppointmentActivity broken = start(AppointmentActivity.class, new Intent().putExtra("cate", "1"));
		final View loading = broken.findViewById(R.id.theme_loading_layout);
		waitUntil("the form failure", () -> loading.getVisibility() == View.GONE);
		assertEquals(str(R.string.cfg_getdata_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The list shows the load error in its empty-state text rather than in a dialog.
		server.setFailing("reserveinfo", true);
		final Activity list = start(AppointmentListActivity.class, new Intent());
		final TextView none = (TextView) list.findViewById(R.id.view_feed_back_no_text);
		waitUntil("the list failure", () -> none.isShown());
		assertEquals(str(R.string.cfg_getdata_error), none.getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.theme_loading_layout).getVisibility());
	}

	@Test
	public void feedbackListDetailAndNewMessage() throws Exception {
		Intent listIntent = menuCell(10, 0);
		assertEquals(ViewFeedBackActivity.class.getName(), listIntent.getComponent().getClassName());
		// Kept as a controller so the list can be paused and resumed later to load again.
		ActivityController<ViewFeedBackActivity> c = Robolectric.buildActivity(ViewFeedBackActivity.class,
				listIntent).setup();
		final Activity list = c.get();
		final ListView lv = (ListView) list.findViewById(R.id.view_feed_back_list);
		// The server starts with exactly one feedback entry.
		waitUntil("the feedback list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		shadowOf(lv).populateItems();
		assertEquals("希望增加周末保养时段 | " + str(R.string.feed_new_data) + "2024-04-21 09:30:00 | "
				+ str(R.string.feed_refer) + "2024-04-20 10:00:00 | ", texts(lv));
		lv.performItemClick(null, 0, 0);
		Activity detail = start(nextStarted("the feedback detail"));
		assertEquals("感谢建议，周六已全天开放保养。",
				((TextView) detail.findViewById(R.id.feedback_content)).getText().toString());

		list.findViewById(R.id.right_btn).performClick();
		final Activity feed = start(nextStarted("the feedback form"));
		// An empty message is refused with a toast and nothing is sent.
		feed.findViewById(R.id.submit_comment).performClick();
		assertEquals(str(R.string.feed_input), ShadowToast.getTextOfLatestToast());
		((EditText) feed.findViewById(R.id.feedback_content)).setText("店里能洗车吗？");
		((EditText) feed.findViewById(R.id.user_address)).setText(PHONE);
		feed.findViewById(R.id.submit_comment).performClick();
		// The thanks dialog is an AlertDialog with a custom layout, recognised by its button_no
		// view.
		waitUntil("the thanks dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_no) != null);
		Dialog thanks = ShadowDialog.getLatestDialog();
		// texts splits the message wherever it holds several text views, so the separators are
		// removed before comparing.
		assertEquals(str(R.string.thanks_msg), texts(thanks.findViewById(R.id.text)).replace(" | ", ""));
		thanks.findViewById(R.id.button_no).performClick();
		waitUntil("the feedback form closing", feed::isFinishing);

		// Resuming the list loads it again, now with the new message added.
		c.pause().resume();
		waitUntil("the new message", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		shadowOf(lv).populateItems();
		assertTrue(texts(lv), texts(lv).startsWith("店里能洗车吗？ | " + str(R.string.feed_no)));
	}

	@Test
	public void consultationThreadReplyAndNewSubject() throws Exception {
		Intent listIntent = menuCell(24, 0);
		ActivityController<OLConsultListActivity> c = Robolectric.buildActivity(OLConsultListActivity.class,
				listIntent).setup();
		final Activity list = c.get();
		final ListView lv = (ListView) list.findViewById(R.id.view_feed_back_list);
		// The server starts with one consultation subject holding a question and one reply.
		waitUntil("the consultations", () -> lv.isShown() && lv.getAdapter().getCount() == 1);
		shadowOf(lv).populateItems();
		assertEquals("请问常规保养一次多少钱？ | 最新回复:2024-04-10 10:30:00 | ", texts(lv));
		lv.performItemClick(null, 0, 0);
		final Activity thread = start(nextStarted("the thread"));
		final ListView tv = (ListView) thread.findViewById(R.id.olc_content_lv);
		waitUntil("the thread", () -> tv.getAdapter() != null && tv.getAdapter().getCount() == 2);
		shadowOf(tv).populateItems();
		// Row 0 is the user's question and row 1 the service reply; each uses its own content view
		// id.
		assertTrue(((ViewGroup) tv.getChildAt(0)).findViewById(R.id.olc_detail_user_content) != null);
		assertEquals("您好，常规保养套餐399元起，欢迎预约。",
				((TextView) tv.getChildAt(1).findViewById(R.id.olc_detail_ser_content)).getText());

		((EditText) thread.findViewById(R.id.olc_content_et)).setText("周末可以吗？");
		thread.findViewById(R.id.olc_submit).performClick();
		// A sent reply is added to the thread, making three rows.
		waitUntil("the reply in the thread", () -> tv.getAdapter().getCount() == 3);
		shadowOf(tv).populateItems();
		assertEquals("周末可以吗？", ((TextView) tv.getChildAt(2).findViewById(R.id.olc_detail_user_content)).getText());
		// A tap on the thread and on the list while their reloads are still on the way.
		thread.findViewById(R.id.right_btn).performClick();
		// Both taps come while the reloads they started are still running; the counts after
		// reloading must be unchanged.
		tapFirstRow(tv);
		waitUntil("the reloaded thread", () -> tv.getAdapter().getCount() == 3);
		c.pause().resume();
		tapFirstRow(lv);
		waitUntil("the reloaded list", () -> lv.getAdapter().getCount() == 1);

		list.findViewById(R.id.right_btn).performClick();
		final Activity fresh = start(nextStarted("a new consultation"));
		final ListView fv = (ListView) fresh.findViewById(R.id.olc_content_lv);
		// A new consultation opens with an empty thread showing the no-content text.
		waitUntil("the empty thread", () -> fresh.findViewById(R.id.view_feed_back_no_text).isShown());
		((EditText) fresh.findViewById(R.id.olc_content_et)).setText("试驾需要带驾照吗？");
		fresh.findViewById(R.id.olc_submit).performClick();
		waitUntil("the new subject", () -> fv.getAdapter() != null && fv.getAdapter().getCount() == 1);

		// Starting the same list intent again loads the list fresh from the server.
		final Activity again = start(listIntent);
		final ListView av = (ListView) again.findViewById(R.id.view_feed_back_list);
		waitUntil("two consultations", () -> av.isShown() && av.getAdapter().getCount() == 2);
		shadowOf(av).populateItems();
		// A subject with no reply lists first, with the no-reply text in place of a time.
		assertTrue(texts(av), texts(av).startsWith("试驾需要带驾照吗？ | 最新回复:暂无回复 | "));
	}

	@Test
	public void failedRequestsShowTheirMessages() throws Exception {
		// All three thread endpoints fail, so both loading the thread and sending a reply fail.
		server.setFailing("addconsultation", true);
		server.setFailing("getleavewordlist", true);
		server.setFailing("getconsultationinfo", true);
		final Activity thread = start(OLConsultDetailActivity.class,
				new Intent().putExtra("subjectid", 1));
		waitUntil("the thread failure", () -> thread.findViewById(R.id.view_feed_back_no_text).isShown());
		assertEquals(View.GONE, thread.findViewById(R.id.theme_loading_layout).getVisibility());
		((EditText) thread.findViewById(R.id.olc_content_et)).setText("在吗？");
		thread.findViewById(R.id.olc_submit).performClick();
		// The send button is enabled again only once the failed send is finished, so it marks when
		// the toast can be read.
		waitUntil("the send failure", () -> thread.findViewById(R.id.olc_submit).isEnabled());
		assertEquals(str(R.string.olc_send_fail), ShadowToast.getTextOfLatestToast());

		final Activity feedback = start(ViewFeedBackActivity.class, new Intent());
		final TextView none = (TextView) feedback.findViewById(R.id.view_feed_back_no_text);
		waitUntil("the list failure", () -> none.isShown());
		assertEquals(str(R.string.feed_fail), none.getText().toString());

		// The consultation list reached from the menu also shows an empty-state text when loading
		// fails.
		server.setFailing("getconsultationlist", true);
		final Activity consults = start(menuCell(24, 0));
		final TextView noConsults = (TextView) consults.findViewById(R.id.view_feed_back_no_text);
		waitUntil("the consultation list failure", () -> noConsults.isShown());
		assertEquals("暂无数据", noConsults.getText().toString());
		assertEquals(View.GONE, consults.findViewById(R.id.theme_loading_layout).getVisibility());

		// A feedback that fails to send, on the network or offline, says so.
		server.setFailing("saveleaveword", true);
		Activity feed = start(FeedActivity.class, new Intent());
		((EditText) feed.findViewById(R.id.feedback_content)).setText("在吗？");
		// With the save endpoint failing, the feedback form shows the reminder message in a
		// dialog.
		assertEquals(str(R.string.remind_feed_msg), messageAfter(feed.findViewById(R.id.submit_comment)));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device appear offline; the same message is expected.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(str(R.string.remind_feed_msg), messageAfter(feed.findViewById(R.id.submit_comment)));
	}
}
