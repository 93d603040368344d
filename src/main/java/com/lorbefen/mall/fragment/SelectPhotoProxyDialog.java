package com.lorbefen.mall.fragment;

/**
 * Photo source sheet of MediaProxyActivity: the same sheet as SelectPhotoDialog; a cancel (the
 * cancel button, back, a touch outside) makes the proxy finish.
 */
public class SelectPhotoProxyDialog extends SelectPhotoDialog {
}
