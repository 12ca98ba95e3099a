/*
 * Integer codes for message types and string key names, kept in one interface so every class that
 * uses them shares the same values.
 */
package com.tallavex.mdgnetfr;

public interface Constants {
    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
}
