/*
 * Checks the PrintUI and LinkrUI token logins at each stage. Token services map a token to the
 * user of a JCR session. Authentication handlers turn a request header into credentials. Login
 * modules turn those credentials into a pre-authenticated login in the shared state. Both handlers
 * read the same header. Each stage is expected to keep the two kinds apart: a token from one
 * service is unknown to the other, and a module ignores credentials of the other type.
 */
package com.belbetix.auth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.jcr.Credentials;
import javax.jcr.Session;
import javax.security.auth.Subject;
import javax.security.auth.spi.LoginModule;

import org.apache.jackrabbit.oak.spi.security.authentication.AbstractLoginModule;
import org.apache.jackrabbit.oak.spi.security.authentication.PreAuthenticatedLogin;
import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.apache.sling.testing.mock.jcr.MockJcr;
import org.apache.sling.testing.mock.osgi.MockOsgi;
import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.apache.sling.testing.mock.sling.servlet.MockSlingHttpServletRequest;
import org.junit.Rule;
import org.junit.Test;

/** The PrintUI and the LinkrUI token login, each part as the host joins them. */
public class TokenLoginTest {
    private static final String HEADER = "X-CQ-ImageServer-Token";

    @Rule
    public final SlingContext context = new SlingContext();

    /**
     * A mock JCR session for "alice", used as the user a token is issued for.
     */
    private final Session session = MockJcr.newSession("alice", "default");

    @Test
    public void tokenServices() {
        PrintUITokenServiceImpl printui = new PrintUITokenServiceImpl();
        String token = printui.createToken(session);
        assertEquals("alice", printui.getUser(token));
        printui.removeToken(token);
        // After removal the token resolves to null, and creating a token for a null session gives
        // null rather than throwing.
        assertNull(printui.getUser(token));
        assertNull(printui.createToken(null));

        LinkrUITokenServiceImpl linkrui = new LinkrUITokenServiceImpl();
        token = linkrui.createToken(session);
        assertEquals("alice", linkrui.getUser(token));
        // Each service keeps its own tokens, so a LinkrUI token is unknown to the PrintUI service.
        assertNull(printui.getUser(token));
        linkrui.removeToken(token);
        assertNull(linkrui.getUser(token));
    }

    @Test
    public void handlers() {
        PrintUITokenServiceImpl printuiService = new PrintUITokenServiceImpl();
        // Each service is activated with a mock component context before use.
        printuiService.activate(MockOsgi.newComponentContext());
        PrintUITokenAuthHandler printui = new PrintUITokenAuthHandler();
        printui.bindTokenService(printuiService);
        LinkrUITokenServiceImpl linkruiService = new LinkrUITokenServiceImpl();
        linkruiService.activate(MockOsgi.newComponentContext());
        LinkrUITokenAuthHandler linkrui = new LinkrUITokenAuthHandler();
        // The LinkrUI handler takes its service through a field, the PrintUI handler through a
        // bind method.
        linkrui.tokenService = linkruiService;

        // Without the header both handlers return null, which in Sling means the handler does not
        // apply to the request.
        assertNull(printui.extractCredentials(context.request(), context.response()));
        assertNull(linkrui.extractCredentials(context.request(), context.response()));

        context.request().addHeader(HEADER, "not-a-token");
        // A value not shaped like a UUID gives FAIL_AUTH, a shared constant, hence assertSame. A
        // well-formed UUID is accepted below even though no service issued it.
        assertSame(AuthenticationInfo.FAIL_AUTH, printui.extractCredentials(context.request(), context.response()));
        assertSame(AuthenticationInfo.FAIL_AUTH, linkrui.extractCredentials(context.request(), context.response()));

        String token = UUID.randomUUID().toString();
        // A fresh request is needed because context.request() already carries the malformed
        // header.
        MockSlingHttpServletRequest request = new MockSlingHttpServletRequest(context.resourceResolver(), context.bundleContext());
        request.addHeader(HEADER, token);
        AuthenticationInfo info = printui.extractCredentials(request, context.response());
        assertEquals("PrintUIToken", info.getAuthType());
        // The credentials go under user.jcr.credentials, the key that Sling hands to the
        // repository login.
        assertEquals(token, ((PrintUITokenCredentials) info.get("user.jcr.credentials")).getToken());
        info = linkrui.extractCredentials(request, context.response());
        assertEquals("LinkrUIToken", info.getAuthType());
        assertEquals(token, ((LinkrUITokenCredentials) info.get("user.jcr.credentials")).getToken());
    }

    @Test
    public void loginModules() throws Exception {
        PrintUITokenServiceImpl printui = new PrintUITokenServiceImpl();
        // An issued token leads to a PreAuthenticatedLogin for its user in the shared state.
        Map<String, Object> shared = login(printui.createLoginModule(), new PrintUITokenCredentials(printui.createToken(session)));
        assertEquals("alice", ((PreAuthenticatedLogin) shared.get(AbstractLoginModule.SHARED_KEY_PRE_AUTH_LOGIN)).getUserId());
        shared = login(printui.createLoginModule(), new PrintUITokenCredentials(UUID.randomUUID().toString()));
        // A UUID that was never issued leaves the shared state without a pre-authenticated login.
        assertNull(shared.get(AbstractLoginModule.SHARED_KEY_PRE_AUTH_LOGIN));

        LinkrUITokenServiceImpl linkrui = new LinkrUITokenServiceImpl();
        shared = login(linkrui.createLoginModule(), new LinkrUITokenCredentials(linkrui.createToken(session)));
        assertEquals("alice", ((PreAuthenticatedLogin) shared.get(AbstractLoginModule.SHARED_KEY_PRE_AUTH_LOGIN)).getUserId());
        // A LinkrUI token wrapped in PrintUI credentials is ignored by the LinkrUI module.
        shared = login(linkrui.createLoginModule(), new PrintUITokenCredentials(linkrui.createToken(session)));
        assertNull(shared.get(AbstractLoginModule.SHARED_KEY_PRE_AUTH_LOGIN));
    }

    // the shared state after a login with these credentials; the module itself never authenticates
    private Map<String, Object> login(LoginModule module, Credentials credentials) throws Exception {
        Map<String, Object> shared = new HashMap<String, Object>();
        shared.put(AbstractLoginModule.SHARED_KEY_CREDENTIALS, credentials);
        // The callback handler is null, so the module can find the credentials only in the shared
        // state.
        module.initialize(new Subject(), null, shared, Collections.<String, Object>emptyMap());
        assertFalse(module.login());
        return shared;
    }
}
