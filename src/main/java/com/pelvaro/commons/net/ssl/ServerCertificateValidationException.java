package com.pelvaro.commons.net.ssl;

import java.security.cert.CertificateException;

/**
 *
 * <p>
 *     Exception thrown upon a server certificate validation error
 * </p>
 *
 */
public class ServerCertificateValidationException extends CertificateException {
}
