package com.pribevio.isz.preferences;

/**
 * Constants used in the preferences dialog.
 *
 */
public final class PreferenceConstants
{

    /** Connections preference key. */
    public static final String P_CONNECTIONS = "connectionsPreference";

    /** Timeout preference key. */
    public static final String P_TIMEOUT = "timeout";

    /**
     * Constants holder; not instantiable.
     */
    private PreferenceConstants()
    {
    }
}
