/*
 * Checks a SlidingMenu's callbacks on page state changes. State 0 reads openCallback and state 1
 * reads closeCallback into locals, then returns.
 */
package com.dormelix.slidingmenu;

final class MenuPageStateListener implements PageStateListener
{
  final SlidingMenu menu;

  MenuPageStateListener(SlidingMenu menu)
  {
    this.menu = menu;
  }

  @Override
  public final void onPageStateChanged(int state)
  {
    // A null callback skips that branch, and states other than 0 and 1 fall through to the final
    // return.
    if ((state == 0) && (this.menu.openCallback != null))
    {
      MenuOpenCallback openCallback = this.menu.openCallback;
      return;
    }
    if ((state == 1) && (this.menu.closeCallback != null))
    {
      MenuCloseCallback closeCallback = menu.closeCallback;
      return;
    }
    return;
  }
}
