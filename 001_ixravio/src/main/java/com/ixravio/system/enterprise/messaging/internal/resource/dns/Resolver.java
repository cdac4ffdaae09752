package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Base class for resolving DNS Servers and search domains. Plugin resolvers are created by extending this class.
 */
abstract class Resolver {
  /**
   * An empty iterator that can be used to return an empty list. It supports hasNext() but next() throws
   * <code>NoSuchElementException</code>. The remove function is unsupported.
   */
  protected final static Iterator<String> EMPTY_ITERATOR = new Iterator<String>() {
    // Stateless, so one shared instance can be handed out by every resolver.
    public boolean hasNext() {
      return false;
    }

    public String next() {
      throw new NoSuchElementException();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  };

  /**
   * Retrieve a list of DNS Server IP addresses.
   * @return an iterator over the DNS Server IP addresses, empty if none are to be returned.
   * @throws ResolverException if there was an error during resolution.
   */
  abstract Iterator<String> getDNSServers() throws ResolverException;

  /**
   * Retrieve a list of search domains.
   * @return an iterator over the search domains, empty if none are to be returned.
   * @throws ResolverException if there was an error during resolution.
   */
  abstract Iterator<String> getSearchDomains() throws ResolverException;

  /**
   * A helper function that converts a <code>StringTokenizer</code> into an iterator over each trimmed token. Tokens
   * that are empty after trimming are skipped.
   * @param tokenizer the tokenizer to adapt.
   * @return the iterator of the <code>String</code> tokens.
   */
  static Iterator<String> adaptStringTokenizer(final StringTokenizer tokenizer) {
    // Fails fast on null rather than deferring the error to the first hasNext().
    if (tokenizer == null) {
      throw new NullPointerException();
    }

    return new StringTokenizerAdaptor(tokenizer);
  }

  /**
   * This provides an iterator that iterates over a <code>StringTokenizer</code>.
   */
  private static class StringTokenizerAdaptor implements Iterator<String> {
    private final StringTokenizer src;
    private String nextItem;

    StringTokenizerAdaptor(StringTokenizer src) {
      this.src = src;
    }

    @Override
    public boolean hasNext() {
      // Skips blank tokens and buffers the first non-blank one, so repeated hasNext() calls do not
      // consume extra tokens.
      while (nextItem == null) {
        if (!src.hasMoreTokens()) {
          return false;
        }

        String chk = src.nextToken();
        chk = chk.trim();

        if (chk.length() > 0) {
          nextItem = chk;
          break;
        }
      }

      return true;
    }

    @Override
    public String next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }

      String next = nextItem;
      // Clearing the buffer lets the next hasNext() advance the tokenizer.
      nextItem = null;

      return next;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

  }

}
