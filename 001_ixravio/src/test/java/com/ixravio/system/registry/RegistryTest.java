/*
 * Tests build registries from class loaders and check values, child contexts, the printed text
 * form and how several sources merge. loaderWith writes one extra settings file under properties/
 * in a new temporary folder and puts that folder behind the test class path. Because the shipped
 * settings are found first, a value from the extra file only takes effect for keys the shipped
 * files lack. The registrar test selects its BindingRegistrar by a system property and clears it
 * afterwards, so the other tests build registries without it.
 */
package com.ixravio.system.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.system.conf.syntax.SyntaxException;
import com.ixravio.system.registry.genesis.Binding;
import com.ixravio.system.registry.genesis.BindingContext;
import com.ixravio.system.registry.genesis.BindingRegistrar;
import com.ixravio.system.registry.genesis.RegistryImpl;
import com.ixravio.system.registry.genesis.config.ConfigRegistry;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The registry as the program finds it (services entry, RegistryImpl, the shipped settings files),
 * its text form read back, and the rules of merging settings from several sources.
 */
public class RegistryTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A class loader that finds, after the class path, the given files under properties/. */
  private ClassLoader loaderWith(String name, String text) throws IOException {
    // A new folder for each call, so two loaders in one test never see each other's files.
    File dir = folder.newFolder();
    File file = new File(dir, "properties/" + name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    // URLClassLoader asks its parent first, so the shipped resources on the class path come before
    // this folder's file.
    return new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
  }

  /**
   * contexts returns a list of unknown element type, so each element is cast to read its name.
   */
  private static List<String> names(List<?> contexts) {
    List<String> names = new ArrayList<String>();
    for (Object context : contexts) {
      names.add(((Registry.Context) context).name());
    }
    return names;
  }

  @Test
  public void registryReadsTheShippedSettings() {
    Registry registry = Registry.registry();
    assertTrue(registry instanceof RegistryImpl);
    // Registry.registry() hands back the same instance on each call.
    assertSame(registry, Registry.registry());

    assertEquals("High", registry.value("/Config/System/Enterprise/Client/Transport/Bus/Ports/Exposure").get());
    // The key as DefaultFormatterFactory builds it.
    String key = Keys.constructAbsoluteKey("/Default/System/Enterprise/Data/Formatter", "Standard", "Class");
    assertEquals("com.ixravio.system.enterprise.data.internal.StandardFormatter", registry.value(key).get());

    Registry.Context bus = registry.lookup("Config/System/Enterprise/Client/Transport/Bus");
    assertEquals("Config/System/Enterprise/Client/Transport/Bus", bus.path());
    // The lowercase and uppercase spelling still finds the value of Packets/Size.
    assertEquals("2048", bus.value("packets/SIZE").get()); // names match without regard to case
    assertEquals(Arrays.asList("Exposure", "IdleThreshold", "Limit"), names(bus.contexts("Ports")));

    List<?> interceptors = registry.contexts("Default/System/Enterprise/Client/Interceptor");
    assertEquals(Arrays.asList("activity-logger", "counting", "measurements"), names(interceptors));

    assertNull(registry.lookup("Config/No/Such"));
    // A missing value is the NULL_VALUE sentinel, compared by identity, while lookup gives null
    // and contexts gives an empty list.
    assertSame(Registry.NULL_VALUE, registry.value("Config/No/Such"));
    assertTrue(registry.contexts("Config/No/Such").isEmpty());
    try {
      bus.value("Packets/Size").set("512");
      fail("the registry is read-only");
    } catch (ContextUnmodifiableException expected) {
      // The reported context is the bus path joined with the relative name as the caller spelled
      // it.
      assertEquals("Config/System/Enterprise/Client/Transport/Bus/Packets/Size", expected.getContext());
    }

    // The printed form indents nested contexts with spaces, quotes string values and writes {} for
    // a context without children.
    assertTrue(registry.toString().contains("\n            PrimaryDomain = \"example_domain\" {}\n"));
  }

  @Test
  public void printedRegistryReadsBackAsTheSameTree() throws IOException {
    // Settings in web.ixravio land under Default, as the later read of Default/Test/List shows;
    // the list mixes a quoted value, a bare value and an empty string.
    Registry registry = new RegistryImpl(loaderWith("web.ixravio",
        "Test/List = \"a b\", c, \"\" { Empty; Nested = x {} }"));
    String printed = registry.toString();
    // The bare c is printed quoted and the empty string is kept as an element.
    assertTrue(printed, printed.contains("List = \"a b\", \"c\", \"\" {\n"));

    // ConfigRegistry reads only the named resource, so an identical toString shows that the
    // printed text parses back to the same tree.
    Registry read = new ConfigRegistry(loaderWith("printed.ixravio", printed), "properties/printed.ixravio");
    assertEquals(printed, read.toString());
    assertEquals(Arrays.asList("a b", "c", ""), read.value("Default/Test/List").elements());
  }

  @Test
  public void copiesOnTheClassPathMergeAndTheFirstValueWins() throws IOException {
    Registry registry = new RegistryImpl(loaderWith("config.ixravio",
        "System/Enterprise { PrimaryDomain = other; Client/Transport/Connections/Limit = 5; Added = yes }"));
    // The shipped PrimaryDomain and Limit values win over the extra file's; Added, which exists
    // only in the extra file, is merged in.
    assertEquals("example_domain", registry.value("Config/System/Enterprise/PrimaryDomain").get());
    assertEquals("-1", registry.value("Config/System/Enterprise/Client/Transport/Connections/Limit").get());
    assertEquals("yes", registry.value("Config/System/Enterprise/Added").get());
    assertEquals("High", registry.value("Config/System/Enterprise/Client/Transport/Bus/Ports/Exposure").get());
  }

  @Test
  public void settingsWithASyntaxErrorFailWithFileAndLine() throws IOException {
    ClassLoader loader = loaderWith("config.ixravio", "System {\n    Broken =\n}\n");
    try {
      new RegistryImpl(loader);
      fail("a syntax error must fail");
    } catch (SyntaxException expected) {
      String message = expected.getMessage();
      assertTrue(message, message.endsWith("properties/config.ixravio:3: expected a value of 'Broken' but found '}'"));
    }
  }

  /** Hands out new bindings on every call: a low and a high priority one under /Test. */
  public static class Registrar implements BindingRegistrar {
    /**
     * Counts create calls across all bindings and registries, and is reset before use.
     */
    static int creates;

    public Binding[] getBindings() {
      // New Binding objects on each call, so a binding kept by one registry cannot be reused by
      // the next.
      return new Binding[] { binding(0, "low"), binding(1, "high") };
    }

    private static Binding binding(int priority, final String value) {
      Binding binding = new Binding() {
        public BindingContext[] create() {
          creates++;
          BindingContext key = new BindingContext("Key");
          key.getValues().add(value);
          return new BindingContext[] { key };
        }
      };
      // The root path puts the created Key context at /Test/Key.
      binding.setRootPath("Test");
      binding.setPriority(priority);
      return binding;
    }
  }

  @Test
  public void registrarBindingsMergeByPriorityAndAreRemovedAfterwards() {
    String property = BindingRegistrar.class.getName();
    // The property, named after the BindingRegistrar interface, names the registrar class that
    // RegistryImpl uses; the finally block clears it.
    System.setProperty(property, Registrar.class.getName());
    try {
      Registrar.creates = 0;
      Registry first = new RegistryImpl(getClass().getClassLoader());
      Registry second = new RegistryImpl(getClass().getClassLoader());
      // Priority 1 beats priority 0, so "high" is the value at /Test/Key.
      assertEquals("high", first.value("/Test/Key").get());
      assertEquals("high", second.value("/Test/Key").get());
      // The shipped settings are still present next to the registrar's bindings.
      assertEquals("example_domain", second.value("/Config/System/Enterprise/PrimaryDomain").get());
      // Each registry created only its own two bindings: none was left behind by the first.
      assertEquals(4, Registrar.creates);
    } finally {
      System.clearProperty(property);
    }
  }
}
