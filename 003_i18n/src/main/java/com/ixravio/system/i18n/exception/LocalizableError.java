package com.ixravio.system.i18n.exception;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.bundle.ResourceBundle;

/** The localized version of {@code Error} and as such using internationalization best 
 * practices is in the best interest of the implementing class. */
public abstract class LocalizableError extends Error
 {
  /**
   * A fixed serialVersionUID keeps serialized forms compatible.
   */
  private static final long serialVersionUID = -7388917005997580098L ;
  
  static { ResourceBundle.addInferredCallerExclusion(LocalizableError.class) ; }

  /** Constructs a new {@code LocalizableError} with no detail message
   * {@code null}. */
  protected LocalizableError() { }
  /** Constructs a new {@code LocalizableError} with the specified cause.
   * <p>
   * This constructor is useful for instances that exist only to wrap an
   * underlying throwable.
   * 
   * @param cause The underlying cause. */
  protected LocalizableError(Throwable cause) { super(cause) ; }
  
  /** {@inheritDoc} */
  @Override
  public String getLocalizedMessage() { return getMessage() ; }
  /** Returns the localized message associated with this {@code LocalizableError}.
   * <p>
   * {@inheritDoc} */
  @Override
  public String getMessage() {
    // Temporarily switches the I18nContext loader to the one that defined the concrete subclass,
    // so its message resources are found. The finally block restores the previous loader even if
    // the lookup throws.
    ClassLoader previous = I18nContext.getContextClassLoader() ;
    try {
      I18nContext.setContextClassLoader(getClass().getClassLoader()) ;
      return ThrowableMessageAssistant.getMessage(this, getMessageArguments()) ;
    } finally { I18nContext.setContextClassLoader(previous) ; }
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
  
 }
