package com.ixravio.system.i18n.exception;

import com.ixravio.system.i18n.bundle.ResourceBundle;
import com.ixravio.system.i18n.util.MessageFormatter;
import com.ixravio.system.i18n.util.ResourceAssistant;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/** {@code ThrowableMessageAssistant} is a utility class designed to assist in the retrieval of localized {@code Throwable} messages.
 * <p>
 * Internationalized {@code Throwable}s will typically delegate to this class in the method implementation {@code getMessage()}
 * (where the calling class and message parameters are passed into {@link #getMessage(Throwable, Object[])} against the provided
 * {@code Throwable}). */
public class ThrowableMessageAssistant
 {
  static { ResourceBundle.addInferredCallerExclusion(ThrowableMessageAssistant.class) ; }
  
  private ThrowableMessageAssistant() { /* prevents instantiation. */ }
  
  /** Retrieves a String message matching the specified {@code Throwable}, {@code t}. Note that this is
   * a convenience method above the various {@code getMessage} methods within this class.
   * <p>
   * If no message is mapped to the class name, a placeholder of the form {@code !key!} is returned.
   * <p>
   * NOTE: Using internationalization best practices, this method assumes that there are no parameters
   * within the message.
   * 
   * @param t The exception for which to retrieve a corresponding message. This param must not be {@code null}.
   * @return The mapped message associated with the provided {@code Throwable} {@code t}. 
   * @throws NullPointerException If {@code t} == {@code null}. */
  public static String getMessage(Throwable t) {
    if (t == null) { throw new NullPointerException("The 't' parameter is null.") ; }
    // The cast passes a null array, not an array holding one null element, so no formatting is
    // attempted.
    return getMessage(t, (Object[])null) ;
   }
  
  /** Retrieves a String message matching the specified {@code Throwable} subclass, {@code throwableClass}.
   * Note that this is a convenience method above the various 
   * {@code getMessage} methods within this class.
   * <p>
   * If no message is mapped to the class name, a placeholder of the form {@code !key!} is returned.
   * <p>
   * NOTE: Using internationalization best practices, this method assumes that there are no parameters
   * within the message.
   * <p>
   * NOTE: In circumstances where the message requires parameterization, it is advisable to utilize the {@link #getMessage(Class, Object...)} 
   * readily available within this class.
   * 
   * @param throwableClass The {@code Throwable} {@code class} for which to retrieve a corresponding message. This param must not be {@code null}.
   * @return The mapped message associated with the provided {@code throwableClass}.
   * @throws NullPointerException If {@code throwableClass} == {@code null}. */
  public static String getMessage(Class<? extends Throwable> throwableClass) {
    if (throwableClass == null) { throw new NullPointerException("The 'throwableClass' parameter is null.") ; }
    // The cast passes a null array, not an array holding one null element, so no formatting is
    // attempted.
    return getMessage(throwableClass, (Object[]) null) ;
   }
  
  /** Retrieves a String message matching the specified {@code Throwable}, {@code t}, using the 
   * specified parameters, {@code messageParams}. Note that this is a convenience method above the various 
   * {@code getMessage} methods within this class.
   * <p>
   * If no message is mapped or formatting fails, a placeholder of the form {@code !key!} followed by the
   * parameters is returned.
   * 
   * @param t The exception for which to retrieve a corresponding message. This param must not be {@code null}.
   * @param messageParams An array of Objects that will populate undetermined incomplete arguments within the message.
   * @return The mapped message associated with the provided {@code Throwable} {@code t}. 
   * @throws NullPointerException If {@code t} == {@code null}. */
  public static String getMessage(Throwable t, Object... messageParams) {
    if (t == null) { throw new NullPointerException("The 't' parameter is null.") ; }
    // Uses the runtime class, so the key is the concrete subclass name rather than the declared
    // type.
    return getMessage(t.getClass(), messageParams) ;
  }
  
  /** Retrieves a String message matching the specified {@code Throwable} subclass, {@code throwableClass}, using the 
   * specified parameters, {@code messageParams}. Note that this is a convenience method above the various 
   * {@code getMessage} methods within this class.
   * <p>
   * If no message is mapped or formatting fails, a placeholder of the form {@code !key!} followed by the
   * parameters is returned.
   * 
   * @param throwableClass The {@code Throwable} {@code class} for which to retrieve a corresponding message. This param must not be {@code null}.
   * @param messageParams An array of Objects that will populate undetermined incomplete arguments within the message.
   * @return The mapped message associated with the provided {@code throwableClass}. 
   * @throws NullPointerException If {@code throwableClass} == {@code null}. */
  public static String getMessage(Class<? extends Throwable> throwableClass, Object... messageParams) {
    if (throwableClass == null) { throw new NullPointerException("The 'throwableClass' parameter is null.") ; }
    // The bundle key is the fully qualified class name.
    String key = throwableClass.getName() ;
    return getMessage(key, messageParams) ;
  }
  
  /**
   * A null params array returns the raw message unformatted. A missing message, or one that fails
   * to format, falls through to the placeholder.
   */
  private static String getMessage(String key, Object... messageParams) {
    String msg = ResourceAssistant.getString(key) ;
    if (messageParams == null || msg == null) {
      if (msg != null) { return msg ; }
    } else {
      // Formatting is reached only when both the message and the params are non-null. Any
      // exception from it is logged at FINE and the placeholder is returned.
      try { return MessageFormatter.formatMessage(msg, messageParams) ; } 
      catch (Exception e) { 
        Logger logger = Logger.getLogger(ThrowableMessageAssistant.class.getName()) ;
        logger.log(Level.FINE, "MESSAGE FORMAT ERROR: key = " + key, e) ;
      }
    }
    StringBuilder buffer = new StringBuilder(512) ;
    // For key "x.FooError" with params {"a", 3} this yields "!x.FooError! [a, 3]". Without params
    // it yields just "!x.FooError!".
    buffer.append('!').append(key).append('!') ;
    if (messageParams != null) {
      buffer.append(' ').append(Arrays.toString(messageParams)) ;
     }
    return buffer.toString() ;
   }
  
 }
