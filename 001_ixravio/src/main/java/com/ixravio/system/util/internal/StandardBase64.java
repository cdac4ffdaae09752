package com.ixravio.system.util.internal;

import com.ixravio.system.util.Base64;

import java.util.Arrays;

/**
 * A utility for encoding and decoding Base 64 data.
 * <p>
 * This implementation is designed to adhere as close as possible to the Base 64 standard.
 *
 */
public class StandardBase64 extends Base64
{
  /*
   * BITS_# is used for masking purposes.
   */
  
  /** 1000 0000 */
  private static final int  BITS_1000_0000           = 0xFF80;
  
  /** 1100 0000 */
  private static final int  BITS_1100_0000           = 0xC0;

  /** 1111 0000 */
  private static final int  BITS_1111_0000           = 0xF0;

  /** 1111 1100 */
  private static final int  BITS_1111_1100           = 0xFC;

  /** 0011 1111 */
  private static final int  BITS_0011_1111           = 0x3F;

  /** 0000 1111 */
  private static final int  BITS_0000_1111           = 0x0F;

  /** 0000 0011 */
  private static final int  BITS_0000_0011           = 0x03;
  
  /** Line break. */
  private static final byte []  CRLF                      = new byte []
  {
    /* 0d */ '\r',
    /* 0a */ '\n'
  };
  
  /** The max size of a chunk of characters. */
  private static final int CHUNK_SIZE               = 76;
    

  /** The Base 64 padding character. */
  private static final byte PADDING                 = '=';
  
  /**
   * Array containing the characters used with Base 64.
   * 
   * <p>
   * 64 characters, if unfamiliar: ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/
   */
  private static final byte []  base64Alphabet            = new byte [64];
  /**
   * Index order A-Z, a-z, 0-9, '+', '/' gives each 6-bit value 0 to 63 its character; the reverse
   * table below must stay its exact inverse.
   */
  static
  {
    /* A-Z */
    for (int i = 0 ; i < 26 ; i++)
      base64Alphabet[i] = (byte)(i + 'A');

    /* a-z */
    int j = 0;
    for (int i = 26 ; i < 52 ; i++)
      base64Alphabet[i] = (byte)(j++ + 'a');

    /* 0-9 */
    j = 0;
    for (int i = 52 ; i < 62 ; i++)
      base64Alphabet[i] = (byte)(j++ + '0');
    base64Alphabet[62]  = '+';
    base64Alphabet[63]  = '/';
  }
  
  /** 
   * Array containing the bytes used with Base 64, but placed in the position of their corresponding Base 64 value.
   * This is used for reverse-transforming Base 64 data back into binary data. -1 values indicate that a byte does not
   * represent a Base 64 character. This does not include padding, '='.
   */
  private static final byte []  reverseBase64Alphabet     = new byte [256];
  /**
   * Sized 256 so any byte masked with 0xFF can index it; every entry not set below stays -1,
   * including '='.
   */
  static
  {
    /* Fill with non-valid values. */
    Arrays.fill(reverseBase64Alphabet , (byte)-1);
    
    /* A-Z */
    for (int i = 'Z' ; i >= 'A' ; i--)
      reverseBase64Alphabet[i] = (byte)(i - 'A');
    
    /* a-z */
    for (int i = 'z' ; i >= 'a' ; i--)
      reverseBase64Alphabet[i] = (byte)(i - 'a' + 26);
    
    /* 0-9 */
    for (int i = '9' ; i >= '0' ; i--)
      reverseBase64Alphabet[i] = (byte)(i - '0' + 52);
    
    /* + */
    reverseBase64Alphabet['+'] = (byte)62;
    
    /* / */
    reverseBase64Alphabet['/'] = (byte)63;
  }
  
  /**
   * Creates a new StandardBase64 entity.
   */
  public StandardBase64()
  {
    super();
  }
  
  @Override
  public byte [] encode(byte [] data)
  {
    return encodeImpl(data, false);
  }
  
  @Override
  public byte [] encodeChunked(byte [] data)
  {
    return encodeImpl(data, true);
  }

