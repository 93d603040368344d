/*
 * Builds, once per adapter, the table that maps home item styles to row types, layouts and holder
 * classes. The constructor scans this package for classes annotated with HomeDef. Each class
 * becomes one StyleDTO at the next index, and each of its StyleDef entries maps a style key to
 * that index. getItemViewType builds the same kind of key from an item and looks it up. The
 * adapter then uses the returned index with getItemLayoutId and newHomeHolderInstance.
 */
package com.lorbefen.mall.fragment.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.holders.HomeHolder;
import com.lorbefen.mall.fragment.home.model.CardItem2;
import com.lorbefen.mall.fragment.home.model.DividerLineValue2;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.fragment.home.model.ProductValue1;
import com.lorbefen.mall.fragment.home.model.ProductValue2;
import com.lorbefen.mall.utils.ClassScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeAdapterHelper {
    private final Context context;
    /**
     * Indexed by view type; position i holds the layout and holder class for type i.
     */
    private final ArrayList<StyleDTO> styles = new ArrayList<>();
    /**
     * Maps a style key, such as a base style plus its subtype, to an index into styles.
     */
    private final Map<String, Integer> types = new LinkedHashMap();

    public HomeAdapterHelper(Context context) {
        this.context = context;

        processStyleDTO();
    }

    private void processStyleDTO() {
        ClassScanner classScanner = new ClassScanner(this.context);
        Set<Class<?>> classes = classScanner.getTypeAnnotatedWith(HomeDef.class, new ClassScanner.ClassScanFilter() {
            @Override
            public boolean filter(Class<?> clazz) {
                // Only classes whose names start with this class's package name are accepted.
                return clazz.getName().startsWith(HomeAdapterHelper.class.getPackage().getName());
            }
        });

        int index = 0;
        for (Class<?> clazz : classes) {
            HomeDef holderDef = clazz.getAnnotation(HomeDef.class);
            int layoutId = holderDef.layoutId();
            StyleDef[] styleDefs = holderDef.styleDef();

            List<String> typeList = new ArrayList<>();
            for (StyleDef styleDef : styleDefs) {
                // The key is style and styleType joined with no separator. If two classes declare
                // the same key, the one scanned later overwrites the earlier mapping.
                String type = styleDef.style()+styleDef.styleType();
                typeList.add(type);
                types.put(type, index);
            }

            // index always equals the current size here, so this appends and keeps type i at
            // position i.
            styles.add(index, new StyleDTO(typeList, layoutId, clazz));

            index++;
        }
    }

    public int getItemViewType(HomeItemDTO itemDTO) {

        // valueType must not be null, since a switch on a null String throws NullPointerException.
        String valueType = itemDTO.getValueType();
        switch (valueType) {
            case "card":
                CardItem2 cardItem = (CardItem2) itemDTO;
                // Cards are told apart by their inner type, appended to "card".
                valueType += cardItem.getValue().getType();
                break;
            case "dividerLine":
                DividerLineValue2 dividerLine = (DividerLineValue2) itemDTO;
                String type = dividerLine.getValue().getType();
                // A divider with no type falls back to "solid", so an untyped divider looks up
                // "dividerLinesolid".
                valueType += TextUtils.isEmpty(type) ? "solid" : type;

                break;
            case "product":
                // Product items come in two model classes; either way the product type is
                // appended, so a type of "2" looks up "product2".
                if (ProductValue2.class.isInstance(itemDTO)) {
                    ProductValue2 itemDTO1 = (ProductValue2) itemDTO;
                    valueType += itemDTO1.getValue().getProductType();
                } else {
                    ProductValue1 itemDTO1 = (ProductValue1) itemDTO;
                    valueType += itemDTO1.getValue().getProductType();
                }

                break;
            // Other value types are looked up by their valueType alone.
            default:
                break;
        }

        return getItemViewType(valueType);
    }

    private int getItemViewType(String styleType) {
        if (types.containsKey(styleType)) {
            return types.get(styleType);
        }

        // -1 means no registered style; HomeAdapter shows such an item as an empty row.
        return -1;
    }

    public int getViewTypeCount() {
        // One view type per annotated holder class, and every index from getItemViewType other
        // than -1 is below this count.
        return styles.size();
    }

    /**
     * type must be a valid index into styles; -1 is filtered out by HomeAdapter before this call.
     */
    public int getItemLayoutId(int type) {
        return styles.get(type).layoutId;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public HomeHolder newHomeHolderInstance(int type, Context context, View convertView) {

        StyleDTO styleDTO = styles.get(type);
        Class<?> clazz = styleDTO.clazz;
        try {
            // The holder class needs an accessible no-argument constructor; otherwise the failure
            // is logged and turned into an IllegalArgumentException.
            HomeHolder homeHolder = (HomeHolder) clazz.newInstance();
            // init receives the freshly inflated row so the holder can bind to its views.
            homeHolder.init(context, convertView);
            return homeHolder;
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(), clazz.getName());
            throw new IllegalArgumentException("生成holder失败");
        }
    }

    class StyleDTO {
        List<String> types;
        int layoutId;
        Class<?> clazz;

        public StyleDTO(List<String> types, int layoutId, Class<?> clazz) {
            this.types = types;
            this.layoutId = layoutId;
            this.clazz = clazz;
        }
    }
}
