package com.teltario.sdk.base;

import android.app.DialogFragment;
import android.os.Bundle;

import com.teltario.sdk.common.utils.ResourceUtils;

/**
 * DialogFragment without a title, themed by getStyleRes. The style is found by name at run time;
 * subclasses return their own.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected int getStyleRes() {
        return ResourceUtils.getStyleId(getActivity(), "teltario_dialog_transparent");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getStyleRes());
    }
}
