/*
 * A command-line tool that prints the client's DNS setup and the SRV-based messaging resources
 * found for one domain or for all of them. main turns the arguments into a domain (null, "*" or a
 * single name) and a flag, then run() prints a series of titled sections. Each section goes
 * through showSection, which finds a show method by its name string via reflection and invokes it.
 * A failure in one section is printed and does not stop the later sections. The method names
 * passed as strings must match the declared methods exactly, since a mismatch only shows up when
 * the tool runs.
 */
package com.ixravio.system.enterprise.messaging.internal.resource;

import com.ixravio.system.enterprise.messaging.cmb.CmbDomainNameDirectory;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.internal.resource.dns.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The DumpDNS class is a simple command-line app that dumps the DNS configuration
 * and the resolved messaging resources to standard out.
 */
public class DumpDNS
{

  /**
   * Instance Variables
   */

  private final String domain;
  /**
   * True unless "-r" was given; when false, run() skips the DNS server and search domain sections.
   */
  private final boolean showRawDns;


  /**
   * Constructor
   */

  private DumpDNS(final String domain, final boolean showRawDns)
  {
    this.domain = domain;
    this.showRawDns = showRawDns;
  }


  /**
   * Utility method to call a method displaying the results on standard out.
   */
  private void showSection(final String title, final String method)
  {
    showSection(title, method, null);
  }


  /**
   * Utility method to call a method displaying the results on standard out.
   */
  private void showSection(final String title, final String method, final String domain)
  {
    System.out.println(title);

    try
    {
      // A null domain selects the no-argument overload, where a null parameter array means no
      // parameters; otherwise the method taking one String is looked up and given the domain.
      if (domain == null)
      {
        final Method foundMethod =
          DumpDNS.class.getDeclaredMethod(method, (Class[])null);
        // Lets invoke reach the found method whatever its access modifier.
        foundMethod.setAccessible(true);
        foundMethod.invoke(this, (Object[])null);
      }
      else
      {
        final Method foundMethod = DumpDNS.class.getDeclaredMethod(method, String.class);
        foundMethod.setAccessible(true);
        foundMethod.invoke(this, domain);
      }
    }
    catch (Exception exc)
    {
      Exception e = exc;

      // Unwrap InvocationTargetExceptions so the underlying cause is reported;
      // Errors and other non-Exception causes are rethrown.
      if (e instanceof InvocationTargetException)
      {
        final Throwable cause = e.getCause();
        if (cause instanceof Error)
        {
          throw (Error)cause;
        }
        else if (cause instanceof Exception)
        {
          e = (Exception)cause;
        }
        else
        {
          throw new Error(cause);
        }
      }

      // The error and its stack trace go to standard out with the section output, and the method
      // then falls through to the trailing blank line like a successful section.
      System.out.println();
      System.out.println("ERROR: " + e.getClass().getName() + ": " + e.getMessage());
      e.printStackTrace(System.out);
      System.out.println();
    }

    System.out.println();
  }


  /**
   * Shows the DNS servers
   */
  void showDnsServers()
    throws Exception
  {
    Iterator<String> servers = Configuration.getDefault().getDNSServers();

    while (servers.hasNext())
    {
      System.out.println("   " + servers.next());
    }
  }


  /**
   * Shows the search domains
   */
  void showSearchDomains()
    throws Exception
  {
    Iterator<String> domains = Configuration.getDefault().getSearchDomains();

    while (domains.hasNext())
    {
      System.out.println("   " + domains.next());
    }
  }


  /**
   * Translates an SRV record into a string including both the
   * canonical name and the SocketAddress exposed by that name.
   */
  private String entryString(final ResourceEntry entry)
  {
    InetSocketAddress isa;
    try
    {
      // Both a failed address lookup and a null result end in the same placeholder text rather
      // than an exception, so one bad entry does not abort the listing.
      isa = entry.toInetSocketAddress();
    }
    catch (UnknownHostException uhe)
    {
      isa = null;
    }

    if (isa == null)
    {
      return entry + "  <unable to resolve address>";
    }
    else
    {
      return entry + "  <" + isa.getAddress().getHostAddress() + ":" + isa.getPort() + ">";
    }
  }


  /**
   * Shows the domain directories as resolved by the DNS.
   */
  void showDomainDirectories()
    throws Exception
  {
    // If no ResourceRegistry could be built, getInstance throws IllegalStateException; showSection
    // catches it and prints it as this section's error.
    Iterator<ResourceEntry> entries = ResourceRegistry.getInstance().getDomainDirectory().iterator();

    while (entries.hasNext())
    {
      System.out.println("   " + entryString(entries.next()));
    }
  }


  /**
   * Shows the QueueManager services for the specified domain.
   */
  void showQueueManager(final String domain)
    throws Exception
  {
    Iterator<ResourceEntry> entries = ResourceRegistry.getInstance().getQueueManager(domain).iterator();

    while (entries.hasNext())
    {
      System.out.println("   " + entryString(entries.next()));
    }
  }


