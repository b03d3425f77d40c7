package com.ti.dvt.ccstudioideadapter;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in that adapts the tools to the IDE's user interface.
 */
public class ActivatorUI extends Plugin {
    /**
     * Created when the class is initialized; getDefault never returns null.
     */
    private static final ActivatorUI m_activator = new ActivatorUI();

    public static ActivatorUI getDefault() {
        return m_activator;
    }
}
