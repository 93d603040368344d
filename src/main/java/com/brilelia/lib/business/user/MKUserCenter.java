/*
 * Wraps the user-account server calls behind static methods: login, registration, passwords,
 * coupons, wealth, auth info, messages and profile. Each request method builds a HashMap that
 * starts with ApiUtils' common parameters, adds its own fields, and then signs the map last. It
 * sends the map through the MKNetworkWrap singleton as a POST or GET. The JSON reply is parsed
 * into a typed response and routed to the listener: onSuccess on a success code, onFail otherwise,
 * or onError when the transport fails. State between calls lives only in MKStorage, where several
 * methods write tokens and isLogin, getAccessToken, getRefreshToken and clearToken read or reset
 * them.
 */
package com.brilelia.lib.business.user;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.business.user.coupon.MKCouponAvailableResponse;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.business.user.coupon.MKExchangeCouponResponse;
import com.brilelia.lib.business.user.distributor.MKDistributorResponse;
import com.brilelia.lib.business.user.message.MKMessageResp;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.business.user.wealth.MKWealthRechargeHistoryListResp;
import com.brilelia.lib.business.user.wealth.MKWealthRechargeItemListResp;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;
import com.brilelia.lib.utils.L;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Has no fields and is never instantiated here, so the only state shared between calls is what
 * MKStorage holds under "access_token", "refresh_token", "user_name" and "user_id".
 */
public class MKUserCenter {

