package com.garnera.iden.multimedia;

/**
 * The Lighting class is static and controls the lighting of the device.
 * Lighting can be controlled for the following resources:
 * <blockquote>
 * <table border=1 cellspacing=0 cellpadding=8 summary="Resource">
 * <tr>
 * <th align=left>Resource</th>
 * <th align=left>Description</th>
 * </tr>
 * <tr>
 * <td>LIGHT_DISPLAY</td>
 * <td>The main display of the device.</td>
 * </tr>
 * <tr>
 * <td>LIGHT_KEYPAD</td>
 * <td>The lights behind the keypad of the device.</td>
 * </tr>
 * <tr>
 * <td>LIGHT_STATUS</td>
 * <td>The status light of the device.</td>
 * </tr>
 * <tr>
 * <td>LIGHT_CALL_INDICATOR</td>
 * <td>The call indicator light, handled like the status light.</td>
 * </tr>
 * </table>
 * </blockquote>
 * The display and keypad accept LIGHT_STATE_ON or LIGHT_STATE_OFF; the status
 * and call indicator lights accept the states 0 to 7 (off and the colours).
 * Other states throw an IllegalStateException.
 * 
 * <p>In order to turn on or off the lighting of multiple resources, call
 * setLighting once for each resource.</p>
 * 
 * @see com.garnera.iden.multimedia.Lighting#javaOverRideLighting(boolean javaTitle)
 * 
 */
public class Lighting {
    /**
     * The status light is off.
     */
    public static final int STATUS_OFF = 0x00;

    /**
     * The status light is green.
     */
    public static final int STATUS_GREEN = 0x01;

    /**
     * The status light is red.
     */
    public static final int STATUS_RED = 0x02;

    /**
     * The status light is amber.
     */
    public static final int STATUS_AMBER = 0x03;

    /**
     * The main display of the handset.
     */
    public static final int LIGHT_DISPLAY = 1;

    /**
     * The keypad back lights.
     */
    public static final int LIGHT_KEYPAD = 2;

    /**
     * The status light usually on the phone.
     */
    public static final int LIGHT_STATUS = 3;

    /**
     * The call indicator light; it accepts the same states as the status
     * light.
     */
    public static final int LIGHT_CALL_INDICATOR = 4;

    /**
     * Turns the light on with a value of 255, setting only works in DISPLAY, or
     * KEYPAD.
     */
    public static final int LIGHT_STATE_ON = 0xFF;

    /**
     * Turns the light off, only works in DISPLAY, or KEYPAD
     */
    public static final int LIGHT_STATE_OFF = 0;

    /**
     * Turn the status light to GREEN Only works in STATUS
     */
    public static final int LIGHT_STATE_GREEN = 1;

    /**
     * Turn the status light to RED Only works in STATUS
     */
    public static final int LIGHT_STATE_RED = 2;

    /**
     * Turn the status light to BLUE Only works in STATUS
     */
    public static final int LIGHT_STATE_BLUE = 4;

    /**
     * Turn the status light to YELLOW Only works in STATUS
     */
    public static final int LIGHT_STATE_YELLOW = 3;

    /**
     * Turn the status light to CYAN Only works in STATUS
     */
    public static final int LIGHT_STATE_CYAN = 5;

    /**
     * Turn the status light to MAGENTA Only works in STATUS
     */
    public static final int LIGHT_STATE_MAGENTA = 6;

    /**
     * Turn the status light to WHITE Only works in STATUS
     */
    public static final int LIGHT_STATE_WHITE = 7;

    /**
     * These indexes must stay equal to the values setLighting sends to setLighting0: 0 for both
     * status lights, and LIGHT_DISPLAY and LIGHT_KEYPAD unchanged.
     */
    private static final int STATUS_LIGHT = 0x0;

    private static final int DISPLAY_LIGHT = 0x1;

    private static final int KEYPAD_LIGHT = 0x2;

    // Constructor
    private Lighting() {
    }
    
    /**
     * Returns the ambient light level; this implementation always returns 0.
     */
    public static int getPhotoSensorLevel() {
        return 0;
    }

