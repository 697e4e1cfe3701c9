package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.interfaces.l;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): a request with its OData options,
 * run against {@link LocalStore} (after the session's token is renewed if it expired).
 */
public class c<T> implements l<T> {

    /** What the request does in the store. */
    public interface Runner<T> {
        T run(c<T> query) throws SFSDKException;
    }

    private final b session;
    private final Runner<T> runner;
    private final Map<String, ArrayList<String>> options = new HashMap<>();
    private final List<String> expand = new ArrayList<>();
    private int top = -1;
    private int skip = 0;

    /** A request of a session (null: a request that needs no sign-in). */
    public c(b session, Runner<T> runner) {
        this.session = session;
        this.runner = runner;
    }

    /** Continues a paged feed from the skip token of its previous page. */
    public void c(String skipToken) {
        try {
            skip = Integer.parseInt(skipToken);
        } catch (NumberFormatException ex) {
            skip = 0;
        }
    }

    @Override
    public l<T> a(boolean dataOnly) {
        return this;
    }

    @Override
    public l<T> a(int top) {
        this.top = top;
        return this;
    }

    @Override
    public l<T> b(int skip) {
        this.skip = skip;
        return this;
    }

    @Override
    public l<T> a(String name, ArrayList<String> values) {
        options.put(name, values);
        return this;
    }

    @Override
    public l<T> f(String entity) {
        expand.add(entity);
        return this;
    }

    /** The first value of a query option, or null. */
    public String option(String name) {
        ArrayList<String> values = options.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public boolean expands(String entity) {
        return expand.contains(entity);
    }

    public b session() {
        return session;
    }

    /** The page of the results that $skip and $top select. */
    public <E> ArrayList<E> page(List<E> all) {
        ArrayList<E> result = new ArrayList<>();
        for (int i = Math.max(skip, 0); i < all.size() && (top < 0 || result.size() < top); i++) {
            result.add(all.get(i));
        }
        return result;
    }

    @Override
    public T execute() throws SFInvalidStateException, SFServerException, SFNotAuthorizedException,
            SFOAuthTokenRenewException, SFOtherException {
        return j();
    }

    @Override
    public T j() throws SFInvalidStateException, SFServerException, SFNotAuthorizedException,
            SFOAuthTokenRenewException, SFOtherException {
        try {
            if (session != null) {
                session.authorize();
            }
            return runner.run(this);
        } catch (SFInvalidStateException | SFServerException | SFNotAuthorizedException
                | SFOAuthTokenRenewException | SFOtherException ex) {
            throw ex;
        } catch (SFSDKException ex) {
            throw new SFOtherException(ex);
        }
    }
}
