/*
 * Immutable holder that carries a header token from the authentication handler to the login module
 * as JCR credentials.
 */
package com.belbetix.auth.impl;

import javax.jcr.Credentials;

/**
 * Wrapper for PrintUI token.
 */
final class PrintUITokenCredentials implements Credentials {

    private final String token;

    PrintUITokenCredentials(final String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
