/*
 * Loads the data for the customer-service screen and hands it to its view. onStart fires three
 * independent requests, and their replies can arrive in any order. The first is the customer list,
 * which is grouped into tabs. The second is a user-info check that requests a QR code only for
 * members of level 8 or above. The third is the contacts list. Results are kept in fields for the
 * view to read back, and each view call is guarded by isViewAttached, so replies that arrive after
 * detach are dropped.
 */
package com.teltario.sdk.view.customer;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.helper.ErrorHandler;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.data.CustomerContact;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class CustomerPresenter extends BasePresenter<CustomerPresenter.CustomerView> {

    /**
     * Holds the last non-empty grouping; it stays null until one arrives, and getCustomerGroups
     * hides that null behind an empty map.
     */
    private LinkedHashMap<String, List<Customer>> customerGroups;

    public CustomerPresenter(CustomerView view) {
        super(view);
    }

    /**
     * 客服联系方式，预先获取并保存
     */
    private List<CustomerContact> contacts;

    /**
     * 请求客服二维码
     */
    private void requestQrCode() {
        ApiClient.getApiService().getCustomerQRCode(SessionManager.getInstance().getAccessToken())
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        ErrorHandler.handleErrorAndShow(context, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject jsonObject) {
                        super.onMainThreadSuccess(call, jsonObject);
                        // optString gives an empty string when qr_code is absent, and that empty
                        // value is still passed to the view.
                        String qrCode = jsonObject.optString("qr_code");
                        if (isViewAttached()) {
                            getView().showQrCode(qrCode);
                        }
                    }
                });
    }

    public List<CustomerContact> getContacts() {
        return contacts;
    }

    public LinkedHashMap<String, List<Customer>> getCustomerGroups() {
        // A new empty map is returned on each call while no groups are stored, so callers can
        // iterate without a null check, but edits to that map are not kept.
        if (customerGroups != null) {
            return customerGroups;
        }
        return new LinkedHashMap<>();
    }

    public void loadContacts() {
        ApiClient.getApiService().getCustomerContact().enqueue(new ApiCallback<List<CustomerContact>>() {
            @Override
            public void onMainThreadSuccess(Call<List<CustomerContact>> call, List<CustomerContact> result) {
                super.onMainThreadSuccess(call, result);
                // Stored even when empty, so getContacts returns null only before the first
                // success; the menu is shown only for a non-empty list.
                contacts = result;
                if (!result.isEmpty() && isViewAttached()) {
                    getView().showContacts(result);
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<CustomerContact>> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHandler.handleErrorAndShow(context, t);
            }
        });
    }

    public void loadCustomers() {
        // The view is told a load has started before the request is queued, so a retry from the
        // error view also passes through this state.
        if (isViewAttached()) {
            getView().showContent();
        }
        ApiClient.getApiService().getCustomerData().enqueue(new ApiCallback<List<Customer>>() {
            @Override
            public void onMainThreadSuccess(Call<List<Customer>> call, List<Customer> result) {
                super.onMainThreadSuccess(call, result);
                groupCustomers(result);
            }

            @Override
            public void onMainThreadFailure(Call<List<Customer>> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (isViewAttached()) {
                    getView().showError();
                }
            }
        });
    }

    public void checkVip() {
        ApiClient.getApiService().getUserInfoFields(SessionManager.getInstance().getAccessToken(),
                "zhiyue_member,id_status,id_card")
                .enqueue(new ApiCallback<UserInfo>() {
                    @Override
                    public void onMainThreadSuccess(Call<UserInfo> call, UserInfo result) {
                        super.onMainThreadSuccess(call, result);
                        UserInfo.ZhiyueMember zhiyueMember = result.getZhiyueMember();
                        // 如果vip等级不满足要求，那么直接返回
                        if (zhiyueMember == null || zhiyueMember.getLevel() < 8) {
                            return;
                        }
                        requestQrCode();
                    }

                    @Override
                    public void onMainThreadFailure(Call<UserInfo> call, Throwable t) {
                        // Unlike the other requests, a failed check shows no error, and no QR code
                        // is requested.
                        super.onMainThreadFailure(call, t);
                    }
                });
    }

    private void groupCustomers(List<Customer> customers) {
        LinkedHashMap<String, List<Customer>> customerGroups = new LinkedHashMap<>();
        List<Customer> accounts = new ArrayList<>(); // 账号
        List<Customer> activities = new ArrayList<>(); // 返利
        List<Customer> recharges = new ArrayList<>(); // 充值相关
        List<Customer> games = new ArrayList<>(); // 游戏问题
        for (Customer customer : customers) {
            // A null type becomes the empty string because a switch on a null String throws; it
            // then falls to default and is reported like any unknown type.
            final String type = customer.getType() == null ? "" : customer.getType();
            switch (type) {
                case "account":
                    accounts.add(customer);
                    break;
                case "activity":
                    activities.add(customer);
                    break;
                case "recharge":
                    recharges.add(customer);
                    break;
                case "game":
                    games.add(customer);
                    break;
                default:
                    Reporter.reportException(
                            new IllegalArgumentException(customer.getType() + "is Illegal"));
            }
        }
        // Groups are added in a fixed order (返利, 账号, 充值, 游戏) whatever the input order, and empty
        // groups are left out. Within a group the input order is kept. Example: types game,
        // account, game give 账号 with one entry, then 游戏 with two.
        if (!activities.isEmpty()) {
            customerGroups.put("返利", activities);
        }
        if (!accounts.isEmpty()) {
            customerGroups.put("账号", accounts);
        }
        if (!recharges.isEmpty()) {
            customerGroups.put("充值", recharges);
        }
        if (!games.isEmpty()) {
            customerGroups.put("游戏", games);
        }

        // The new map is stored only when the view is attached and the map is non-empty. An empty
        // result shows the empty state and leaves any earlier groups in place.
        if (isViewAttached()) {
            if (customerGroups.isEmpty()) {
                getView().showEmpty();
            } else {
                this.customerGroups = customerGroups;
                getView().showCustomers();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadCustomers();
        checkVip();
        loadContacts();
    }

    public interface CustomerView extends BaseView {
        void showCustomers();
        void showQrCode(String qrCode);
        void showContacts(List<CustomerContact> contacts);
    }
}
