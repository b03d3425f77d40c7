/*
 * Starts the Eclipse runtime from the built config.ini, with temporary configuration and workspace
 * areas. Each test checks the system properties and Install directories that activating the core
 * plug-in sets. Properties are snapshotted before each test and restored after it, once the
 * framework has been shut down.
 */
package com.ti.dvt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * Starts the packaged plug-in in the Eclipse runtime, with the bundles of the shipped config.ini.
 */
class ActivatorTest {
    /**
     * A URL with the file: scheme; the tests expect the scheme dropped, giving /opt/x/eclipse/ and
     * derived paths such as /opt/x/eclipse/../dvt.
     */
    private static final String INSTALL_AREA = "file:/opt/x/eclipse/";

    @TempDir
    Path m_dir;
    private Properties m_saved;

    @BeforeEach
    void saveProperties() {
        // Cloned because start and the tests change global system properties that later tests
        // would otherwise inherit.
        m_saved = (Properties) System.getProperties().clone();
    }

    @AfterEach
    void stopRuntime() throws Exception {
        // Shut down first, so that the next test's startup builds a new framework.
        EclipseStarter.shutdown();
        System.setProperties(m_saved);
    }

    /**
     * Starts the runtime with the shipped configuration plus the given bundles and returns the
     * plug-in's bundle.
     */
    private Bundle start(String extraBundles) throws Exception {
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(Path.of("target/configuration/config.ini"))) {
            config.load(in);
        }
        for (String key : config.stringPropertyNames())
            System.setProperty(key, config.getProperty(key));
        // Appended as given, so extraBundles must begin with a comma, as in
        // ,reference:file:/abs/dir.
        System.setProperty("osgi.bundles", config.getProperty("osgi.bundles") + extraBundles);
        System.setProperty("osgi.syspath", Path.of("target/plugins").toAbsolutePath().toString());
        // Both areas sit under the temporary directory; the workspace area is expected back as
        // workspace/dvt/ from getWorkspaceDVTDirectory.
        String[] args = { "-configuration", m_dir.resolve("configuration").toString(),
            "-data", m_dir.resolve("workspace").toString() };
        for (Bundle bundle : EclipseStarter.startup(args, null).getBundles()) {
            if (bundle.getSymbolicName().equals(Activator.PLUGIN_ID)) {
                // Fails unless activation has finished; a bundle that is not installed reaches the
                // AssertionError below instead.
                assertEquals(Bundle.ACTIVE, bundle.getState());
                return bundle;
            }
        }
        throw new AssertionError(Activator.PLUGIN_ID + " is not installed");
    }

    private static Object install(Bundle bundle, String getter) throws Exception {
        // Loaded through the bundle because its Install class holds the static fields that
        // activation set; the copy on the test class path may be a separate class with unset
        // fields.
        return bundle.loadClass("com.ti.dvt.util.install.Install").getMethod(getter).invoke(null);
    }

    @Test
    void activationWithoutBasePluginUsesInstallArea() throws Exception {
        // With no base plug-in, dvt.dir is the install area plus ../dvt and binDir adds /bin.
        // Scripting stays unset because start runs off the Script Runner thread.
        System.setProperty("osgi.install.area", INSTALL_AREA);
        Bundle bundle = start("");

        assertEquals("/opt/x/eclipse/../dvt", System.getProperty("dvt.dir"));
        assertEquals("/opt/x/eclipse/../dvt/bin", System.getProperty("dvt.binDir"));
        assertEquals("/opt/x/eclipse/", install(bundle, "getInstallDirectory"));
        assertEquals("/opt/x/eclipse/../", install(bundle, "getBaseDirectory"));
        assertNull(install(bundle, "getDebugServerDirectory"));
        assertEquals(m_dir.resolve("workspace") + "/dvt/", install(bundle, "getWorkspaceDVTDirectory"));
        assertNull(System.getProperty("scripting"));
    }

    @Test
    void basePluginNamesDebugServer() throws Exception {
        // A reference: location installs the directory in place; its debug server path also gives
        // the base directory once ../ is appended.
        Bundle bundle = start(",reference:file:" + Path.of("stubs/com.ti.ccstudio.base").toAbsolutePath());

        assertEquals("/opt/ti/base/debugserver/", install(bundle, "getDebugServerDirectory"));
        assertEquals("/opt/ti/base/debugserver/../", install(bundle, "getBaseDirectory"));
    }

    @Test
    void basePluginWithoutPathFallsBackToInstallArea() throws Exception {
        // Only the manifest and an empty properties file are copied, so the base plug-in resolves
        // but names no debug server path.
        Path base = Files.createDirectories(m_dir.resolve("base/META-INF")).getParent();
        Files.copy(Path.of("stubs/com.ti.ccstudio.base/META-INF/MANIFEST.MF"), base.resolve("META-INF/MANIFEST.MF"));
        Files.createFile(base.resolve("properties"));
        System.setProperty("osgi.install.area", INSTALL_AREA);
        Bundle bundle = start(",reference:file:" + base);

        assertNull(install(bundle, "getDebugServerDirectory"));
        assertEquals("/opt/x/eclipse/../", install(bundle, "getBaseDirectory"));
    }

    @Test
    void userSetDirectoryIsKeptAndEmptyOneReplaced() throws Exception {
        // A non-empty preset dvt.dir survives activation, while the empty dvt.binDir counts as
        // unset and is recomputed.
        System.setProperty("osgi.install.area", INSTALL_AREA);
        System.setProperty("dvt.dir", "/my/dvt");
        System.setProperty("dvt.binDir", "");
        start("");

        assertEquals("/my/dvt", System.getProperty("dvt.dir"));
        assertEquals("/opt/x/eclipse/../dvt/bin", System.getProperty("dvt.binDir"));
    }

    @Test
    void startFromScriptRunnerSetsScripting() throws Exception {
        // Runs start on a thread named Script Runner; get waits for it and rethrows any failure
        // from start.
        class RunScript extends FutureTask<Bundle> {
            RunScript() {
                super(() -> start(""));
            }
        }
        RunScript runScript = new RunScript();
        new Thread(runScript, "Script Runner").start();
        runScript.get();

        assertEquals("true", System.getProperty("scripting"));
    }

    @Test
    void installDirectoryWithoutRuntime() {
        // Works without a runtime: a missing trailing slash is added, and with no install area the
        // result is user.dir plus /ti/dvt/.
        System.setProperty("osgi.install.area", "file:/opt/x/eclipse");
        assertEquals("/opt/x/eclipse/", Activator.getInstallDirectory());

        System.clearProperty("osgi.install.area");
        assertEquals(System.getProperty("user.dir") + "/ti/dvt/", Activator.getInstallDirectory());
    }
}
