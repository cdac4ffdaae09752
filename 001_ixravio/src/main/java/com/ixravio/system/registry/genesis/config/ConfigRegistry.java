/*
 * Builds a read-only registry by parsing configuration resources into one ConfigContext tree and
 * answers lookups from its top node. The public constructor first merges every resource the class
 * loader finds under the given name. It then reads the Required list and loads each named
 * resource, failing if one is absent. Finally it reads the Optional list and skips absent ones.
 * Because visit keeps the first value set for a key, resources loaded earlier take precedence, and
 * the package-private constructor parses an explicit URL list in order with no class loader
 * lookup.
 */
package com.ixravio.system.registry.genesis.config;

import com.ixravio.system.conf.syntax.parser.Parser;
import com.ixravio.system.conf.tree.KeyNode;
import com.ixravio.system.exception.ExceptionAdapter;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.util.ArraySet;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Deprecated
public class ConfigRegistry extends Registry {
 private static final Tracer TRACER = TracerManager.getManager().getTracer(ConfigRegistry.class);

 private static final String REQUIRED_KEY = "System/Configuration/Loader/Resources/Required";
 private static final String OPTIONAL_KEY = "System/Configuration/Loader/Resources/Optional";

 /**
  * Shared by every context of this registry and wrapped unmodifiable, so the persistent and
  * read-only flags cannot be changed through it.
  */
 static final Set DEFAULT_ATTRIBUTES;
 
 static {
  Set attribs = new ArraySet(2);
  attribs.add(Registry.Attribute.PERSISTENT);
  attribs.add(Registry.Attribute.READ_ONLY);

  DEFAULT_ATTRIBUTES = Collections.unmodifiableSet(attribs);
 }

 /**
  * The scanner is closed in the finally block, so the resource is released even when parsing
  * throws.
  */
 private static KeyNode parse(URL resource) {
  Parser parser = new Parser(resource);

  try {
   return parser.parse();
  }
  finally {
   parser.getLexer().getScanner().close();
  }
 }

 /**
  * Bare file names are placed under properties/: app.conf becomes properties/app.conf, while
  * conf/app.conf has a parent directory and is used as given.
  */
 private static String decorate(String resource) {
  return new File(resource).getParent() == null ? "properties/" + resource : resource;
 }

 //bypasses resource lookup by class loader.
 ConfigRegistry(List urls) {
  root = new ConfigContext();

  if(urls.isEmpty()) {
   return;
  }

  for(Iterator itr = urls.iterator(); itr.hasNext();) {
   URL url = (URL)itr.next();

   if(TRACER.isEnabled()) {
    TRACER.trace("Parsing the URL: " + url.toExternalForm());
   }

   root.visit(parse(url).getKeys(), url);
  }
 }

 //first class loader looks up any files named as 'resource' & processes them.
 //then look for required & optional lists. If provided, such resources are loaded in order.
 public ConfigRegistry(ClassLoader loader, String resource) {
  if(loader == null) {
   loader = getClass().getClassLoader();
  }

  // A null enumeration from find is tolerated here and leaves the tree empty, so the Required and
  // Optional lookups below then find nothing.
  Enumeration enm = find(loader, resource);
  root = new ConfigContext();

  if(enm != null) {
   while(enm.hasMoreElements()) {
    URL url = (URL)enm.nextElement();

    if(TRACER.isEnabled()) {
     TRACER.trace("resource mapping: " + resource + " --> " + url.toExternalForm());
    }

    root.visit(parse(url).getKeys(), url);
   }
  }

  // The Required list is read only after the main resources are merged, so one of them must set
  // it; its entries are loaded in list order.
  Registry.Context context = root.lookup(REQUIRED_KEY);

  if(TRACER.isEnabled()) {
   TRACER.trace("detecting required resources: " + REQUIRED_KEY + ": " + ((context == null) ? 0 : context.value().count()) + " resource(s)");
  }

  if(context != null) {
   for(Iterator it = context.value().elements().iterator(); it.hasNext();) {
    resource = (String)it.next();
    resource = decorate(resource);

    if(TRACER.isEnabled()) {
     TRACER.trace("required resource: " + resource);
    }

    enm = find(loader, resource);

    // A required name that the loader cannot find aborts construction.
    if(enm.hasMoreElements() == false) {
     throw new ConfigResourceMissingException(resource);
    }

    while(enm.hasMoreElements()) {
     URL url = (URL)enm.nextElement();

     if(TRACER.isEnabled()) {
      TRACER.trace("resource mapping: " + resource + " --> " + url.toExternalForm());
     }

     root.visit(parse(url).getKeys(), url);
    }
   }
  }

  // Looked up after the required resources are merged, so one of them can supply the Optional list
  // if no earlier resource set it.
  context = root.lookup(OPTIONAL_KEY);

  if(TRACER.isEnabled()) {
   TRACER.trace("detecting optional resources: " + OPTIONAL_KEY + ": " + ((context == null) ? 0 : context.value().count()) + " resource(s)");
  }

  if(context != null) {
   for(Iterator it = context.value().elements().iterator(); it.hasNext();) {
    resource = (String)it.next();
    resource = decorate(resource);

    if(TRACER.isEnabled()) {
     TRACER.trace("optional resource: " + resource);
    }

    enm = find(loader, resource);

    if(enm.hasMoreElements()) {
     while(enm.hasMoreElements()) {
      URL url = (URL)enm.nextElement();

      if(TRACER.isEnabled()) {
       TRACER.trace("resource mapping: " + resource + " --> " + url.toExternalForm());
      }

      root.visit(parse(url).getKeys(), url);
     }
    }
    else {
     if(TRACER.isEnabled()) {
      TRACER.trace("skipping: " + resource);
     }
    }
   }
  }
 }

 //default classloader is registry's classloader.
 public ConfigRegistry(String resource) {
  this(null, resource);
 }

 //overridable resource lookup.
 protected Enumeration find(ClassLoader loader, String resource) {
  try {
   return loader.getResources(resource);
  }
  catch(IOException e) {
   throw new ExceptionAdapter(e);
  }
 }

 /**
  * The top node has no root, so absolute and relative paths both resolve from it.
  */
 public Registry.Context lookup(String path) {
  return root.lookup(path);
 }

 private ConfigContext root;

}
