/*
 * Marked deprecated; declares no members beyond those of BaseFragmentActivity.
 */
package com.lorbefen.mall.activity;

@Deprecated
public class CartOrderActivity extends BaseFragmentActivity {
}
