package com.ixravio.system.enterprise.messaging.internal.resource;

/**
 * A utility class that provides an alternative mechanism of accessing keys
 * defined in a resource bundle.
 */
class Messages
{

  /**
   * Class Constants
   */

  static final String KEY_PREFIX = "com.ixravio.system.enterprise.messaging.internal.resource_";

  // SRV record errors
  static final String MSGKEY_INVALID_NAME_IN_CONFIG             = KEY_PREFIX + "invalid_canonical_name_in_registry";


  /**
   * Throws even when reached by reflection, so the class holds constants only.
   */
  private Messages()
  {
    // This class is not meant to be instantiated
    throw new UnsupportedOperationException();
  }

}
