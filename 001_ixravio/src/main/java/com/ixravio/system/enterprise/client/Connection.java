/*
 * Exposes the identity a client connection acts for, as a Principal, a principal string, a
 * Subject, a user and a domain. It also creates typed fundamental, service and script calls, each
 * bound to a delegate.
 */
package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.authentication.Principal;

import javax.security.auth.Subject;

public interface Connection {

  public Principal getEnterprisePrincipal();
  
  public String getPrincipal();
  
  public Subject getSubject();
  
  public String getUser();
  
  public Domain getDomain();
  
  public String getDomainName();
  
  public String getCanonicalDomainName();
  
  public <T> FundamentalCall<T> getFundamentalCall(String name,String resource,FundamentalDelegate<T> delegate);
  
  /**
   * This overload adds a qualifier to the name and resource; the delegate's T sets the call's
   * result type.
   */
  public <T> FundamentalCall<T> getFundamentalCall(String name,String resource,String qualifier,FundamentalDelegate<T> delegate);
  
  public <T> ServiceCall<T> getServiceCall(String name,ServiceDelegate<T> delegate);
  
  public <T> ServiceCall<T> getServiceCall(String name,String qualifier,ServiceDelegate<T> delegate);
  
  public <T> ScriptCall<T> getScriptCall(String name,ScriptDelegate<T> delegate);
}
