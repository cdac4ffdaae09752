/*
 * Builds a read-only registry from Java properties resources. Each dot-separated key becomes a
 * chain of nested contexts whose last node holds the property value. The constructor loads every
 * resource the class loader finds under the given name and feeds each entry to visit on one shared
 * top context. Contexts and values reject every change with ContextUnmodifiableException. Unlike
 * the configuration registry, a later resource overwrites an earlier value for the same key, and
 * absolute lookups reach the top context through the enclosing registry instance.
 */
package com.ixravio.system.registry.genesis.properties;

import com.ixravio.system.exception.ExceptionAdapter;
import com.ixravio.system.registry.ContextUnmodifiableException;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.util.ArrayMap;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.collections.EnumerationAssistant;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

@Deprecated
public class PropertiesRegistry extends Registry {
 static final Set DEFAULT_ATTRIBUTES;
 
 static {
  Set attribs = new ArraySet(2);
  attribs.add(Registry.Attribute.PERSISTENT);
  attribs.add(Registry.Attribute.READ_ONLY);

  DEFAULT_ATTRIBUTES = Collections.unmodifiableSet(attribs);
 }

 /**
  * Holds either no element or exactly one property string in an unmodifiable list; every mutator
  * throws and names the owning context's path.
  */
 private static class _Value implements Registry.Value {
  private _Context context;
  private List elements;

  private _Value(_Context context) {
   this.context = context;
   elements = Collections.EMPTY_LIST;
  }

  private _Value(_Context context, String value) {
   this.context = context;

   if(value == null) {
    elements = Collections.EMPTY_LIST;
   }
   else {
    elements = new ArrayList(1);
    elements.add(value);

    elements = Collections.unmodifiableList(elements);
   }
  }

  public int count() {
   return elements.size();
  }

  public List elements() {
   return elements;
  }

  public String get(int index) {
   return (String)elements.get(index);
  }

  /**
   * Returns null for a node that exists only as a path prefix, such as a when only a.b=1 was
   * loaded.
   */
  public String get() {
   return (elements.size() > 0) ? get(0) : null;
  }

  public void add(String element) {
   throw new ContextUnmodifiableException(context.path());
  }

  public void add(Collection elements) {
   throw new ContextUnmodifiableException(context.path());
  }

  public void set(String element) {
   throw new ContextUnmodifiableException(context.path());
  }

  public void set(Collection elements) {
   throw new ContextUnmodifiableException(context.path());
  }

  public void clear() {
   throw new ContextUnmodifiableException(context.path());
  }

  public String toString() {
   return elements.toString();
  }

 }

 /**
  * Non-static so that lookup can reach the registry's root for absolute paths.
  */
 private class _Context implements Registry.Context {
  private _Context parent;
  private String name;
  private _Value value;
  /**
   * Begins as the shared empty map and becomes an ArrayMap on the first child, because the shared
   * empty map rejects put.
   */
  private Map contexts;

  private _Context() {
   this(null, "");
  }

  private _Context(_Context parent, String name) {
   this.parent  = parent;
   this.name    = name;
   value        = new _Value(this);
   contexts     = Collections.EMPTY_MAP;
  }

  public String name() {
   return name;
  }

  /**
   * Uses the same top-down construction as the configuration context, with names from this node up
   * to but not including the top node: the node for key a.b gives parts {a, b}.
   */
  public String path() {
   if(parent == null) {
    return name;
   }

   int count = 0;

   for(_Context context = this; context.parent != null; context = context.parent) {
    count++;
   }

   String[] parts = new String[count];

   for(_Context context = this; context.parent != null; context = context.parent) {
    parts[--count] = context.name;
   }

   if((parts.length > 0) && (parts[0].length() == 0)) {
    return Keys.constructAbsoluteKey(parts); //absolute path
   }

   return Keys.constructRelativeKey(parts); //relative path
  }

