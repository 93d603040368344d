/*
 * Stand-in for the mall's API: catalogue endpoints. The item list (ITEM_LIST_GET) filters the
 * catalogue of the data file (key "items") by category, brand, keyword, shop and item group, sorts
 * it and answers one page of it with the total count.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CatalogueApi {

    private CatalogueApi() {
    }

    static void register(MallApi api, MallData data) {
        api.endpoints.put("/item/list", (params, user) -> itemList(data, params));
    }

    /**
     * order_by: "0" the mall's own ranking (the data file's order; asc plays no part), "1" sales,
     * "2" price, "3" newest (sale_begin); asc "1" ascending, else descending.
     */
    private static JSONObject itemList(MallData data, Map<String, String> params) throws JSONException {
        String category = params.get("category_id");
        String brand = params.get("brand_id");
        String keyword = params.get("keyword");
        String shop = params.get("shop_id");
        String group = params.get("item_group_uid");
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = data.items();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (category != null && !category.equals(String.valueOf(item.optLong("category_id")))) {
                continue;
            }
            JSONObject itemBrand = item.optJSONObject("item_brand");
            if (brand != null && (itemBrand == null || !brand.equals(itemBrand.optString("id")))) {
                continue;
            }
            JSONObject shopInfo = item.optJSONObject("shop_info");
            if (shop != null && (shopInfo == null || !shop.equals(shopInfo.optString("shop_id")))) {
                continue;
            }
            if (group != null && !contains(item.optJSONArray("item_group_uid_list"), group)) {
                continue;
            }
            if (keyword != null && !matches(item, itemBrand, keyword)) {
                continue;
            }
            found.add(item);
        }
        Comparator<JSONObject> order = null;
        String orderBy = params.get("order_by");
        if ("1".equals(orderBy)) {
            order = Comparator.comparingLong(item -> item.optLong("sales"));
        } else if ("2".equals(orderBy)) {
            order = Comparator.comparingLong(item -> item.optLong("wireless_price"));
        } else if ("3".equals(orderBy)) {
            order = Comparator.comparing(item -> item.optString("sale_begin"));
        }
        if (order != null) {
            found.sort("1".equals(params.get("asc")) ? order : order.reversed());
        }
        int offset = number(params.get("offset"), 0);
        int count = number(params.get("count"), 20);
        JSONArray page = new JSONArray();
        for (int i = Math.max(offset, 0); i < found.size() && page.length() < count; i++) {
            page.put(found.get(i));
        }
        return MallApi.ok(new JSONObject().put("item_list", page).put("total_count", found.size()));
    }

    private static boolean matches(JSONObject item, JSONObject brand, String keyword) {
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        return item.optString("item_name").toLowerCase(Locale.ROOT).contains(word)
                || brand != null && brand.optString("name").toLowerCase(Locale.ROOT).contains(word);
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
