package com.pelvaro.sharefile.api.interfaces;

import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;

import java.util.ArrayList;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a request with OData query options.
 */
public interface l<T> extends ISFQuery<T> {

    /** Sets the request's data-only flag. */
    l<T> a(boolean dataOnly);

    /** $top: at most this many results. */
    l<T> a(int top);

    /** $skip: leaves out this many results first. */
    l<T> b(int skip);

    /** Adds a query option such as $filter or $select. */
    l<T> a(String name, ArrayList<String> values);

    /** $expand: an entity to include in the result. */
    l<T> f(String expand);

    /** Runs the request. */
    T j() throws SFInvalidStateException, SFServerException, SFNotAuthorizedException,
            SFOAuthTokenRenewException, SFOtherException;
}
