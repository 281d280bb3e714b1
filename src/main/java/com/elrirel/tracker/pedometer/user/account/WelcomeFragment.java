/*
 * Builds one welcome-pager page in code: a vertical, centred layout with a coloured circle and a
 * line of text below it. getInstance stores the page index in the arguments bundle, and
 * onCreateView reads it back. The index picks both the circle colour from a fixed palette and the
 * text from R.array.welcome_pages. All sizes are given in dp and converted to pixels through the
 * display metrics.
 */
package com.elrirel.tracker.pedometer.user.account;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;

/**
 * One page of the welcome pager: a coloured circle above the page's text, item {@code index} of
 * R.array.welcome_pages.
 */
public class WelcomeFragment extends Fragment {
	private static final String ARG_INDEX = "index";

	/**
	 * Colours are taken by index modulo the array length, so pages past the third reuse them;
	 * index 4 gives 4 % 3 = 1, the second entry.
	 */
	private static final int[] PAGE_COLORS = { 0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D };

	/**
	 * @param index page index, 0 to 2
	 */
	public static WelcomeFragment getInstance(int index) {
		WelcomeFragment fragment = new WelcomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment created without arguments, not through getInstance, shows page 0.
		int index = getArguments() == null ? 0 : getArguments().getInt(ARG_INDEX);
		Context context = inflater.getContext();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = dp(24);
		layout.setPadding(padding, padding, padding, padding);

		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		// Math.abs keeps a negative index from giving a negative array position; -4 becomes 4,
		// then 4 % 3 = 1.
		circle.setColor(PAGE_COLORS[Math.abs(index) % PAGE_COLORS.length]);
		ImageView image = new ImageView(context);
		image.setImageDrawable(circle);
		layout.addView(image, new LinearLayout.LayoutParams(dp(140), dp(140)));

		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xFF333333);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setText(getPageText(index));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = dp(24);
		layout.addView(text, textParams);
		return layout;
	}

	private String getPageText(int index) {
		String[] pages = getResources().getStringArray(R.array.welcome_pages);
		// An index past the array's end, or a negative one, shows empty text instead of throwing.
		return index >= 0 && index < pages.length ? pages[index] : "";
	}

	private int dp(int value) {
		// The float result is truncated by the cast; 24 dp at density 1.5 gives 36 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
