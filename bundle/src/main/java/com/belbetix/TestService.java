/*
 * Declares one method that takes a cfg string and returns a string.
 */
package com.belbetix;

public interface TestService {
  public String testPost(String cfg);
}
