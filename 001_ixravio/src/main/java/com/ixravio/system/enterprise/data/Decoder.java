package com.ixravio.system.enterprise.data;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;

/**
 * The base interface for all ENTER|PRISE data decoders. The declaration must be read from the stream before reading
 * any data fields. Some implementations allow reading a previous declaration from an external source.
 */
public interface Decoder
{
  /**
   * Gets the encoding format handled by this decoder.
   *
   * @return The encoding format handled by this decoder.
   */
  Encoding getEncoding();

  /**
   * Reads an ENTER|PRISE data declaration from the stream. This would typically be called once before reading each
   * <code>Instance</code> (i.e. before the first field of each record).
   *
   * @return The <code>StructDeclaration</code> read from the stream.
   * @throws EncodingException Upon any decoding error.
   */
  StructDeclaration readDeclaration() throws EncodingException;

  /**
   * Reads an ENTER|PRISE data declaration and <code>Instance</code> from the stream.
   *
   * @return The <code>Instance</code> read from the stream.
   * @throws EncodingException Upon any decoding error.
   */
  Instance readInstance() throws EncodingException;

  /**
   * Reads an ENTER|PRISE data type <code>Instance</code> from the stream. This would be used to read the top-level
   * <code>Instance</code> in a previously-read declaration.
   *
   * @param declaration A declaration that was previously read from the stream.
   * @return The <code>Instance</code> read from the stream.
   * @throws EncodingException Upon any decoding error.
   */
  Instance readInstanceOnly(StructDeclaration declaration) throws EncodingException;
}
