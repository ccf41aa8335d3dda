/*
 * Empty class with no members; any use relies on its type alone.
 */
package com.belnetia.dseelabsuperapp.model.event;

public class DeviceEvent {
}