  /**
   * This does the implementation for encoding data.
   * 
   * @param data The (binary) data to encode.
   * @param chunked <b>true</b> to chunk the data on a regular interval.
   * @return The Base 64 data.
   */
  private byte []  encodeImpl(byte [] data, boolean chunked)
  {
    if (data == null)
      throw new NullPointerException(
        "The parameter 'data' was null."
      );
    
    // Empty input returns the same array instance, not a copy.
    if (data.length == 0)
      return data;
    
    
    /* ===========================================================
     * Perform conversion.
     * =========================================================== */
    
    /* Determine the number of 4-byte blocks that are necessary. */
    int   dataBitCount        = (data.length << 3);
    int   fullDataSets        = dataBitCount / 24;
    int   remainingBits       = dataBitCount % 24;
    // Every started 3-byte group becomes 4 characters: 5 bytes give 40 bits, one full set with 16
    // bits left over, so 8 characters.
    int   encodedDataLength   = (remainingBits != 0 ? (fullDataSets + 1) << 2 : fullDataSets << 2);
    
    /* Account for chunking. */
    int chunkIdx                = -1;
    int chunkCnt                = 0;
    // When not chunked, chunkIdx stays -1, so the boundary test in the loop never matches.
    if (chunked)
    {
      chunkIdx = CHUNK_SIZE;
      /* Determine number of chunks. */
      chunkCnt  = (int)(encodedDataLength / CHUNK_SIZE);
      // Rounds up so the last, partial line also gets a CRLF: 58 bytes give 80 characters, two
      // lines and 84 bytes in total.
      if (((encodedDataLength % CHUNK_SIZE) > 0))
        chunkCnt++;
      
      /* Append the chunk-related code. */
      encodedDataLength += (chunkCnt * CRLF.length);
    }
    
    /* Allocate data block for encoded data. */
    byte []  encodedData      = new byte [encodedDataLength];
    
    /* Pointers/index. */
    int      didx             = 0;         // Index of original data.
    int      edidx            = 0;         // Index of encoded data.
    
    // Bytes are sign-extended to int, so the 0xFF80 mask is nonzero exactly for negative bytes,
    // and the XOR clears the 1 bits that the arithmetic shift copies in. Example: 'A', 'B', 'C'
    // (65, 66, 67) give 16, 20, 9, 3, which is "QUJD".
    for (int i = 0 ; i < fullDataSets ; i++)
    {
      /* Grab 3 binary bytes from the data set. */
      int b1 = data[didx++];
      int b2 = data[didx++];
      int b3 = data[didx++];
      
      /* Translate to Base 64 characters. */
      byte eb1 = (byte)((b1 & BITS_1000_0000) == 0 ? (b1 >> 2) : ((b1 >> 2) ^ BITS_1100_0000));
      byte eb2 = (byte)(((b1 & BITS_0000_0011) << 4) | (((b2 & BITS_1000_0000) == 0) ? (b2 >> 4) : ((b2 >> 4) ^ BITS_1111_0000)));
      byte eb3 = (byte)(((b2 & BITS_0000_1111) << 2) | (((b3 & BITS_1000_0000) == 0) ? (b3 >> 6) : ((b3 >> 6) ^ BITS_1111_1100)));
      byte eb4 = (byte)(b3 & BITS_0011_1111);
      
      /* Write them into the encoded data block. */
      encodedData[edidx++] = base64Alphabet[eb1];
      encodedData[edidx++] = base64Alphabet[eb2];
      encodedData[edidx++] = base64Alphabet[eb3];
      encodedData[edidx++] = base64Alphabet[eb4];
      
      /* Insert CRLF on chunk boundary. */
      if (edidx == chunkIdx)
      {
        // The boundary is only tested after a whole group of four, so CHUNK_SIZE must stay a
        // multiple of 4 (76 is 19 groups).
        System.arraycopy(CRLF, 0, encodedData, edidx, CRLF.length);
        edidx += CRLF.length;
        // The next boundary moves past the CRLF just written, since those two bytes also take up
        // room in the output.
        chunkIdx += (CHUNK_SIZE + CRLF.length);
      }
    }
    
    
    /* Handle the trailing bits, if necessary. */
    /* 00000000 */
    if (remainingBits == 8)
    {
      /* Grab bits and translate. */
      int b1 = data[didx];
      // One leftover byte yields two characters, the second holding only its two low bits shifted
      // up, followed by two pads.
      byte eb1 = (byte)((b1 & BITS_1000_0000) == 0 ? (b1 >> 2) : ((b1 >> 2) ^ BITS_1100_0000));
      byte eb2 = (byte)((b1 & BITS_0000_0011) << 4);
      
      /* Write them into the encoded data block. */
      encodedData[edidx++] = base64Alphabet[eb1];
      encodedData[edidx++] = base64Alphabet[eb2];
      encodedData[edidx++] = PADDING;
      encodedData[edidx++] = PADDING;
    }
    /* 0000000000000000 */
    else if (remainingBits == 16)
    {
      /* Grab bits and translate. */
      int b1 = data[didx++];
      int b2 = data[didx];
      // Two leftover bytes yield three characters and one pad.
      byte eb1 = (byte)((b1 & BITS_1000_0000) == 0 ? (b1 >> 2) : (b1 >> 2) ^ BITS_1100_0000);
      byte eb2 = (byte)(((b1 & BITS_0000_0011) << 4) | (((b2 & BITS_1000_0000) == 0) ? (b2 >> 4) : ((b2 >> 4) ^ BITS_1111_0000)));
      byte eb3 = (byte)((b2 & BITS_0000_1111) << 2);
      
      /* Write them into the encoded data block. */
      encodedData[edidx++] = base64Alphabet[eb1];
      encodedData[edidx++] = base64Alphabet[eb2];
      encodedData[edidx++] = base64Alphabet[eb3];
      encodedData[edidx++] = PADDING;
    }
    
    /* Append CRLF to last chunk, if it was not already terminated. */
    if ((chunked) && (edidx < encodedData.length))
    {
      // Room for this CRLF was reserved by rounding chunkCnt up; when the last line ended exactly
      // on a boundary, the loop already wrote it and edidx equals the length.
      System.arraycopy(CRLF, 0, encodedData, edidx, CRLF.length);
    }
    
    return encodedData;
  }
  
  
  @Override
  public byte [] decode(byte [] data)
  {
    if (data == null)
      throw new NullPointerException(
        "The parameter 'data' was null."
      );
    
    // Empty input returns the same array instance.
    if (data.length == 0)
      return data;
    
    
    /* ===========================================================
     * Remove non-Base 64 bytes.
     * =========================================================== */
    
    /* Because the data can contain binary, compaction is necessary. */
    int           idx         = -1;
    int           invalidCnt  = 0;
    for (int i = 0 ; i < data.length ; i++)
    {
      // Padding counts as valid here, so it survives compaction and can be found below; CR, LF and
      // every other byte are dropped.
      if (isInBase64Alphabet(data[i]))
      {
        /* If there are invalid characters before this. */
        if (idx != -1)
        {
          data[idx] = data[i];
          idx++;
        }
      }
      else
      {
        /* Nothing is written; on the first invalid byte, compaction starts in a copy. */
        invalidCnt++;
        // The caller's array is copied before the first write, so it is never modified; idx is the
        // next write position in the copy.
        if (idx == -1)
        {
          idx = i;
          byte [] dataCopy = data;
          data = new byte [dataCopy.length];
          System.arraycopy(dataCopy, 0, data, 0, dataCopy.length);
        }
      }
    }
    
    
    /* ===========================================================
     * Perform conversion.
     * =========================================================== */
    /* Determine the number of 3-byte blocks that we'll obtain. */
    /* Divide by 4 because 4 Base 64 characters -> 3 bytes. */
    int   fullDataSets        = (data.length - invalidCnt) >> 2;
    // Only the first data.length - invalidCnt bytes of the compacted array hold input; the tail
    // keeps stale bytes.
    int   remainingBytes = 0;
    
    /* Check whether the last 4-byte block ends in padding. */
    if (((data.length - invalidCnt) > 0) && (data[(data.length - invalidCnt) - 1] == PADDING))
    {
      /* If the second-last byte is padding: */
      if (data[(data.length - invalidCnt) - 2] == PADDING)
        remainingBytes = 1;
      else
        remainingBytes = 2;
      
      // The padded group is decoded separately: "QUI=" gives 2 bytes, "QQ==" gives 1, and neither
      // counts as a full set.
      fullDataSets--;
    }

    /* Determine how many total bytes to allocate. */
    int   dataBitCount        = (fullDataSets << 1) + fullDataSets; // (fullDataSets * 3)
    
    /* Allocate data block for decoded data. */
    byte []  decodedData      = new byte [dataBitCount + remainingBytes];
    
    /* Pointers/index. */
    int      idxdata             = 0;    // Index of original data.
    int      idxdecoded          = 0;    // Index of decoded data.
    
    
    // Decoded values are 0 to 63, so right shifts bring in no sign bits, and the byte cast drops
    // the excess of eb3 << 6. Example: "QUJD" is 16, 20, 9, 3; 9 << 6 | 3 is 0x243, which casts to
    // 0x43, 'C'.
    for (int i = 0 ; i < fullDataSets ; i++)
    {
      /* Grab all four of the Base 64 characters. */
      byte eb1 = reverseBase64Alphabet[data[idxdata++]];
      byte eb2 = reverseBase64Alphabet[data[idxdata++]];
      byte eb3 = reverseBase64Alphabet[data[idxdata++]];
      byte eb4 = reverseBase64Alphabet[data[idxdata++]];
      
      /* Translate to 3 binary bytes. */
      byte b1 = (byte)(((eb1) << 2) | (eb2 >> 4));
      byte b2 = (byte)(((eb2 & BITS_0000_1111) << 4) | ((eb3 >> 2) & BITS_0000_1111));
      byte b3 = (byte)((eb3 << 6) | eb4);
      
      /* Write them into the decoded data block. */
      decodedData[idxdecoded++] = b1;
      decodedData[idxdecoded++] = b2;
      decodedData[idxdecoded++] = b3;
    }
    
    /* Handle the trailing bytes, if necessary. */
    /* Character 1 and character 2 give one byte. */
    if (remainingBytes == 1)
    {
      /* Grab bits and translate. */
      byte eb1 = reverseBase64Alphabet[data[idxdata++]];
      byte eb2 = reverseBase64Alphabet[data[idxdata++]];
      
      /* Translate to byte. */
      byte b1 = (byte)(((eb1) << 2) | (eb2 >> 4));
      
      /* Write them into the decoded data block. */
      decodedData[idxdecoded++] = b1;
    }
    /* Character 1, character 2, and character 3 give two bytes. */
    else if (remainingBytes == 2)
    {
      /* Grab bits and translate. */
      byte eb1 = reverseBase64Alphabet[data[idxdata++]];
      byte eb2 = reverseBase64Alphabet[data[idxdata++]];
      byte eb3 = reverseBase64Alphabet[data[idxdata++]];
      
      /* Translate to 2 bytes. */
      byte b1 = (byte)(((eb1) << 2) | (eb2 >> 4));
      byte b2 = (byte)(((eb2 & BITS_0000_1111) << 4) | ((eb3 >> 2) & BITS_0000_1111));
      
      /* Write them into the decoded data block. */
      decodedData[idxdecoded++] = b1;
      decodedData[idxdecoded++] = b2;
    }
    
    return decodedData;
  }
  
  
  /**
   * Determines whether the provided value is in the Base 64 alphabet. This returns true for padding, '='.
   * 
   * @param value
   *          The value to check.
   * @return True if the value is in the base 64 alphabet.
   */
  private static boolean isInBase64Alphabet(byte value)
  {
    // Masking with 0xFF maps negative bytes to 128 to 255, which are all -1 in the table, rather
    // than to a negative index.
    if ((reverseBase64Alphabet[value & 0xFF] == -1) && (value != PADDING))
      return false;
    else
      return true;
  }
  
  @Override
  public String toString()
  {
    return getClass().getName();
  }

}
