/*
 * Keeps one process-wide list of currency codes, filled lazily and refreshed from the backend.
 * getCurrencies loads the list on first use from the stored server-constants row whose type is the
 * currency-list constant, splitting its comma-joined value. If no usable row exists, it falls back
 * to every value of the generated CurrencyEnum. refreshCurrencies fetches the list in a background
 * task, and its post-execute callback replaces the cached list and writes the comma-joined list
 * back to the same row. Callers receive the cached list object itself, so later refreshes show up
 * in it.
 */
package com.bradarex.customworkflow.backend;

import android.text.TextUtils;

import com.bradarex.customworkflow.database.dao.ServerConstantsDao;
import com.bradarex.customworkflow.database.model.ServerConstantsEntity;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

import io.swagger.client.model.CurrencyDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurrencyRepository {

    /**
     * This list object is never replaced: saveCurrencies clears and refills it, so references
     * handed out by getCurrencies stay current.
     */
    private ArrayList<String> currencies = new ArrayList<>();

    private static volatile CurrencyRepository instance;

    private static final Object instanceLock = new Object();

    private CurrencyRepository() {
    }

    public static CurrencyRepository getInstance() {
        // The first check skips the lock once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from each creating an instance. The field
        // is volatile so the unlocked read sees a fully built object.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CurrencyRepository();
                }
            }
        }
        return instance;
    }

    public ArrayList<String> getCurrencies() {
        // A load runs whenever the cache is empty, so a load that adds nothing is tried again on
        // the next call.
        if (currencies.size() == 0) {
            loadCurrencies();
        }
        return currencies;
    }


    private void loadCurrencies() {
        boolean loaded = false;

        List<ServerConstantsEntity> entities = ServerConstantsDao.getInstance().queryEntities("type = ?", new
                String[]{ServerConstantsDao.ConstantType.CURRENCY_LIST.getValue()}, null);

        if (entities != null && entities.size() > 0) {
            // Only the first matching row is read if several exist.
            ServerConstantsEntity currencyList = entities.get(0);
            if (currencyList != null && !TextUtils.isEmpty(currencyList.getList())) {
                // split(",") drops trailing empty strings and does no trimming. For example,
                // "USD,EUR" gives [USD, EUR], "USD, EUR" keeps the leading space in " EUR", and a
                // value of only "," gives zero elements.
                String[] currenciesArry = currencyList.getList().split(",");
                // A value made only of commas splits to an empty array, so loaded stays false and
                // the enum fallback below is used.
                if (currenciesArry.length > 0) {
                    currencies.addAll(Arrays.asList(currenciesArry));
                    loaded = true;
                }
            }
        }

        if (!loaded) {
            // Fallback when nothing usable is stored: the codes come from the client model's enum
            // via toString, in declaration order.
            for (CurrencyDescription.CurrencyEnum c : CurrencyDescription.CurrencyEnum.values()) {
                currencies.add(c.toString());
            }
        }
    }

    /**
     * An empty or null server result leaves the cache untouched. The stored row is updated, or
     * created the first time.
     */
    private void saveCurrencies(String[] currenciesArry) {
        if (currenciesArry != null && currenciesArry.length > 0) {

            // Clearing first makes the server list replace the cached one instead of being
            // appended to it.
            currencies.clear();
            currencies.addAll(Arrays.asList(currenciesArry));

            List<ServerConstantsEntity> entities = ServerConstantsDao.getInstance().queryEntities("type = ?",
                    new String[]{ServerConstantsDao.ConstantType.CURRENCY_LIST.getValue()}, null);

            if (entities != null && entities.size() > 0) {
                ServerConstantsEntity currencyList = entities.get(0);
                if (currencyList != null) {
                    // Joined with "," to match the split in loadCurrencies, so the next cold load
                    // reads back the same codes.
                    currencyList.setList(TextUtils.join(",", currenciesArry));
                    ServerConstantsDao.getInstance().saveEntity(currencyList);
                }
            } else {
                ServerConstantsEntity currencyList = new ServerConstantsEntity();
                currencyList.setType(ServerConstantsDao.ConstantType.CURRENCY_LIST.getValue());
                currencyList.setList(TextUtils.join(",", currenciesArry));
                ServerConstantsDao.getInstance().insertEntity(currencyList);
            }


        }
    }

    public void refreshCurrencies() {
        // The server call happens in doInBackground, and its result, which may be null, is passed
        // to onPostExecute, which calls saveCurrencies.
        new PriorityTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                SharefileWorkflowBackend workflowBackend = SharefileWorkflowBackend.create();

                return workflowBackend.getCurrencyList();
            }

            @Override
            protected void onPostExecute(String[] currenciesArry) {
                super.onPostExecute(currenciesArry);
                saveCurrencies(currenciesArry);
            }
        }.executeDefault();
    }
}
