/*
 * A Parcelable creator that rebuilds SlidingMenu.SavedState from a Parcel and allocates arrays of
 * it for the framework.
 */
package com.dormelix.slidingmenu;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator
  implements Parcelable.Creator<SlidingMenu.SavedState>
{
  public final SlidingMenu.SavedState createFromParcel(Parcel parcel)
  {
    return  new SlidingMenu.SavedState(parcel);
  }

  public final SlidingMenu.SavedState[] newArray(int size)
  {
    return (new SlidingMenu.SavedState[size]);
  }
}
