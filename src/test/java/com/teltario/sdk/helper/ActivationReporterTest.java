package com.teltario.sdk.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivationReporterTest {

    @Test
    public void initReportsTheActivationAndAOneKeyRegistrationReportsItsOwnOnce() throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        assertEquals(1, DeviceTestSupport.received("activations").size());

        // what the register page does with the account that one-key registration issued
        Login login = new Gson().fromJson(ApiClient.getApiService().registerOneKey().execute().body().string(), Login.class);
        // an adult's account, so that the login goes on to its sub-users
        ApiClient.getApiService().bindRealName(login.getToken().getAccess().getValue(), RequestBody.create(MediaType.parse("application/json"),
                "{\"name\": \"张三\", \"id_card\": \"110101199003071233\"}")).execute();
        List<SubUser> subUsers = new CopyOnWriteArrayList<>();
        LoginManager.getInstance().handleLoginSuccess(activity, login, new LoginManager.LoginListener() {
            public void onSubUsers(SubUser subUser) { subUsers.add(subUser); }
            public void onError(boolean fromToken, ErrorEntity localError) { }
            public void onVerifyRequired() { }
        });
        SdkTestSupport.waitFor(() -> !subUsers.isEmpty());

        List<JsonObject> registrations = SdkTestSupport.backend().received("activations:register");
        assertEquals(1, registrations.size());
        assertEquals(login.getToken().getAccess().getValue(), registrations.get(0).get("token").getAsString());
    }
}
