/*
 * Contract for issuing, resolving and revoking header tokens and naming their header.
 */
package com.belbetix.auth.impl;

import javax.jcr.Session;

public interface LinkrUITokenService {

    String createToken(Session session);

    String getUser(String token);

    void removeToken(String token);

    String getHttpHeaderName();
}
