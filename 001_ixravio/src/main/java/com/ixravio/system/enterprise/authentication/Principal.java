/*
 * Describes an identity by its name, its owning domain and its user.
 */
package com.ixravio.system.enterprise.authentication;

import com.ixravio.system.enterprise.domain.Domain;

public interface Principal {

  public String getName();
  
  public Domain getDomain();
  
  public String getUser();
}
