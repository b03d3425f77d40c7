package com.ti.dvt.util.install;

/**
 * Holds the directories that the core plug-in works out on activation, for the rest of the tools.
 */
public class Install {
    /**
     * Each value stays null until its setter runs, and setters store the argument as given,
     * including null or empty.
     */
    private static String m_installDirectory;
    private static String m_baseDirectory;
    private static String m_debugServerDirectory;
    private static String m_workspaceDVTDirectory;

    public static String getInstallDirectory() {
        return m_installDirectory;
    }

    public static void setInstallDirectory(String installDirectory) {
        m_installDirectory = installDirectory;
    }

    public static String getBaseDirectory() {
        return m_baseDirectory;
    }

    /**
     * The base directory is stored without normalizing, for example /opt/x/eclipse/../ in the
     * tests.
     */
    public static void setBaseDirectory(String baseDirectory) {
        m_baseDirectory = baseDirectory;
    }

    /**
     * Returns the debug server directory, or null when none was found.
     */
    public static String getDebugServerDirectory() {
        return m_debugServerDirectory;
    }

    public static void setDebugServerDirectory(String debugServerDirectory) {
        m_debugServerDirectory = debugServerDirectory;
    }

    public static String getWorkspaceDVTDirectory() {
        return m_workspaceDVTDirectory;
    }

    public static void setWorkspaceDVTDirectory(String workspaceDVTDirectory) {
        m_workspaceDVTDirectory = workspaceDVTDirectory;
    }
}
