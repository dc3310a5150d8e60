/*
 * Builds one tab cell in code inside a RelativeLayout: an optional icon, an optional label and a
 * count badge inflated from the orderitem layout. prodcuttype picks the placement. Type 2
 * stretches the icon over the whole cell and centres the label on it, while every other value puts
 * the icon at the top and the label at the bottom. The badge sits at the right edge, and its
 * TextView is public as tvNumber, so callers can change the count after construction.
 */
package com.weldelio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelio.R;

import java.util.regex.Pattern;

public class MainTabView extends RelativeLayout {
	/**
	 * Count badge; the constructor sets its first text and visibility, and later changes are left
	 * to callers.
	 */
	public TextView tvNumber;
	TextView tv;

	/**
	 * id is a drawable resource id, or -1 for a tab with only a label. lableString and number must
	 * not be null, since equals and the regex matcher are called on them.
	 */
	public MainTabView(Context context, String lableString, int id, String number,
			int prodcuttype) {
		super(context);
		if (id != -1) {
			ImageView im = new ImageView(context);
			switch (prodcuttype) {
			// Types 1, 3, 4 and the default give the same icon placement: wrap-content size, 4 px
			// top padding, top alignment and CENTER_IN_PARENT.
			case 1:
				RelativeLayout.LayoutParams lpim = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				im.setPadding(0, 4, 0, 0);
				
				lpim.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lpim.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				im.setImageResource(id);
				im.setLayoutParams(lpim);
				break;
			case 2:
			
				// FILL_PARENT with FIT_XY scales the image to the full cell, ignoring its aspect
				// ratio, so the label of type 2 is drawn over it.
				RelativeLayout.LayoutParams lpim2 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				im.setPadding(0, 0, 0, 0);
				
				im.setScaleType(ImageView.ScaleType.FIT_XY);
				im.setImageResource(id);
				im.setLayoutParams(lpim2);
				break;
		case 3:
				RelativeLayout.LayoutParams lpim3 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				im.setPadding(0, 4, 0, 0);
				
				lpim3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lpim3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				im.setImageResource(id);
				im.setLayoutParams(lpim3);
			break;
			case 4:
				RelativeLayout.LayoutParams lpim4 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				im.setPadding(0, 4, 0, 0);
				
				lpim4.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lpim4.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				im.setImageResource(id);
				im.setLayoutParams(lpim4);
				break;
			default:
				RelativeLayout.LayoutParams lpim1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				 im.setPadding(0, 4, 0, 0);
				
				lpim1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lpim1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				im.setImageResource(id);
				im.setLayoutParams(lpim1);
				break;
				
			}
			
			
			this.addView(im);
			
			
			
		}
		// An empty label adds no TextView, and the field tv then stays null.
		if (!lableString.equals("")) {
			RelativeLayout.LayoutParams lplable = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			
			tv = new TextView(context);
			tv.setText(lableString);
			// A label under an icon uses 12 sp text; a label-only tab (id == -1) uses 15 sp.
			if (id != -1) {
				tv.setTextSize(12);
			} else {
				tv.setTextSize(15);
			}
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.tab_text);
			tv.setTextColor(csl);
			
			
			switch (prodcuttype) {
			
			case 1:
				
				lplable.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				tv.setPadding(0, 0, 0, 4);
				
				break;
			case 2:
				
				lplable.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				break;
				
			case 3:
				
				lplable.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				tv.setPadding(0, 0, 0, 4);
				
				break;
				
			case 4:
				lplable.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				tv.setPadding(0, 0, 0, 4);
				
				break;
			default:
				lplable.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				tv.setPadding(0, 0, 0, 4);
				
				break;
			}
			

			
			
			// Added after the switch, so CENTER_IN_PARENT is set for every type, on top of
			// ALIGN_PARENT_BOTTOM for the bottom-aligned ones.
			lplable.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			lplable.topMargin=1;

			tv.setLayoutParams(lplable);
			tv.setGravity(Gravity.CENTER);
			
			
			
			tv.setBackgroundColor(Color.TRANSPARENT);
			// Black shadow with radius 2, shifted 2 px down, keeps the label readable over the
			// icon.
			tv.setShadowLayer(2.0f, 0.0f, 2.0f, Color.BLACK);
			this.addView(tv);

		}
		RelativeLayout.LayoutParams lpnumber = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpnumber.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpnumber.rightMargin = 4;
		// Inflated with no parent, so the layout's own root parameters are dropped and lpnumber,
		// set below, places the badge at the right edge with a 4 px margin.
		View view = inflate(context, R.layout.orderitem, null);
		tvNumber = (TextView) view.findViewById(R.id.number);
		tvNumber.setTextColor(Color.WHITE);
		tvNumber.setText(number);
		// The badge is hidden only for a number of one to nine digits that parses to 0. Any other
		// text keeps it visible.
		if (isNumeric(number)) {
			if (Integer.parseInt(number) <= 0) {
				tvNumber.setVisibility(View.GONE);
			}
		}
		view.setLayoutParams(lpnumber);
		this.addView(view);
	}

	/**
	 * One to nine digits, with no sign or decimal point, so the number always fits an int and a
	 * negative number never reaches the <= 0 check.
	 */
	public static boolean isNumeric(String str) {
		// The pattern is compiled on every call. matches() requires the whole string to fit, so
		// "12a", "-3" and "1234567890" all fail and leave the badge visible.
		Pattern pattern = Pattern.compile("[0-9]{1,9}");
		return pattern.matcher(str).matches();
	}
}
