package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.TimeZone;

/**
 * Encodes enterprise data in SRV 2 format.
 */
class SRV2Encoder extends AbstractEncoder {
   /**
    * Creates an encoder with the specified destination data and the default time zone.
    * @param dest the destination data
    */
   SRV2Encoder(OutputStream dest) {
      this(dest, null);
   }
   
   /**
    * Creates an encoder with the specified destination data and time zone.
    * @param dest the destination data
    * @param tz the time zone
    */
   SRV2Encoder(OutputStream dest, TimeZone tz) {
      super(Encoding.SRV_2, dest, tz);
   }
   
   @Override
   protected void doWriteDeclaration(StructDeclaration decl, SRVOutputStream data) throws IOException {
      // Only declarations of this package's implementation can be written; any other
      // StructDeclaration fails on the cast.
      StructDeclarationImpl impl = (StructDeclarationImpl) decl;
      impl.encodeSRV2Or3(data);
   }
   
   @Override
   protected void doWriteInstanceOnly(Instance inst, SRVOutputStream data, TimeZone tz) throws IOException {
      encodeStruct((InstanceImpl) inst, data, tz, null);
   }
   
   /**
    * Encodes a struct.
    * @param struct the struct to encode
    * @param data the data to encode to
    * @param tz the time zone to apply to date/time fields
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeStruct(InstanceImpl struct, SRVOutputStream data, TimeZone tz, String name) throws IOException {
      short typeCode = 9;
      // A null struct and a struct with no fields are encoded the same way, as null, so the
      // decoder cannot tell them apart.
      int size = (struct == null) ? 0 : struct.fields.length;
      if (size > 65535)
         throw new StructOverflowException(name, size, 65535);
      
      // 0x20 marks null, and 0x40 marks a count written in two bytes. A count of 300 sets 0x40 and
      // is written as an unsigned short.
      if (size == 0)
         typeCode |= 0x20;
      else if (size > 255)
         typeCode |= 0x40;
      
      // The order is the header, then the count, then the byte length, then the fields;
      // decodeStruct reads them in this same order.
      data.writeUByte(typeCode);
      if (size > 0) {
         if (size > 255)
            data.writeUShort(size);
         else
            data.writeUByte((short) size);
         
         // placeholder for the byte length of the fields, patched below
         int offsetPos = data.getPosition();
         data.writeULong(0L);
         // The patched length is measured from just after the placeholder, so it counts only the
         // field bytes and not the placeholder itself.
         int beginPos = data.getPosition();
         
         for (int n = 0; n < size; ++n)
            encodeField(struct, n, data, tz);
         int offset = data.getPosition() - beginPos;
         // The placeholder can only be patched in place because the stream tracks its position and
         // allows writing back to an earlier offset.
         data.writeULongAt(offsetPos, offset);
      }
   }
   
   /**
    * Encodes a field.
    * @param struct the struct containing the field
    * @param n the index of the field
    * @param data the data to encode to
    * @param tz the time zone to apply to date/time fields
    * @throws IOException if an I/O error occurs
    */
   static void encodeField(InstanceImpl struct, int n, SRVOutputStream data, TimeZone tz) throws IOException {
      // Each field value is cast to the Java type its declared type implies, so a value of a
      // different class fails with a ClassCastException.
      Declaration decl = struct.decl.getElement(n);
      String name = decl.getName();
      Type type = decl.getType();
      if (type == Type.ASIS)
         encodeAsIs((byte[]) struct.fields[n], data);
      else if (type == Type.CHAR)
         encodeChar((Character) struct.fields[n], data, name);
      else if (type == Type.DATE)
         encodeDate((Date) struct.fields[n], data, tz);
      else if (type == Type.DOUBLE)
         encodeDouble((Double) struct.fields[n], data);
      else if (type == Type.DYNLIST)
         encodeDynList((SequenceImpl) struct.fields[n], data, tz, name);
      else if (type == Type.FLOAT)
         encodeFloat((Float) struct.fields[n], data);
      else if (type == Type.LIST)
         encodeList((SequenceImpl) struct.fields[n], data, tz, name);
      else if (type == Type.LONG)
         encodeLong((Long) struct.fields[n], data, name);
      else if (type == Type.POINTER)
         encodePointer((InstanceImpl) struct.fields[n], data, tz, name);
      else if (type == Type.SHORT)
         encodeShort((Integer) struct.fields[n], data, name);
      else if (type == Type.STRING)
         encodeString((String) struct.fields[n], data, name);
      else if (type == Type.STRUCT)
         encodeStruct((InstanceImpl) struct.fields[n], data, tz, name);
      else if (type == Type.UCHAR)
         encodeUChar((Character) struct.fields[n], data, name);
      else if (type == Type.ULONG)
         encodeULong((Long) struct.fields[n], data, name);
      else if (type == Type.USHORT)
         encodeUShort((Integer) struct.fields[n], data, name);
      else
         throw new UnsupportedOperationException();
   }
   
