/*
 * Tests sub-user choice at login. player3 logs in, skips real-name, adds a sub-user named 副号 and
 * picks it, so the session's sub-user is that one. Then SdkLoginManager.onLogout is called with
 * the session's first sub-user, as the game's sub-user page would call it. The next login opens
 * straight into that sub-user, with no choice shown.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.SubUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SubUserChoiceTest {

    @Test
    public void subUserCreatedAtLoginIsPickedAndTheNextLoginSwitchesToTheOneChosenInGame() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        LoginSteps.register("player3", "secret123");
        ActivityController<Activity> page = LoginSteps.openLogin(game);
        LoginSteps.passwordLogin(game, "player3", "secret123");
        // The negative button on the real-name hint skips binding, so the sub-user choice page
        // comes next.
        SdkTestSupport.click(game, "teltario_dialog_real_name_hint_negative");

        SdkTestSupport.click(game, "teltario_sub_user_choice_add");
        LoginSteps.type(game, "teltario_dialog_sub_user_content", "副号");
        SdkTestSupport.click(game, "teltario_dialog_sub_user_positive");
        // The new row appears only after the add completes, so the test polls for it instead of
        // clicking at once.
        SdkTestSupport.waitFor(() -> row(game, "副号") != null);
        row(game, "副号").performClick();
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGIN_SUCCESS"));
        assertEquals("副号", SessionManager.getInstance().getSubUserInfo().getSubName());
        SdkTestSupport.closePage(page, game);

        // the game's sub-user page switches back to the first one: it logs out, and the next login
        // goes straight to it
        SubUserInfo first = SessionManager.getInstance().getSubUser().getSubUsers().get(0);
        SdkLoginManager.getInstance().onLogout(first);
        // The events are cleared so the next wait sees only the second login's success event.
        events.names.clear();
        page = LoginSteps.openLogin(game);
        SdkTestSupport.waitFor(() -> events.names.contains("ON_LOGIN_SUCCESS"));
        assertEquals(first.getSubId(), SessionManager.getInstance().getSubUserInfo().getSubId());
        SdkTestSupport.closePage(page, game);
    }

    /**
     * Returns null instead of failing when no row has the name, so waitFor can poll it. The list
     * is reached as the grandparent of any row's name view, which needs at least one row already
     * shown.
     */
    private static View row(Activity game, String name) {
        View any = SdkTestSupport.findView(game, "teltario_sub_user_choice_item_name");
        ViewGroup list = (ViewGroup) any.getParent().getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(any.getId())).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }
}
