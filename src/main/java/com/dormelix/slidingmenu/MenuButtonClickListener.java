/*
 * Handles taps on the two title-bar buttons, each toggling one menu's open state. The listener
 * reads the menus from the layout's SlidingMenu, which setupLayout also stores as controller.menu.
 */
package com.dormelix.slidingmenu;

import android.view.View;

import com.ez08.appname.app.R;

final class MenuButtonClickListener
  implements View.OnClickListener
{
  final SlidingMenuMainLayout layout;

  MenuButtonClickListener(SlidingMenuMainLayout layout)
  {
    this.layout = layout;
  }

  public final void onClick(View view)
  {
    // The view id picks the menu, so one listener class serves both buttons. Ids other than the
    // two menu buttons are ignored.
    switch (view.getId())
    {
    case R.id.rightmenu_bt:
    	if(layout.slidingMenu.isSecondaryMenuShowing()){
    		layout.slidingMenu.closeSecondaryMenu();
        }else{
        	layout.slidingMenu.openSecondaryMenu();
        }
    	break;
    case R.id.leftmenu_bt:
    	if(layout.slidingMenu.isMenuShowing()){
    		// controller.menu is the same object as layout.slidingMenu once setupLayout has run.
    		layout.controller.menu.closeMenu();
        }else{
			layout.controller.menu.openMenu();
        }
    	break;
    }
  }
}