   /**
    * Encodes an ASIS field.
    * @param value the ASIS field to encode
    * @param data the data to encode to
    * @throws IOException if an I/O error occurs
    */
   static void encodeAsIs(byte[] value, SRVOutputStream data) throws IOException {
      short typeCode = 7;
      int size = (value == null) ? 0 : value.length;
      // A null array and an empty array both encode as a null value, and decode back to the shared
      // default.
      if (size == 0)
         typeCode |= 0x20;
      else if (size > 65535)
         typeCode |= 0x80;
      else if (size > 255)
         typeCode |= 0x40;

      data.writeUByte(typeCode);
      if (size > 0) {
         if (size > 65535)
            data.writeULong(size);
         else if (size > 255)
            data.writeUShort(size);
         else
            data.writeUByte((short) (byte) size);
         data.writeBytes(value);
      }
   }
   
   /**
    * Encodes a CHAR field.
    * @param value the CHAR field to encode
    * @param data the data to encode to
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeChar(Character value, SRVOutputStream data, String name) throws IOException {
      // CHAR holds only the range 0 to 127, and both null and '\0' are written as null.
      char chValue = (value == null) ? 0 : value.charValue();
      if (chValue > '\u007f')
         throw new CharOverflowException(name, chValue, '\u007f');
      
      short typeCode = 4;
      if (chValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (chValue != 0)
         data.writeChar((byte) chValue);
   }
   
   /**
    * Encodes a DATE field.
    * @param value the DATE field to encode
    * @param data the data to encode to
    * @param tz the time zone to apply to the DATE
    * @throws IOException if an I/O error occurs
    */
   static void encodeDate(Date value, SRVOutputStream data, TimeZone tz) throws IOException {
      short typeCode = 13;
      if (value == null)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (value != null)
         data.writeBytes(DATEConverter.dateToBytes(value, tz));
   }
   
