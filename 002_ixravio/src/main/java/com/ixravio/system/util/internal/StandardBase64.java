package com.ixravio.system.util.internal;

import com.ixravio.system.util.Base64;

import java.util.Arrays;

/**
 * <p> 
 * Standard {@link Base64} that uses the standard Base64 alphabet.  
 * </p>
 */
public class StandardBase64 extends Base64
{
    /** 
     * Bitmask of <code>1000 0000</code>. 
     */
    private static final int BITS_1000_0000 = 0xFF80; 
    
    /**
     * Bitmask of <code>1100 0000</code>.
     */
    private static final int BITS_1100_0000 = 0xC0;
    
    /**
     * Bitmask of <code>1111 0000</code>
     */
    private static final int BITS_1111_0000 = 0xF0;
    
    /**
     * Bitmask of <code>1111 1100</code>
     */
    private static final int BITS_1111_1100 = 0xFC;
    
    /**
     * Bitmask of <code>0011 1111</code>
     */
    private static final int BITS_0011_1111 = 0x3F;
    
    /**
     * Bitmask of <code>0000 1111</code>
     */
    private static final int BITS_0000_1111 = 0xF;
    
    /**
     * Bitmask of <code>0000 0011</code>
     */
    private static final int BITS_0000_0011 = 0x3;
    
    /**
     * Constant for <code>CRLF</code>.
     */
    private static final byte[] CRLF = {(byte)'\r', (byte)'\n'};
    
    /** 
     * The number of output bytes in a chunk.
     */
    private static final int CHUNK_SIZE = 76; 
    
    /**
     * Constant for the padding character
     */
    private static final byte PADDING = '=';
    
    /** The translation from positions (0-63) to Base64 alphabet */
    private static final byte[] base64Alphabet = new byte[64];
    
    /** The translation from Base64 alphabet to values in the range (0-63), and -1 for bytes that are not in the Base64 alphabet */
    private static final byte[] reverseBase64Alphabet = new byte[256];

