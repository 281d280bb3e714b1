/*
 * Shows the upgrade notice: a message with the new version name, the upgrade instructions, and two
 * buttons whose clicks go to an OnButtonClickedListener. The newInstance overloads fill in a
 * default title and default button texts and put everything in the arguments bundle. onCreateView
 * reads the values back to fill the layout, and it tags each button so the shared onClick can
 * route the click to the left or right callback.
 */
package com.elrirel.android.Upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;

public class UpgradeNoticeDialogFragment extends BaseDialogFragment implements
        View.OnClickListener {

    public interface OnButtonClickedListener {
        void onLeftButtonClicked();

        void onRightButtonClicked();
    }

    /**
     * Argument bundle keys, written by newInstance and read back in onCreateView.
     */
    private static final String BUTTON_LEFT_TEXT = "button_left_text";
    private static final String BUTTON_RIGHT_TEXT = "button_right_text";
    private static final String DIALOG_TITLE = "dialog_title";
    private static final String UPGRADE_INSTRUCTION = "upgrade_instruction";
    private static final String VERSION_NAME = "check_box_text";
    /**
     * Tags put on the two buttons so the single onClick can tell them apart.
     */
    private static final int BUTTON_LEFT_CLICKED = 0x2001;
    private static final int BUTTON_RIGHT_CLICKED = 0x2002;

    /**
     * Adds the default dialog title, then calls the three-argument overload.
     */
    public static UpgradeNoticeDialogFragment newInstance(String info,
                                                          String versionName) {
        return newInstance(R.string.upgrade_dialog_title, info, versionName);
    }

    /**
     * Adds remind_later and upgrade_now as the default button texts.
     */
    public static UpgradeNoticeDialogFragment newInstance(int title, String info,
                                                          String versionName) {
        return newInstance(title, info, versionName, R.string.remind_later,
                R.string.upgrade_now);
    }

    public static UpgradeNoticeDialogFragment newInstance(int title, String info,
                                                          String versionName, int btnStringLeft, int btnStringRight) {
        UpgradeNoticeDialogFragment fragment = new UpgradeNoticeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_TITLE, title);
        bundle.putString(UPGRADE_INSTRUCTION, info);
        bundle.putString(VERSION_NAME, versionName);
        bundle.putInt(BUTTON_LEFT_TEXT, btnStringLeft);
        bundle.putInt(BUTTON_RIGHT_TEXT, btnStringRight);
        // The values live in the arguments bundle rather than in fields, so they stay with the
        // fragment when the framework recreates it.
        fragment.setArguments(bundle);
        return fragment;
    }

    private Button mButtonLeft;
    private Button mButtonRight;
    private OnButtonClickedListener mOnButtonClickedListener;
    private TextView mTextViewUpgradeInstruction;

    @Override
    public void onClick(View v) {
        // The tag must be one of the two Integer constants. The listener must be set before any
        // click, or the call fails with a null reference.
        switch ((Integer) v.getTag()) {
            case BUTTON_LEFT_CLICKED:
                mOnButtonClickedListener.onLeftButtonClicked();
                break;
            case BUTTON_RIGHT_CLICKED:
                mOnButtonClickedListener.onRightButtonClicked();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_upgrade_notice, container, false);
        mButtonLeft = (Button) v.findViewById(R.id.button_upgradeLeft);
        mButtonLeft.setTag(BUTTON_LEFT_CLICKED);
        mButtonRight = (Button) v.findViewById(R.id.button_upgradeRight);
        mButtonRight.setTag(BUTTON_RIGHT_CLICKED);
        // These fallbacks match the newInstance defaults and apply only when a key is missing.
        mButtonLeft.setText(getArguments().getInt(BUTTON_LEFT_TEXT,
                R.string.remind_later));
        mButtonRight.setText(getArguments().getInt(BUTTON_RIGHT_TEXT,
                R.string.upgrade_now));
        mButtonLeft.setOnClickListener(this);
        mButtonRight.setOnClickListener(this);
        TextView textViewUpgradeMessage = (TextView) v
                .findViewById(R.id.textView_upgradeMessage);
        textViewUpgradeMessage.setText(getActivity().getString(R.string.upgradeMessage,
                getArguments().getString(VERSION_NAME)));

        mTextViewUpgradeInstruction = (TextView) v
                .findViewById(R.id.textView_upgradeInstruction);
        // Bundle.getString with a default also returns the default for a stored null, so a null
        // instruction shows the no_instruction text.
        mTextViewUpgradeInstruction.setText(getArguments().getString(UPGRADE_INSTRUCTION,
                getActivity().getString(R.string.no_instruction)));
        // Focus starts on the right button, which is the upgrade action in the default texts.
        mButtonRight.requestFocus();
        return v;
    }

    public void setOnButtonClickedListener(
            OnButtonClickedListener onButtonClickedListener) {
        mOnButtonClickedListener = onButtonClickedListener;
    }
}