   /**
    * Encodes a DOUBLE field.
    * @param value the DOUBLE field to encode
    * @param data the data to encode to
    * @throws IOException if an I/O error occurs
    */
   static void encodeDouble(Double value, SRVOutputStream data) throws IOException {
      // Zero and null both encode as null, so a round trip turns 0.0 into null. A negative zero
      // compares equal to zero and is also written as null.
      double dblValue = (value == null) ? 0 : value.doubleValue();
      
      short typeCode = 6;
      if (dblValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (dblValue != 0)
         data.writeDoubleAsString(dblValue);
   }
   
   /**
    * Encodes a FLOAT field.
    * @param value the FLOAT field to encode
    * @param data the data to encode to
    * @throws IOException if an I/O error occurs
    */
   static void encodeFloat(Float value, SRVOutputStream data) throws IOException {
      float fltValue = (value == null) ? 0 : value.floatValue();
      
      short typeCode = 5;
      if (fltValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (fltValue != 0)
         data.writeFloatAsString(fltValue);
   }
   
   /**
    * Encodes a LONG field.
    * @param value the LONG field to encode
    * @param data the data to encode to
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeLong(Long value, SRVOutputStream data, String name) throws IOException {
      // LONG is carried in 32 bits, so Java longs outside the int range are rejected rather than
      // truncated.
      long lngValue = (value == null) ? 0 : value.longValue();
      if (lngValue > Integer.MAX_VALUE)
         throw new LongOverflowException(name, lngValue, 2147483647L);
      if (lngValue < Integer.MIN_VALUE)
         throw new LongOverflowException(name, lngValue, -2147483648L);
      
      short typeCode = 3;
      // The same rule applies to the whole-number types: a zero value is written as null and
      // decodes back as null.
      if (lngValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (lngValue != 0)
         data.writeLong((int) lngValue);
   }
   
   /**
    * Encodes a SHORT field.
    * @param value the SHORT field to encode
    * @param data the data to encode to
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeShort(Integer value, SRVOutputStream data, String name) throws IOException {
      int intValue = (value == null) ? 0 : value.intValue();
      if (intValue > Short.MAX_VALUE)
         throw new ShortOverflowException(name, intValue, 32767);
      if (intValue < Short.MIN_VALUE)
         throw new ShortOverflowException(name, intValue, -32768);
      
      short typeCode = 2;
      if (intValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (intValue != 0)
         data.writeShort((short) intValue);
   }
   
   /**
    * Encodes a STRING field.
    * @param value the STRING field to encode
    * @param data the data to encode to
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeString(String value, SRVOutputStream data, String name) throws IOException {
      // The length limit counts encoded bytes, not characters, so a string of fewer than 65535
      // characters can still overflow if its characters take several bytes each.
      byte[] bytes = (value == null) ? null : value.getBytes(NativeTypes.CHARACTER_SET);
      // An empty string is written as null and decodes back as null.
      int len = (value == null) ? 0 : bytes.length;
      if (len > 65535)
         throw new StringOverflowException(name, len, 65535);
      
      short typeCode = 1;
      if (len == 0)
         typeCode |= 0x20;
      else if (len > 255)
         typeCode |= 0x40;

      data.writeUByte(typeCode);
      if (len > 0) {
         if (len > 255)
            data.writeUShort(len);
         else
            data.writeUByte((short) len);
         data.writeBytes(bytes);
      }
   }
   
   /**
    * Encodes a UCHAR field.
    * @param value the UCHAR field to encode
    * @param data the data to encode to
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeUChar(Character value, SRVOutputStream data, String name) throws IOException {
      char chValue = (value == null) ? 0 : value.charValue();
      // UCHAR holds only the range 0 to 255, written in one unsigned byte.
      if (chValue > '\u00ff')
         throw new UCharOverflowException(name, chValue, '\u00ff');
      
      short typeCode = 10;
      if (chValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (chValue != 0)
         data.writeUChar(chValue);
   }
   
   /**
    * Encodes a ULONG field.
    * @param value the ULONG field to encode
    * @param data the data to encode to
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeULong(Long value, SRVOutputStream data, String name) throws IOException {
      long lngValue = (value == null) ? 0 : value.longValue();
      // ULONG holds only the range 0 to 4294967295, the range of an unsigned 32-bit value.
      if (lngValue > 4294967295L)
         throw new ULongOverflowException(name, lngValue, 4294967295L);
      if (lngValue < 0)
         throw new ULongOverflowException(name, lngValue, 0L);
      
      short typeCode = 12;
      if (lngValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (lngValue != 0)
         data.writeULong(lngValue);
   }
   
   /**
    * Encodes a USHORT field.
    * @param value the USHORT field to encode
    * @param data the data to encode to
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeUShort(Integer value, SRVOutputStream data, String name) throws IOException {
      int intValue = (value == null) ? 0 : value.intValue();
      if (intValue > 65535)
         throw new UShortOverflowException(name, intValue, 65535);
      if (intValue < 0)
         throw new UShortOverflowException(name, intValue, 0);
      
      short typeCode = 11;
      if (intValue == 0)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (intValue != 0)
         data.writeUShort(intValue);
   }
   
   /**
    * Encodes a DYNLIST field.
    * @param value the DYNLIST field to encode
    * @param data the data to encode to
    * @param tz the time zone to apply to date/time fields
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeDynList(SequenceImpl value, SRVOutputStream data, TimeZone tz, String name) throws IOException {
      // A null list and an empty list both encode as null.
      int size = (value == null) ? 0 : value.values.size();
      if (size > 65535)
         throw new ListOverflowException(name, size, 65535);
      
      short typeCode = 14;
      if (size == 0)
         typeCode |= 0x20;
      else if (size > 255)
         typeCode |= 0x40;

      data.writeUByte(typeCode);
      if (size > 0) {
         if (size > 255)
            data.writeUShort(size);
         else
            data.writeUByte((short) size);
         // The declaration is written once, after the count, and is taken from the sequence rather
         // than from each item, so every item must fit that one declaration.
         value.decl.encodeSRV2Or3(data);
         for (int n = 0; n < size; ++n)
            encodeStruct((InstanceImpl) value.values.get(n), data, tz, name);
      }
   }
   
   /**
    * Encodes a LIST field.
    * @param value the LIST field to encode
    * @param data the data to encode to
    * @param tz the time zone to apply to date/time fields
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodeList(SequenceImpl value, SRVOutputStream data, TimeZone tz, String name) throws IOException {
      int size = (value == null) ? 0 : value.values.size();
      if (size > 65535)
         throw new ListOverflowException(name, size, 65535);
      
      short typeCode = 8;
      if (size == 0)
         typeCode |= 0x20;
      else if (size > 255)
         typeCode |= 0x40;

      data.writeUByte(typeCode);
      if (size > 0) {
         if (size > 255)
            data.writeUShort(size);
         else
            data.writeUByte((short) size);
         // Unlike DYNLIST, no declaration is written; the reader must already know the item
         // declaration.
         for (int n = 0; n < size; ++n)
            encodeStruct((InstanceImpl) value.values.get(n), data, tz, name);
      }
   }
   
   /**
    * Encodes a POINTER field.
    * @param value the POINTER field to encode
    * @param data the data to encode to
    * @param tz the time zone to apply to date/time fields
    * @param name the field name
    * @throws IOException if an I/O error occurs
    */
   static void encodePointer(InstanceImpl value, SRVOutputStream data, TimeZone tz, String name) throws IOException {
      short typeCode = 15;
      if (value == null)
         typeCode |= 0x20;

      data.writeUByte(typeCode);
      if (value != null) {
         // The declaration is written ahead of the struct so the reader can decode it without a
         // local schema.
         value.decl.encodeSRV2Or3(data);
         encodeStruct(value, data, tz, name);
      }
   }
}
