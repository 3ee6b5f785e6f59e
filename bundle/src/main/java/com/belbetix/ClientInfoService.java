/*
 * Declares a lookup of info by name and a method that maps one Configuration to another.
 */
package com.belbetix;

public interface ClientInfoService {
    String getInfo(String name);
    Configuration getConfiguration(Configuration cfg);
}
