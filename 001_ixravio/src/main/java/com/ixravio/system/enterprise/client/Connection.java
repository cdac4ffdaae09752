package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.authentication.Principal;

import javax.security.auth.Subject;

/**
 * A session bound to one principal and domain. It hands out fundamental, service and script calls,
 * each tied to a delegate.
 */
public interface Connection {

  public Principal getEnterprisePrincipal();
  
  public String getPrincipal();
  
  public Subject getSubject();
  
  public String getUser();
  
  public Domain getDomain();
  
  public String getDomainName();
  
  public String getCanonicalDomainName();
  
  /**
   * Without a qualifier argument.
   */
  public FundamentalCall getFundamentalCall(String name,String resource,FundamentalDelegate delegate);
  
  public FundamentalCall getFundamentalCall(String name,String resource,String qualifier,FundamentalDelegate delegate);
  
  /**
   * Without a qualifier argument.
   */
  public ServiceCall getServiceCall(String name,ServiceDelegate delegate);
  
  public ServiceCall getServiceCall(String name,String qualifier,ServiceDelegate delegate);
  
  public ScriptCall getScriptCall(String name,ScriptDelegate delegate);
}
