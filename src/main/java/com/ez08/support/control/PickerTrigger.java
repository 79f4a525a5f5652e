/*
 * A single call, openPicker, that opens a picker; AvatarPicker implements it.
 */
package com.ez08.support.control;

public interface PickerTrigger {
    
    public void openPicker();
}
