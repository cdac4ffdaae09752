package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.LoggerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * The UnixResolver provides the DNS Server and search domain names for Unix like systems.
 */
class UnixResolver extends Resolver {
  private static final String DEFAULT_FILE = "/etc/resolv.conf";
  /**
   * Matches runs of non-blank characters holding at least one dot, so bare keywords such as
   * "search" are not taken as domains.
   */
  private static final String DOMAIN_PATTERN = "[^\t ]+(\\.[^\t ]+)+";

  /**
   * This is a nested class used for parsing the contents of /etc/resolv.conf
   */
  static class ResolveConfParser {
    final Set<String> dnsServers;
    final Set<String> searchDomains;

    /**
     * Parse the given input stream and extract DNS Server and search domain information.
     * @param input the input stream that contains the contents of /etc/resolv.conf
     * @throws IOException if there was a problem with reading the input stream.
     */
    public ResolveConfParser(InputStream input) throws IOException {
      // Linked sets drop duplicates while keeping the order in which entries appear in the file.
      Set<String> servers = new LinkedHashSet<String>();
      Set<String> domains = new LinkedHashSet<String>();
      Pattern domainPattern = Pattern.compile(DOMAIN_PATTERN);
      BufferedReader reader = new BufferedReader(new InputStreamReader(input));

      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        // The whole line is lower-cased, so keywords match in any case and domains are stored in
        // lower case.
        line = line.toLowerCase(Locale.US);

        int commentIndex = line.indexOf('#');
        if (commentIndex >= 0) {
          line = line.substring(0, commentIndex);
        }

        // Substring match anywhere in the line: a line holding both a domain keyword and
        // "nameserver" is read as domains only.
        if (line.indexOf("domain") >= 0 || line.indexOf("search") >= 0) {
          Matcher matcher = domainPattern.matcher(line);

          while (matcher.find()) {
            domains.add(matcher.group());
          }

          continue;
        }

        int nsIndex;
        if ((nsIndex = line.indexOf("nameserver")) >= 0) {
          // 10 is the length of "nameserver"; the rest of the line, trimmed, is taken as the
          // address.
          String ipAddr = line.substring(nsIndex + 10).trim();
          
          try {
            // Checks that the entry resolves; on failure it is logged and left out.
            InetAddress.getByName(ipAddr);
            servers.add(ipAddr);
          } catch (UnknownHostException e) {
            LoggerManager.getManager().getLogger(UnixResolver.class).log(UnixResolver.class.getName().concat(".log.dnsIPResolve"), e);
          }
        }
      }

      dnsServers = Collections.unmodifiableSet(servers);
      searchDomains = Collections.unmodifiableSet(domains);
    }
  }

  private final ResolveConfParser parser;

  /**
   * Construct a resolver using the file /etc/resolv.conf, or the file named by the system property
   * "com.ixravio.system.enterprise.messaging.resource.resolve.conf".
   */
  public UnixResolver() {
    String filename = System.getProperty("com.ixravio.system.enterprise.messaging.resource.resolve.conf");

    // The property, when set, overrides the default path.
    if (filename == null) {
      filename = DEFAULT_FILE;
    }

    File file = new File(filename);
    FileInputStream input = null;
    ResolveConfParser parser = null;

    try {
      input = new FileInputStream(file);
      parser = new ResolveConfParser(input);

      input.close();
      // Clearing input after a normal close stops the finally block from closing it again.
      input = null;
    } catch (IOException e) {
      // Log it...
      ErrorReporterManager.getManager().getErrorReporter(UnixResolver.class)
          .report(UnixResolver.class.getName() + ".config.error", e, new Object[] {file.getAbsolutePath()});
    } finally {
      if (input != null) {
        IOUtils.closeQuietly(input);
      }
    }

    // A read failure leaves parser null, and both getters then return empty iterators instead of
    // throwing.
    this.parser = parser;
  }

  /**
   * {@inheritDoc}<br>
   * The <code>UnixResolver</code> retrieves the DNS Server names from the file /etc/resolv.conf
   * @return {@inheritDoc}
   */
  @Override
  Iterator<String> getDNSServers() {
    return parser != null ? parser.dnsServers.iterator() : EMPTY_ITERATOR;
  }

  /**
   * {@inheritDoc}<br>
   * The <code>UnixResolver</code> retrieves the search domains from the file /etc/resolv.conf.
   * @return {@inheritDoc}
   */
  @Override
  Iterator<String> getSearchDomains() {
    return parser != null ? parser.searchDomains.iterator() : EMPTY_ITERATOR;
  }

}
