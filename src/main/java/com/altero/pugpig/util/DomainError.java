package com.altero.pugpig.util;

import java.util.Collections;
import java.util.Map;

/**
 * An error identified by a domain (such as "HTTP") and a code within it, with a description and
 * optional extra information.
 */
public class DomainError extends Exception {

    private final String domain;
    private final int code;
    private final Map<String, ?> userInfo;

    public DomainError(String domain, int code, String description, Map<String, ?> userInfo) {
        super(domain + " " + code + (description == null || description.isEmpty() ? "" : ": " + description));
        this.domain = domain;
        this.code = code;
        this.userInfo = userInfo == null ? Collections.emptyMap() : userInfo;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public Map<String, ?> getUserInfo() {
        return userInfo;
    }
}
