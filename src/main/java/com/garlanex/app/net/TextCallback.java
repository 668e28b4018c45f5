/*
 * One-method callback that receives a result delivered as a string.
 */
package com.garlanex.app.net;

/**
 * 文本回调
 */
public interface TextCallback {

	void onResult(String result);
}
