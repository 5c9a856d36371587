/*
 * Stands in for the Nokia UI API's com.nokia.mid.ui.DeviceControl (backlight control), which MicroEmulator 2.0.4 lacks.
 * The emulated device has no backlight: it lights nothing.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
    }
}
