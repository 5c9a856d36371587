/*
 * Stands in for JSR-135's javax.microedition.media.control.GUIControl, which MicroEmulator 2.0.4 lacks.
 * Only the members that the app's player code uses.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);
}
