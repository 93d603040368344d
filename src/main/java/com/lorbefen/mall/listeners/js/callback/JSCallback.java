/*
 * One handler per JavaScript command; onJSCallback receives the raw JSON string exactly as the
 * page passed it.
 */
package com.lorbefen.mall.listeners.js.callback;

/**
 * <p>{@link JSCallback#onJSCallback(String) 接收到js调用java时如何处理}</p>
 * @see com.lorbefen.mall.listeners.js.callback.BaseJSCallback
 */
public interface JSCallback {
   void onJSCallback(String data);
}
