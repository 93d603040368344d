/*
 * Turns cart data objects into the node tree, making one node per object, setting the object as
 * its source and adding nodes as children or footers in list order. A cart holds shop nodes; a
 * shop holds normal items first, then sale-set, huangou and manjian blocks; blocks hold item
 * nodes; items hold service nodes. Every method is static and returns a new subtree for the caller
 * to attach. Huangou target nodes are not built with the tree; HuangouBlockNode inserts them
 * later.
 */
package com.lorbefen.mall.model.cart.node;

import com.brilelia.lib.business.shared.ItemService;
import com.lorbefen.mall.model.cart.CartItemWrap;
import com.lorbefen.mall.model.cart.CartShopWrap;
import com.lorbefen.mall.model.cart.CartWrap;
import com.lorbefen.mall.model.cart.HuangouBlock;
import com.lorbefen.mall.model.cart.HuangouTargetWrap;
import com.lorbefen.mall.model.cart.ManjianBlock;
import com.lorbefen.mall.model.cart.SaleSetBlock;
import com.lorbefen.mall.model.cart.SingleShopCart;

public class TreeBuilder {

    /**
     * Adds one CartShopNode child per entry in getmCartShopWraps(), in that order; an empty list
     * gives a cart node with no children.
     */
    public static MCartNode buildMultipleCartNode(CartWrap cartWrap) {
        MCartNode mCartNode = new MCartNode();
        mCartNode.setSource(cartWrap);
        for (CartShopWrap cartShopWrap : cartWrap.getmCartShopWraps()) {
            mCartNode.addChildNode(build(cartShopWrap));
        }
        return mCartNode;
    }

    /**
     * Children are added in four passes: normal items, sale-set blocks, huangou blocks, then
     * manjian blocks, so child positions follow that order. Example: two normal items and one
     * manjian block give positions 0 and 1 for the items and 2 for the block.
     */
    public static SingleShopCartNode build(SingleShopCart singleShopCart) {
        SingleShopCartNode singleShopCartNode = new SingleShopCartNode();
        singleShopCartNode.setSource(singleShopCart);
        for (CartItemWrap cartItemWrap : singleShopCart.getmNormalItemList()) {
            singleShopCartNode.addChildNode(buildNormalCartItemNode(cartItemWrap));
        }

        for (SaleSetBlock saleSetBlock : singleShopCart.getmSaleSetBlockList()) {
            singleShopCartNode.addChildNode(buildSaleSetBlock(saleSetBlock));
        }

        for (HuangouBlock huangouBlock : singleShopCart.getmHuangouBlocklist()) {
            singleShopCartNode.addChildNode(buildHuangouBlock(huangouBlock));
        }

        for (ManjianBlock manjianBlock : singleShopCart.getmManjianBlockList()) {
            singleShopCartNode.addChildNode(buildManjianBlock(manjianBlock));
        }
        return singleShopCartNode;
    }

    /**
     * Same four-pass layout as build(SingleShopCart), but it produces a CartShopNode for use under
     * MCartNode.
     */
    public static CartShopNode build(CartShopWrap cartShopWrap) {
        CartShopNode cartShopNode = new CartShopNode();
        cartShopNode.setSource(cartShopWrap);
        for (CartItemWrap cartItemWrap : cartShopWrap.getmNormalItemList()) {
            cartShopNode.addChildNode(buildNormalCartItemNode(cartItemWrap));
        }

        for (SaleSetBlock saleSetBlock : cartShopWrap.getmSaleSetBlockList()) {
            cartShopNode.addChildNode(buildSaleSetBlock(saleSetBlock));
        }

        for (HuangouBlock huangouBlock : cartShopWrap.getmHuangouBlocklist()) {
            cartShopNode.addChildNode(buildHuangouBlock(huangouBlock));
        }

        for (ManjianBlock manjianBlock : cartShopWrap.getmManjianBlockList()) {
            cartShopNode.addChildNode(buildManjianBlock(manjianBlock));
        }
        return cartShopNode;
    }

