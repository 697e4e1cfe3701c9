/*
 * Runs an SDK query and turns its checked failures into the app's own two exceptions.
 * Authorization and token-renewal failures become AuthenticationException, and other, server and
 * invalid-state failures become ServerException.
 */
package com.bradarex.customworkflow.backend;

import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.interfaces.ISFQuery;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.ServerException;

public class ApiCallWrapper<T>{
    private final ISFQuery<T> delegate;

    public ApiCallWrapper(ISFQuery<T> delegate){
        this.delegate = delegate;
    }

    //all exceptions that would be thrown from the SF sdk  will be consolidated here and thrown as different exceptions
    public T execute() throws AuthenticationException, ServerException{
        try{
            // A successful call returns the delegate's result as it is. Each caught SDK exception
            // is passed in as the cause, so callers can still reach it.
            return delegate.execute();
        }catch(SFNotAuthorizedException| SFOAuthTokenRenewException e){
           throw new AuthenticationException(e);
        }catch(SFOtherException| SFServerException | SFInvalidStateException e){
            throw new ServerException(e);
        }
    }
}
