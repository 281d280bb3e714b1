/*
 * Base dialog fragment that keeps its own showing flag. Each show overload sets the flag and
 * dismiss or onDismiss clears it, so owners can check isShowing before showing the dialog again or
 * updating it. Its dialogs are non-cancelable and untitled, and one restored from saved state
 * dismisses itself.
 */
package com.elrirel.android.Upgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

abstract class BaseDialogFragment extends DialogFragment {

    private boolean mIsShowing;

    @Override
    public void dismiss()
    {
        mIsShowing = false;
        super.dismiss();
    }

    public boolean isShowing()
    {
        return mIsShowing;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        setCancelable(false);    // prevent cancel when clicking the blank space of dialog
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // restored with a recreated screen: no caller holds it to hear its buttons or set its progress
        if (savedInstanceState != null) dismiss();
        return super.onCreateDialog(savedInstanceState);
    }// end CreateDialog

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        mIsShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        mIsShowing = true;
        return super.show(transaction, tag);
    }

    /**
     * Uses a fixed tag, so every dialog shown this way shares the same fragment tag.
     */
    public void show(FragmentManager manager)
    {
        mIsShowing = true;
        show(manager, "DialogFragment");
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        mIsShowing = true;
        super.show(manager, tag);
    }
}
