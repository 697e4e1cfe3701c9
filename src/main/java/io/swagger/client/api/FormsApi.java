/*
 * Wraps two GET calls of the forms endpoints around one ApiClient. Each method builds a path and
 * an optional ordered OData query map, then hands them to buildCall. It executes the call with a
 * Gson TypeToken for the expected body and returns the data unwrapped with getData().
 */
package io.swagger.client.api;

import com.google.gson.reflect.TypeToken;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.Configuration;
import io.swagger.client.model.CurrencyDescription;
import io.swagger.client.model.Form;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form templates and the currencies a currency field may use.
 */
public class FormsApi {
    /**
     * Every call goes through this client; a constructor sets it and nothing here reassigns it.
     */
    private ApiClient apiClient;

    public FormsApi() {
        this(Configuration.getDefaultApiClient());
    }

    public FormsApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * GET /Forms(id) with the parts named in expand.
     */
    public Form getFormById(String id, String select, String expand, String format) throws ApiException {
        // A null id fails with ApiException here, before any path or call is built.
        if (id == null) {
            throw new ApiException("Missing the required parameter 'id' when calling getFormById");
        }
        // LinkedHashMap keeps insertion order, so $select, $expand and $format reach buildCall in
        // that order. Null arguments are stored as null entries, not left out.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("$select", select);
        query.put("$expand", expand);
        query.put("$format", format);
        // The anonymous TypeToken subclass keeps the full declared type at runtime for
        // deserializing the body.
        Type returnType = new TypeToken<Form>(){}.getType();
        return apiClient.<Form>execute(
                apiClient.buildCall("/Forms(" + apiClient.escapeString(id) + ")", "GET", query, null), returnType).getData();
    }

    /**
     * GET /Forms/Currencies: the currencies the service accepts.
     */
    public List<CurrencyDescription> getCurrencyList() throws ApiException {
        // A plain class literal would erase this to List; the anonymous subclass keeps
        // List<CurrencyDescription> so each element is read as a CurrencyDescription.
        Type returnType = new TypeToken<List<CurrencyDescription>>(){}.getType();
        return apiClient.<List<CurrencyDescription>>execute(
                apiClient.buildCall("/Forms/Currencies", "GET", null, null), returnType).getData();
    }
}
