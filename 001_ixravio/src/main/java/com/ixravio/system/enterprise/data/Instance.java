package com.ixravio.system.enterprise.data;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.util.ImmutableDate;

import java.util.Date;

/**
 * Defines an instance of data declared within an ENTER|PRISE structure. Instances may contain values for any data
 * type, including strings.
 * <p>
 * There are two access methods for every ENTER|PRISE data type. One takes the index position of the entry in the list.
 * The other takes the string name of the entry. You can either set an entry to <b>null</b> or explicitly call clear to
 * reset it.
 */
public interface Instance
{
  /**
   * A Date object representing January 1, 1601 UTC, the earliest date value.
   */
  Date MIN_DATE = new ImmutableDate(-11644473600000L);

  /**
   * A Date object representing the maximum time.
   */
  Date MAX_DATE = new ImmutableDate(Long.MAX_VALUE);

  /**
   * Gets the declaration object for this structure. The <code>StructDeclaration</code> provides information about each
   * of its components, returning their respective <code>Declaration</code>s in order.
   *
   * @return The declaration of this structure.
   * @see #getDeclaration(int)
   */
  StructDeclaration getDeclaration();

  /**
   * Gets the declaration of the field with the specified name. This is a convenience method for retrieving the
   * <code>Declaration</code> associated with the structure field.
   *
   * @param name The name of the field.
   * @return The declaration of the field.
   * @throws ElementNotFoundException If the structure doesn't contain a field with the specified name.
   * @see #getDeclaration()
   * @see #getDeclaration(int)
   */
  Declaration getDeclaration(String name) throws ElementNotFoundException;

  /**
   * Gets the declaration of the field with the specified index. This is a convenience method for retrieving the
   * <code>Declaration</code> associated with the structure field.
   *
   * @param index The index of the field.
   * @return The declaration of the field.
   * @throws IndexOutOfRangeException If the structure doesn't contain a field with the specified index.
   * @see #getDeclaration()
   * @see #getDeclaration(String)
   */
  Declaration getDeclaration(int index) throws IndexOutOfRangeException;

  /**
   * Gets the type associated with the field with the specified name. This is a convenience method for retrieving the
   * <code>Type</code> associated with the structure field.
   *
   * @param name The name of the field.
   * @return The type of the field.
   * @throws ElementNotFoundException If the structure doesn't contain a field with the specified name.
   * @see #getType(int)
   */
  Type getType(String name) throws ElementNotFoundException;

  /**
   * Gets the type associated with the field with the specified index. This is a convenience method for retrieving the
   * <code>Type</code> associated with the structure field.
   *
   * @param index The index of the field.
   * @return The type of the field.
   * @throws IndexOutOfRangeException If the structure doesn't contain a field with the specified index.
   */
  Type getType(int index) throws IndexOutOfRangeException;

  /**
   * Determines the index of the field associated with the specified name.
   *
   * @param name The name of the field.
   * @return The field's position within the structure, i.e. its index.
   * @throws ElementNotFoundException If there is no field declaration with the given name.
   */
  int getIndex(String name) throws ElementNotFoundException;

