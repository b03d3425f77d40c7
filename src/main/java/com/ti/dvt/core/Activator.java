/*
 * Provides the plug-in's shared instance and, when its holder class is first initialized, runs a
 * one-time setup through the implementation constructor. That setup flags scripted runs, derives
 * the install, debug-server and base directories, and publishes them as system properties and to
 * Install. It then loads the dependent plug-ins in a fixed order. The static path helpers strip a
 * leading file URL prefix, convert slashes on Windows and always return paths ending with the file
 * separator.
 */
package com.ti.dvt.core;

import com.ti.dvt.ccstudioideadapter.ActivatorUI;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {
    // The plug-in ID
    public static final String PLUGIN_ID = "com.ti.dvt.core";

    private static final String TI_DIRECTORY_NAME = "ti";
    private static final String DVT_DIRECTORY_NAME = "dvt";

    /**
     * The first call initializes Nested, which builds the Activator and then the ActivatorImpl in
     * declaration order. The JVM runs a class initializer only once, so the setup runs once per
     * class loader.
     */
    public static Activator getDefault() {
        return Nested.m_activator;
    }

    private static class Nested {
        static final Activator m_activator = new Activator();
        static final ActivatorImpl m_activatorImpl = new ActivatorImpl();   // Invoke implementation here
    }

    public Activator() {
        super();
        get();  // Forces creation of m_activatorImpl
    }

    /**
     * Returns the shared implementation instance.
     */
    protected static ActivatorImpl get() {
        return Nested.m_activatorImpl;
    }

    protected static class ActivatorImpl {
        public ActivatorImpl() {
            // This scans every live thread's stack. If a thread named "Script Runner" has a frame
            // whose class name contains "RunScript", the "scripting" property is set to "true".
            // The break leaves only the inner loop, so the remaining threads are still checked.
            Map<Thread, StackTraceElement[]> callStacks = Thread.getAllStackTraces();

            for (Map.Entry<Thread, StackTraceElement[]> callStack : callStacks.entrySet()) {

                if (callStack.getKey().getName().equals("Script Runner")) {

                    for (StackTraceElement element : callStack.getValue()) {

                        if (element.getClassName().contains("RunScript")) {
                            System.setProperty("scripting", "true");
                            break;
                        }
                    }
                }
            }

            String installDirectory = getInstallDirectory();
            String debugServerDirectory = getDebugServerDirectory();
            String baseDirectory;

            // The base directory is the parent of the debug-server directory when one is found,
            // and otherwise the parent of the install directory. For example, "/opt/x/eclipse/"
            // becomes "/opt/x/eclipse/../".
            if (debugServerDirectory != null) {
                baseDirectory = debugServerDirectory + ".." + File.separatorChar;
            }
            else {
                baseDirectory = installDirectory + ".." + File.separatorChar;
            }

            // A non-blank value already set for dvt.binDir wins. Otherwise, with base
            // "/opt/x/eclipse/../", it becomes "/opt/x/eclipse/../dvt/bin".
            String dvtBinDir_override = System.getProperty("dvt.binDir");
            if (dvtBinDir_override == null || dvtBinDir_override.trim().length() == 0) {
                // Property is not set or an empty string
                System.setProperty("dvt.binDir", baseDirectory + DVT_DIRECTORY_NAME + File.separatorChar + "bin");
            }

            String dvtDir_override = System.getProperty("dvt.dir");
            if (dvtDir_override == null || dvtDir_override.trim().length() == 0) {
                // Property is not set or an empty string
                System.setProperty("dvt.dir", baseDirectory + DVT_DIRECTORY_NAME);
            }

            // These calls hand the derived paths to Install. The workspace DVT path is the
            // workspace root plus "dvt" and a trailing separator.
            Install.setInstallDirectory(installDirectory);
            Install.setBaseDirectory(baseDirectory);
            Install.setDebugServerDirectory(debugServerDirectory);
            Install.setWorkspaceDVTDirectory(
                    ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() +
                        File.separatorChar + DVT_DIRECTORY_NAME + File.separatorChar);


            //
            // Instantiate the dependent plug-ins in order
            //
            IDEAdapterManager.getCurrentIDE();
            ActivatorUI.getDefault();
            com.ti.dvt.ideadapter.activator.Activator.getDefault();
            IDEAdapterManager.getCurrentIDE();
            com.ti.dvt.symbolmanager.Activator.getDefault();
            SymbolManager.get();
        }
    }



    /**
     * Retrieve the installation directory.
     *
     * First search the osgi.install.area property.  If not found, fall back to
     * the user directory.  Both types of file separators are accounted for.
     */
    protected static String getInstallDirectory() {

        String installDir = System.getProperty("osgi.install.area");

        // Falls back to user.dir with "ti/dvt/" appended when the OSGi property is absent.
        if (installDir == null)
            installDir = getUserDirectory();

        // Windows skips 6 characters so "file:/C:/a/" becomes "C:/a/". Other systems skip 5 so
        // that the leading slash stays: "file:/opt/a/" becomes "/opt/a/".
        if (installDir.indexOf("file:/") == 0) {    // Skip over the prefix: file:/
            int index;
            if (System.getProperty("os.name").contains("Windows")) {
                index = 6;
            }
            else {  // Linux
                index = 5;
            }
            installDir = installDir.substring(index);
        }

        if (File.separator.equals("\\")) {
            // The replacement string is regex syntax, so "\\\\" inserts a single backslash for
            // each forward slash.
            installDir = installDir.replaceAll("/", "\\\\");
        }

        // Ensure the directory string ends with the file separator
        if (installDir.charAt(installDir.length() - 1) != File.separatorChar)
            installDir += File.separatorChar;

        return installDir;
    }

    /**
     * Getting the user directory and adding on the ti/dvt directory
     */
    protected static String getUserDirectory() {
        String userDir = System.getProperty("user.dir");

        if (userDir.indexOf("file:/") == 0) {    // Skip over the prefix: file:/
            int index;
            if (System.getProperty("os.name").contains("Windows")) {
                index = 6;
            }
            else {  // Linux
                index = 5;
            }
            userDir = userDir.substring(index);
        }

        if (File.separator.equals("\\")) {
            userDir = userDir.replaceAll("/", "\\\\");
        }

        // Ensure the directory string ends with the file separator
        if (userDir.charAt(userDir.length() - 1) != File.separatorChar)
            userDir += File.separatorChar;


        // The user directory gets "ti" and "dvt" appended as subfolders: "/home/u" becomes
        // "/home/u/ti/dvt/".
        userDir += TI_DIRECTORY_NAME + File.separatorChar + DVT_DIRECTORY_NAME + File.separatorChar;

        return userDir;
    }


    /**
     * Reads the "path" key from the properties file at the "/properties" entry of the
     * com.ti.ccstudio.base bundle. It returns null when that bundle is absent or the entry does
     * not resolve. An I/O failure while opening or loading the file is rethrown unchecked, so it
     * escapes the implementation constructor.
     */
    protected static String getDebugServerDirectory() {
        String path;
        URL nativePluginUrl = null;

        try {
            Bundle bundle = Platform.getBundle("com.ti.ccstudio.base");
            if (bundle != null)
                nativePluginUrl = FileLocator.resolve(bundle.getEntry("/properties"));

            if (nativePluginUrl == null)
                return null;

            // Load the properties file
            Properties defaultProps = new Properties();
            FileInputStream in = new FileInputStream(nativePluginUrl.getPath());
            defaultProps.load(in);
            in.close();

            String propString = defaultProps.getProperty("path");

            if (propString != null && propString.length() > 0) {
                // Slashes are converted before the trailing separator is added, so on Windows the
                // result uses backslashes throughout.
                if (File.separator.equals("\\")) {
                    propString = propString.replaceAll("/", "\\\\");
                }

                path = propString + File.separatorChar;
            }
            else {
                // Returning null makes the implementation constructor derive the base directory
                // from the install directory instead.
                path = null;    // Something's wrong
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        return path;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // All setup happens during holder initialization, so start and stop only delegate to
        // Plugin.
        super.start(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }
}