    // Initialize encoding/decoding alphabets.
    static 
    {   
        // Initialize the encoding table and decoding "reverse" table
        // Alphabet A-Z, a-z, 0-9, "+", "/"
        for (int i = 0; i < 26; ++i) 
        {
            base64Alphabet[i] = (byte)('A' + i);
        }
        int j = 0;
        for (int i = 26; i < 52; ++i) 
        {
            base64Alphabet[i] = (byte)('a' + j++);
        }
        j = 0;
        for (int i = 52; i < 62; ++i) 
        {
            base64Alphabet[i] = (byte)('0' + j++);
        }
        base64Alphabet[62] = (byte)'+';
        base64Alphabet[63] = (byte)'/';
        
        // fill -1 in all indices, marking every byte as not in the alphabet
        Arrays.fill(reverseBase64Alphabet, (byte)-1);
        
        // here we fill only the allowed values of lookup table
        for (int i = 90; i >= 65; i--) 
        {
            reverseBase64Alphabet[i] = (byte)(i - 65);
        }
        for (int i = 122; i >= 97; i--) 
        {
            reverseBase64Alphabet[i] = (byte)(i - 97 + 26);
        }
        for (int i = 57; i >= 48; i--) 
        {
            reverseBase64Alphabet[i] = (byte)(i - 48 + 52);
        }

        //special characters "+", "/"
        reverseBase64Alphabet[43] = 62;
        reverseBase64Alphabet[47] = 63;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encode(byte[] data)
    {
        return encodeImpl(data, false);        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encodeChunked(byte[] data)
    {
        return encodeImpl(data, true);
    }
    
    /**
     * Implementation of the <code>encode</code> functionality.
     * 
     * @param data          The data to be encoded.
     * @param chunked       Boolean indicating whether the resulting encoded
     *                      string should be chunked.
     * @return              The encoded data.
     * @throws NullPointerException  if data is <code>null</code>.
     */
    private byte[] encodeImpl(byte[] data, boolean chunked)
    {
        if(data == null)
        {
            throw new NullPointerException("The parameter 'data' was null.");
        }
        else if(data.length==0)
        {
            // An empty input is returned as the same array instance, not a new one.
            return data;
        }
        
        // Sizes are counted in bits: every 24 bits (3 input bytes) become 4 output characters, and
        // a leftover of 8 or 16 bits becomes one more padded group of 4. Example: 5 bytes give 40
        // bits, 1 triplet and 16 leftover bits, so 8 characters.
        int totalBits = data.length*8;
        int triplets = totalBits / 24;  
        int leftover = totalBits % 24;
                
        // initialize the output byte array
        int encodedDataLength = leftover != 0 ? (triplets + 1)*4 : triplets*4;
        
        int chunkCnt = 0;
        int chunkIdx = -1;

        if(chunked)
        {
            // Chunks are counted on the unchunked length, rounded up, and each chunk, including a
            // short last one, gets its own CRLF. Example: 57 bytes encode to 76 characters, one
            // chunk, 78 bytes in all; 58 bytes encode to 80 characters, two chunks, 84 bytes.
            chunkCnt = encodedDataLength / CHUNK_SIZE;
            
            if(encodedDataLength % CHUNK_SIZE > 0)
            {
                chunkCnt++;
            }
            encodedDataLength += (chunkCnt * CRLF.length);
            // chunkIdx is the output position where the next CRLF goes. Without chunking it stays
            // -1, which eIdx never equals, so no CRLF is inserted.
            chunkIdx = CHUNK_SIZE;
        }      
        
        byte[] encodedData = new byte[encodedDataLength];
        
        int idx = 0;
        int eIdx = 0;
        
        // store the complete triplets into the byte array
        for (int i = 0; i < triplets; ++i) 
        {
            // read the first byte and encode it to the first Base64 alphabet position's value
            byte byte1 = data[idx++];
            
            // shift right, clearing the sign-extended bits of negative values
            byte ebyte1 = (byte1 & BITS_1000_0000) ==  0 ? (byte)(byte1>>2) : (byte)(byte1>>2 ^ BITS_1100_0000);
    
            // read the second byte and encode it using the last two bits from the previous
            // byte, combined with its first four bits.
            byte byte2 = data[idx++];
            // Same sign fix for byte2: XOR with 0xF0 clears the copied sign bits in the low
            // nibble, so the index stays below 64.
            byte ebyte2 = (byte)(((byte1 & BITS_0000_0011) <<4) |  ((byte2 & BITS_1000_0000) == 0 ? byte2>>4 : byte2>>4 ^ BITS_1111_0000));
    
            // read the third byte and encode it using the last four bits from the previous
            // byte, combined with its first two bits.
            byte byte3 = data[idx++];
            // The top two bits of byte3 fill the low two bits of the third character. The XOR with
            // 0xFC keeps copied sign bits out of them.
            byte ebyte3 = (byte)(((byte2 & BITS_0000_1111)  <<2) |  ((byte3 & BITS_1000_0000) == 0 ? byte3>>6 : byte3>>6 ^ BITS_1111_1100));
    
            // finally encode the last six bits into the last alphabet position's value
            byte ebyte4 = (byte)(byte3 & BITS_0011_1111);
            
            encodedData[eIdx++] = base64Alphabet[ebyte1];
            encodedData[eIdx++] = base64Alphabet[ebyte2];
            encodedData[eIdx++] = base64Alphabet[ebyte3];
            encodedData[eIdx++] = base64Alphabet[ebyte4];
            
            // if chunked==true, insert CRLF if the chunk size was reached
            if(eIdx == chunkIdx)
            {
                System.arraycopy(CRLF, 0, encodedData, eIdx, CRLF.length);
                eIdx += CRLF.length;
                chunkIdx += (CHUNK_SIZE+CRLF.length);
            }
        }
    
        // Add padding if the data length is not a multiple of three
        if (leftover == 8) { // Data length = 3n+1: the last byte is encoded into two characters
                             // followed by two padding characters
            byte byte1 = data[idx];
            byte ebyte1 = (byte1 & BITS_1000_0000) ==  0 ? (byte)(byte1>>2) : (byte)(byte1>>2 ^ BITS_1100_0000);
            byte ebyte2 = (byte)((byte1 & BITS_0000_0011) <<4);
            encodedData[eIdx++] = base64Alphabet[ebyte1];
            encodedData[eIdx++] = base64Alphabet[ebyte2];
            encodedData[eIdx++] = PADDING;
            encodedData[eIdx++] = PADDING;
    
        } else if (leftover == 16) { // Data length = 3n+2: the last two bytes are encoded into three
                                     // characters followed by one padding character
            byte byte1 = data[idx++];
            byte byte2 = data[idx];
            byte ebyte1 = (byte1 & BITS_1000_0000) ==  0 ? (byte)(byte1>>2) : (byte)(byte1>>2 ^ BITS_1100_0000);
            byte ebyte2 = (byte)(((byte1 & BITS_0000_0011) <<4) |  ((byte2 & BITS_1000_0000) == 0 ? byte2>>4 : byte2>>4 ^ BITS_1111_0000));
            byte ebyte3 = (byte)((byte2 & BITS_0000_1111) <<2);
            encodedData[eIdx++] = base64Alphabet[ebyte1];
            encodedData[eIdx++] = base64Alphabet[ebyte2];
            encodedData[eIdx++] = base64Alphabet[ebyte3];
            encodedData[eIdx++] = PADDING;
        }
        
        // if chunked==true and the last chunk was not terminated yet,
        // append a CRLF to the end of the encoding.
        if(chunked && eIdx < encodedData.length)
        {
            System.arraycopy(CRLF, 0, encodedData, eIdx, CRLF.length);
        }
    
        return encodedData;    
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] decode(byte[] data) 
    {
        if(data == null)
        {
            throw new NullPointerException("The parameter 'data' was null.");
        }
        else if(data.length==0)
        {
            // An empty input is returned as the same array instance.
            return data;
        }
        
        int copyIdx = -1;
        int badBytes = 0;
        
        // Bytes outside the alphabet (such as CRLF line breaks) are dropped by moving later valid
        // bytes down over them. The first bad byte triggers a private copy, so the caller's array
        // is never modified.
        for(int i=0; i<data.length; i++)
        {
            // keep only bytes of the Base64 alphabet and the padding character
            if(isInBase64Alphabet(data[i]))
            {
                // replace bad bytes from the input data if any are found
                if(copyIdx != -1)
                {
                    data[copyIdx] = data[i];
                    copyIdx++;
                }
            }
            else
            {
                // bad byte, increase the bad byte counter
                badBytes++;
                
                // set the value of the copyIdx if it hasnt already been set
                if(copyIdx == -1)
                {
                    copyIdx = i;
                    byte[] dataCopy = data;
                    data = new byte[dataCopy.length];
                    
                    // copy the original array so that we dont
                    // accidentally overwrite the original data
                    System.arraycopy(dataCopy, 0, data, 0, dataCopy.length);
                }
            }
        }
        
        // Only the first dataLength bytes are valid after compaction. Bytes past that point are
        // stale leftovers.
        int dataLength = data.length-badBytes;

        if(dataLength == 0)
        {
            return new byte[0];
        }
        
        // number of complete four-character groups
        int quadruplets = dataLength / 4;

        int leftover;
        // At most the last two valid bytes are checked for padding, and any '=' earlier in the
        // input is not specially handled. A trailing padded group counts as a partial group rather
        // than a full one.
        if (data[dataLength-1] == PADDING) 
        {
            if (data[dataLength-2] == PADDING)
            {
                // data ends with "==", thus there was originally one remaining byte
                leftover = 1;
            }
            else 
            {
                // data ends with "=", thus there were originally two remaining bytes
                leftover = 2;
            }
            quadruplets--;
        } 
        else 
        {
            // there were no equal signs, so only complete groups remain
            leftover = 0;
        }
        
        // Example: "TWE=" gives 0 full groups and 2 leftover bytes. "TWFu" gives 1 group and 3
        // bytes.
        int decodedDataLength = quadruplets*3+leftover;
        byte[] decodedData = new byte[decodedDataLength];

        int idx = 0;
        int dIdx = 0;

        // Padding is not a full group, so the loop never looks up '=' in the table. The leftover
        // branches below read only the 2 or 3 real characters.
        for(int i=0; i<quadruplets; i++) 
        {
            byte byte1 = reverseBase64Alphabet[data[idx++]];
            byte byte2 = reverseBase64Alphabet[data[idx++]];
            byte byte3 = reverseBase64Alphabet[data[idx++]];
            byte byte4 = reverseBase64Alphabet[data[idx++]];
            
            // getting first of the three normal bytes
            byte dbyte1 = (byte)((byte1<<2) | (byte2>>4));
            
            // getting second of the three normal bytes
            byte dbyte2 = (byte)(((byte2&0xf)<<4) | ((byte3>>2)&0xf));
            
            // getting third of the three normal bytes
            byte dbyte3 = (byte)((byte3<<6) | byte4);
            
            decodedData[dIdx++] = dbyte1;
            decodedData[dIdx++] = dbyte2;
            decodedData[dIdx++] = dbyte3;
        }
        
        if (leftover == 1) {
            byte byte1 = reverseBase64Alphabet[data[idx++]];
            byte byte2 = reverseBase64Alphabet[data[idx++]];
            
            // getting first of the three normal bytes
            byte dbyte1 = (byte)((byte1<<2) | (byte2>>4));
            
            decodedData[dIdx++] = dbyte1;
            
        } else if (leftover == 2) {
            byte byte1 = reverseBase64Alphabet[data[idx++]];
            byte byte2 = reverseBase64Alphabet[data[idx++]];
            byte byte3 = reverseBase64Alphabet[data[idx++]];
            
            // getting first of the three normal bytes
            byte dbyte1 = (byte) ((byte1<<2) | (byte2>>4));
            
            // getting second of the three normal bytes
            byte dbyte2 = (byte) (((byte2&0xf)<<4) | ((byte3>>2)&0xf));

            decodedData[dIdx++] = dbyte1;
            decodedData[dIdx++] = dbyte2;
        }
        
        return decodedData;
    }
    
    /**
     * Returns <code>true</code> if <code>value</code> is either in the Base64 alphabet
     * or it was an equal sign. Otherwise <code>false</code> is returned.
     * 
     * @param value The input value to be looked up in the alphabet
     * @return <code>true</code> if <code>value</code> is either in the Base64 alphabet
     * or it was an equal sign. Otherwise <code>false</code> is returned.
     */
    private static boolean isInBase64Alphabet(byte value) 
    {
        // The & 0xff maps negative bytes onto indices 128-255, which all hold -1.
        if (reverseBase64Alphabet[value & 0xff] == -1 && value != PADDING)
        {
            return false;
        }
        else 
        {
            return true;
        }          
    }

    /**
     * Returns a string representation of this object.
     *
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        // Only the class name is used; no per-instance state is shown.
        return this.getClass().getName();
    }
}
