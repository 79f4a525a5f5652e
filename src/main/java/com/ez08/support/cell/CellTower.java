/*
 * Mutable record of one cell's ids and radio type, filled by CellLocator before lookup.
 */
package com.ez08.support.cell;

public final class CellTower {
    public int cellId;
    public int locationAreaCode;
    public int mobileCountryCode;
    public int mobileNetworkCode;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public String radioType;
}