  /**
   * Gets the structure associated with the specified field name.
   *
   * @param name The name of the field.
   * @return The structure associated with the field.
   * @throws IncompatibleTypeException If the declaration with the specified name is not a structure.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getStruct(int index)
   */
  Instance getStruct(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets the structure instance associated with a given field index.
   *
   * @param index The position of the field.
   * @return The structure associated with the field.
   * @throws IncompatibleTypeException If the declaration with the specified index is not a structure.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getStruct(String name)
   */
  Instance getStruct(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a character value for a given declared field. For multi-byte character sequences, use
   * {@link #getString getString}.
   *
   * @param name The name of the field.
   * @return The character value of the field.
   * @throws IncompatibleTypeException If the specified field is not a char type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getChar(int index)
   * @see #getString
   * @see #setChar
   */
  char getChar(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a character value for a given declared field index. For multi-byte character sequences, use
   * {@link #getString getString}.
   *
   * @param index The index of the field.
   * @return The character value of the field.
   * @throws IncompatibleTypeException If the specified field is not a char type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getChar(String name)
   * @see #getString
   * @see #setChar
   */
  char getChar(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a character value for a given declared field. For multi-byte character sequences, use
   * {@link #setString setString}.
   *
   * @param name The name of the field.
   * @param value The character value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a char type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setChar(int, char)
   * @see #getChar
   * @see #setString
   */
  void setChar(String name, char value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a character value for a given declared field index. For multi-byte character sequences, use
   * {@link #setString setString}.
   *
   * @param index The index of the field.
   * @param value The character value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a char type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setChar(String, char)
   * @see #getChar
   * @see #setString
   */
  void setChar(int index, char value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets an unsigned character value for a given field name. For multi-byte character sequences, use
   * {@link #getString getString}.
   *
   * @param name The name of the field.
   * @return The unsigned character value of the field.
   * @throws IncompatibleTypeException If the specified field is not an unsigned char type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getUChar(int)
   * @see #getString
   * @see #setUChar
   */
  char getUChar(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets an unsigned character value for a given declared field index. For multi-byte character sequences, use
   * {@link #getString getString}.
   *
   * @param index The index of the field.
   * @return The unsigned character value of the field.
   * @throws IncompatibleTypeException If the specified field is not an unsigned char type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getUChar(String)
   * @see #getString
   * @see #setUChar
   */
  char getUChar(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets an unsigned character value for a given declared field. For multi-byte character sequences, use
   * {@link #setString setString}.
   *
   * @param name The name of the field.
   * @param value The unsigned character value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not an unsigned char type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setUChar(int, char)
   * @see #getUChar
   * @see #setString
   */
  void setUChar(String name, char value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets an unsigned character value for a given declared field index. For multi-byte character sequences, use
   * {@link #setString setString}.
   *
   * @param index The index of the field.
   * @param value The unsigned character value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not an unsigned char type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setUChar(String, char)
   * @see #getUChar
   * @see #setString
   */
  void setUChar(int index, char value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a short value for a given field name.
   *
   * @param name The name of the field.
   * @return The short value of the field.
   * @throws IncompatibleTypeException If the specified field is not a short type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getShort(int)
   * @see #setShort
   */
  int getShort(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a short value of a given field index.
   *
   * @param index The index of the field.
   * @return The short value of the field.
   * @throws IncompatibleTypeException If the specified field is not a short type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getShort(String)
   * @see #setShort
   */
  int getShort(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a short value for a given decalred field.
   *
   * @param name The name of the field.
   * @param value The short value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a short type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setShort(int, int)
   * @see #getShort(String)
   */
  void setShort(String name, int value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a short value of a given declared field index.
   *
   * @param index The index of the field.
   * @param value The short value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a short type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setShort(String, int)
   * @see #getShort(int)
   */
  void setShort(int index, int value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets an unsigned short value for a given field name.
   *
   * @param name The name of the field.
   * @return The unsigned short value of the field.
   * @throws IncompatibleTypeException If the specified field is not an unsigned short type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getUShort(int)
   * @see #setUShort
   */
  int getUShort(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets an unsigned short value of a given field index.
   *
   * @param index The index of the field.
   * @return The unsigned short value of the field.
   * @throws IncompatibleTypeException If the specified field is not an unsigned short type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getUShort(String)
   * @see #setUShort
   */
  int getUShort(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets an unsigned short value for a given declared field.
   *
   * @param name The name of the field.
   * @param value The unsigned short value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not an unsigned short type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setUShort(int, int)
   * @see #getUShort(String)
   */
  void setUShort(String name, int value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets an unsigned short value of a given declared field index.
   *
   * @param index The index of the field.
   * @param value The unsigned short value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not an unsigned short type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setUShort(String, int)
   * @see #getUShort(int)
   */
  void setUShort(int index, int value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a long value of a given declared field name.
   *
   * @param name The name of the field.
   * @return The long value of the field.
   * @throws IncompatibleTypeException If the specified field is not a long type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getLong(int)
   * @see #setLong
   */
  long getLong(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a long value of a given declared field index.
   *
   * @param index The index of the field.
   * @return The long value of the field.
   * @throws IncompatibleTypeException If the specified field is not a long type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getLong(String)
   * @see #setLong
   */
  long getLong(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a long value for a given declared field name.
   *
   * @param name The name of the field.
   * @param value The long value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a long type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setLong(int, long)
   * @see #getLong
   */
  void setLong(String name, long value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a long value for a given declared field index.
   *
   * @param index The index of the field.
   * @param value The long value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a long type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setLong(String, long)
   * @see #getLong
   */
  void setLong(int index, long value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets an unsigned long value of a given declared field name.
   *
   * @param name The name of the field.
   * @return The unsigned long value of the field.
   * @throws IncompatibleTypeException If the specified field is not an unsigned long type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getULong(int)
   * @see #setULong
   */
  long getULong(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets an unsigned long value of a given declared field index.
   *
   * @param index The index of the field.
   * @return The unsigned long value of the field.
   * @throws IncompatibleTypeException If the specified field is not an unsigned long type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getULong(String)
   * @see #setULong
   */
  long getULong(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets an unsigned long value for a given declared field name.
   *
   * @param name The name of the field.
   * @param value The unsigned long value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not an unsigned long type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setULong(int, long)
   * @see #getULong
   */
  void setULong(String name, long value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a unsigned long value for a given declared field index.
   *
   * @param index The index of the field.
   * @param value The unsigned long value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not an unsigned long type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setULong(String, long)
   * @see #getULong
   */
  void setULong(int index, long value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a float value of a given declared field name.
   *
   * @param name The name of the field.
   * @return The float value of the field.
   * @throws IncompatibleTypeException If the specified field is not a float type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getFloat(int)
   * @see #setFloat
   */
  float getFloat(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a float value of a given declared field index.
   *
   * @param index The index of the field.
   * @return The float value of the field.
   * @throws IncompatibleTypeException If the specified field is not a float type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getFloat(String)
   * @see #setFloat
   */
  float getFloat(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a float value for a given declared field name.
   *
   * @param name The name of the field.
   * @param value The float value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a float type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setFloat(int, float)
   * @see #getFloat
   */
  void setFloat(String name, float value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a float value for a given declared field index.
   *
   * @param index The index of the field.
   * @param value The float value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a float type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setFloat(String, float)
   * @see #getFloat
   */
  void setFloat(int index, float value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a double value of a given declared field name.
   *
   * @param name The name of the field.
   * @return The double value of the field.
   * @throws IncompatibleTypeException If the specified field is not a double type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getDouble(int)
   * @see #setDouble
   */
  double getDouble(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a double value of a given declared field index.
   *
   * @param index The index of the field.
   * @return The double value of the field.
   * @throws IncompatibleTypeException If the specified field is not a double type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getDouble(String)
   * @see #setDouble
   */
  double getDouble(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a double value for a given declared field name.
   *
   * @param name The name of the field.
   * @param value The double value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a double type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setDouble(int, double)
   * @see #getDouble
   */
  void setDouble(String name, double value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a double value for a given declared field index.
   *
   * @param index The index of the field.
   * @param value The double value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a double type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setDouble(String, double)
   * @see #getDouble
   */
  void setDouble(int index, double value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a string value of a given declared field name.
   *
   * @param name The name of the field.
   * @return The string value of the field.
   * @throws IncompatibleTypeException If the specified field is not a string type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getString(int)
   * @see #setString
   */
  String getString(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a string value of a given declared field index.
   *
   * @param index The index of the field.
   * @return The string value of the field.
   * @throws IncompatibleTypeException If the specified field is not a string type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getString(String)
   * @see #setString
   */
  String getString(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a string value for a given declared field name.
   *
   * @param name The name of the field.
   * @param value The string value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a string type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setString(int, String)
   * @see #getString
   */
  void setString(String name, String value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a string value for a given declared field index.
   *
   * @param index The index of the field.
   * @param value The string value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a string type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setString(String, String)
   * @see #getString
   */
  void setString(int index, String value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets an AsIs (byte[]) value of a given declared field name.
   *
   * @param name The name of the field.
   * @return The AsIs (byte[]) value of the field.
   * @throws IncompatibleTypeException If the specified field is not a AsIs (byte[]) type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getAsIs(int)
   * @see #setAsIs
   */
  byte[] getAsIs(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets an AsIs (byte[]) value of a given declared field index.
   *
   * @param index The index of the field.
   * @return The AsIs (byte[]) value of the field.
   * @throws IncompatibleTypeException If the specified field is not a AsIs (byte[]) type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getAsIs(String)
   * @see #setAsIs
   */
  byte[] getAsIs(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets an AsIs (byte[]) value for a given declared field name.
   *
   * @param name The name of the field.
   * @param value The AsIs (byte[]) value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a AsIs (byte[]) type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setAsIs(int, byte[])
   * @see #getAsIs
   */
  void setAsIs(String name, byte[] value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets an AsIs (byte[]) value for a given declared field index.
   *
   * @param index The index of the field.
   * @param value The AsIs (byte[]) value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a AsIs (byte[]) type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setAsIs(String, byte[])
   * @see #getAsIs
   */
  void setAsIs(int index, byte[] value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a java.util.Date value of a given declared field name.
   *
   * @param name The name of the field.
   * @return The java.util.Date value of the field.
   * @throws IncompatibleTypeException If the specified field is not a date type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getDate(int index)
   * @see #setDate
   */
  Date getDate(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a java.util.Date value of a given declared field index.
   *
   * @param index The index of the field.
   * @return The java.util.Date value of the field.
   * @throws IncompatibleTypeException If the specified field is not a date type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getDate(String name)
   * @see #setDate
   */
  Date getDate(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a java.util.Date value for a given declared field name.
   *
   * @param name The name of the field.
   * @param value The java.util.Date value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a date type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setDate(int, Date)
   * @see #getDate
   */
  void setDate(String name, Date value) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a java.util.Date value for a given declared field index.
   *
   * @param index The index of the field.
   * @param value The java.util.Date value of the field to set.
   * @throws IncompatibleTypeException If the specified field is not a date type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setDate(String, Date)
   * @see #getDate
   */
  void setDate(int index, Date value) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets a <code>Sequence</code> for a given declared field name.
   *
   * @param name The name of the field.
   * @return The <code>Sequence</code> value of the field.
   * @throws IncompatibleTypeException If the specified field is not a <code>Sequence</code> type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getList(int)
   * @see #setList
   */
  Sequence getList(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets a <code>Sequence</code> for a given declared field index.
   *
   * @param index The index of the field.
   * @return The <code>Sequence</code> value of the field.
   * @throws IncompatibleTypeException If the specified field is not a <code>Sequence</code> type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getList(String)
   * @see #setList
   */
  Sequence getList(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets a <code>Sequence</code> with a specified internal <code>StructDeclaration</code> for the given declared field
   * name.
   *
   * @param name The name of the field.
   * @param declaration The declaration to use for the internal <code>Sequence</code> elements.
   * @return The Sequence that will contain the list elements.
   * @throws IncompatibleTypeException If the specified field is not a <code>Sequence</code> type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setList(int, StructDeclaration)
   * @see #getList
   */
  Sequence setList(String name, StructDeclaration declaration) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets a <code>Sequence</code> with a specified internal <code>StructDeclaration</code> for the given declared field
   * index.
   *
   * @param index The index of the field.
   * @param declaration The declaration to use for the internal <code>Sequence</code> elements.
   * @return The Sequence that will contain the list elements.
   * @throws IncompatibleTypeException If the specified field is not a <code>Sequence</code> type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setList(String, StructDeclaration)
   * @see #getList
   */
  Sequence setList(int index, StructDeclaration declaration) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Gets an <code>Instance</code> that a pointer associated with the specified field name refers to.
   *
   * @param name The name of the field.
   * @return The Instance associated with the given pointer field.
   * @throws IncompatibleTypeException If the specified field is not a pointer type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #getPointer(int)
   * @see #setPointer
   */
  Instance getPointer(String name) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Gets an <code>Instance</code> that a pointer associated with the specified field index refers to.
   *
   * @param index The index of the field.
   * @return The Instance associated with the given pointer field.
   * @throws IncompatibleTypeException If the specified field is not a pointer type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #getPointer(String)
   * @see #setPointer
   */
  Instance getPointer(int index) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Sets an <code>Instance</code> for the specified field name.
   *
   * @param name The name of the field.
   * @param instance The <code>Instance</code> to return when the field is accessed.
   * @throws IncompatibleTypeException If the specified field is not a pointer type.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #setPointer(int, Instance)
   * @see #getPointer
   */
  void setPointer(String name, Instance instance) throws ElementNotFoundException, IncompatibleTypeException;

  /**
   * Sets an <code>Instance</code> for the specified field index.
   *
   * @param index The index of the field.
   * @param instance The <code>Instance</code> to return when the field is accessed.
   * @throws IncompatibleTypeException If the specified field is not a pointer type.
   * @throws IndexOutOfRangeException If the given index falls outside the range of fields for the given instance.
   * @see #setPointer(String, Instance)
   * @see #getPointer
   */
  void setPointer(int index, Instance instance) throws IndexOutOfRangeException, IncompatibleTypeException;

  /**
   * Determines if the specified field contains data.
   *
   * @param name The name of the field.
   * @return <b>true</b> If the field contains data.
   * @see #hasField(int)
   */
  boolean exists(String name);

  /**
   * Determines if a specified field contains data, given the field name.
   *
   * @param name the name of the field to check
   * @return True if the named field contains data. False otherwise.
   * @see #hasField(int)
   * @see #exists(String)
   */
  boolean hasField(String name);

  /**
   * Determines if the specified field contains data, given the field index.
   *
   * @param index The index of the field.
   * @return <b>true</b> If the field contains data.
   * @throws IndexOutOfRangeException If the instance doesn't contain the specified field.
   * @see #exists(String)
   * @see #hasField(String)
   */
  boolean hasField(int index) throws IndexOutOfRangeException;

  /**
   * Resets all of an instance's field values to zero/null.
   *
   * @see #exists(String)
   * @see #hasField
   */
  void clear();

  /**
   * Resets the value of the specified field to zero/null.
   *
   * @param name The name of the field.
   * @throws ElementNotFoundException If the instance doesn't contain the specified field.
   * @see #clear(int)
   * @see #exists(String)
   * @see #hasField
   */
  void clear(String name)  throws ElementNotFoundException;

  /**
   * Resets the value of the specified field to zero/null.
   *
   * @param index The index of the field.
   * @throws IndexOutOfRangeException If the instance doesn't contain the specified field.
   * @see #clear(String)
   * @see #clear()
   * @see #exists(String)
   * @see #hasField(int)
   * @see #hasField(String)
   */
  void clear(int index) throws IndexOutOfRangeException;
}
