/*
 * Pairs a fragment type with a height; both fields are public and stay writable after
 * construction.
 */
package com.belnetia.dseelabsuperapp.model.event;

public class StoreVPHeaghtEvent {
    public int fragmentType;
    public int height;
    public StoreVPHeaghtEvent(int fragmentType, int height){
        this.fragmentType = fragmentType;
        this.height = height;
    }
}
