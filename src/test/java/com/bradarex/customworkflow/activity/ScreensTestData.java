/*
 * Resets the state the screen tests share within one process. It deletes the rows of the account
 * provider and of each content table, resets AppSingletons, and drops the current account. The
 * screen test classes call clear both before and after each test.
 */
package com.bradarex.customworkflow.activity;

import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.database.dao.AccountProviderDao;
import com.bradarex.customworkflow.database.dao.ContactDao;
import com.bradarex.customworkflow.database.dao.FormBodyDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;

/**
 * The app's database and singletons outlive a test; the screen tests start from none.
 */
public final class ScreensTestData {
    private ScreensTestData() {
    }

    public static void clear() throws ReflectiveOperationException {
        ((AccountProviderDao) AccountProviderDao.getInstance()).deleteWhere(null, null);
        ContactDao.getInstance().deleteAll();
        WorkflowsDao.getInstance().deleteAll();
        FormsDao.getInstance().deleteAll();
        TemplatesDao.getInstance().deleteAll();
        TemplateFilesDao.getInstance().deleteAll();
        FormFilesDao.getInstance().deleteAll();
        FormBodyDao.getInstance().deleteAll();
        AppSingletons.reset();
        AccountController.getInstance().setCurrentAccount(null);
    }
}