  /**
   * Shows the ServiceManager services for the specified domain.
   */
  void showServiceManager(final String domain)
    throws Exception
  {
    Iterator<ResourceEntry> entries = ResourceRegistry.getInstance().getServiceManager(domain).iterator();

    while (entries.hasNext())
    {
      System.out.println("   " + entryString(entries.next()));
    }
  }


  /**
   * Shows the Directory services for the specified domain.
   */
  void showLDAP(final String domain)
    throws Exception
  {
    Iterator<ResourceEntry> entries = ResourceRegistry.getInstance().getLDAP(domain).iterator();

    while (entries.hasNext())
    {
      System.out.println("   " + entryString(entries.next()));
    }
  }


  /**
   * Canonicalizes the domain name.
   */
  String canonicalize(final String domain)
  {
    // Prefix, name and error share one output line; the finally block always ends it, on success
    // or on failure.
    System.out.print("Resolved the following canonical name for " + domain + ": ");
    try
    {
      final EnterpriseDomain enterpriseDomain = EnterpriseDomainResolver.getInstance().resolve(domain);
      System.out.print(enterpriseDomain.getCanonicalName());
      return enterpriseDomain.getCanonicalName();
    }
    catch (EnterpriseDomainNotFoundException e)
    {
      System.out.print("<Error during resolution: " + e + ">");
      // On a resolution failure the name given is returned unchanged, so the three service
      // sections still query the DNS with it.
      return domain;
    }
    finally
    {
      System.out.println();
    }
  }


  /**
   * Executes tests.
   */
  private void run()
  {
    if (showRawDns)
    {
      showSection("Resolved to the following DNS servers:", "showDnsServers");
      showSection("Resolved to the following domains to search:", "showSearchDomains");
    }

    showSection("Resolved the following DomainDirectory services:", "showDomainDirectories");

    if (domain == null)
    {
      return;
    }

    List domains;
    // A "*" domain comes either from "-a" or from a literal "*" argument; both query every name in
    // the site-wide directory, sorted so the output order is stable.
    if (domain.equals("*"))
    {
      domains = new ArrayList(CmbDomainNameDirectory.getInstance().getDomainNames());
      Collections.sort(domains);
    }
    else
    {
      // The single-element list lets one domain and all domains share the same loop below.
      domains = Collections.singletonList(domain);
    }

    Iterator i = domains.iterator();
    while (i.hasNext())
    {
      // The raw list holds whatever the directory returned, so each element is turned into a
      // String before use.
      String dm = i.next().toString();
      // canonicalize is called directly rather than through showSection, so only
      // EnterpriseDomainNotFoundException is handled for this step.
      dm = canonicalize(dm);

      showSection("Resolved the following QueueManager services for " + dm + ":", "showQueueManager", dm);
      showSection("Resolved the following ServiceManager services for " + dm + ":", "showServiceManager", dm);
      showSection("Resolved the following LDAP services for " + dm + ":", "showLDAP", dm);
    }
  }


  /**
   * Shows the usage information.
   */
  private static void showUsage()
  {
    System.out.println("DumpDNS:  Tests the DNS resolution logic of the messaging platform");
    System.out.println();
    System.out.println("This application determines the DNS Servers and search domains configured");
    System.out.println("for the client and dumps them to stdout.   It then attemps to query the");
    System.out.println("well-known SRV records for the specified domain and dumps them to stdout.");
    System.out.println();
    System.out.println("Arguments:  [-?] [-a] [-r] [domain]");
    System.out.println();
    System.out.println("domain  The domain to use when querying for SRV records. If unspecified,");
    System.out.println("        only the site-wide DomainDirectory SRV records will be queried.");
    System.out.println("-a      Query all domains in the site-wide DomainDirectory.  If specified, the");
    System.out.println("        [domain] argument is ignored.");
    System.out.println("-r      Dump the SRV records only.  The DNS configuration is not displayed.");
    System.out.println("        This option provides a more realistic timing of the SRV queries");
    System.out.println("        performed by the platform, since expensive methods of determining the");
    System.out.println("        client's DNS condfiguration may be skipped");
  }

  
  /**
   * Performs the actual test
   */

  public static void main(String[] args)
  {
    List<String> argsList = Arrays.asList(args);
    
    // "-?" anywhere in the arguments wins over every other option; only the usage text is printed.
    if (argsList.contains("-?"))
    {
      showUsage();
      return;
    }
    
    final boolean resourceOnly = argsList.contains("-r");
    final boolean allDomains = argsList.contains("-a");
    String domain;
    // "-a" ignores any domain argument.
    if (allDomains)
    {
      domain = "*";
    }
    else
    {
      domain = null;

      // Takes the first argument that does not start with "-" and is not blank after trimming. For
      // example "-r foo bar" gives domain "foo" and hides the DNS configuration, while "-x" alone
      // is skipped and leaves domain null.
      for (int i = 0; i < args.length; i++)
      {
        if (!args[i].startsWith("-"))
        {
          String chk = args[i].trim();
          if (chk.length() > 0)
          {
            domain = chk;
            break;
          }
        }
      }
    }

    // The constructor's flag is the negation of "-r", so the raw DNS sections are shown by
    // default.
    new DumpDNS(domain, !resourceOnly).run();
  }
  
}
