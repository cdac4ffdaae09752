/*
 * Renders data declarations and populated instances as indented plain text appended to a
 * StringBuffer, and returns a new buffer if the caller passed null. Each public format method
 * starts a recursive traverse over struct elements in declaration order. That traverse calls a
 * visit method for each element, then goes one level deeper for nested structs, list items and
 * non-null pointees. Value helpers escape characters, wrap long strings with a trailing backslash,
 * and lay out byte arrays as hex-and-text dump rows.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.ListDeclaration;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.text.DateFormat;
import java.util.Date;

/**
 * Standard format implementation.
 * 
 */
class StandardFormatter extends AbstractFormatter {

 StandardFormatter() {
 }

 /**
  * For a struct only its elements are listed, starting at depth 0, with no header line for the
  * struct itself; any other declaration yields one header line.
  */
 public StringBuffer format(Declaration decl, StringBuffer buffer) {
  if (decl == null) {
   throw new NullPointerException("decl");
  }
  if (buffer == null) {
   buffer = new StringBuffer();
  }
  if (decl.getType() == Type.STRUCT) {
   traverse((StructDeclaration) decl, 0, buffer);
  } else {
   visit(decl, 0, buffer);
  }
  return buffer;
 }

 public StringBuffer format(Instance inst, StringBuffer buffer) {
  if (inst == null) {
   throw new NullPointerException("inst");
  }
  if (buffer == null) {
   buffer = new StringBuffer();
  }
  // A top-level instance has no name of its own here, so output begins directly with its first
  // element at depth 0.
  traverse(inst, 0, buffer);
  return buffer;
 }

 /**
  * Walks one instance's elements. A list element gets no plain header; instead each item gets a
  * header with its index and its own nested traversal. An empty list still gets one header, with
  * the -1 marker so no index is printed. A pointer with a null pointee shows only its header.
  */
 private void traverse(Instance inst, int depth, StringBuffer buffer) {
  final StructDeclaration decl = inst.getDeclaration();
  final int size = decl.getSize();
  for (int ndx = 0; ndx < size; ndx++) {
   final Declaration element = decl.getElement(ndx);
   final Type type = element.getType();
   if (type != Type.LIST && type != Type.DYNLIST) {
    // Item 0 is passed only as a placeholder, since visit prints an item index for list types
    // alone.
    visit(inst, element, ndx, 0, depth, buffer);
   }
   if (type == Type.STRUCT) {
    traverse(inst.getStruct(ndx), depth + 1, buffer);
   } else if (type == Type.LIST || type == Type.DYNLIST) {
    final Sequence seq = inst.getList(ndx);
    final int listSize = seq.size();
    if (listSize == 0) {
     visit(inst, element, ndx, -1, depth, buffer);
    } else {
     for (int item = 0; item < listSize; item++) {
      visit(inst, element, ndx, item, depth, buffer);
      traverse(seq.get(item), depth + 1, buffer);
     }
    }
   } else if (type == Type.POINTER) {
    final Instance pointee = inst.getPointer(ndx);
    if (pointee != null) {
     traverse(pointee, depth + 1, buffer);
    }
   }
  }
 }

