/*
 * Holds a configuration context's value as a GenesisValue over a list of strings: the no-node
 * constructor gives an empty list, and the node constructor copies the text of each Value of the
 * node in order.
 */
package com.ixravio.system.registry.genesis.config;

import com.ixravio.system.conf.tree.Value;
import com.ixravio.system.conf.tree.ValueNode;
import com.ixravio.system.registry.genesis.GenesisValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read-only value of a configuration context: the values of a parsed value node, or none.
 */
@Deprecated
class ConfigValue extends GenesisValue {

 ConfigValue(ConfigContext context) {
  super(context, Collections.<String>emptyList());
 }

 ConfigValue(ConfigContext context, ValueNode node) {
  super(context, strings(node));
 }

 /**
  * Sizes the list to the node's value count; a node without values gives an empty list.
  */
 private static List<String> strings(ValueNode node) {
  List<String> strings = new ArrayList<String>(node.getValues().size());

  for(Value value : node.getValues()) {
   strings.add(value.getValue());
  }

  return strings;
 }
}
