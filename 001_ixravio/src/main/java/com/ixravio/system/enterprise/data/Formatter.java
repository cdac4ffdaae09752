package com.ixravio.system.enterprise.data;

/**
 * The base interface for all ENTER|PRISE data formatters. ENTER|PRISE data instances and declarations can be formatted
 * using the formatter.
 */
public interface Formatter
{
  /**
   * Formats an ENTER|PRISE data declaration.
   *
   * @param declaration The declaration to format.
   * @return The resulting string.
   */
  String format(Declaration declaration);

  /**
   * Formats an ENTER|PRISE data declaration into a <code>StringBuffer</code>.
   *
   * @param declaration The declaration to format.
   * @param buffer The <code>StringBuffer</code> into which to formatting output should be appended.
   * @return A reference to the specified <code>StringBuffer</code> to allow call chaining.
   */
  StringBuffer format(Declaration declaration, StringBuffer buffer);

  /**
   * Formats an ENTER|PRISE data instance.
   *
   * @param instance The instance to format.
   * @return The resulting string.
   */
  String format(Instance instance);

  /**
   * Formats an ENTER|PRISE data instance into a <code>StringBuffer</code>.
   *
   * @param instance The instance to format.
   * @param buffer The <code>StringBuffer</code> into which to formatting output should be appended.
   * @return A reference to the specified <code>StringBuffer</code> to allow call chaining.
   */
  StringBuffer format(Instance instance, StringBuffer buffer);
}
