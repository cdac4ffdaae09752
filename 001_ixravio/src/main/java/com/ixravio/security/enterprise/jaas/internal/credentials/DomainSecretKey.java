package com.ixravio.security.enterprise.jaas.internal.credentials;

/**
 * Represents a secret key applied to data by XOR with the repeating key bytes.
 */
public final class DomainSecretKey {
  private final byte[] key;

  /**
   * Constructs a {@code DomainSecretKey} from the given binary key.
   * 
   * <p>The given key is copied. The key represents a secret shared key, and may be
   * arbitrarily sized. An empty key is replaced by a single zero byte.</p>
   * @param key The secret shared key.
   */
  public DomainSecretKey(final byte[] key) {
    this.key = (key.length > 0) ? (byte[]) key.clone() : new byte[1];
  }

  /**
   * Enciphers the given array with this {@code DomainSecretKey}.
   * @param token The {@code byte[]} to encrypt.
   * @return The ciphered result.
   */
  public byte[] cipher(final byte[] token) {
    assert token != null;
    assert this.key != null;
    assert this.key.length > 0;

    int keyPos = 0;
    final int hashKeyLen = this.key.length;

    final int tokenLen = token.length;
    final byte[] result = new byte[tokenLen];

    for (int i = 0; i < tokenLen; ++i) {
      result[i] = (byte) (token[i] ^ this.key[keyPos++]);
      keyPos %= hashKeyLen;
    }

    return result;
  }

  /**
   * Enciphers the given range of the array with this {@code DomainSecretKey}.
   * @param token The {@code byte[]} to encrypt.
   * @param start The index of the first byte to encrypt.
   * @param length The number of bytes to encrypt.
   * @return The ciphered result.
   */
  public byte[] cipher(final byte[] token, final int start, final int length) {
    assert token != null;
    assert this.key != null;
    assert this.key.length > 0;

    if ((start < 0) || (length < 0) || ((start + length) < 0) || ((start + length) > token.length))
      throw new IndexOutOfBoundsException("token.length=" + token.length + "; start=" + start
          + "; length=" + length);

    int keyPos = 0;
    final int hashKeyLen = this.key.length;

    final byte[] result = new byte[length];
    for (int i = 0; i < length; ++i) {
      result[i] = (byte) (token[i + start] ^ this.key[keyPos++]);
      keyPos %= hashKeyLen;
    }

    return result;
  }

  /**
   * Returns a copy of this key, as a {@code byte[]}.
   * @return A copy of this key, as a {@code byte[]}.
   */
  public byte[] getKey() {
    return (byte[]) key.clone();
  }
}
