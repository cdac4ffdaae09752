/*
 * Holds the logging message keys for the bus transport, each built from a shared package prefix
 * plus a suffix; the class cannot be instantiated.
 */
package com.ixravio.system.enterprise.messaging.internal.transport.bus;

/**
 * Enterprise Bus message keys.
 * 
 */
class Messages {

  /**
   * Every key below starts with this prefix, so changing it renames all keys at once.
   */
  static final String KEY_PREFIX = "com.ixravio.system.enterprise.messaging.internal.transport.bus_"; //$NON-NLS-1$

  static final String MSGKEY_INVALID_REGISTRY_VALUE = KEY_PREFIX + "invalid_registry_value";

  static final String MSGKEY_SERVICE_RECONNECT = KEY_PREFIX + "service_reconnect"; //$NON-NLS-1$

  static final String MSGKEY_SERVICE_DISCONNECT_ERROR = KEY_PREFIX + "service_disconnect_error"; //$NON-NLS-1$

  static final String MSGKEY_SERVICE_HOST_UNKNOWN = KEY_PREFIX + "service_host_unknown"; //$NON-NLS-1$

  static final String MSGKEY_SERVICE_MANAGER_INITCONNECT_FAILURE = KEY_PREFIX + "init_connect_failure"; //$NON-NLS-1$

  static final String MSGKEY_SERVICE_MANAGER_INITCONNECT_LAST_FAILURE = KEY_PREFIX + "init_connect_last_failure"; //$NON-NLS-1$

  static final String MSGKEY_SERVICE_MANAGER_ENDCONNECT_FAILURE = KEY_PREFIX + "end_connect_failure"; //$NON-NLS-1$

  /**
   * Disables the default constructor for this utility class.
   */
  private Messages() {
    // Throwing here also blocks instantiation through reflection, not just ordinary calls.
    throw new UnsupportedOperationException();
  }
}
