/*
 * Builds one how-to page entirely in code. getInstance stores the page index in the argument
 * bundle, and onCreateView reads it back from there. The page shows a coloured circle with the
 * one-based step number above the matching entry of R.array.introduction_pages. The circle colour
 * cycles through a fixed palette, and an index outside the string array leaves the text blank.
 */
package com.elrirel.tracker.pedometer.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;

/**
 * One page of the how-to pager: a coloured circle with the step number above the step's text,
 * item {@code position} of R.array.introduction_pages.
 */
public class IntroductionFragmentPages extends Fragment {

    /**
     * The same key is used to write the index in getInstance and to read it in onCreateView.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Ten colours, chosen by page index modulo ten.
     */
    private static final int[] PAGE_COLORS = {
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFFD54F,
            0xFFFFB74D, 0xFFFF8A65, 0xFFBA68C8, 0xFF7986CB, 0xFF64B5F6
    };

    /**
     * @param position page index, 0 to 9
     */
    public static IntroductionFragmentPages getInstance(int position) {
        IntroductionFragmentPages fragment = new IntroductionFragmentPages();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment without arguments shows page 0.
        int position = getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
        Context context = inflater.getContext();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(24);
        layout.setPadding(padding, padding, padding, padding);

        /* image: the step number in a coloured circle */
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The abs and modulo keep the index inside the palette: position 12 uses colour 2, and
        // position −3 uses colour 3.
        circle.setColor(PAGE_COLORS[Math.abs(position) % PAGE_COLORS.length]);
        TextView image = new TextView(context);
        image.setBackground(circle);
        image.setGravity(Gravity.CENTER);
        // Shows a one-based number, so position 0 shows "1".
        image.setText(String.valueOf(position + 1));
        image.setTextColor(Color.WHITE);
        image.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        image.setTypeface(Typeface.DEFAULT_BOLD);
        // Equal width and height make the oval background a circle.
        layout.addView(image, new LinearLayout.LayoutParams(dp(120), dp(120)));

        /* text */
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setText(getPageText(position));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(24);
        layout.addView(text, textParams);
        return layout;
    }

    private String getPageText(int position) {
        String[] pages = getResources().getStringArray(R.array.introduction_pages);
        // An index outside the array gives empty text rather than an exception.
        return position >= 0 && position < pages.length ? pages[position] : "";
    }

    /**
     * The cast truncates instead of rounding: 24 dp at density 1.33 is 31.92, which becomes 31 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
