/*
 * Tests a tourist whose trial time is used up. An hour of play is recorded for player10 through
 * the API before login, so the login shows the offline notice. Binding a real name from that
 * notice lets the login finish.
 */
package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouristLimitTest {

    @Test
    public void touristWhoseTrialIsUsedUpBindsTheRealNameToGoOn() throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        Activity game = SdkTestSupport.initSdk(events);
        // an hour already played as a tourist on another device
        String token = LoginSteps.register("player10", "secret123");
        // A duration of 3600 is one hour in seconds, sent with the account's own token from
        // registration.
        ApiClient.getApiService().recordPlayTime(token, LoginSteps.json("duration", 3600)).execute();
        LoginSteps.openLogin(game);
        LoginSteps.passwordLogin(game, "player10", "secret123");

        SdkTestSupport.waitFor(() -> SdkTestSupport.findView(game, "teltario_dialog_common_title") != null);
        // The title is compared exactly, including the number in parentheses.
        assertEquals("下线通知（121）", LoginSteps.text(game, "teltario_dialog_common_title"));
        SdkTestSupport.click(game, "teltario_dialog_common_positive");
        LoginSteps.type(game, "teltario_dialog_real_name_name_input", "王五");
        // A birth date and serial different from the other tests' numbers give an ID number that
        // no account holds here.
        LoginSteps.type(game, "teltario_dialog_real_name_id_input", RealNameAtLoginTest.idCard("19880808", "789"));
        SdkTestSupport.click(game, "teltario_dialog_real_name_input_positive");
        SdkTestSupport.click(game, "teltario_dialog_real_name_success_button");
        SdkTestSupport.awaitLogin(game, events);
    }
}