  /**
   * Absolute paths always start at the registry root and relative ones at this node. The first
   * missing segment makes the result null.
   */
  public Registry.Context lookup(String path) {
   if((path == null) || (path.length() == 0)) {
    return this;
   }

   String[] parts = Keys.parse(path);
   _Context context = Keys.isAbsolute(path) ? PropertiesRegistry.this.root : this;

   for(int i = 0; i < parts.length; i++) {
    String _name = parts[i];
    context = (_Context)context.contexts.get(_name);

    if(context == null) {
     return null;
    }
   }

   return context;
  }

  public Registry.Value value() {
   return value;
  }

  public Registry.Value value(String path) {
   Registry.Context context = lookup(path);
   return (context == null) ? Registry.NULL_VALUE : context.value();
  }

  /**
   * Copies the children, so callers cannot change the child map.
   */
  public List contexts() {
   return (contexts.size() == 0) ? Collections.EMPTY_LIST : new ArrayList(contexts.values());
  }

  public List contexts(String path) {
   Registry.Context context = lookup(path);
   return (context == null) ? Collections.EMPTY_LIST : context.contexts();
  }

  public Set attributes() {
   return PropertiesRegistry.DEFAULT_ATTRIBUTES;
  }

  public Registry.Context create(String path, Set attribs) {
   throw new ContextUnmodifiableException(path());
  }

  public void delete() {
   throw new ContextUnmodifiableException(path());
  }

  public String toString() {
   String path = path();
   String value = value().toString();

   StringBuffer string = new StringBuffer(path.length() + value.length() + 16);
   string.append((path.length() == 0) ? "/" : path);
   string.append(" = ");
   string.append(value);

   return string.toString();
  }

  //property keys are dot separated paths
  void visit(String path, String value) {
   StringTokenizer st = new StringTokenizer(path, ".");
   Object[] parts = EnumerationAssistant.toArray(st);

   _Context context = this;

   for(Object part : parts) {
    String _name = (String)part;
    _Context _context = (_Context)context.contexts.get(_name);

    if(_context == null) {
     _context = new _Context(context, _name);

     if(context.contexts.size() == 0) {
      context.contexts = new ArrayMap();
     }

     context.contexts.put(_name, _context);
    }

    context = _context;
   }

   // A non-null value replaces any earlier one, so for a key repeated across resources the last
   // URL enumerated wins.
   if(value != null) {
    context.value = new _Value(context, value);
   }
  }

 }

 public PropertiesRegistry(ClassLoader loader, String resource) {
  if(loader == null) {
   loader = getClass().getClassLoader();
  }

  Enumeration enm = find(loader, resource);

  // Fails before any tree is built when the loader finds no resource by that name.
  if(enm.hasMoreElements() == false) {
   throw new PropertiesResourceMissingException(resource);
  }

  root = new _Context();

  // Properties gives no defined entry order within one resource; only the order of resources
  // decides which duplicate value survives.
  while(enm.hasMoreElements()) {
   URL url = (URL)enm.nextElement();
   Properties props = load(url);

   for(Iterator it = props.entrySet().iterator(); it.hasNext();) {
    Map.Entry entry = (Map.Entry)it.next();
    root.visit((String)entry.getKey(), (String)entry.getValue());
   }
  }
 }

 //default classloader is registry's classloader.
 public PropertiesRegistry(String resource) {
  this(null, resource);
 }

 public Registry.Context lookup(String path) {
  return root.lookup(path);
 }

 /**
  * Private and static, so unlike the configuration registry it cannot be overridden; IOException
  * is wrapped in ExceptionAdapter.
  */
 private static Enumeration find(ClassLoader loader, String resource) {
  try {
   return loader.getResources(resource);
  }
  catch(IOException e) {
   throw new ExceptionAdapter(e);
  }
 }

 /**
  * try-with-resources closes the stream after Properties.load, which reads it as ISO 8859-1, and
  * also closes it when loading fails and the IOException is wrapped.
  */
 private static Properties load(URL resource) {
  try(InputStream in = resource.openStream()) {
   Properties props = new Properties();
   props.load(in);

   return props;
  }
  catch(IOException e) {
   throw new ExceptionAdapter(e);
  }
 }

 /**
  * Set by the constructor before any entry is visited; _Context.lookup reads it for absolute
  * paths.
  */
 _Context root;
}
