/*
 * Fragment that hands a result to the fragment below it in the MainDialogManager stack list.
 * finishWithResult reads a request code from its arguments and delivers through onFragmentResult,
 * which lands in the receiver's onActivityResult. It then pops the back stack.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.view.dialog.MainDialogManager;

import java.util.List;

public abstract class ResultFragment extends BaseFragment {
    /**
     * Result code and data passed on delivery; they start as -1 and null.
     */
    private int resultCode = -1;
    private Intent targetData = null;
    
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    private void deliverResultToTarget(int requestCode, int resultCode, Intent intent) {

        List<BaseFragment>  fragments = MainDialogManager.getInstance().getFragmentStack();
        // Needs at least two entries; the target is the one before last, e.g. index 1 of three. A
        // BaseTabFragment target also forwards to each of its ResultFragment sub-fragments.
        if (fragments.size() >= 2) {
            BaseFragment target = fragments.get(fragments.size() - 2);

            if (target instanceof ResultFragment) {
                ((ResultFragment) target).onFragmentResult(requestCode, resultCode, intent);
            }

            if (target instanceof BaseTabFragment) {
                List<Fragment> subs = ((BaseTabFragment) target).getFragments();
                for (Fragment fragment : subs) {
                    if (fragment instanceof ResultFragment) {
                        ((ResultFragment) fragment).onFragmentResult(requestCode, resultCode, intent);
                    }
                }
            }

        } else {
            Reporter.captureMessage("setResultDataToTargetFragment fragment 数量必须大于或等于" + 2);
        }
    }

    private void dispatchArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            int requestCode = arguments.getInt("FRAGMENT_REQUEST_CODE_KEY", -999);
            // -999 marks arguments without a request code, and then nothing is delivered.
            if (requestCode != -999) {
                deliverResultToTarget(requestCode, resultCode, targetData);
            }
        }
    }

    public void finishWithResult() {
        dispatchArguments();
        getFragmentManager().popBackStack();
    }
}
