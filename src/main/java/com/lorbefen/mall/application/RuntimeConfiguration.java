/*
 * Keeps the tab list received at run time, keyed by the path of each tab's link, and answers
 * whether a given Uri targets one of those tabs. config must run before the lookups, since map is
 * created only there; each call replaces the whole map.
 */
package com.lorbefen.mall.application;

import android.net.Uri;
import android.text.TextUtils;

import com.brilelia.lib.business.home.MKTab;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 运行时的配置
 */
public class RuntimeConfiguration {

    private static RuntimeConfiguration instance;

    private Map<String, MKTab> map;

    private RuntimeConfiguration() {
    }

    public static RuntimeConfiguration getInstance() {
        if (instance == null) {
            synchronized (RuntimeConfiguration.class) {
                if (instance == null) {
                    instance = new RuntimeConfiguration();
                }
            }
        }
        return instance;
    }

    /**
     * Tabs whose links share a path overwrite each other, and the later one in the list wins; a
     * null input leaves an empty map.
     */
    public void config(List<MKTab> input) {
        map = new HashMap<>();
        if (input != null) {
            for (MKTab tab : input) {
                map.put(Uri.parse(tab.getLink()).getPath(), tab);
            }
        }
    }

    /**
     * Matches on path alone, ignoring scheme, host and query.
     */
    public boolean validTabTag(Uri uri) {
        return map.containsKey(uri.getPath())
                && map.get(uri.getPath()) != null;
    }

    /**
     * Passes only when every non-empty query parameter of uri also appears with the same value in
     * the configured tab link; extra parameters on the tab link are allowed. Example: a tab link
     * with ?type=a accepts ?type=a or no query, and rejects ?type=b or ?page=2.
     */
    public boolean validTabTagWithParam(Uri uri) {
        if (validTabTag(uri)) {
            //找到现有的参数
            Set<String> set = uri.getQueryParameterNames();
            Map<String, String> param = new HashMap<>();
            Iterator<String>iterator = set.iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    param.put(key, value);
                }
            }

            //找到本地配置中tab的uri
            Uri localUri = Uri.parse(map.get(uri.getPath()).getLink());
            //校验新的uri是否符合本地配置
            Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = localUri.getQueryParameter(key);
                if (TextUtils.isEmpty(value) || !value.equals(entry.getValue())){
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * tag is a path in the form Uri.getPath returns, the same form config stores as keys.
     */
    public String getTabLink(String tag) {
        return map.get(tag).getLink();
    }
}
