/*
 * Holds one node of a read-only configuration tree built from parsed key nodes. The top node is
 * created with no root and no parent. visit walks each key path below it, creates child nodes on
 * demand in case-insensitive maps, and recurses into nested keys so they hang under their parent
 * key. Every node created below the top keeps a reference to the top node, which lookup uses to
 * resolve absolute paths. create and delete always throw, so the tree only grows through visit.
 */
package com.ixravio.system.registry.genesis.config;

import com.ixravio.system.conf.tree.KeyNode;
import com.ixravio.system.conf.tree.ValueNode;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.registry.ContextUnmodifiableException;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@Deprecated
class ConfigContext implements Registry.Context {
 private static final Logger LOGGER = LoggerManager.getManager().getLogger(ConfigRegistry.class);

 /**
  * Null only on the top node; every node created by visit points at the top node, whatever its
  * depth.
  */
 private ConfigContext root;
 private ConfigContext parent;

 private String name;
 private ConfigValue value;
 /**
  * Starts as the shared empty map and is replaced by a case-insensitive TreeMap on the first child
  * insert, because the shared empty map rejects put.
  */
 private Map contexts;

 ConfigContext() {
  this(null, null, "");
 }

 ConfigContext(ConfigContext root, ConfigContext parent, String name) {
  this.root    = root;
  this.parent  = parent;
  this.name    = name;
  value        = new ConfigValue(this);
  contexts     = Collections.EMPTY_MAP;
 }

 ConfigContext getRoot() {
  return root;
 }

 ConfigContext getParent() {
  return parent;
 }

 public String name() {
  return name;
 }

 /**
  * Collects names from this node up to, but not including, the top node, and fills the array from
  * the end so it reads top-down: node B under node A under the top yields parts {A, B}. The top
  * node's own name never enters the path, and an empty first segment selects the absolute form.
  */
 public String path() {
  if(parent == null) {
   return name;
  }

  int count = 0;

  for(ConfigContext context = this; context.parent != null; context = context.parent) {
   count++;
  }

  String[] parts = new String[count];

  for(ConfigContext context = this; context.parent != null; context = context.parent) {
   parts[--count] = context.name;
  }

  if((parts.length > 0) && (parts[0].length() == 0)) {
   return Keys.constructAbsoluteKey(parts); //absolute path
  }

  return Keys.constructRelativeKey(parts); //relative path
 }

 /**
  * Walks one child map per parsed segment and returns null at the first missing name. An absolute
  * path restarts at the top node; on the top node itself root is null, so it starts from itself,
  * which is the same node.
  */
 public Registry.Context lookup(String path) {
  if((path == null) || (path.length() == 0)) {
   return this;
  }

  String[] parts = Keys.parse(path);
  ConfigContext context;

  if((root != null) && Keys.isAbsolute(path)) {
   context = root;
  }
  else {
   context = this;
  }

  for(int i = 0; i < parts.length; i++) {
   String _name = parts[i];
   context = (ConfigContext)context.contexts.get(_name);

   if(context == null) {
    return null;
   }
  }

  return context;
 }

 public Registry.Value value() {
  return value;
 }

 /**
  * A missing path yields the shared null value rather than null.
  */
 public Registry.Value value(String path) {
  Registry.Context context = lookup(path);
  return (context == null) ? Registry.NULL_VALUE : context.value();
 }

 /**
  * Returns a fresh copy in the map's case-insensitive name order, so callers cannot alter the
  * child map.
  */
 public List contexts() {
  return (contexts.size() == 0) ? Collections.EMPTY_LIST : new ArrayList(contexts.values());
 }

 public List contexts(String path) {
  Registry.Context context = lookup(path);
  return (context == null) ? Collections.EMPTY_LIST : context.contexts();
 }

 public Set attributes() {
  return ConfigRegistry.DEFAULT_ATTRIBUTES;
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

 /**
  * Merges parsed keys into the tree in list order; url only labels the overlay log entry.
  */
 void visit(List keys, URL url) {
  for(Iterator it = keys.iterator(); it.hasNext();) {
   KeyNode keynode = (KeyNode)it.next();

   String[] parts = Keys.parse(keynode.getPath());
   ConfigContext context = this;

   for(String _name : parts) {
    ConfigContext _context = (ConfigContext)context.contexts.get(_name);

    if(_context == null) {
     // A child made while visiting the top node gets this as its root, because the top node's own
     // root field is null.
     _context = new ConfigContext((root == null ? this : root), context, _name);

     if(context.contexts.size() == 0) {
      context.contexts = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
     }

     context.contexts.put(_name, _context);
    }

    context = _context;
   }

   // A key with no value node never clears an existing value, and because the first value is kept,
   // the order in which resources are visited decides which one wins.
   ValueNode valuenode = keynode.getValue();

   //an already set value is kept; the overlay is only logged
   if((valuenode != null) && (context.value.count() != 0)) {
    LOGGER.log(ConfigRegistry.class.getName() + ".log.overlays", url.toExternalForm(), context.path(),
                                                                context.value().elements(), valuenode.getValues());
   }
   else if(valuenode != null) {
    context.value = new ConfigValue(context, valuenode);
   }

   // Nested keys are visited with the reached node as base, so their paths are relative to the
   // enclosing key.
   context.visit(keynode.getKeys(), url);
  }
 }

}
