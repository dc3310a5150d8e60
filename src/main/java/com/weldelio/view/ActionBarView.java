/*
 * A horizontal bar built in code by init: a logo, a flexible spacer, a loading spinner and a
 * container for action buttons. The loading and notification counts are static and shared by all
 * instances. The static synchronized setters change a count and then refresh whichever instance
 * was last passed to setVisibleActionBarView. Each refresh is posted to the view's message queue,
 * so the visibility change happens on the UI thread even when the count changes on another thread.
 */
package com.weldelio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionBarView extends LinearLayout {

	private static final int ACTION_BUTTON_WIDTH = 52;
	private static final int SPINNER_SIZE = 24;

	/**
	 * The single instance that static count changes are pushed to; null until
	 * setVisibleActionBarView is first called.
	 */
	private static ActionBarView visibleActionBarView;
	/**
	 * Number of loads in progress; the spinner shows only while it is above zero, so each
	 * increment should be matched by one decrement, or by a reset.
	 */
	private static int loadingCount = 0;
	private static int notificationCount = 0;

	private ProgressBar loadingSpinnerView;
	private ImageView logoView;
	private LinearLayout actionButtonView;
	private FrameLayout notificationIconView;
	private TextView notificationCountView;
	private FrameLayout messagesIconView;
	private TextView messagesCountView;

	public ActionBarView(Context context) {
		super(context);
		init(context);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public static synchronized void setNotificationCount(int count) {
		notificationCount = count;
		if (visibleActionBarView != null) {
			visibleActionBarView.updateNotifications();
		}
	}

	/**
	 * Creates a response handler whose onSuccess sets the count from "notification_count", with
	 * error notices turned off; a missing or non-integer field is printed and leaves the count
	 * unchanged.
	 */
	public static synchronized void fetchNotifications() {
		new DHotelResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					setNotificationCount(response
							.getInt("notification_count"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.setNotifyOnError(false);
	}

	/**
	 * The argument must not be null, because it is used at once to bring the new view's spinner
	 * and badge in line with the current static counts.
	 */
	public static synchronized void setVisibleActionBarView(
			ActionBarView actionBarView) {
		ActionBarView.visibleActionBarView = actionBarView;
		ActionBarView.visibleActionBarView.updateLoadingSpinnerVisibility();
		ActionBarView.visibleActionBarView.updateNotifications();
	}

	public static synchronized void resetLoadingCount() {
		loadingCount = 0;
		if (visibleActionBarView != null) {
			visibleActionBarView.updateLoadingSpinnerVisibility();
		}
	}

	public static synchronized void incrementLoadingCount() {
		loadingCount++;
		if (visibleActionBarView != null) {
			visibleActionBarView.updateLoadingSpinnerVisibility();
		}
	}

	public static synchronized void decrementLoadingCount() {
		loadingCount--;
		if (visibleActionBarView != null) {
			visibleActionBarView.updateLoadingSpinnerVisibility();
		}
	}

	/**
	 * Relies on init having built actionButtonView, which both constructors do.
	 */
	public void clearActionButtons() {
		actionButtonView.removeAllViews();
	}

	public void init(Context context) {
		this.setGravity(Gravity.CENTER_VERTICAL);

		LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		logoView = new ImageView(context);
		this.addView(logoView, params);

		View spacer = new View(context);
		// Zero width with weight 1 lets the spacer take all free width, pushing the spinner and
		// action buttons to the right edge.
		params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		this.addView(spacer, params);

		loadingSpinnerView = new ProgressBar(context);
		loadingSpinnerView.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_medium_white));
		// The spinner is SPINNER_SIZE square with a right margin of 12, both passed through
		// Utils.getScaledSize before use.
		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
				Utils.getScaledSize(SPINNER_SIZE),
				Utils.getScaledSize(SPINNER_SIZE));
		int marginBottomRight = Utils.getScaledSize(12);
		spinnerLayoutParams.setMargins(0, 0, marginBottomRight, 0);
		this.addView(loadingSpinnerView, spinnerLayoutParams);

		actionButtonView = new LinearLayout(context);
		actionButtonView.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(
				actionButtonView,
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		this.updateNotifications();
	}

	public void updateLoadingSpinnerVisibility() {
		if (loadingSpinnerView != null) {
			// loadingCount is read when the posted Runnable runs, not when it is posted, so
			// several quick changes settle on the latest value.
			loadingSpinnerView.post(new Runnable() {

				public void run() {
					if (loadingCount > 0) {
						loadingSpinnerView.setVisibility(View.VISIBLE);
					} else {
						loadingSpinnerView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void updateNotifications() {
		// Does nothing while notificationIconView is null. Once it is set, a zero count hides the
		// count text and any other value, negatives included, is shown as text.
		if (notificationIconView != null) {
			notificationIconView.post(new Runnable() {

				public void run() {
					notificationIconView.setVisibility(View.VISIBLE);
					if (notificationCount == 0) {
						notificationCountView.setVisibility(View.GONE);
					} else {
						notificationCountView.setText(String
								.valueOf(notificationCount));
						notificationCountView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
