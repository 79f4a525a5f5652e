package com.dormelix.slidingmenu;

final class MenuToggleRunnable implements Runnable {  
    final SlidingMenuController controller;
    
    private final boolean expandOnRun;

    private final boolean closeOnRun;

    MenuToggleRunnable(SlidingMenuController controller) {
        this.controller = controller;
        expandOnRun = false;
        closeOnRun = false;
    }

    /**
     * The constructor fixes both flags to false, so only the showContent branch runs.
     */
    @Override
    public final void run() {
        if(expandOnRun) {
            if(closeOnRun) {
                controller.menu.showSecondaryMenu(false);
            } else {
                controller.menu.showMenu(false);
            }
        } else {
            controller.menu.showContent(false);
        }
    }
}
