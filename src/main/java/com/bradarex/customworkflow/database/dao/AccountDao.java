/*
 * Persistence contract for Account records: insert, full or per-field update by id, listing every
 * row, and delete.
 */
package com.bradarex.customworkflow.database.dao;

import com.bradarex.customworkflow.database.model.Account;

import java.util.List;

public interface AccountDao {

    long insertAccount(Account account);
    int updateAccount(Account account);
    int updateFields(Account account, List<String> fields);
    List<Account> getAllAccounts();
    boolean deleteAccount(Account account);
}
