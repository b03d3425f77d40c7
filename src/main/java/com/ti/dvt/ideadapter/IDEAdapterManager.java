package com.ti.dvt.ideadapter;

/**
 * Manages the adapter to the IDE that the tools run in.
 */
public class IDEAdapterManager {
    /**
     * Every caller gets this same instance, and it is never replaced.
     */
    private static final IDEAdapterManager m_currentIDE = new IDEAdapterManager();

    /**
     * Returns the current IDE, created once on first use.
     */
    public static IDEAdapterManager getCurrentIDE() {
        return m_currentIDE;
    }
}