    /**
     * Applies a state to a light; does nothing in this implementation.
     * 
     * @param lights the internal light index
     * @param turnOn the state to apply
     */

    static void setLighting0(int lights, int turnOn) {
    }

    /**
     * @param javaTitle whether Java alone controls the lights; ignored in this
     *            implementation
     */
    public static void javaOverRideLighting(boolean javaTitle) {
    }

    /**
     * This function call allows to turn on and off the resources using the
     * device.
     * 
     * @param light -
     *            The selected LIGHT resoure to act upon.
     *            <p>
     * @param state -
     *            The selected State of a resource.
     *            </p>
     * @see com.garnera.iden.multimedia.Lighting#LIGHT_DISPLAY
     *      com.garnera.iden.multimedia.Lighting#LIGHT_KEYPAD
     */
    public static void setLighting(int light, int state)
            throws IllegalStateException {
        switch (light) {
        case LIGHT_DISPLAY:
        case LIGHT_KEYPAD:
            // Only the two exact levels are accepted, 255 or 0. An in-between value such as 128
            // throws rather than dimming.
            if ((state == LIGHT_STATE_ON || state == LIGHT_STATE_OFF)) {
                // The public constant is passed straight through as the internal index. This works
                // because LIGHT_DISPLAY and LIGHT_KEYPAD equal DISPLAY_LIGHT and KEYPAD_LIGHT (1
                // and 2).
                setLighting0(light, state);
            } else {
                // IllegalStateException is unchecked, so callers compile without a try block even
                // though the method declares it.
                throw new IllegalStateException(
                        "Invalid State for selected light.!");
            }
            break;
        case LIGHT_STATUS:
        case LIGHT_CALL_INDICATOR:
            // Accepts 0 to 7 inclusive, from STATUS_OFF through LIGHT_STATE_WHITE. STATUS_AMBER
            // and LIGHT_STATE_YELLOW are both 3 and give the same state. A value such as 8 or -1
            // throws.
            if (state >= STATUS_OFF && state <= LIGHT_STATE_WHITE) {
                // Both the status light and the call indicator map to internal index 0, so setting
                // either one changes the same light.
                setLighting0(STATUS_LIGHT, state);
            } else {
                throw new IllegalStateException(
                        "Invalid State for selected light.!");
            }
            break;
        // An unknown light number is ignored without an exception, so callers get no sign that
        // nothing was changed.
        default:
            break;
        } // switch(...)
    }

    /**
     * Turn on the back light on the display. This method calls for the state to
     * be "On" or here at level 255 of the display.
     */
    public static void backlightOn() {
        setLighting(LIGHT_DISPLAY, LIGHT_STATE_ON);
    }

    /**
     * Turn off the back light on the display. This method calls for the display
     * to be set to OFF.
     */
    public static void backlightOff() {
        setLighting(LIGHT_DISPLAY, LIGHT_STATE_OFF);
    }

    /**
     * Turn on the back lights on the keypad. This method calls for the state to
     * be "ON" or here at level 255.
     */
    public static void keypadLightOn() {
        setLighting(LIGHT_KEYPAD, LIGHT_STATE_ON);
    }

    /**
     * Turn off the back lights on the keypad. This method calls for the
     * state to be "OFF" or here at level 0.
     */
    public static void keypadLightOff() {
        setLighting(LIGHT_KEYPAD, LIGHT_STATE_OFF);
    }

    /**
     * Sets the status light to the given state (0 to 7).
     * 
     * @param state
     *            The state of the status light.
     * @see com.garnera.iden.multimedia.Lighting#STATUS_OFF,
     *      com.garnera.iden.multimedia.Lighting#STATUS_AMBER,
     *      com.garnera.iden.multimedia.Lighting#STATUS_GREEN,
     *      com.garnera.iden.multimedia.Lighting#STATUS_RED
     */
    public static void setStatusLight(int state) {
        // Goes through setLighting, so a state outside 0 to 7 throws IllegalStateException here as
        // well.
        setLighting(LIGHT_STATUS, state);
    }
}
