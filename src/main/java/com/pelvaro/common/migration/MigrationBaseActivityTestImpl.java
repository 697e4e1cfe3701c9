/*
 * Minimal subclass that never needs an export, so download goes straight to openPlayStore, with a
 * null market id.
 */
package com.pelvaro.common.migration;

public class MigrationBaseActivityTestImpl extends GracePeriodMigrationActivity 
{
    @Override
    protected boolean needsExport()
    {
        return false;
    }

    @Override
    protected void startExport()
    {

    }

    @Override
    protected String getProductName()
    {
        return "Test Package 123";
    }

    @Override
    protected String getMarketPackageId()
    {
    	return null;
    }
}
