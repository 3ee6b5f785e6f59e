package com.belbetix;

/**
 * Configurations are keyed by an account or group name, and GetConfiguration takes the same name
 * that SaveConfiguration was given.
 */
public interface ConfigurationService {
    /**
     * saves a new configuration
     * 
     * @param account
     *            name of system (account or group) that is using this
     *            configuration
     * @return the configuration
     */
    Configuration SaveConfiguration(String account);

    /**
     * get the configuration for the given name
     * 
     * @param account
     *            name of account
     * @return the configuration
     */
    Configuration GetConfiguration(String account);
}
