/*
 * Keeps one plug-in instance, created when the class loads, which getDefault returns to every
 * caller.
 */
package com.ti.dvt.symbolmanager;

import org.eclipse.core.runtime.Plugin;

/**
 * The symbol manager plug-in.
 */
public class Activator extends Plugin {
    private static final Activator m_activator = new Activator();

    public static Activator getDefault() {
        return m_activator;
    }
}
