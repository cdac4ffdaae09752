/*
 * Runs ResourceBundleGenerator with user.dir pointed at a temporary folder, so the locale classes
 * are written there instead of into the source tree. It then checks how many files were written,
 * compiles a sample that includes script and variant locales against the i18n and util classes,
 * and loads one class to check its locale and base type.
 */
package com.ixravio.system.i18n.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixravio.system.i18n.bundle.ResourceBundle;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.io.File;
import java.net.URLClassLoader;
import java.util.Locale;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The generator run as from the 003_i18n folder: it writes locale classes into the locales package folder, and they
 * compile and load as java.util.ResourceBundle finds them.
 */
public class ResourceBundleGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void generatedBundlesCompileAndLoad() throws Exception {
		String userDir = System.getProperty("user.dir");
		// The generator resolves its output folder from user.dir. It is redirected here and
		// restored in finally, even if the generator throws.
		System.setProperty("user.dir", folder.getRoot().getPath());
		try {
			ResourceBundleGenerator.main(new String[0]);
		}
		finally {
			System.setProperty("user.dir", userDir);
		}
		File dir = new File(folder.getRoot(), "src/main/java/com/ixravio/system/i18n/bundle/locales");
		// One file per available locale minus one, and the root class ResourceBundle.java is not
		// written.
		assertEquals(Locale.getAvailableLocales().length - 1, dir.list().length);
		assertFalse(new File(dir, "ResourceBundle.java").exists());

		File out = folder.newFolder("classes");
		// The generated classes need the i18n bundle base class and the util lookup class to
		// compile.
		String classPath = location(ResourceBundle.class) + File.pathSeparator + location(ServiceProviderLookupFacility.class);
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		String[] names = { "sr_Latn_BA", "ja_JP_JP", "bs_BA", "de_DE" };
		String[] args = new String[names.length + 4];
		args[0] = "-d";
		args[1] = out.getPath();
		args[2] = "-cp";
		args[3] = classPath;
		for (int i = 0; i < names.length; i++) {
			args[i + 4] = new File(dir, "ResourceBundle_" + names[i] + ".java").getPath();
		}
		// javac returns 0 on success, and its output goes to the standard streams.
		assertEquals(0, javac.run(null, null, null, args));

		// The test's class loader is the parent, so the generated class resolves the same
		// ResourceBundle base class as the instanceof check.
		try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] { out.toURI().toURL() }, getClass().getClassLoader())) {
			java.util.ResourceBundle bundle = (java.util.ResourceBundle) loader
					.loadClass("com.ixravio.system.i18n.bundle.locales.ResourceBundle_sr_Latn_BA").getConstructor().newInstance();
			assertEquals(Locale.forLanguageTag("sr-Latn-BA"), bundle.getLocale());
			assertTrue(bundle instanceof ResourceBundle);
		}
	}

	/**
	 * Turns the code source URL into a file path, a folder or a jar, for the compiler's class
	 * path.
	 */
	private static String location(Class<?> type) throws Exception {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}
}
