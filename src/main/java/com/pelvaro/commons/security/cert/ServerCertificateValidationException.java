package com.pelvaro.commons.security.cert;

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
