package com.ti.dvt.symbolmanager;

/**
 * Manages the symbols of the programs that the tools work on.
 */
public class SymbolManager {
    /**
     * Made when the class is initialized; get never returns null.
     */
    private static final SymbolManager m_symbolManager = new SymbolManager();

    public static SymbolManager get() {
        return m_symbolManager;
    }
}
