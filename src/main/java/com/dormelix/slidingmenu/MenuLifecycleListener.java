/*
 * Declares an empty interface with no methods to implement.
 */
package com.dormelix.slidingmenu;

public abstract interface MenuLifecycleListener
{
}
