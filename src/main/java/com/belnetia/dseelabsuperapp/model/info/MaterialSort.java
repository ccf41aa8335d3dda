/*
 * The constructor sets the public name, length string and times; id is not a parameter and stays
 * -1 until assigned directly.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class MaterialSort {
    public String name;
    public String contentLength;
    public int times;
    public int id = -1;
    public MaterialSort(String name, String contentLength, int times){
        this.name = name;
        this.contentLength = contentLength;
        this.times = times;
    }
}
