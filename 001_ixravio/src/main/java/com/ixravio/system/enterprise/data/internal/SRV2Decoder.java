package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.ListDeclaration;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Decodes enterprise data encoded in SRV 2 format.
 */
class SRV2Decoder extends AbstractDecoder {
   /**
    * Creates a decoder with the specified source data and the default time zone.
    * @param source the source data
    */
   SRV2Decoder(InputStream source) {
      this(source, null);
   }
   
   /**
    * Creates a decoder with the specified source data and time zone.
    * @param source the source data
    * @param tz the time zone
    */
   SRV2Decoder(InputStream source, TimeZone tz) {
      super(Encoding.SRV_2, source, tz);
   }
   
   @Override
   protected StructDeclaration doReadDeclaration() throws IOException {
      StructDeclarationImpl decl = new StructDeclarationImpl();
      decl.decodeSRV2Or3(data);
      return decl;
   }
   
   @Override
   protected Instance doReadInstanceOnly(StructDeclaration decl, TimeZone tz) throws IOException {
      if (decl == null)
         throw new NullPointerException("decl");
      return decodeStruct(decl, data, tz);
   }
   
   /**
    * Decodes a struct instance.
    * @param decl the struct decl
    * @param data the data to decode from
    * @param tz the time zone to apply to date/time fields
    * @return the struct instance
    * @throws IOException if an I/O error occurs
    */
   static InstanceImpl decodeStruct(StructDeclaration decl, SRVInputStream data, TimeZone tz) throws IOException {
      // The first byte of every value is a type header: the low five bits hold the type code, 0x20
      // marks a null value, 0x40 selects a two-byte count and, for ASIS only, 0x80 selects a
      // four-byte count.
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 9)
         throw new UnexpectedTypeException(decl.getName(), typeCode, (short) 9);
      
