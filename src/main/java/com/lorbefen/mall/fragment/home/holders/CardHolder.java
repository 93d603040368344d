/*
 * Binds a card component of up to four product images to a layout with four image slots and three
 * dividers. Slot n shows product n of the card's item list and, on click, opens that product's
 * target URL. setData loads the images and toggles the dividers, while the click listeners read
 * data at click time, so they follow whichever card was bound last.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.model.CardItem;
import com.lorbefen.mall.fragment.home.model.CardItem2;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.fragment.home.model.Product;

public class CardHolder extends HomeHolder<CardItem2> {

    /**
     * These fields are filled by view injection in HomeHolder.init before initListener runs; any
     * may be null if the layout lacks that id, which is why each use is null-checked.
     */
    @ViewInject(R.id.image1)
    ImageView image1;
    @ViewInject(R.id.image2)
    ImageView image2;
    @ViewInject(R.id.image3)
    ImageView image3;
    @ViewInject(R.id.image4)
    ImageView image4;
    @ViewInject(R.id.divider1)
    View divider1;
    @ViewInject(R.id.divider2)
    View divider2;
    @ViewInject(R.id.divider3)
    View divider3;

    @Override
    protected void initListener() {
        // Each listener is attached once, at init, and looks the product up when clicked, so
        // rebinding needs no new listener. Each slot guards its own index: with two products, a
        // tap on image3 or image4 does nothing.
        if (image1 != null)
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null && data.getValue() != null) {
                        Product[] list = data.getValue().getItemList();
                        if (list.length > 0) {
                            Product product = list[0];
                            toUri(product.getTargetUrl());
                        }
                    }

                }
            });
        if (image2 != null)
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null && data.getValue() != null) {
                        Product[] list = data.getValue().getItemList();
                        if (list.length > 1) {
                            Product product = list[1];
                            toUri(product.getTargetUrl());
                        }
                    }

                }
            });
        if (image3 != null)
            image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null && data.getValue() != null) {
                        Product[] list = data.getValue().getItemList();
                        if (list.length > 2) {
                            Product product = list[2];
                            toUri(product.getTargetUrl());
                        }
                    }

                }
            });
        if (image4 != null)
            image4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null && data.getValue() != null) {
                        Product[] list = data.getValue().getItemList();
                        if (list.length > 3) {
                            Product product = list[3];
                            toUri(product.getTargetUrl());
                        }
                    }

                }
            });
    }

    @Override
    public void setData(HomeItemDTO jsonObject) {
        super.setData(jsonObject);
        if (data != null && data.getValue() != null && data.getValue().getItemList() != null && data.getValue().getItemList().length > 0) {
            CardItem value = data.getValue();
            int visibility = View.VISIBLE;
            // When needBorder is false, all three dividers are set to GONE rather than INVISIBLE,
            // so they take no space.
            if (!value.isNeedBorder()) {
                visibility = View.GONE;
            }
            if (divider1 != null) {
                divider1.setVisibility(visibility);
            }
            if (divider2 != null) {
                divider2.setVisibility(visibility);
            }
            if (divider3 != null) {
                divider3.setVisibility(visibility);
            }
            Product[] list = value.getItemList();
            // image1 is loaded without a length check because the enclosing condition guarantees
            // at least one product.
            if (image1 != null) {
                MKImage.getInstance().getImage(list[0].getImageUrl(), null, image1);
            }
            if (image2 != null) {
                if (list.length > 1) {
                    MKImage.getInstance().getImage(list[1].getImageUrl(), null, image2);
                } else {
                    // A color of 0 is fully transparent, so a slot with no product is blanked.
                    // This matters when the view is reused for a card with fewer items than
                    // before: a list of two clears image3 and image4.
                    image2.setImageDrawable(new ColorDrawable(0));
                }
            }
            if (image3 != null) {
                if (list.length > 2) {
                    MKImage.getInstance().getImage(list[2].getImageUrl(), null, image3);
                } else {
                    image3.setImageDrawable(new ColorDrawable(0));
                }
            }
            if (image4 != null) {
                if (list.length > 3) {
                    MKImage.getInstance().getImage(list[3].getImageUrl(), null, image4);
                } else {
                    image4.setImageDrawable(new ColorDrawable(0));
                }
            }
        } else {
            // With no card data or an empty list, only image1 is blanked; the other slots and the
            // dividers keep whatever state the previous bind left.
            image1.setImageDrawable(new ColorDrawable(0));
        }

    }
}
