/*
 * Puts the controller's sliding menu into a fixed state without animation when run;
 * controller.menu is read only at that moment, so it must be set by then.
 */
package com.dormelix.slidingmenu;

final class MenuStateRunnable implements Runnable {  
    final SlidingMenuController controller;
    
    private final boolean expandOnRun;

    private final boolean secondaryOnRun;

    MenuStateRunnable(SlidingMenuController controller) {
        this.controller = controller;
        expandOnRun = false;
        secondaryOnRun = false;
    }

    /**
     * The constructor fixes both flags to false, so only the showContent branch runs.
     */
    @Override
    public final void run() {
        if(expandOnRun) {
            if(secondaryOnRun) {
                controller.menu.showSecondaryMenu(false);
            } else {
                controller.menu.showMenu(false);
            }
        } else {
            controller.menu.showContent(false);
        }
    }
}