    public static SaleSetBlockNode buildSaleSetBlock(SaleSetBlock saleSetBlock) {
        SaleSetBlockNode saleSetBlockNode = new SaleSetBlockNode();
        saleSetBlockNode.setSource(saleSetBlock);
        for (CartItemWrap cartItemWrap : saleSetBlock.getmSaleSetSubItemList()) {
            saleSetBlockNode.addChildNode(buildNormalCartItemNode(cartItemWrap));
        }
        // The footer shares the block's SaleSetBlock as its source; it is not selectable, so it
        // never affects the block's tick state.
        saleSetBlockNode.addFooterNode(buildSaleSetFooterNode(saleSetBlock));
        return saleSetBlockNode;
    }

    public static HuangouBlockNode buildHuangouBlock(HuangouBlock huangouBlock) {
        HuangouBlockNode huangouBlockNode = new HuangouBlockNode();
        huangouBlockNode.setSource(huangouBlock);

        for (CartItemWrap cartItemWrap : huangouBlock.getmHuangouBaseItemList()) {
            huangouBlockNode.addChildNode(buildNormalCartItemNode(cartItemWrap));
        }

        // HuangouFooterNode is the only footer at build time; a target node set later goes in
        // front of it at footer slot 0.
        huangouBlockNode.addFooterNode(buildHuangouFooter(huangouBlock));
        return huangouBlockNode;
    }

    /**
     * Builds a lone node with no children; HuangouBlockNode.setTargetHuangouItem calls this each
     * time it replaces the block's target.
     */
    public static HuangouTragetItemNode buildHuangouTargetNode(HuangouTargetWrap huangouTargetWrap) {
        HuangouTragetItemNode huangouTragetItemNode = new HuangouTragetItemNode();
        huangouTragetItemNode.setSource(huangouTargetWrap);
        return huangouTragetItemNode;
    }

    /**
     * Unlike sale-set and huangou blocks, a manjian block gets no footer node.
     */
    public static ManjianBlockNode buildManjianBlock(ManjianBlock manjianBlock) {
        ManjianBlockNode manjianBlockNode = new ManjianBlockNode();
        manjianBlockNode.setSource(manjianBlock);
        for (CartItemWrap cartItemWrap : manjianBlock.getmManjianItemList()) {
            manjianBlockNode.addChildNode(buildNormalCartItemNode(cartItemWrap));
        }

        return manjianBlockNode;
    }

    /**
     * Footer node with the block itself as source and no children.
     */
    public static HuangouFooterNode buildHuangouFooter(HuangouBlock huangouBlock) {
        HuangouFooterNode huangouFooterNode = new HuangouFooterNode();
        huangouFooterNode.setSource(huangouBlock);
        return huangouFooterNode;
    }

    /**
     * Needs getMkCartItem() and its service list to be non-null; an empty list gives an item node
     * with no children.
     */
    public static NormalCartItemNode buildNormalCartItemNode(CartItemWrap cartItemWrap) {
        NormalCartItemNode normalCartItemNode = new NormalCartItemNode();
        normalCartItemNode.setSource(cartItemWrap);
        // Each service becomes a ServiceNode child; these are not selectable, so they are skipped
        // whenever the item's tick state is set or rechecked.
        for (ItemService itemService : cartItemWrap.getMkCartItem().getService_list()) {
            normalCartItemNode.addChildNode(buildServiceNode(itemService));
        }
        return normalCartItemNode;
    }

    /**
     * Leaf node wrapping one ItemService.
     */
    public static ServiceNode buildServiceNode(ItemService itemService) {
        ServiceNode serviceNode = new ServiceNode();
        serviceNode.setSource(itemService);
        return serviceNode;
    }

    /**
     * Footer node with the SaleSetBlock as source and no children.
     */
    public static SaleSetFooterNode buildSaleSetFooterNode(SaleSetBlock saleSetBlock) {
        SaleSetFooterNode saleSetFooterNode = new SaleSetFooterNode();
        saleSetFooterNode.setSource(saleSetBlock);
        return saleSetFooterNode;
    }
}
