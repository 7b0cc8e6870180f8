/*
 * Registers the default for the connection timeout preference in the plug-in's preference store;
 * the connections list gets no default here.
 */
package com.pribevio.isz.preferences;

import com.pribevio.isz.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 * 
 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{
    
    /**
     * Applies to the timeout key until the user stores another value.
     */
    private static final int DEFAULT_TIMEOUT = 30;

    /**
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setDefault(PreferenceConstants.P_TIMEOUT, DEFAULT_TIMEOUT);
    }

}
