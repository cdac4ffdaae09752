package com.ixravio.system.enterprise.data;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;

/**
 * The base interface for all ENTER|PRISE data encoders. The declaration must be written for each record prior to
 * writing any data fields. Some implementations allow externalizing the declaration.
 */
public interface Encoder
{
  /**
   * Gets the encoding format handled by this encoder.
   *
   * @return The encoding format handled by this encoder.
   */
  Encoding getEncoding();

  /**
   * Writes an ENTER|PRISE type declaration to the stream. This should typically be called once before writing
   * each <code>Instance</code>. This might throw an exception if the declaration contains pointer or dynamic list
   * types, given that not all implementations support them.
   *
   * @param declaration The type declaration to write to the stream.
   * @throws EncodingException Upon any encoding error.
   */
  void writeDeclaration(StructDeclaration declaration) throws EncodingException;

  /**
   * Writes an ENTER|PRISE type declaration and <code>Instance</code> to the stream. The <code>Instance</code> will be
   * scanned in order to determine its <code>StructDeclaration</code>.
   *
   * @param instance The <code>Instance</code> to write to the stream. This may not be null.
   * @throws EncodingException Upon any encoding error.
   */
  void writeInstance(Instance instance) throws EncodingException;

  /**
   * Writes an ENTER|PRISE values only (no declaration) to the stream. This would be used to write the top-level
   * <code>Instance</code> type preceding a previously-written declaration.
   *
   * @param instance The <code>Instance</code> to write to the stream. This may not be null.
   * @throws EncodingException Upon any encoding error.
   */
  void writeInstanceOnly(Instance instance) throws EncodingException;
}
