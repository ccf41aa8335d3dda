/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class AreaInfo {
}
