/*
 * Hosts the password page inside the main dialog. It shows a loading or error piece while its
 * presenter fetches the user and the red-point flags, then puts one of three child pages in the
 * container. Arguments come from one of two factories: a UserInfo parcel, or a hint flag. The
 * presenter reads the user from them and calls back showLoading, showError or showForm. Back
 * presses are passed down to whichever child the container holds, and enterPasswordPage is the
 * exit a child uses once its change succeeds.
 */
package com.teltario.sdk.view.dialog.password.page;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment2;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.password.PersonalFragment;
import com.teltario.sdk.view.modifypassword.onlyphone.OnlyPhoneFragment;
import com.teltario.sdk.view.modifypassword.onlypassword.OnlyPasswordFragment;
import com.teltario.sdk.view.modifypassword.phoneandpassword.PhoneAndPasswordFragment;

import java.util.List;

public class ModifyPasswordFragment extends BaseFragment<ModifyPasswordPresenter>
    implements ModifyPasswordPresenter.ModifyPasswordView
{
    private View loadingView;
    private View errorView;

    /**
     * Passing a user lets the presenter skip the user-info request and go straight to the
     * red-point request.
     */
    public static ModifyPasswordFragment newInstance(UserInfo user)
    {
        ModifyPasswordFragment frag = new ModifyPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(UserInfo.class.getName(), user);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * No user is stored, so getParcelable later yields null and the presenter fetches the user
     * before building the form. The flag also moves the navigation to the user tab in initViews.
     */
    public static ModifyPasswordFragment newHintInstance()
    {
        ModifyPasswordFragment frag = new ModifyPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_PASSWORD_HINT", true);
        frag.setArguments(bundle);
        return frag;
    }

    @Override protected ModifyPasswordPresenter createPresenter()
    {
        return new ModifyPasswordPresenter(this);
    }

    @Override protected View createContentView(LayoutInflater inflater)
    {
        View rootView = inflater
            .inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_modify_password"), null, false);
        return rootView;
    }

    @Override protected void initViews(View rootView)
    {
        super.initViews(rootView);

        loadingView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_loading"));
        errorView = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_error"));
        // A retry through loadData repeats only what is still missing: with a user already stored,
        // only the red points are requested again.
        errorView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                presenter.loadData();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            UserInfo user = bundle.getParcelable(UserInfo.class.getName());
            // Must run before loadData below, since loadData chooses its first request by whether
            // a user is set.
            presenter.setUser(user);

            //If show password hint
            boolean showHint = bundle.getBoolean("SHOW_PASSWORD_HINT", false);
            if (showHint)
            {
                HomeFragment homeFragment = MainDialogManager.getInstance().getNavigationFragment();
                if (homeFragment != null)
                {
                    homeFragment.selectByTag("user_tag", false);
                }
            }
        }

        presenter.loadData();
    }

    @Override public void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override public void showError()
    {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override public void showForm(UserInfo user, boolean showPasswordHint)
    {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        Fragment contentFragment;
        // Phone present and the server's set_password flag, which asks for a first password, give
        // the set-password page with the first title. Any other case gets the second title.
        if (!TextUtils.isEmpty(user.getMobile()) && user.isSetPassword())
        {
            setTitle("设置密码");
            contentFragment = new OnlyPhoneFragment();
        }
        else
        {
            setTitle("修改密码");
            // An empty mobile lands here even when the set-password flag is on, so it always gets
            // the original-password page.
            if (TextUtils.isEmpty(user.getMobile()))
            {
                //No phone number: original password only
                contentFragment = new OnlyPasswordFragment();
            }
            else
            {
                contentFragment = new PhoneAndPasswordFragment();
            }
        }

        // The child pages read these keys from their arguments. OnlyPasswordFragment uses the user
        // name for its account line and the hint flag to reveal its hint view.
        Bundle bundle = new Bundle();
        bundle.putString("USER_NAME_KEY", user.getUserName());
        bundle.putString("PHONE_NUMBER_KEY", user.getMobile());
        bundle.putBoolean("SHOW_PASSWORD_HINT", showPasswordHint);
        contentFragment.setArguments(bundle);

        int containerViewId = ResourceUtils.getIdId(rootView.getContext(), "teltario_modify_password_container");
        // The form arrives from an asynchronous response, possibly after the activity has saved
        // its state. commitAllowingStateLoss avoids the exception commit would throw then, at the
        // cost that this swap may not survive a state restore.
        getFragmentManager().beginTransaction().replace(containerViewId, contentFragment)
            .commitAllowingStateLoss();
    }

    /**
     * Lets the child in the container handle back first when it is a BaseFragment2, and returns
     * its answer as is. Otherwise this page's own handling applies.
     */
    @Override public boolean onBackPressed()
    {
        int containerViewId = ResourceUtils.getIdId(rootView.getContext(), "teltario_modify_password_container");
        Fragment contentFragment = getFragmentManager().findFragmentById(containerViewId);
        if (contentFragment instanceof BaseFragment2)
        {
            return ((BaseFragment2) contentFragment).onBackPressed();
        }

        return super.onBackPressed();
    }

    /**
     * Called with the child page once it is done. When the first entry of the dialog's fragment
     * stack is a PersonalFragment, the child just finishes with a result. Otherwise a new
     * PersonalFragment is added and the navigation selects the user tab, as the hint path in
     * initViews does.
     */
    public static void enterPasswordPage(BaseFragment2 fragment)
    {
        List<com.teltario.sdk.base.BaseFragment> fragments = MainDialogManager.getInstance().getFragmentStack();
        if (fragments.size() > 0 && fragments.get(0).getClass() == PersonalFragment.class)
        {
            fragment.finishWithResult();
        }
        else
        {
            MainDialogManager.getInstance().addFragment(fragment.getActivity(), fragment.getFragmentManager(),
                new PersonalFragment(), true);
            HomeFragment homeFragment = MainDialogManager.getInstance().getNavigationFragment();
            if (homeFragment != null)
            {
                homeFragment.selectByTag("user_tag", false);
            }
        }
    }
}
