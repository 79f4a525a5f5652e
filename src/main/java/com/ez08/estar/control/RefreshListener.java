/*
 * Lets a pull-to-refresh view tell its owner that a refresh should start.
 */
package com.ez08.estar.control;

public interface RefreshListener
{
	public void onRefresh();
}
