package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.messaging.internal.util.CaseInsensitiveString;

/**
 * The case-insensitive comparisons of {@link CaseInsensitiveString} under the name this package
 * calls them by.
 */
final class CaseInsensitiveAssistant extends CaseInsensitiveString
{}
