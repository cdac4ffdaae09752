package com.ixravio.system.util.io;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.Channel;

/**
 * Performs miscellaneous tasks deemed useful when working with IO.
 *
 */
public class IOAssistant
{
  /**
   * Closes the InputStream and throws an exception if there is a problem.
   * 
   * @param is The InputStream to close.
   * @throws ExceptionAdapter If there is a problem closing the InputStream.
   */
  public static void close(InputStream is) throws ExceptionAdapter
  {
    // A null argument does nothing, so callers can close in a finally block without checking
    // whether the stream was ever opened.
    if (is == null)
      return;
    
    try
    {
      is.close();
    }
    catch (IOException e)
    {
      // Wraps the IOException in an ExceptionAdapter, so every close overload reports failure
      // through that one type.
      throw new ExceptionAdapter(e);
    }
  }
  
  /**
   * Closes the OutputStream and throws an exception if there is a problem.
   * 
   * @param os The OutputStream to close.
   * @throws ExceptionAdapter If there is a problem closing the OutputStream.
   */
  public static void close(OutputStream os) throws ExceptionAdapter
  {
    if (os == null)
      return;
    
    try
    {
      os.close();
    }
    catch (IOException e)
    {
      throw new ExceptionAdapter(e);
    }
  }
  
  /**
   * Closes the Channel and throws an exception if there is a problem.
   * 
   * @param channel The Channel to close.
   * @throws ExceptionAdapter If there is a problem closing the Channel.
   */
  public static void close(Channel channel) throws ExceptionAdapter
  {
    if (channel == null)
      return;
    
    try
    {
      channel.close();
    }
    catch (IOException e)
    {
      throw new ExceptionAdapter(e);
    }
  }
  
  /**
   * Closes the {@code Reader} and throws an exception if there is a problem.
   * 
   * @param reader The {@code Reader} to close.
   * @throws ExceptionAdapter If there is a problem closing the {@code Reader}.
   */
  public static void close(Reader reader) throws ExceptionAdapter
  {
    if (reader == null)
      return;
    
    try
    {
      reader.close();
    }
    catch (IOException e)
    {
      throw new ExceptionAdapter(e);
    }
  }
  
  /**
   * Closes the {@code Writer} and throws an exception if there is a problem.
   * 
   * @param writer The {@code Writer} to close.
   * @throws ExceptionAdapter If there is a problem closing the {@code Writer}.
   */
  public static void close(Writer writer) throws ExceptionAdapter
  {
    if (writer == null)
      return;
    
    try
    {
      writer.close();
    }
    catch (IOException e)
    {
      throw new ExceptionAdapter(e);
    }
  }
  
  /**
   * Closes the InputStream and silently discards any exception thrown.
   * 
   * @param is The InputStream to close.
   * @return Any IOException thrown, null otherwise.
   */
  public static IOException closeQuietly(InputStream is)
  {
    if (is == null)
      return(null);
    
    try
    {
      is.close();
    }
    catch (IOException e)
    {
      // The failure is returned rather than thrown; null means the stream closed normally or was
      // null, and the caller decides whether to log or ignore it.
      return(e);
    }
    
    return(null);
  }
  
  /**
   * Closes the OutputStream and silently discards any exception thrown.
   * 
   * @param os The OutputStream to close.
   * @return Any IOException thrown, null otherwise.
   */
  public static IOException closeQuietly(OutputStream os)
  {
    if (os == null)
      return(null);
    
    try
    {
      os.close();
    }
    catch (IOException e)
    {
      return(e);
    }
    
    return(null);
  }
  
  /**
   * Closes the {@code Reader} and silently discards any exception thrown.
   * 
   * @param reader The {@code Reader} to close.
   * @return Any IOException thrown, null otherwise.
   */
  public static IOException closeQuietly(Reader reader)
  {
    if (reader == null)
      return(null);
    
    try
    {
      reader.close();
    }
    catch (IOException e)
    {
      return(e);
    }
    
    return(null);
  }
  
  /**
   * Closes the {@code Writer} and silently discards any exception thrown.
   * 
   * @param writer The {@code Writer} to close.
   * @return Any IOException thrown, null otherwise.
   */
  public static IOException closeQuietly(Writer writer)
  {
    if (writer == null)
      return(null);
    
    try
    {
      writer.close();
    }
    catch (IOException e)
    {
      return(e);
    }
    
    return(null);
  }
  
  /**
   * Closes the Channel and silently discards any exception thrown.
   * 
   * @param channel The Channel to close.
   * @return Any IOException thrown, null otherwise.
   * @deprecated Spelling mistake; please use {@code closeQuietly(Channel)}.
   */
  @Deprecated
  public static IOException closeQuitely(Channel channel)
  {
    // Delegates to the correctly spelled method, so both behave identically.
    return closeQuietly(channel);
  }

  /**
   * Closes the Channel and silently discards any exception thrown.
   * 
   * @param channel The Channel to close.
   * @return Any IOException thrown, null otherwise.
   */
  public static IOException closeQuietly(Channel channel)
  {
    if (channel == null)
      return(null);
    
    try
    {
      channel.close();
    }
    catch (IOException e)
    {
      return(e);
    }
    
    return(null);
  }
  
  /**
   * Reads everything from a provided InputStream and puts it into a byte array.
   * 
   * @param is The InputStream to read data from.
   * @return The data, as a byte array.
   * @throws NullPointerException If the InputStream is null.
   * @throws ExceptionAdapter If there is a problem reading data from the InputStream.
   */
  public static byte []  toByteArray(InputStream is) throws ExceptionAdapter
  {
    if (is == null)
      throw new NullPointerException(
        "The InputStream parameter is null."
      );
    
    ByteArrayOutputStream   baos        = new ByteArrayOutputStream();
    
    try
    {
      // The 32-byte block only sets how much is copied per read; the result grows in the
      // ByteArrayOutputStream with no size limit.
      byte []         block             = new byte [32];
      int             numBytes          = 0;
      
      // Reads until end of stream; the stream is left open, and closing it stays with the caller.
      while ((numBytes = is.read(block)) != -1)
      {
        baos.write(block, 0, numBytes);
      }
      
      return(baos.toByteArray());
    }
    catch (IOException e)
    {
      throw new ExceptionAdapter(e);
    }
  }
  
  /**
   * Reads everything from a provided {@code Reader} and puts it into a char array.
   * 
   * @param reader The {@code Reader} to read data from.
   * @return The data, as a char array.
   * @throws NullPointerException If the {@code Reader} is null.
   * @throws ExceptionAdapter If there is a problem reading data from the {@code Reader}.
   */
  public static char []  toCharArray(Reader reader) throws ExceptionAdapter
  {
    if (reader == null)
      throw new NullPointerException(
        "The Reader parameter is null."
      );
    
    CharArrayWriter   caw        = new CharArrayWriter();
    
    try
    {
      char []         block             = new char [32];
      int             numBytes          = 0;
      
      // Reads until end of stream; the Reader is left open for the caller to close.
      while ((numBytes = reader.read(block)) != -1)
      {
        caw.write(block, 0, numBytes);
      }
      
      return(caw.toCharArray());
    }
    catch (IOException e)
    {
      throw new ExceptionAdapter(e);
    }
  }
  
  /**
   * Private so this holder of static helpers is never instantiated.
   */
  private IOAssistant()
  {
    
  }
}
