/*
 * Declares a single refresh action, which CollectionRefreshCallback implements by starting a
 * thread.
 */
package com.ez08.estar.control;

public interface Refreshable {
	public void refresh();
}
