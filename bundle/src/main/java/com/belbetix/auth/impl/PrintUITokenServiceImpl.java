/*
 * OSGi component that issues random UUID tokens for JCR sessions and stores them in an in-memory
 * Guava cache that maps each token to a user ID. It is also the JAAS factory for
 * PrintUITokenLoginModule. createToken adds entries and getUser resolves them for the login
 * module. removeToken revokes a token, and the cache also drops tokens on expiry or when it is
 * full. activate reads the configuration once and replaces both the cache and the header name.
 */
package com.belbetix.auth.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.jcr.Session;
import javax.security.auth.spi.LoginModule;

import org.apache.felix.jaas.LoginModuleFactory;
import org.apache.sling.commons.osgi.PropertiesUtil;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(service = {LoginModuleFactory.class,PrintUITokenService.class})
public class PrintUITokenServiceImpl implements PrintUITokenService, LoginModuleFactory {

    // The key doubles as the cache key; userId is the session user at the time of issue.
    protected class Token {
        final String key;
        final String userId;

        private Token(final String key, final String userId) {
            this.key = key;
            this.userId = userId;
        }
    }


    // These defaults of one hour and 100000 entries last only until activate replaces the cache
    // with a new, empty one.
    private Cache<String, Token> tokens = createCache(3600, 100000);
    private String httpHeader = "X-Auth-Token";



    @Activate
    protected void activate(ComponentContext ctx) {

        // The expiry is in seconds from the put, not from the last access; e.g. 3600 makes a token
        // stop resolving one hour after createToken, even if it is in constant use.
        final long expiryTime = PropertiesUtil.toLong(ctx.getProperties().get("tokens.expirytime"), 3600);
        final long maxSize = PropertiesUtil.toLong(ctx.getProperties().get("tokens.maxsize"), 100000);


        tokens = createCache(expiryTime, maxSize);

        // From activation on, the handler reads this configured name, or this default, not the
        // field initialiser.
        httpHeader = PropertiesUtil.toString(ctx.getProperties().get("http.header"), "X-CQ-ImageServer-Token");
    }

    private Cache<String, Token> createCache(final long expiryTime, final long maxSize) {
        // maximumSize may evict entries before the limit is reached, so under load a token can
        // vanish before it expires.
        return CacheBuilder.newBuilder()
                .maximumSize(maxSize)
                .expireAfterWrite(expiryTime, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public String createToken(final Session session) {
        if (session == null) {
            return null;
        }

        // A random UUID string passes the handler's format check; the user ID is fixed when the
        // token is created.
        final Token token = new Token(UUID.randomUUID().toString(), session.getUserID());
        tokens.put(token.key, token);

        return token.key;
    }

    @Override
    public String getUser(final String token) {
        if (token == null) {
            return null;
        }

        // getIfPresent returns null for unknown and expired keys alike.
        final Token t = tokens.getIfPresent(token);
        if (t == null) {
            return null;
        }
        return t.userId;
    }

    @Override
    public void removeToken(String token) {
        tokens.invalidate(token);
    }

    @Override
    public String getHttpHeaderName() {
        return httpHeader;
    }

    @Override
    public LoginModule createLoginModule() {
        // A new module per call gives each login its own userId state, bound to this service.
        return new PrintUITokenLoginModule(this);
    }

}
