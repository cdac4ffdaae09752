package com.ixravio.system.i18n.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * A class that generates implementations of {@link ResourceBundle} for all avalable {@link Locale}s.
 */
public final class ResourceBundleGenerator {
   /**
    * The destination directory.
    */
   private final File destination;

   /**
    * The default package location.
    */
   private static final String PACKAGE_LOCATION = "src\\main\\java\\com\\ixravio\\system\\i18n\\bundle\\locales\\";

   /**
    * An empty-arg constructor.
    */
   ResourceBundleGenerator() {
      // The path resolves against the user.dir system property. The backslash-separated constant
      // is converted so the path also works on systems whose separator is not a backslash.
      this.destination = new File(System.getProperty("user.dir"), PACKAGE_LOCATION.replace("\\", File.separator));
   }

   /**
    * Explicitly-defined constructor.
    * 
    * @param destination - a {@link File} directory where the artifacts are written.
    */
   ResourceBundleGenerator(final File destination) {
      this.destination = destination;
   }

   /**
    * @return an accessor for the destination of the generated files.
    */
   File getDestination() {
      return this.destination;
   }

   /**
    * This method will yield a fully-quailified <i>locale name</i> for the specified {@link Locale}.
    * 
    * @param locale - a {@link Locale} for which a fully-quailified name is to be defined.
    * @return a {@link String} that is the fuully-qualified <i>locale name</i> for the <tt>locale</tt>.
    */
   String fullLocaleName(final Locale locale) {
      // The language, script, country and variant codes, as java.util.ResourceBundle names its
      // bundles: "en_US", "sr_Latn_BA", "ja_JP_JP".
      final java.util.ResourceBundle.Control control = java.util.ResourceBundle.Control.getControl(java.util.ResourceBundle.Control.FORMAT_DEFAULT);
      return control.toBundleName("", locale).substring(1);
   }

   /**
    * This method will yield a normalized name for the specified {@link Locale}: its <i>locale name</i> converted to <i>upper case</i>.
    * 
    * @param locale - a {@link Locale} for which a normalized name is to be defined.
    * @return a {@link String} that is the normalized <i>locale name</i> for the <tt>locale</tt>.
    */
   String normalizeLocaleDisplayName(final Locale locale) {
      // Built from the locale's codes, which are always valid in a Java constant name: "EN_US".
      return this.fullLocaleName(locale).toUpperCase(Locale.ROOT);
   }

   /**
    * Writes the bundle for the specified locale.
    * 
    * @param locale - a {@link Locale} for which a {@link ResourceBundle} is to be derived.
    * @throws IOException
    */
   void writeBundle(final Locale locale) throws IOException {
      System.out.println("Writing bundle for: " + locale);

      final String localeBundle = this.generateBundle(locale);
      FileWriter fStream = null;
      try {
         // The file name and the generated class name are built by the same method, so the public
         // class name always matches its file name.
         fStream = new FileWriter(new File(this.destination, "ResourceBundle_" + this.fullLocaleName(locale) + ".java"));
         fStream.write(localeBundle);
         fStream.close();
         fStream = null;
      }
      finally {
         // A failure while closing is swallowed so it cannot replace an exception already thrown
         // while writing.
         try {
            if (fStream != null) {
               fStream.close();
            }
         }
         catch (final IOException e) {
            // Nothing to do.
         }
      }
   }

   /**
    * Generates the resource bundle for the requested <tt>locale</tt> and returns is as a {@link String}.
    * 
    * @param locale - a {@link Locale} for which the {@link ResourceBundle} definition is to be returned.
    * @return a {@link String} that contains all of the definition for the {@link ResourceBundle}.
    */
   private String generateBundle(final Locale locale) {
      final String fullyQualifiedLocaleName = this.fullLocaleName(locale);
      final String normalizedDisplayName = this.normalizeLocaleDisplayName(locale);
      // The whole source is built in memory before any file is opened, so a failure during
      // generation leaves no partly written file.
      final StringWriter sw = new StringWriter(1024);
      final PrintWriter writer = new PrintWriter(sw);

      writer.println("// Generated with ResourceBundleGenerator running with Java version " + System.getProperty("java.version") + " from " +
         System.getProperty("java.vendor"));
      writer.println();
      writer.println("package " + "com.ixravio.system.i18n.bundle.locales;");
      writer.println();
      writer.println("import java.util.Locale;");
      writer.println();
      writer.println("import " + "com.ixravio.system.i18n.bundle.ResourceBundle;");
      writer.println();
      writer.println("/**");
      writer.println(" * A {@link ResourceBundle} implementation for the {@link #" + normalizedDisplayName + " " + locale.getDisplayName() + " locale}.");
      writer.println(" * ");
      writer.println(" * @author ResourceBundleGenerator");
      writer.println(" */");
      writer.println("public class ResourceBundle_" + fullyQualifiedLocaleName + " extends ResourceBundle {");
      writer.println();
      writer.println("   /**");
      writer.println("    * Constant for " + locale.getDisplayName() + " {@link Locale} ({@code " + fullyQualifiedLocaleName + "}).");
      writer.println("    * ");
      writer.println("    * @see Locale");
      writer.println("    */");
      // The constant rebuilds the locale from its language tag, script and extensions included, so
      // the generated class does not depend on display names at runtime.
      writer.println("   public static final Locale " + normalizedDisplayName + " = Locale.forLanguageTag(\"" + locale.toLanguageTag() + "\");");
      writer.println();
      writer.println("   /**");
      writer.println("    * Nullary constructor per specification.");
      writer.println("    */");
      writer.println("   public ResourceBundle_" + fullyQualifiedLocaleName + "() {");
      writer.println("       super(" + normalizedDisplayName + ");");
      writer.println("   }");
      writer.println("}");

      writer.flush();
      return sw.getBuffer().toString();
   }

   /**
    * This method will generate {@link ResourceBundle} implementations for all available {@link Locale}s defined for this runtime.
    * 
    * @throws IOException
    */
   void generateBundles() throws IOException {
      // One bundle file is written per locale this runtime reports, so the output set depends on
      // the JVM that runs the tool.
      final Locale[] locales = Locale.getAvailableLocales();
      this.destination.mkdirs();
      for (final Locale locale : locales) {
         // The root locale is served by the hand-written base class locales.ResourceBundle.
         if (!locale.equals(Locale.ROOT)) {
            this.writeBundle(locale);
         }
      }
   }

   /**
    * Entry point of the application.
    * 
    * @param args - an array of {@link String}s, the arguments passed in at the command line - 0 length.
    * @throws IOException
    */
   public static void main(final String[] args) throws IOException {
      final ResourceBundleGenerator generator = new ResourceBundleGenerator();
      generator.generateBundles();
   }
}
