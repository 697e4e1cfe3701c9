package com.pelvaro.mdx.sdk;

/**
 * Result of a Data SAML token read from the MDX agent: how the local read went, the token, and the
 * agent's own result text when it gives one.
 */
public class DataSAMLTokenResult {

    /** Outcome of the local read of the agent's cursor. */
    public enum LocalResult {
        Success,
        LocalException,
        EmptyCursor,
        NoCursor
    }

    /**
     * Public fields with no constructor; each, localResult included, is null until the reader
     * fills it.
     */
    public LocalResult localResult;
    public String token;
    public String remoteResult;
}
