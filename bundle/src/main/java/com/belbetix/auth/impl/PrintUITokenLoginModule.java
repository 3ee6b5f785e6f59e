/*
 * Oak login module that resolves a PrintUI token to a user ID through the token service. On a hit
 * it places a pre-authenticated login for that user in the shared state, so a later module in the
 * chain finishes the login. login and commit return false in every path. The userId field carries
 * the lookup result from login to commit.
 */
package com.belbetix.auth.impl;

import java.util.Collections;
import java.util.Set;

import javax.jcr.Credentials;
import javax.jcr.SimpleCredentials;
import javax.security.auth.login.LoginException;

import org.apache.jackrabbit.oak.spi.security.authentication.AbstractLoginModule;
import org.apache.jackrabbit.oak.spi.security.authentication.PreAuthenticatedLogin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login module that maps a PrintUI token to a user (or NULL if it's not valid or expired).
 */
final class PrintUITokenLoginModule extends AbstractLoginModule {

    private static final Logger log = LoggerFactory.getLogger(PrintUITokenLoginModule.class);

    /**
     * getCredentials offers this module only credentials of this type; other kinds make login
     * return early.
     */
    private static final Set<Class> SUPPORTED_CREDENTIALS = Collections.singleton(PrintUITokenCredentials.class);

    private final PrintUITokenService tokenService;

    /**
     * login sets this from the token lookup; it is null when the token is unknown or expired.
     */
    private String userId;


    PrintUITokenLoginModule(final PrintUITokenService tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    protected Set<Class> getSupportedCredentials() {
        return SUPPORTED_CREDENTIALS;
    }

    @Override
    public boolean login() throws LoginException {

        final Credentials credentials = getCredentials();
        if (!(credentials instanceof PrintUITokenCredentials)) {
            // no token
            return false;
        }

        final String token = ((PrintUITokenCredentials) credentials).getToken();
        if (token == null) {
            log.debug("Could not extract token/credentials");
            return false;
        }

        // Missing, expired and evicted tokens all come back null, and an empty ID is treated the
        // same way.
        userId = tokenService.getUser(token);
        if (userId == null || userId.isEmpty()) {
            if (log.isTraceEnabled()) {
                log.trace("Invalid token {}", token);
            }
            return false;
        } else {
            if (log.isTraceEnabled()) {
                log.trace("Valid token, bound to user '{}'", userId);
            }
        }

        // These entries publish the user with an empty password, so a following module can
        // complete a pre-authenticated login.
        sharedState.put(SHARED_KEY_PRE_AUTH_LOGIN, new PreAuthenticatedLogin(userId));
        sharedState.put(SHARED_KEY_CREDENTIALS, new SimpleCredentials(userId, new char[0]));
        sharedState.put(SHARED_KEY_LOGIN_NAME, userId);

        log.debug("login succeeded with trusted user: {}", userId);

        return false;
    }

    @Override
    public boolean commit() throws LoginException {
        // State is cleared only when login found no user; returning false keeps this module's own
        // vote out of the result.
        if (userId == null) {
            clearState();
        }

        return false;
    }

    @Override
    protected void clearState() {
        userId = null;
        super.clearState();
    }

}