      InstanceImpl struct = new InstanceImpl(decl);
      // A null struct still yields an instance of the declared shape; no count or byte length
      // follows its header.
      boolean isNull = (typeInfo & 0x20) != 0;
      if (!isNull) {
         int size;
         if ((typeInfo & 0x40) != 0)
            size = data.readUShort();
         else
            size = data.readUByte();
         
         // The byte length covers only the field bytes after it, matching the encoder, and is read
         // even when unused so the stream stays aligned.
         long totalBytes = data.readULong();
         int declaredSize = decl.getSize();
         
         long beginPos = data.getCount();
         // Fields are matched by position. If the stream has fewer fields than the declaration,
         // the trailing fields keep whatever the new instance holds; if it has more, only the
         // declared ones are decoded.
         int count = Math.min(size, declaredSize);
         for (int n = 0; n < count; ++n)
            decodeField(struct, n, data, tz);
         
         // Extra trailing fields are skipped by byte length, since their types are unknown. For
         // example, with a length of 40 and 28 bytes consumed by the declared fields, 12 bytes are
         // skipped.
         if (size > declaredSize) {
            long actualBytes = data.getCount() - beginPos;
            data.skipFully(totalBytes - actualBytes);
         }
      }
      return struct;
   }
   
   /**
    * Decodes a struct field.
    * @param struct the struct instance to store the field
    * @param n the index of the field
    * @param data the data to decode from
    * @param tz the time zone to apply to date/time fields
    * @throws IOException if an I/O error occurs
    */
   static void decodeField(InstanceImpl struct, int n, SRVInputStream data, TimeZone tz) throws IOException {
      // Field n of the instance follows element n of its declaration, so both the order and the
      // count of elements must match the writer's.
      Declaration decl = struct.decl.getElement(n);
      String name = decl.getName();
      Type type = decl.getType();
      if (type == Type.ASIS)
         struct.fields[n] = decodeAsIs(data, name);
      else if (type == Type.CHAR)
         struct.fields[n] = decodeChar(data, name);
      else if (type == Type.DATE)
         struct.fields[n] = decodeDate(data, tz, name);
      else if (type == Type.DOUBLE)
         struct.fields[n] = decodeDouble(data, name);
      else if (type == Type.DYNLIST)
         struct.fields[n] = decodeDynList(data, tz, name);
      else if (type == Type.FLOAT)
         struct.fields[n] = decodeFloat(data, name);
      else if (type == Type.LIST)
         struct.fields[n] = decodeList(((ListDeclaration) decl).getItemDeclaration(), data, tz, name);
      else if (type == Type.LONG)
         struct.fields[n] = decodeLong(data, name);
      else if (type == Type.POINTER)
         struct.fields[n] = decodePointer(data, tz, name);
      else if (type == Type.SHORT)
         struct.fields[n] = decodeShort(data, name);
      else if (type == Type.STRING)
         struct.fields[n] = decodeString((StringDeclaration) decl, data, name);
      else if (type == Type.STRUCT)
         struct.fields[n] = decodeStruct((StructDeclaration) decl, data, tz);
      else if (type == Type.UCHAR)
         struct.fields[n] = decodeUChar(data, name);
      else if (type == Type.ULONG)
         struct.fields[n] = decodeULong(data, name);
      else if (type == Type.USHORT)
         struct.fields[n] = decodeUShort(data, name);
      else
         throw new UnsupportedOperationException();
   }
   
   /**
    * Decodes the value of an ASIS field.
    * @param data the data to decode from
    * @param name the field name
    * @return the ASIS field
    * @throws IOException if an I/O error occurs
    */
   static byte[] decodeAsIs(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 7)
         throw new UnexpectedTypeException(name, typeCode, (short) 7);
      
      boolean isNull = (typeInfo & 0x20) != 0;
      if (!isNull) {
         long size;
         // The 0x80 flag takes precedence over 0x40, matching the encoder, which sets only one of
         // them.
         if ((typeInfo & 0x80) != 0)
            size = data.readULong();
         else if ((typeInfo & 0x40) != 0)
            size = data.readUShort();
         else
            size = data.readUByte();
         // The length is read as unsigned, so it can exceed what a Java array index can hold; such
         // a value is rejected before the narrowing cast.
         if (size > Integer.MAX_VALUE)
            throw new AsIsOverflowException(name, size, 2147483647L);
         
         return readAsIsBytes(data, (int) size);
      }
      // A null ASIS value decodes to the shared default rather than null, because the encoder
      // writes an empty or null array as null.
      return SRV.DEFAULT_ASIS;
   }
   
   /**
    * Reads the bytes of an ASIS value, growing the buffer only as data arrives.
    * @param data the data to decode from
    * @param size the number of bytes to read
    * @return the bytes read
    * @throws IOException if an I/O error occurs
    */
   private static byte[] readAsIsBytes(SRVInputStream data, int size) throws IOException {
      final int chunkSize = 8192;
      // A small value is read straight into an array of exactly its size.
      if (size <= chunkSize) {
         byte[] result = new byte[size];
         data.readBytes(result, size);
         return result;
      }
      // Larger values are read in 8192-byte chunks, so the buffer grows with the bytes actually
      // received instead of trusting the declared length up front. A declared 20000 bytes is read
      // as 8192 + 8192 + 3616.
      ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
      byte[] chunk = new byte[chunkSize];
      int remaining = size;
      while (remaining > 0) {
         int n = Math.min(remaining, chunkSize);
         data.readBytes(chunk, n);
         out.write(chunk, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }
   
   /**
    * Decodes the value of a CHAR field.
    * @param data the data to decode from
    * @param name the field name
    * @return the CHAR field
    * @throws IOException if an I/O error occurs
    */
   static Character decodeChar(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 4)
         throw new UnexpectedTypeException(name, typeCode, (short) 4);
      boolean isNull = (typeInfo & 0x20) != 0;
      // The encoder writes null for both a null value and '\0', so '\0' decodes back as null.
      return isNull ? null : Character.valueOf((char) data.readChar());
   }
   
   /**
    * Decodes the value of a DATE field.
    * @param data the data to decode from
    * @param tz the time zone to apply to the DATE
    * @param name the field name
    * @return the DATE field
    * @throws IOException if an I/O error occurs
    */
   static Date decodeDate(SRVInputStream data, TimeZone tz, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 13)
         throw new UnexpectedTypeException(name, typeCode, (short) 13);
      boolean isNull = (typeInfo & 0x20) != 0;
      if (isNull)
         return null;
      
      // A DATE always occupies exactly eight bytes after its header, and their meaning is left to
      // DATEConverter.
      byte[] bytes = new byte[8];
      data.readBytes(bytes, 8);
      return DATEConverter.bytesToDate(bytes, tz);
   }
   
   /**
    * Decodes the value of a DOUBLE field.
    * @param data the data to decode from
    * @param name the field name
    * @return the DOUBLE field
    * @throws IOException if an I/O error occurs
    */
   static Double decodeDouble(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 6)
         throw new UnexpectedTypeException(name, typeCode, (short) 6);
      boolean isNull = (typeInfo & 0x20) != 0;
      // The encoder writes zero as null, so a zero double decodes back as null rather than 0.0;
      // the value is carried in text form.
      return isNull ? null : Double.valueOf(data.readDoubleAsString());
   }
   
   /**
    * Decodes the value of a FLOAT field.
    * @param data the data to decode from
    * @param name the field name
    * @return the FLOAT field
    * @throws IOException if an I/O error occurs
    */
   static Float decodeFloat(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 5)
         throw new UnexpectedTypeException(name, typeCode, (short) 5);
      boolean isNull = (typeInfo & 0x20) != 0;
      return isNull ? null : Float.valueOf(data.readFloatAsString());
   }
   
   /**
    * Decodes the value of a LONG field.
    * @param data the data to decode from
    * @param name the field name
    * @return the LONG field
    * @throws IOException if an I/O error occurs
    */
   static Long decodeLong(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 3)
         throw new UnexpectedTypeException(name, typeCode, (short) 3);
      boolean isNull = (typeInfo & 0x20) != 0;
      return isNull ? null : Long.valueOf(data.readLong());
   }
   
   /**
    * Decodes the value of a SHORT field.
    * @param data the data to decode from
    * @param name the field name
    * @return the SHORT field
    * @throws IOException if an I/O error occurs
    */
   static Integer decodeShort(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 2)
         throw new UnexpectedTypeException(name, typeCode, (short) 2);
      boolean isNull = (typeInfo & 0x20) != 0;
      return isNull ? null : Integer.valueOf(data.readShort());
   }
   
   /**
    * Decodes the value of a STRING field.
    * @param decl the string declaration
    * @param data the data to decode from
    * @param name the field name
    * @return the STRING field
    * @throws IOException if an I/O error occurs
    */
   static String decodeString(StringDeclaration decl, SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 1)
         throw new UnexpectedTypeException(name, typeCode, (short) 1);
      
      boolean isNull = (typeInfo & 0x20) != 0;
      if (isNull)
         return null;
      
      int size;
      if ((typeInfo & 0x40) != 0)
         size = data.readUShort();
      else
         size = data.readUByte();
      
      // A declared size of zero or less places no limit on length; otherwise a longer string is
      // rejected before its bytes are read, which leaves the stream mid-value.
      int declaredSize = decl.getSize();
      if (declaredSize > 0 && size > declaredSize)
         throw new StringOverflowException(name, size, declaredSize);
      
      return data.readString(size, NativeTypes.CHARACTER_SET);
   }
   
   /**
    * Decodes the value of a UCHAR field.
    * @param data the data to decode from
    * @param name the field name
    * @return the UCHAR field
    * @throws IOException if an I/O error occurs
    */
   static Character decodeUChar(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 10)
         throw new UnexpectedTypeException(name, typeCode, (short) 10);
      boolean isNull = (typeInfo & 0x20) != 0;
      return isNull ? null : Character.valueOf(data.readUChar());
   }
   
   /**
    * Decodes the value of a ULONG field.
    * @param data the data to decode from
    * @param name the field name
    * @return the ULONG field
    * @throws IOException if an I/O error occurs
    */
   static Long decodeULong(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 12)
         throw new UnexpectedTypeException(name, typeCode, (short) 12);
      boolean isNull = (typeInfo & 0x20) != 0;
      return isNull ? null : Long.valueOf(data.readULong());
   }
   
   /**
    * Decodes the value of a USHORT field.
    * @param data the data to decode from
    * @param name the field name
    * @return the USHORT field
    * @throws IOException if an I/O error occurs
    */
   static Integer decodeUShort(SRVInputStream data, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 11)
         throw new UnexpectedTypeException(name, typeCode, (short) 11);
      boolean isNull = (typeInfo & 0x20) != 0;
      return isNull ? null : Integer.valueOf(data.readUShort());
   }
   
   /**
    * Decodes the value of a DYNLIST field.
    * @param data the data to decode from
    * @param tz the time zone to apply to date/time fields
    * @param name the field name
    * @return the DYNLIST field
    * @throws IOException if an I/O error occurs
    */
   static Sequence decodeDynList(SRVInputStream data, TimeZone tz, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 14)
         throw new UnexpectedTypeException(name, typeCode, (short) 14);
      
      boolean isNull = (typeInfo & 0x20) != 0;
      if (isNull)
         return null;

      int size;
      if ((typeInfo & 0x40) != 0)
         size = data.readUShort();
      else
         size = data.readUByte();
      
      // A DYNLIST carries its own struct declaration once, after the count, and it applies to
      // every item in the list.
      StructDeclarationImpl decl = new StructDeclarationImpl();
      decl.decodeSRV2Or3(data);
      // The count is at most 65535 because it comes from one or two unsigned bytes, which bounds
      // the initial capacity.
      List<Instance> values = new ArrayList<>(size);
      for (int n = 0; n < size; ++n)
         values.add(decodeStruct(decl, data, tz));
      return new SequenceImpl(decl, values);
   }
   
   /**
    * Decodes the value of a LIST field.
    * @param decl the struct decl
    * @param data the data to decode from
    * @param tz the time zone to apply to date/time fields
    * @param name the field name
    * @return the LIST field
    * @throws IOException if an I/O error occurs
    */
   static Sequence decodeList(StructDeclaration decl,
         SRVInputStream data, TimeZone tz, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 8)
         throw new UnexpectedTypeException(name, typeCode, (short) 8);
      
      boolean isNull = (typeInfo & 0x20) != 0;
      if (isNull)
         return null;

      int size;
      if ((typeInfo & 0x40) != 0)
         size = data.readUShort();
      else
         size = data.readUByte();
      
      List<Instance> values = new ArrayList<>(size);
      for (int n = 0; n < size; ++n)
         values.add(decodeStruct(decl, data, tz));
      return new SequenceImpl(decl, values);
   }
   
   /**
    * Decodes the value of a POINTER field.
    * @param data the data to decode from
    * @param tz the time zone to apply to date/time fields
    * @param name the field name
    * @return the POINTER field
    * @throws IOException if an I/O error occurs
    */
   static InstanceImpl decodePointer(SRVInputStream data, TimeZone tz, String name) throws IOException {
      short typeInfo = data.readUByte();
      short typeCode = (short) (typeInfo & 0x1f);
      if (typeCode != 15)
         throw new UnexpectedTypeException(name, typeCode, (short) 15);
      boolean isNull = (typeInfo & 0x20) != 0;
      if (isNull)
         return null;
      
      // A POINTER carries its own declaration in front of the struct it points to.
      StructDeclarationImpl decl = new StructDeclarationImpl();
      decl.decodeSRV2Or3(data);
      return decodeStruct(decl, data, tz);
   }
}
