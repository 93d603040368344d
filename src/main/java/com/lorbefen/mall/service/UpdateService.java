/*
 * Requests version data with a GET to the url_update string resource, sending the given version as
 * "v" along with fixed "type" and "ver" values. The "android" entry of the response's "data"
 * object is parsed into a Version and passed to the listener. Every failure ends in
 * listener.onError with a message, and a null listener drops the result silently.
 */
package com.lorbefen.mall.service;

import android.content.Context;
import android.text.TextUtils;

import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.R;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.utils.L;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateService {

    public static void updateVersion(Context context,String version,final VersionListener listener){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v",version);
        params.put("type","1");
        params.put("ver","1.0");
        MKNetwork.getInstance().get(context.getResources().getString(R.string.url_update), params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                L.d("brilelia",jsonObject.toString());
                String code = jsonObject.optString("code");
                // Any code other than "10000" is reported through onError.
                if(TextUtils.equals(MKResponseCode.SUCCESS,code)){
                    try {
                        // If "data" is absent, object is null and optString throws; the catch
                        // turns that into the parse-error message. It does the same for any
                        // exception thrown by parseModel or by the listener's getVersion.
                        JSONObject object = jsonObject.optJSONObject("data");
                        Version androidData = Version.parseModel(object.optString("android"),Version.class);
                        if(listener!=null){
                            listener.getVersion(androidData);
                        }
                    } catch (Exception e) {
                        if(listener!=null){
                            listener.onError("检测失败,数据解析有误");
                        }
                    }
                } else if(listener!=null){
                    listener.onError("无法获取更新信息");
                }
            }

            @Override
            public void onError() {
                if(listener!=null){
                    listener.onError("无法获取更新信息");
                }
            }
        });
    }

    public interface VersionListener{
        public void getVersion(Version data);
        public void onError(String msg);
    }
}
