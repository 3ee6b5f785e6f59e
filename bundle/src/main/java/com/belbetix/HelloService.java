/*
 * Declares one method that returns a repository name as a string.
 */
package com.belbetix;

public interface HelloService {
 String getRepositoryName();
}
