/*
 * A composite title bar. It inflates a layout with a left button, a right button and a centre
 * text, and can set them up from XML attributes. Clicks on both buttons come to this view, which
 * passes each to the listener for that side if one is set. Buttons can be shown or hidden and
 * given text and an icon, leading on the left button and trailing on the right.
 */
package com.elrirel.tracker.pedometer.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Utils;

public class TitleBarView extends RelativeLayout implements
		View.OnClickListener {
	public interface onLeftButtonClickListener {
		public void onLeftButtonClick(View view);
	}

	public interface onRightButtonClickListener {

		public void onRightButtonClick(View view);
	}

	private Button mButtonLeft, mButtonRight;
	private TextView mTextViewCenter;
	/**
	 * Null until a setter is called. A click with no listener does nothing.
	 */
	private onLeftButtonClickListener mOnLeftButtonClickListener;
	private onRightButtonClickListener mOnRightButtonClickListener;

	public TitleBarView(Context context) {
		super(context);
		initView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 从xml中获取自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.title_bar);
		// Attributes are read by index into R.styleable.title_bar. Indexes 0 and 1 show the
		// buttons (default true), 2 and 3 give their text, 6 the title, and 4 and 5 icon
		// resources.
		boolean isShowLeftButton = typedArray.getBoolean(0, true);
		boolean isShowRightButton = typedArray.getBoolean(1, true);
		String leftButton = Utils.getResourceString(context, typedArray,
				2);
		String rightButton = Utils.getResourceString(context, typedArray,
				3);
		String title = Utils.getResourceString(context, typedArray, 6);
		// -1 marks an absent icon, so the icon steps below are skipped.
		int left = typedArray.getResourceId(4, -1);
		int right = typedArray.getResourceId(5, -1);
		// The typed array is recycled here, so every attribute must be read above this line.
		typedArray.recycle();
		// 初始化布局
		initView(context);

		// initView has just run, so the buttons exist. Setting them any earlier would hit null
		// fields.
		setButtonVisibility(mButtonLeft, isShowLeftButton);
		mButtonLeft.setText(leftButton);

		// 设置左边按钮图标
		if (left != -1) {
			// setCompoundDrawables needs bounds set first. The icon is drawn at its minimum size,
			// so a 24 by 24 drawable gets bounds 0, 0, 24, 24.
			Drawable leftDrawable = this.getResources().getDrawable(left);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			mButtonLeft.setCompoundDrawables(leftDrawable, null, null, null);
		}

		setButtonVisibility(mButtonRight, isShowRightButton);
		mButtonRight.setText(rightButton);
		// 设置右边按钮图标
		if (right != -1) {
			Drawable rightDrawable = this.getResources().getDrawable(right);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			// The right icon goes in the third slot, after the text.
			mButtonRight.setCompoundDrawables(null, null, rightDrawable, null);
		}
		mTextViewCenter.setText(title);

	}

	/**
	 * Both constructors call this. It must run before any setter touches the buttons or the title.
	 */
	private void initView(Context context) {
		// Inflated with this as root, so the layout's views are attached directly to this
		// RelativeLayout.
		inflate(context, R.layout.custome_title_bar_view, this);
		mButtonLeft = (Button) findViewById(R.id.button_left);
		mButtonLeft.setOnClickListener(this);
		mButtonRight = (Button) findViewById(R.id.button_right);

		mButtonRight.setOnClickListener(this);
		mTextViewCenter = (TextView) findViewById(R.id.textview_center);

	}

	/**
	 * 设置中间标题
	 * 
	 * @param resid
	 *            标题的资源id
	 */
	public void setTitleText(int resid) {
		mTextViewCenter.setText(resid);
	}

	/**
	 * 设置左右按钮的可视属性
	 * <p>
	 * 如果isVisible=true,那么button就是Visible状态;反之为Invisible状态
	 * </p>
	 * 
	 * @param button
	 *            button
	 * @param isVisible
	 *            是否是visible状态
	 */
	private void setButtonVisibility(Button button, boolean isVisible) {
		// INVISIBLE rather than GONE, so a hidden button still takes its space in the layout.
		if (isVisible) {
			button.setVisibility(VISIBLE);
		} else {
			button.setVisibility(INVISIBLE);
		}
	}

	public Button getLeftButton() {
		return mButtonLeft;
	}

	public onLeftButtonClickListener getOnLeftButtonClickListener() {
		return mOnLeftButtonClickListener;
	}

	public onRightButtonClickListener getOnRightButtonClickListener() {
		return mOnRightButtonClickListener;
	}

	public Button getRightButton() {
		return mButtonRight;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so only the two buttons found in initView are matched. Other ids
		// fall through.
		switch (v.getId()) {
		case R.id.button_left:
			if (mOnLeftButtonClickListener != null)
				mOnLeftButtonClickListener.onLeftButtonClick(v);
			break;

		case R.id.button_right:
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.onRightButtonClick(v);
			}
			break;
		}
	}

	/**
	 * 设置左边按钮的可视状态
	 * 
	 * @param visibility
	 */
	public void setLeftButtonVisible(int visibility) {
		// Takes any View visibility constant, so GONE is possible here, unlike from XML.
		mButtonLeft.setVisibility(visibility);
	}

	public void setOnLeftButtonClickListener(
			onLeftButtonClickListener listener) {
		mOnLeftButtonClickListener = listener;
	}

	public void setOnRightButtonClickListener(
			onRightButtonClickListener listener) {
		mOnRightButtonClickListener = listener;
	}

	/**
	 * 设置右边按钮的可视状态
	 * 
	 * @param visibility
	 */
	public void setRightButtonVisible(int visibility) {
		mButtonRight.setVisibility(visibility);
	}

}
