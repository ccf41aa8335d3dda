/*
 * Mutable holder for a single int that reads 0 until setPersente assigns it.
 */
package com.belnetia.dseelabsuperapp.model.event;

public class UploadEvent {
    int persente;

    public int getPersente() {
        return persente;
    }

    public void setPersente(int persente) {
        this.persente = persente;
    }
}