    /**
     * Sends the account name, password and numeric login type as a signed POST. A success code
     * stores both tokens and then calls onSuccess. Any other code passes the parsed response to
     * onFail, and a transport failure with no body calls onError.
     */
    public static void login(String userName, String password, int type, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Common parameters go in first, so a later key with the same name replaces the common
        // value in the map.
        param.putAll(ApiUtils.getCommonParams());
        // The int is sent as decimal text, so type 2 becomes "2".
        param.put("login_type", String.valueOf(type));
        param.put("login_name", userName);
        param.put("password", password);
        // The signature is computed over the map as filled up to this point, so it must stay the
        // last entry added. A parameter put after this line would be sent without being part of
        // the api_sign input.
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_LOGIN, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The JSON object is turned back into text and parsed into MKUserResponse, whose
                // data part carries the two tokens read below.
                MKUserResponse response = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    // Tokens are written before the listener runs, so a listener that calls
                    // isLogin or getAccessToken already sees the new session.
                    MKStorage.setStringValue("access_token", response.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", response.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });

    }

    public static void loginByPlatform(Activity activity, Type type, final MKBusinessListener mkBusinessListener){
    }

    /**
     * Exchanges an authorization code for a session. Only auth_code is sent besides the common
     * fields, and the reply is handled like login: both tokens are stored before onSuccess.
     */
    public static void loginByWx(String code, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("auth_code", code);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.WX_LOGIN, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Logs a fixed marker string only, not the response body.
                L.d("platform login response received");
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }


    /**
     * Creates an account from mobile, password and verification code. The mobile parameter is
     * final because the callback reads it later to store it.
     */
    public static void register(final String mobile, String password, String verify_code, String invitation_code, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        // A null or empty invitation code leaves the key out entirely, so it is neither sent nor
        // signed. Any non-empty value is sent, even a single space, because TextUtils.isEmpty(" ")
        // is false.
        if (!TextUtils.isEmpty(invitation_code))
            param.put("invitation_code", invitation_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_REGISTER, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    // Only a successful registration records the mobile under "user_name"; login
                    // and the other token-storing calls leave that key as it was.
                    MKStorage.setStringValue("user_name", mobile);
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Sends a signed POST with only the common parameters and reports the outcome. It never writes
     * MKStorage, so the stored tokens remain until clearToken is called.
     */
    public static void logout(final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_LOGOUT, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The base response type is enough here because only the code is checked; no data
                // part is read.
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Requests a text message for the given mobile. The type string is sent unchanged, and only
     * the response code decides between onSuccess and onFail.
     */
    public static void sendMsg(String mobile, String type, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("type", type);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_SEND_SMS, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Resets a password from mobile, verification code and new password. A success reply carries a
     * token pair that overwrites whatever was stored, so the user ends up with a fresh session.
     */
    public static void forgetPassword(String mobile, String verify_code, String password, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_FORGET_PASSWORD, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Parsed as MKUserResponse rather than the base type because the success branch
                // reads tokens from the data part.
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }

            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Changes the password from the old and new values plus the mobile. Unlike forgetPassword, it
     * parses only the base response and leaves stored tokens untouched.
     */
    public static void modifyPassword(String mobile, String new_password, String old_password, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("new_password", new_password);
        param.put("old_password", old_password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_CHANGE_PASSWORD, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }


    /**
     * Pages through the user's collection with a signed GET and parses the reply as an item list.
     */
    public static void getCollectionList(long offset, int count, final MKBusinessListener mkBusinessListener){
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // Offset is a long and count an int, and both are sent as decimal strings; offset 20 with
        // count 10 becomes "20" and "10".
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.USER_GET_COLLECTION, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKItemListResponse response = MKItemListResponse.parseModel(jsonObject.toString(), MKItemListResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())){
                    mkBusinessListener.onSuccess(response);
                }else{
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }
    /**
     * Fetches one page of coupons filtered by status, using the same offset and count conventions
     * as getCollectionList.
     */
    public static void getCouponList(int status, long offset, int count, final MKBusinessListener listener) {
        HashMap<String,String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("status", String.valueOf(status));
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign",ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_COUPON_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCouponResponse response = MKCouponResponse.parseModel(jsonObject.toString(), MKCouponResponse.class);
                // A success code alone is not enough here; the data part must also be non-null. A
                // success reply without data is routed to onFail, so onSuccess listeners can read
                // getData without checking it.
                if (MKResponseCode.SUCCESS.equals(response.getCode()) && response.getData() != null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Posts the same four fields as register, but the invitation code is put even when null or
     * empty. A successful reply is passed straight to the listener without storing tokens or the
     * mobile.
     */
    public static void bind(String mobile, String password, String verify_code, String invitation_code, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        param.put("invitation_code", invitation_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_BIND, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Uses android.util.Log directly with a fixed tag and message, not the L helper
                // used in loginByWx.
                Log.d("json bind--->", "response received");
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Platform choices taken by loginByPlatform; getTypeName maps SINA, QQ and WEIXIN to short
     * codes, and WXMOMENT has no case there, so it yields the empty string.
     */
    public static enum Type {
        QQ,
        WEIXIN,
        SINA,
        WXMOMENT
    }

    private static String getTypeName(Type type){
        String typeName = "";
        switch (type) {
            case SINA:
                typeName = "sina";
                break;
            case QQ:
                typeName = "qq";
                break;
            case WEIXIN:
                typeName = "wx";
                break;
        }
        return typeName;
    }

    /**
     * Treats the user as logged in when the stored access token is non-empty. Both a missing key,
     * which defaults to "", and the "" written by clearToken read as logged out.
     */
    public static boolean isLogin(){
        return !TextUtils.isEmpty(MKStorage.getStringValue("access_token",""));
    }

    /**
     * Returns "" rather than null when no token has been stored.
     */
    public static String getAccessToken(){
        return MKStorage.getStringValue("access_token","");
    }

    /**
     * Returns "" rather than null when no refresh token has been stored.
     */
    public static String getRefreshToken(){
        return MKStorage.getStringValue("refresh_token", "");
    }

    /**
     * Overwrites both tokens with empty strings instead of removing the keys, which is enough for
     * isLogin to return false. The "user_name" and "user_id" entries are left as they are.
     */
    public static void clearToken(){
        MKStorage.setStringValue("access_token", "");
        MKStorage.setStringValue("refresh_token", "");
    }

    /**
     * Serializes the whole MKAuthInfo to one JSON string and sends it as the single auth_info
     * field. That string is part of the signed parameters.
     */
    public static void addUserAuthInfo(MKAuthInfo authInfo, final MKBusinessListener listener){
        HashMap<String,String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("auth_info", JSONUtil.objectToJson(authInfo));
        param.put("api_sign",ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_ADD_AUTH_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),MKBaseResponse.class);
                // TextUtils.equals accepts null on either side, so a reply whose code is missing
                // counts as a failure instead of throwing.
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())){
                    listener.onSuccess(response);
                }else{
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }


    /**
     * Takes the same payload and uses the same response handling as addUserAuthInfo; only the
     * endpoint differs.
     */
    public static void updateUserAuthInfo(MKAuthInfo authInfo, final MKBusinessListener listener){
        HashMap<String,String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("auth_info", JSONUtil.objectToJson(authInfo));
        param.put("api_sign",ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_UPDATE_AUTH_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(),MKBaseResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())){
                    listener.onSuccess(response);
                }else{
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Reads the user's auth info with a GET that carries only the common parameters, and parses
     * the reply into MKAuthInfoResponse.
     */
    public static void getUserAuthInfo(final MKBusinessListener listener){
        HashMap<String,String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.USER_GET_AUTH_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKAuthInfoResponse response =  MKAuthInfoResponse.parseModel(jsonObject.toString(), MKAuthInfoResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())){
                    listener.onSuccess(response);
                }else{
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 获取各订单数量
     * @param mkBusinessListener
     */
    public static void getOrderNumber(final MKBusinessListener mkBusinessListener){
        // Only the signed common parameters are sent; the per-status order counts come back in
        // MKOrderStatisticResponse.
        HashMap<String ,String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign",ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_ORDER_NUMBER, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKOrderStatisticResponse response =  MKOrderStatisticResponse.parseModel(jsonObject.toString(), MKOrderStatisticResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())){
                    mkBusinessListener.onSuccess(response);
                }else{
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Loads one wealth account chosen by wealth_type, which is sent as decimal text, so 1 becomes
     * "1".
     */
    public static void getMyWealth(int wealth_type, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("wealth_type", String.valueOf(wealth_type));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_WEALTH_ACCOUNT, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKWealthResponse response = MKWealthResponse.parseModel(jsonObject.toString(), MKWealthResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }


    /**
     * Fetches the profile and, on success, stores the user's id under "user_id" before calling
     * onSuccess, so the listener can already read it from storage.
     */
    public static void getUserInfo(final MKBusinessListener listener){
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_USER_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserInfoResponse response = MKUserInfoResponse.parseModel(jsonObject.toString(), MKUserInfoResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS,response.getCode())){
                    // The numeric id is stored as text, so an id of 42 becomes "42". The success
                    // branch reads getData().getUser() without checks, so it expects every success
                    // reply to include a user.
                    MKStorage.setStringValue("user_id",String.valueOf(response.getData().getUser().getId()));
                    listener.onSuccess(response);
                }else{
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 是否符合使用条件
     * @param order_item_list
     * @param coupon_uid
     * @param listener
     */
    public static void couponIsAvailable(List<MKCartOrder> order_item_list, String coupon_uid, final MKBusinessListener listener) {
        // Checks a coupon uid against the cart orders with a signed POST. The coupon_uid key is
        // always put, even when its value is null.
        HashMap<String,String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("coupon_uid",coupon_uid);
        // A null or empty list leaves order_item_list out of the request and the signature.
        // Otherwise the whole list is serialized into one JSON string, so two MKCartOrder entries
        // travel as one field, not two.
        if (order_item_list != null && order_item_list.size() > 0) {
            param.put("order_item_list", JSONUtil.objectToJson(order_item_list));
        }
        param.put("api_sign",ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.COUPON_IS_AVAILABLE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCouponAvailableResponse response = MKCouponAvailableResponse.parseModel(jsonObject.toString(), MKCouponAvailableResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS,response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Redeems a coupon by its code with a POST and hands the parsed MKExchangeCouponResponse to
     * the listener.
     */
    public static void exchangeCoupon(String coupon_code, final MKBusinessListener listener) {
        HashMap<String,String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("coupon_code", coupon_code);
        param.put("api_sign",ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.EXCHANGE_COUPON, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKExchangeCouponResponse response = MKExchangeCouponResponse.parseModel(jsonObject.toString(),MKExchangeCouponResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS,response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Fetches distributor details for a given user or, without one, with only the common
     * parameters.
     */
    public static void getDistributorDetail(String user_id, final MKBusinessListener listener) {
        HashMap<String,String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // A null or empty user_id omits the key, so the request then carries only the signed
        // common parameters.
        if (!TextUtils.isEmpty(user_id)) {
            param.put("user_id", user_id);
        }
        param.put("api_sign",ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.DISTRIBUTOR_DETAIL_GET, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKDistributorResponse response = MKDistributorResponse.parseModel(jsonObject.toString(), MKDistributorResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }


    /**
     * Pages through rechargeable wealth items. Both offset and count are longs here, while the
     * history call below takes ints; either way they are sent as decimal strings.
     */
    public static void getRechargeWealthList(long offset, long count, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_RECHARGE_WEALTH_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKWealthRechargeItemListResp response = MKWealthRechargeItemListResp.parseModel(jsonObject.toString(), MKWealthRechargeItemListResp.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Pages through past recharges with int offset and count, so offset 0 with count 20 sends "0"
     * and "20".
     */
    public static void getRechargeWealthHistoryList(int offset, int count, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_RECHARGE_WEALTH_HISTORY_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKWealthRechargeHistoryListResp response = MKWealthRechargeHistoryListResp.parseModel(jsonObject.toString(), MKWealthRechargeHistoryListResp.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Loads a page of messages, where status acts as an optional filter next to the usual offset
     * and count.
     */
    public static void getMessageList(int status, long offset, int count, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // only statuses 0 and 1 are sent as a filter
        if (status == 0 || status == 1)
            param.put("status", String.valueOf(status));
        // Offset and count are always sent, whatever the status, so paging works the same whether
        // or not the filter is present.
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_MESSAGE_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKMessageResp response = MKMessageResp.parseModel(jsonObject.toString(), MKMessageResp.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS, response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }


}
