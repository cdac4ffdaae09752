package com.ixravio.system.enterprise.messaging.internal.resource;

/**
 * Exception thrown to indicate resolution or retrieval failed on a requested
 * resource in a ResourceRegistry.
 */
public class ResourceRegistryException extends Exception
{

  /**
   * Constants
   */
  private static final long serialVersionUID = 9090960512372194890L;


  /**
   * Creates a new ResourceRegistryException without a cause or message.
   */
  public ResourceRegistryException()
  {
    // The no-argument form leaves both message and cause null.
    super();
  }


  /**
   * Creates a new ResourceRegistryException with a Throwable cause.
   *
   * @param cause Exception that caused the error
   */
  public ResourceRegistryException(final Throwable cause)
  {
    super(cause);
  }


  /**
   * Creates a new ResourceRegistryException with a message.
   *
   * @param message Details of the exception that occurred
   */
  public ResourceRegistryException(final String message)
  {
    super(message);
  }


  /**
   * Creates a new ResourceRegistryException with a message and cause.
   *
   * @param message Details of the exception that occurred
   * @param cause Exception that caused the error
   */
  public ResourceRegistryException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  
}
