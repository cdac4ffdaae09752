package com.ixravio.system.enterprise.messaging.internal.domain;

/**
 * A utility class that provides an alternative mechanism of accessing keys
 * defined in a resource bundle.
 */
class Messages
{

  /**
   * Class Constants
   */

  static final String KEY_PREFIX = "com.ixravio.system.enterprise.messaging.internal.domain_";

  // Simple name conflict
  static final String MSGKEY_SIMPLE_NAME_CONFLICT               = KEY_PREFIX + "simple_name_conflict";


  /**
   * Throws even when reached by reflection, so the class holds constants only.
   */
  private Messages()
  {
    // This class is not meant to be instantiated
    throw new UnsupportedOperationException();
  }

}
