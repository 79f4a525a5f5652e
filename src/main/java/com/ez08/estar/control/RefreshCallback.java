package com.ez08.estar.control;

/**
 * 下拉列表刷新回调
 */
public interface RefreshCallback {
	
	/**
	 * 刷新时回调
	 */
	void refresh();
}
