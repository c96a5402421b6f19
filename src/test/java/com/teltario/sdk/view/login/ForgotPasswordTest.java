/*
 * Resets a forgotten password for a phone-bound account and logs in with the new one. The user is
 * first created by a phone-code login done directly through the API. The flow then requests a code
 * to the bound phone, enters it, and sets the new password twice. A password login using the phone
 * number as the username must then succeed.
 */
package com.teltario.sdk.view.login;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void boundPhoneSetsANewPasswordInFourStepsAndItLogsIn() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        // The phone login done outside the UI creates the user that the reset flow finds by this
        // number.
        LoginSteps.phoneLoginElsewhere("13700137000");
        LoginSteps.openLogin(game);
        LoginSteps.tab(game, 1);
        SdkTestSupport.click(game, "teltario_login_password_forget_password");

        // steps 1 and 2: the bound phone, and a code sent to it; step 3: the code
        LoginSteps.type(game, "teltario_find_password_phone_input", "13700137000");
        SdkTestSupport.click(game, "teltario_find_password_code_button");
        // The code button's text switches to a countdown starting with 剩余 once the code is sent,
        // so lastSmsCode holds this code after the wait.
        SdkTestSupport.waitFor(() -> LoginSteps.text(game, "teltario_find_password_code_button").startsWith("剩余"));
        LoginSteps.type(game, "teltario_find_password_code_input", SdkTestSupport.backend().lastSmsCode());
        SdkTestSupport.click(game, "teltario_find_password_next_button");

        // step 4: the new password twice
        LoginSteps.type(game, "teltario_modify_password_input", "fresh4567");
        LoginSteps.type(game, "teltario_modify_password_confirm_input", "fresh4567");
        SdkTestSupport.click(game, "teltario_modify_password_post_button");
        SdkTestSupport.click(game, "teltario_modify_password_success_button");

        // The phone number works as the username for the password login.
        LoginSteps.passwordLogin(game, "13700137000", "fresh4567");
        SdkTestSupport.awaitLogin(game, events);
    }
}
