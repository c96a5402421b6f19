/*
 * Obtains an OAID and hands it to an AppIdsUpdater. getDeviceIds first tries the SP cache, then
 * the shared area, and only then initialises an identifier SDK by reflection. The SDK reports back
 * through a dynamic proxy whose handler passes a non-empty id to the listener and caches it in SP
 * and the shared area, so later calls finish at the first check. If the SDK returns the
 * certificate error code, a certificate is fetched over the network on GidHelper's executor, kept
 * in SP, and the SDK is initialised again. Any other non-error result schedules one retry a second
 * later.
 */
package com.gh.gid;

import android.content.Context;
import android.text.TextUtils;

import com.gh.gid.network.NetWorkCallback;
import com.gh.gid.network.NetworkHelper;
import com.gh.gid.provider.GidProviderHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OaidHelper {
    private final AppIdsUpdater mOaidListener;
    private final Context mContext;
    /**
     * initSdkByReflect returns this when any reflective step throws; getDeviceIds then only logs.
     */
    private static final int OAID_INIT_ERROR = -1;//Oaid初始化失败
    /**
     * getDeviceIds compares InitSdk's return value with this code to decide that a network
     * certificate must be fetched.
     */
    private static final int OAID_CERT_ERROR = 1008616;//Oaid证书错误
    private static final String OAID_CERT_URL = "https://app-api.oaid-cert.example/v5d3/oaid-certificate";//Oaid证书地址
    /**
     * loadLocalCertContent prefers a certificate saved under this key to the asset file.
     */
    private static final String SP_NETWORK_CERT = "sp_network_cert";//网络下载的Oaid证书
    static final String SP_OAID = "sp_oaid";//缓存Oaid的Sp的key

    public interface AppIdsUpdater {
        void onOaid(String id);
    }

    public OaidHelper(AppIdsUpdater listener, Context ct) {
        mOaidListener = listener;
        mContext = ct;
    }

    /**
     * For example, package "a.b" gives the asset name "a.b.cert.pem".
     */
    private String getAssetCertFileName(Context context) {
        return context.getPackageName() + ".cert.pem";
    }

    /**
     * 获取网络证书
     */
    private void getNetworkCertAndRetryOaid(final Context context) {
        // The response must be JSON with a "certificate" field. If the field is missing, getString
        // throws and the JSONException is rethrown unchecked inside the callback. onFailure is
        // empty, so a failed fetch ends with no retry and no listener call.
        GidHelper.getInstance(context).getExecutors().execute(new Runnable() {
            @Override
            public void run() {
                String url = OAID_CERT_URL + "?package=" + context.getPackageName();
                NetworkHelper.getInstance().networkRequest(url, NetworkHelper.RequestMethod.GET, null, new NetWorkCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String certificate = jsonObject.getString("certificate");
                            if (!TextUtils.isEmpty(certificate)) {
                                // Saved before the retry so that later getDeviceIds calls, which
                                // pass a null certificate, pick it up through
                                // loadLocalCertContent.
                                Util.setString(context, SP_NETWORK_CERT, certificate);
                                //重新尝试获取Oaid
                                int oaidInitResult = initSdkByReflect(context, certificate);

                                LogUtils.log("oaid initSdk retry result = " + oaidInitResult);
                                LogUtils.log("oaid initSdk retry certificate = " + certificate);
                            } else {
                                LogUtils.logInRelease("获取Oaid证书异常：" + response);
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {

                    }
                });
            }
        });
    }

    /**
     * 本地读取Oaid证书内容
     */
    private String loadLocalCertContent(Context context) {
        try {
            String networkCert = Util.getString(context, SP_NETWORK_CERT);
            if (!TextUtils.isEmpty(networkCert)) {
                return networkCert;
            }

            // readLine strips line ends, so each line gets '\n' added back. For example, lines "A"
            // and "B" give "A\nB\n". A missing asset raises an IOException and the method returns
            // "".
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(getAssetCertFileName(context))));
            try {
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append('\n');
                }
                return stringBuilder.toString();
            } finally {
                bufferedReader.close();
            }

        } catch (IOException e) {
            if (GidHelper.DEBUG) {
                e.printStackTrace();
            }
            LogUtils.log("loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * 加载OAID，结果通过回调返回
     */
    public void getDeviceIds() {
        // 先从SP读取
        String spOaid = Util.getString(mContext, SP_OAID);
        // A cached id is delivered synchronously on the caller's thread, and no SDK call is made.
        if (!TextUtils.isEmpty(spOaid)) {
            mOaidListener.onOaid(spOaid);
            return;
        }

        //从共享区读取
        String shareOaid = GidProviderHelper.getInstance().loadShareOaid(mContext);
        if (!TextUtils.isEmpty(shareOaid)) {
            // The shared value is copied into SP so the next call is answered by the first check.
            Util.setString(mContext, SP_OAID, shareOaid);
            mOaidListener.onOaid(shareOaid);
            return;
        }

        // A null certificate makes initSdkByReflect read one through loadLocalCertContent.
        int oaidInitResult = initSdkByReflect(mContext, null);

        if (oaidInitResult != OAID_INIT_ERROR) {
            if (oaidInitResult == OAID_CERT_ERROR) {
                LogUtils.log("OAID证书未初始化或证书无效");
                getNetworkCertAndRetryOaid(mContext);

            } else {
                LogUtils.log("oaid initSdk result = " + oaidInitResult);
                // Runs one retry after 1000 ms, and only if the proxy handler has not yet stored
                // an id in SP. The retry's result is ignored.
                GidHelper.getInstance(mContext).getExecutors().schedule(new Runnable() {
                    @Override
                    public void run() {
                        String spOaid = Util.getString(mContext, SP_OAID);
                        if (TextUtils.isEmpty(spOaid)) {
                            LogUtils.log("OAID 重试");
                            initSdkByReflect(mContext, null);
                        }
                    }
                }, 1000L, TimeUnit.MILLISECONDS);
            }
        } else {
            LogUtils.logInRelease("oaid 初始化失败");
        }
    }

    /**
     * Every call on the proxy lands here. The last argument is taken to be the result object, and
     * its getOAID method is called reflectively. Failures leave id empty, and the handler always
     * returns null.
     */
    private final class IIdentifierHandler implements InvocationHandler {
        private final AppIdsUpdater mOaidListener;

        public IIdentifierHandler(AppIdsUpdater listener) {
            mOaidListener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String id = "";
            try {
                Method getOaidMethod = args[args.length - 1].getClass().getMethod("getOAID");
                id = (String) getOaidMethod.invoke(args[args.length - 1]);
                LogUtils.log("oaid获取成功 invoke=>" + id);
            } catch (Exception e) {
                LogUtils.log("oaid获取异常 invoke=>");
                if (GidHelper.DEBUG) {
                    e.printStackTrace();
                }
            }
            // An empty id triggers nothing. A found id goes to the listener, then to SP and the
            // shared area.
            if (!TextUtils.isEmpty(id)) {
                mOaidListener.onOaid(id);
                Util.setString(mContext, SP_OAID, id);
                GidProviderHelper.getInstance().saveOaidToShare(mContext, id);
            }
            return null;
        }
    }


    /**
     * 反射获取OAID
     */
    private int initSdkByReflect(Context context, String network_cert) {
        try {
            boolean isNewSdk = false;
            Class idInterface = null;
            try {
                // Three listener interface names are tried in order, and only the first sets
                // isNewSdk. If the third is also missing, its ClassNotFoundException reaches the
                // outer catch and the method returns OAID_INIT_ERROR.
                idInterface = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                isNewSdk = true;
            } catch (ClassNotFoundException e) {


                try {
                    idInterface = Class.forName("com.bun.supplier.IIdentifierListener");
                } catch (ClassNotFoundException ef) {
                    ef.printStackTrace();
                    idInterface = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
                }
            }

            //旧版SDK需要先初始化
            if (!isNewSdk) {
                // When the first interface name is absent, JLibrary.InitEntry is called before
                // InitSdk.
                final Method initJLibrary = Class.forName("com.bun.miitmdid.core.JLibrary").getMethod("InitEntry", Context.class);
                initJLibrary.invoke(null, context);
            }

            //创建回调代理
            Object proxy = Proxy.newProxyInstance(idInterface.getClassLoader(), new Class[]{idInterface}, new IIdentifierHandler(mOaidListener));

            final Class mdidSDK = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            try {
                Method initCert = mdidSDK.getMethod("InitCert", Context.class, String.class);
                // InitCert is static, so the receiver passed to invoke is ignored. Any failure
                // here is swallowed, so InitSdk still runs without a certificate having been set.
                initCert.invoke(initCert, context, TextUtils.isEmpty(network_cert) ? loadLocalCertContent(context) : network_cert);
            } catch (Throwable e) {
                if (GidHelper.DEBUG) {
                    e.printStackTrace();
                }
            }
            final Method initSdk = mdidSDK.getMethod("InitSdk", Context.class, boolean.class, idInterface);
            // Calls InitSdk(context, true, proxy) and unboxes its Integer result as this method's
            // return value.
            return (Integer) initSdk.invoke(null, context, Boolean.TRUE, proxy);
        } catch (Throwable e) {
            if (GidHelper.DEBUG) {
                e.printStackTrace();
            }
        }
        return OAID_INIT_ERROR;
    }


}
