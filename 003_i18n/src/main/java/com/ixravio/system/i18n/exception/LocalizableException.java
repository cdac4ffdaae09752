package com.ixravio.system.i18n.exception;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.bundle.ResourceBundle;

/** The base class of all checked localized {@code Exceptions}s. */
public abstract class LocalizableException extends Exception
 {
  private static final long serialVersionUID = 5817611242739014927L ;
  
  static { ResourceBundle.addInferredCallerExclusion(LocalizableException.class) ; }
  
  /** Constructs a new {@code LocalizableException} with no detail message
   * {@code null}. */
  protected LocalizableException() { }
  
  /** Constructs a new {@code LocalizableException} with the specified cause.
   * <p>
   * This constructor is useful for instances that exist only to wrap an
   * underlying throwable.
   * 
   * @param cause The underlying cause. */
  protected LocalizableException(Throwable cause) { super(cause) ; }
  
  /** Returns the localized message associated with this {@code LocalizableException}.
   * <p>
   * {@inheritDoc} */
  @Override
  public String getMessage() {
    // Temporarily switches the I18nContext loader to the one that defined the concrete subclass,
    // so its message resources are found. The finally block restores the previous loader even if
    // the lookup throws.
    ClassLoader previousCL = I18nContext.getContextClassLoader() ;
    try {
      I18nContext.setContextClassLoader(getClass().getClassLoader()) ;
      return ThrowableMessageAssistant.getMessage(this, getMessageArguments()) ;
    } finally { I18nContext.setContextClassLoader(previousCL) ; }
  }
  
  /** Allows subclasses to provide message arguments that are applied against the message
   * string provided in the resource bundles. It should be noted that 
   * this method is only called when constructing the fully internationalized message and should
   * not be called by any other client code.
   * <p>
   * NOTE: Only proactively override this if the message is expected to contain place holders
   * that will be populated externally.
   * 
   * @return The message parameters in a type-safe container. */
  protected Object[] getMessageArguments() { return null ; }
  
  /** {@inheritDoc} */
  @Override
  public String getLocalizedMessage() { return getMessage() ; }
  
 }