 /**
  * Writes the element's name line, a #type line, and then, depending on the type, #size and #value
  * lines. Those attribute lines are indented one level deeper than the name. The item argument is
  * the list index, or -1 for an empty list.
  */
 private void visit(Instance inst, Declaration decl, int index, int item,
   int depth, StringBuffer buffer) {
  if (depth > 0) {
   buffer.append(indent(depth));
  }
  buffer.append(decl.getName());
  final Type type = decl.getType();
  if ((type == Type.LIST || type == Type.DYNLIST) && item != -1) {
   buffer.append(" [");
   buffer.append(item);
   buffer.append(']');
  }
  buffer.append(LINE_SEPARATOR);
  buffer.append(indent(depth + 1));
  buffer.append("#type:  ");
  buffer.append(type);
  if (type == Type.STRING) {
   buffer.append(" [");
   int size = ((StringDeclaration) decl).getSize();
   if (size == 0) {
    buffer.append("variable");
   } else {
    buffer.append("fixed:");
    buffer.append(size);
   }
   buffer.append(']');
  }
  buffer.append(LINE_SEPARATOR);
  // The size is the struct's element count, the string's length in chars, or the byte array's
  // length, all read from the instance rather than the declaration.
  if (type == Type.STRUCT || type == Type.STRING || type == Type.ASIS) {
   buffer.append(indent(depth + 1));
   buffer.append("#size:  ");
   if (type == Type.STRUCT) {
    Instance structInst = inst.getStruct(index);
    StructDeclaration structDecl = structInst.getDeclaration();
    buffer.append(structDecl.getSize());
   } else if (type == Type.STRING) {
    buffer.append(inst.getString(index).length());
   } else if (type == Type.ASIS) {
    buffer.append(inst.getAsIs(index).length);
   }
   buffer.append(LINE_SEPARATOR);
  }
  // Struct, list and pointer elements get no value line; their contents appear through the
  // traversal instead.
  if (type == Type.CHAR || type == Type.UCHAR || type == Type.ASIS
    || type == Type.SHORT || type == Type.USHORT || type == Type.LONG
    || type == Type.ULONG || type == Type.FLOAT || type == Type.DOUBLE
    || type == Type.STRING || type == Type.ASIS || type == Type.DATE) {
   buffer.append(indent(depth + 1));
   buffer.append("#value: ");
   if (type == Type.CHAR) {
    appendChar(inst.getChar(index), buffer);
   } else if (type == Type.UCHAR) {
    buffer.append((int) inst.getUChar(index));
   } else if (type == Type.SHORT) {
    buffer.append(inst.getShort(index));
   } else if (type == Type.USHORT) {
    buffer.append(inst.getUShort(index));
   } else if (type == Type.LONG) {
    buffer.append(inst.getLong(index));
   } else if (type == Type.ULONG) {
    buffer.append(inst.getULong(index));
   } else if (type == Type.FLOAT) {
    appendFloat(inst.getFloat(index), buffer);
   } else if (type == Type.DOUBLE) {
    appendDouble(inst.getDouble(index), buffer);
   } else if (type == Type.STRING) {
    appendString(inst.getString(index), depth + 1, buffer);
   } else if (type == Type.ASIS) {
    appendBinary(inst.getAsIs(index), depth + 1, buffer);
   } else if (type == Type.DATE) {
    appendDate(inst.getDate(index), buffer);
   }
   buffer.append(LINE_SEPARATOR);
  }
 }

 /**
  * A whole value prints without a fraction: 3.0 casts to 3 and compares equal, so "3" is written,
  * while 2.5 is printed as 2.5. NaN and values beyond long's range fail the comparison and keep
  * their double form.
  */
 private void appendDouble(double d, StringBuffer buffer) {
  final long l = (long) d;
  if (l == d) {
   buffer.append(l);
  } else {
   buffer.append(d);
  }
 }

 private void appendFloat(float f, StringBuffer buffer) {
  final int i = (int) f;
  if (i == f) {
   buffer.append(i);
  } else {
   buffer.append(f);
  }
 }

 private void appendChar(char c, StringBuffer buffer) {
  if (c == '\\') {
   buffer.append("\\\\");
  } else if (printable(c)) {
   buffer.append(c);
  } else {
   buffer.append("\\u");
   for (int ndx = 0, code = c; ndx < 4; ndx++, code = code << 4) {
    buffer.append(DIGITS[code >> 12 & 0xf]);
   }
  }
 }

 /**
  * Wraps at perline output characters, counting the characters escapes produce, so an escape can
  * be split across lines. At depth 1 the indent is 11 and perline is 67; an indent over 78 falls
  * back to 0, giving 78 per line. A backslash ends each full line.
  */
 private void appendString(String string, int depth, StringBuffer buffer) {
  int indent = depth * 3 + 8;
  if (indent > 78) {
   indent = 0;
  }
  int perline = 78 - indent;
  if (perline < 16) {
   perline = 16;
  }
  final char[] tab = tab(indent);
  char[] chars;
  int count = 0;
  for (int pos = 0, length = string.length(); pos < length; pos++) {
   char c = string.charAt(pos);
   if (c == '\\') {
    chars = new char[] { '\\', '\\' };
   } else if (printable(c)) {
    chars = new char[] { c };
   } else {
    chars = new char[6];
    chars[0] = '\\';
    chars[1] = 'u';
    for (int ndx = 0, code = c, j = 2; ndx < 4; ndx++, j++, code = code << 4) {
     chars[j] = DIGITS[code >> 12 & 0xf];
    }
   }
   for (int i = 0, n = chars.length; i < n; i++) {
    // The count >= perline test stops a break before the first character. Breaks occur only when
    // another character follows, so text ending exactly on a boundary ends with a backslash and no
    // new line.
    if (count % perline == 0 && count >= perline) {
     buffer.append(LINE_SEPARATOR);
     buffer.append(tab);
    }
    buffer.append(chars[i]);
    count++;
    if (count % perline == 0) {
     buffer.append('\\');
    }
   }
  }
 }

