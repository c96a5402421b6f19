package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.params.SDKParams;
import com.teltario.sdk.params.SDKParamsKey;
import com.teltario.sdk.widget.webview.CompletionHandler;
import com.teltario.sdk.widget.webview.DWebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * What the pay tests share: a game that pays through TeltarioGameSDK.pay, the pay page's script
 * played through the page's bridge, and the dialogs on the screen.
 */
final class PayRun {
    static final LocalDate ADULT = LocalDate.of(1990, 5, 17);

    final SdkTestSupport.Events events = new SdkTestSupport.Events();
    final Activity activity = SdkTestSupport.initSdk(events);

    /** Logs in a player whose real name, of someone born that day, the backend has (none for null). */
    PayRun logIn(String username, LocalDate born) throws Exception {
        SdkTestSupport.logIn(activity, username);
        if (born != null) {
            String body = new JSONObject().put("name", "张三").put("id_card", idCard(born)).put("action", "pay").toString();
            ApiClient.getApiService().bindRealName(SessionManager.getInstance().getAccessToken(),
                    RequestBody.create(MediaType.parse("application/json"), body)).execute();
        }
        return this;
    }

    void pay(String amount) {
        SDKParams params = new SDKParams();
        params.put(SDKParamsKey.CP_ORDER, "cp-" + amount);
        params.put(SDKParamsKey.CP_AMOUNT, amount);
        TeltarioGameSDK.pay(activity, params);
    }

    /** The pay events that the game's receiver got, in order. */
    List<String> payEvents() {
        return events.names.stream().filter(n -> n.contains("PAY") || n.contains("ORDER")).collect(Collectors.toList());
    }

    /** The pay dialog's page, once the order is made. */
    DWebView payPage() {
        SdkTestSupport.waitFor(() -> events.names.contains("ON_CREATE_ORDER_SUCCESS"));
        return shown(d -> d instanceof PayDialog).findViewById(id("teltario_pay_dialog_web"));
    }

    /** The page's pay call, as its script makes it, and the status that it completes with. */
    static String payOnPage(DWebView page, String payType, String payInfo) throws Exception {
        AtomicReference<String> status = new AtomicReference<>();
        page.callHandler("pay", (CompletionHandler<String>) status::set,
                new JSONObject().put("pay_type", payType).put("pay_info", payInfo).toString());
        SdkTestSupport.waitFor(() -> status.get() != null);
        return status.get();
    }

    /** The common dialog on the screen whose content holds the text, once it shows. */
    Dialog notice(String content) {
        Predicate<Dialog> withContent = d -> d.findViewById(id("teltario_dialog_common_content")) != null
                && ((TextView) d.findViewById(id("teltario_dialog_common_content"))).getText().toString().contains(content);
        SdkTestSupport.waitFor(() -> shown(withContent) != null);
        return shown(withContent);
    }

    /** The status of the player's newest order on the backend. */
    static String lastOrderStatus() {
        try {
            return ApiClient.getApiService().getOrdersRecord(SessionManager.getInstance().getAccessToken(), 1, 10)
                    .execute().body().get(0).getStatus();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Dialog shown(Predicate<Dialog> which) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && which.test(dialog)) {
                return dialog;
            }
        }
        return null;
    }

    int id(String name) {
        return ResourceUtils.getIdId(activity, name);
    }

    /** An ID card number of someone born that day, with its check digit. */
    static String idCard(LocalDate born) {
        String body = "110101" + born.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }
}
