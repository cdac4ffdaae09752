/*
 * Copies data both ways between nested Map<String, Object> trees and Instance structures.
 * mapToInstance picks a setter from each value's Java type and recurses into child maps and into
 * lists of maps. When a target list has no declared elements, a struct layout is first built from
 * the first list item through getDeclFromMap and getDeclarationFromObject, which map Java types to
 * field types in the same way. instanceToMap walks the declaration the other way and rebuilds
 * nested maps.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.mapper;

import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMapInstanceConverter;
import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapInstanceConverter implements IMapInstanceConverter {

	@Override
	public void mapToInstance(Map<String, Object> map, Instance req) throws Exception {
		
		// Values whose type matches no branch, null included, are skipped and leave the field
		// unset.
		for (Map.Entry<String, Object> e : map.entrySet()) {
		
			Object val = e.getValue();
			String field = e.getKey();
			
			if (val instanceof String) {
				req.setString(field, (String)val);
			}
			else if (val instanceof Integer || val instanceof Long) {
				req.setLong(field, ((Number)val).intValue());
			}
			else if (val instanceof Boolean) {
				boolean bval = (Boolean)val;
				// true becomes 1 and false becomes 0, and instanceToMap reads the field back as a
				// Short, not a Boolean.
				req.setShort(field, bval ? (short)1 : (short)0);
			}
			else if (val instanceof Double) {
				req.setDouble(field, (Double)val);
			}
			else if (val instanceof Float) {
				req.setFloat(field, (Float)val);
			}
			else if (val instanceof Character) {
				req.setChar(field, (Character)val);
			}
			else if (val instanceof Date) {
				req.setDate(field, (Date)val);
			}
			else if (val instanceof List) {
				// Each list item is expected to be a map of field names to values.
				List<Map<String, Object>> list = (List<Map<String, Object>>)val;
				Sequence seq = req.getList(field);
				
				// If the list needs to be declared, do it!
				if (seq.getDeclaration().getElements().size() == 0 && !list.isEmpty()) {
					DeclarationFactory fac =  DeclarationFactory.getFactory();
					// The layout comes only from the keys and value types of the first map, and it
					// is set on the field before any element is added.
					StructDeclaration st = fac.createStruct(getDeclFromMap(list.get(0)));
					req.setList(field, st);
				}
				// Set values for every member in the list
				for (Map<String, Object> m : list) {
					// Each add() gives a new element that the recursive call fills; a list of two
					// maps yields two elements.
					mapToInstance(m, req.getList(field).add());	
				}
			}			
			else if (val instanceof Map) {
				
				Map<String, Object> childMap = (Map<String, Object>)val;
				// The child struct is filled in place, so its declaration must already exist on
				// the request.
				mapToInstance(childMap, req.getStruct(field));

			}
		
		}
	}
	
	@Override
	public Map<String, Object> instanceToMap(Instance instance) {
		// The instance's own declaration decides which keys appear, so fields that are declared
		// but unset still get an entry.
		StructDeclaration sd = instance.getDeclaration();
		
		// Creates a map
		Map<String, Object> map = new HashMap<String, Object>(0);
		
		// Cycles through the struct
		for (Declaration d : sd.getElements()) {
			
			Type t = d.getType();
			String field = d.getName();
			if (t.equals(Type.STRING)) {
				map.put(field, instance.getString(field));
			}
			else if (t.equals(Type.DATE)) {
				map.put(field, instance.getDate(field));
			}
			else if (t.equals(Type.CHAR)) {
				map.put(field, instance.getChar(field));
			}
			else if (t.equals(Type.SHORT)) {
				map.put(field, instance.getShort(field));
			}
			else if (t.equals(Type.DOUBLE)) {
				map.put(field, instance.getDouble(field));
			}
			else if (t.equals(Type.FLOAT)) {
				map.put(field, instance.getFloat(field));
			}
			else if (t.equals(Type.LONG)) {
				map.put(field, instance.getLong(field));
			}
			else if (t.equals(Type.LIST) || t.equals(Type.DYNLIST)) {
				// LIST and DYNLIST fields both become a list of maps, one per element, in sequence
				// order.
				List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
				Sequence seq = instance.getList(field);
				// gets every instance of the list 
				for (Object instobj : seq.values()) {
					Instance inst = (Instance) instobj;
					// uses recursion to map each item
					lst.add(instanceToMap(inst));
				}
				map.put(field, lst);
			}
			else if (t.equals(Type.STRUCT)) {
				// uses recursion to map the child struct
				map.put(field, instanceToMap(instance.getStruct(field)));
			}
			else if (t.equals(Type.ASIS)) {
				// Field types with no branch here are left out of the map.
				map.put(field, instance.getAsIs(field));
			}
		}
		return map;
	}

	
	/**
	 * Builds a whole struct declaration from one sample map, and is used to give list fields their
	 * element layout.
	 */
	public StructDeclaration getStructDeclFromMap(Map<String, Object> map) throws Exception {
		return DeclarationFactory.getFactory().createStruct(getDeclFromMap(map));
	}
	
	private List<Declaration> getDeclFromMap(Map<String, Object> map) throws Exception {
		
		// There is one declaration per entry, in the map's iteration order, and nested maps and
		// lists recurse.
		List<Declaration> decls = new ArrayList<Declaration>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			
			Object val = e.getValue();
			String field = e.getKey();
			
			decls.add(getDeclarationFromObject(val, field));
		
		}
		return decls;

	}
	
	private Declaration getDeclarationFromObject(Object obj, String fieldName) throws Exception {
		
		// This uses the same type rules as mapToInstance; for example, a Boolean is declared as a
		// short because it is written as 1 or 0.
		DeclarationFactory fac = DeclarationFactory.getFactory();
		
		if (obj instanceof String) {
			return fac.createString(fieldName);
		}
		else if (obj instanceof Integer || obj instanceof Long) {
			// Declared as mapToInstance writes them, with setLong.
			return fac.createLong(fieldName);
		}
		else if (obj instanceof Double) {
			return fac.createDouble(fieldName);
		}
		else if (obj instanceof Boolean) {
			return fac.createShort(fieldName);
		}
		else if (obj instanceof Character) {
			return fac.createChar(fieldName);
		}
		else if (obj instanceof Float) {
			return fac.createFloat(fieldName);
		}
		else if (obj instanceof Date) {
			return fac.createDate(fieldName);
		}
		else if (obj instanceof List) {
			List<Map<String, Object>> list = (List<Map<String, Object>>)obj;
			// The element layout comes from the first map; an empty list is declared without one.
			if (list.isEmpty()) {
				return fac.createDynList(fieldName);
			}
			// A non-empty list gets a fixed element layout taken from its first map.
			return fac.createList(fieldName, getStructDeclFromMap(list.get(0)));
		}
		else if (obj instanceof Map) {
			// A child map becomes a named struct whose members come from its own entries.
			return fac.createStruct(fieldName, getDeclFromMap((Map<String, Object>)obj));
		}

		// Null values have no declaration and end up here.
		throw new Exception("Could not find a valid type converter for: " + fieldName);
	}
	
}