 /**
  * Each row holds perline bytes as hex pairs, then the same bytes as text with '.' for unprintable
  * ones. Short final rows are padded so the bars line up. Each byte takes four columns, so depth 1
  * gives an indent of 11 and (77 - 11) / 4 = 16 bytes per row, with at least 4.
  */
 private void appendBinary(byte[] string, int depth, StringBuffer buffer) {
  int indent = depth * 3 + 8;
  if (indent > 77) {
   indent = 77;
  }
  int perline = (77 - indent) / 4;
  if (perline < 4) {
   perline = 4;
  }
  final char[] tab = tab(indent);
  for (int base = 0, size = string.length; base < size; base += perline) {
   // The first row continues the "#value: " line already written by visit, so only later rows get
   // the tab.
   if (base > 0) {
    buffer.append(tab);
   }
   buffer.append('|');
   int pos;
   byte b;
   for (pos = 0; pos < perline && base + pos < size; pos++) {
    b = string[base + pos];
    // Masking after the shift removes sign extension: (byte) 0xF0 is -16, -16 >> 4 is -1, and -1 &
    // 0xf gives 15.
    buffer.append(DIGITS[b >> 4 & 0xf]);
    buffer.append(DIGITS[b & 0xf]);
    if (pos + 1 < perline) {
     buffer.append(' ');
    }
   }
   for (; pos < perline; pos++) {
    buffer.append("  ");
    if (pos + 1 < perline) {
     buffer.append(' ');
    }
   }
   buffer.append('|');
   for (pos = 0; pos < perline && base + pos < size; pos++) {
    char c = (char) byteToUnsignedInteger(string[base + pos]);
    buffer.append(printable(c) ? c : '.');
   }
   for (; pos < perline; pos++) {
    buffer.append(' ');
   }
   buffer.append('|');
   // No separator follows the last row, because visit appends it.
   if (base + perline < size) {
    buffer.append(LINE_SEPARATOR);
   }
  }
 }

 /**
  * Writes the converted DATE form, then in parentheses a label for null, MIN_DATE or MAX_DATE, or
  * the full date and time otherwise.
  */
 private void appendDate(Date date, StringBuffer buffer) {
  final DATEConverter.DATE dateValue = DATEConverter.dateToDATE(date);
  buffer.append(dateValue.toString());
  buffer.append(" (");

  if (date == null) {
   /* be tolerant for null dates.. */
   buffer.append("NULL");
  } else if (date.equals(Instance.MIN_DATE)) {
   buffer.append("MIN_DATE");
  } else if (date.equals(Instance.MAX_DATE)) {
   buffer.append("MAX_DATE");
  } else {
   // The formatter uses the default locale and time zone, so this text varies between
   // environments.
   final DateFormat formatter = DateFormat.getDateTimeInstance(
     DateFormat.FULL, DateFormat.FULL);
   buffer.append(formatter.format(date));
  }
  buffer.append(')');
 }

 /**
  * Lists the schema recursively. A LIST element's item struct is described once, at the next
  * depth, rather than once per item.
  */
 private void traverse(StructDeclaration type, int depth, StringBuffer buffer) {
  final int size = type.getSize();
  for (int ndx = 0; ndx < size; ndx++) {
   final Declaration decl = type.getElement(ndx);
   visit(decl, depth, buffer);
   Type declType = decl.getType();
   if (declType == Type.STRUCT) {
    traverse((StructDeclaration) decl, depth + 1, buffer);
   } else if (declType == Type.LIST) {
    final StructDeclaration item = ((ListDeclaration) decl)
      .getItemDeclaration();
    traverse(item, depth + 1, buffer);
   }
  }
 }

 /**
  * Produces a single line such as "name  [TYPE:n]", where n is a fixed string size or "variable",
  * or the element count of a struct or of a list's item struct.
  */
 private void visit(Declaration decl, int depth, StringBuffer buffer) {
  if (depth > 0) {
   buffer.append(indent(depth));
  }
  buffer.append(decl.getName());
  buffer.append("  [");
  final Type declType = decl.getType();
  buffer.append(declType);
  if (declType == Type.STRING) {
   final int size = ((StringDeclaration) decl).getSize();
   if (size > 0) {
    buffer.append(':');
    buffer.append(size);
   } else {
    buffer.append(":variable");
   }
  } else if (declType == Type.LIST) {
   final StructDeclaration itemDecl = ((ListDeclaration) decl)
     .getItemDeclaration();
   int size = itemDecl.getSize();
   buffer.append(':');
   buffer.append(size);
  } else if (declType == Type.STRUCT) {
   int size = ((StructDeclaration) decl).getSize();
   buffer.append(':');
   buffer.append(size);
  }
  buffer.append(']');
  buffer.append(LINE_SEPARATOR);
 }
}
