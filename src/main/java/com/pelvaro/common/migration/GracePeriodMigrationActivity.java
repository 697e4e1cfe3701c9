/*
 * Shows a full-screen screen that asks the user to get another app from the market, with a grace
 * period during which the screen can still be dismissed. onCreate reads the grace period and start
 * time from the launching intent. It asks MigrationUtil for the time left, first in hours and then
 * in minutes, and stores it in remainingGraceTime, which controls both the close button and the
 * back key. The download button checks the network, then lets the subclass hooks choose between
 * starting a migration, offering an export, or going straight to openPlayStore. openPlayStore
 * opens the market page for the subclass's package id and then asks the system to uninstall this
 * package, either at once or after one second.
 */
package com.pelvaro.common.migration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import com.pelvaro.common.util.MigrationUtil;
import com.pelvaro.media.MediaResources.DimenIds;
import com.pelvaro.media.MediaResources.LayoutIds;
import com.pelvaro.media.MediaResources.StringIds;
import com.pelvaro.media.MediaResources.ViewIds;

public abstract class GracePeriodMigrationActivity extends Activity
{
    private static final String TAG = GracePeriodMigrationActivity.class.getSimpleName();

    /**
     * Time left as returned by MigrationUtil, in hours or in minutes depending on which lookup was
     * non-zero; any value above zero enables the back key and the close button.
     */
    private long remainingGraceTime = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; used only for the delayed uninstall request.
     */
    private Handler handler = new Handler();

    protected abstract boolean needsExport();

    /**
     * Default false, so a subclass whose needsExport returns true gets the export dialog instead
     * of startMigration unless it overrides this.
     */
    protected boolean canStartMigration()
    {
        return false;
    }

    /**
     * Empty by default; the download button calls it only when both needsExport and
     * canStartMigration return true.
     */
    protected void startMigration()
    {

    }

    protected abstract void startExport();

    protected abstract String getProductName();

    /**
     * Appended to the market URI as is; a null id makes the query end in the text "null".
     */
    protected abstract String getMarketPackageId();

    protected final void openPlayStore()
    {
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getMarketPackageId()));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Uri packageURI = Uri.parse("package:" + getPackageName());
        final Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);

        // Built up front but shown only when a market or uninstall activity cannot be found.
        Toast errorMessage = Toast.makeText(this, StringIds.migration_google_play_not_enabled, Toast.LENGTH_SHORT);

        if(MigrationUtil.uninstallWithoutDelay())
        {
            try
            {
                startActivity(goToMarket);
                // Both activities start back to back; if the market opens but the uninstall start
                // throws, the catch still shows the toast.
                startActivity(uninstallIntent);
            }
            catch (ActivityNotFoundException e)
            {
                errorMessage.show();
                Log.i(TAG, "PlayStore could not be accessed. Check if it is installed and enabled");
            }

        }
        else
        {
            try
            {
                startActivity(goToMarket);
                // The try covers only the market launch; the uninstall start runs 1000 ms later
                // from the handler, outside this catch.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // NEW_TASK is added on this delayed path only; the immediate path starts
                        // the uninstall intent without it.
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(uninstallIntent);
                    }
                }, 1000);
            }
            catch (ActivityNotFoundException e)
            {
                errorMessage.show();
                Log.i(TAG, "PlayStore could not be accessed. Check if it is installed and enabled");
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK (-1) or result code 2 leads to the market; every
        // other result is ignored.
        if (requestCode == 1000 && (resultCode == RESULT_OK || resultCode == 2))
        {
            openPlayStore();
        }
    }

    @Override
    public void onBackPressed()
    {
        // With no grace time left the back key does nothing, so the screen cannot be left that
        // way.
        if (remainingGraceTime > 0)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A missing extra gives 0, so both lookups run with a zero grace period.
        int gracePeriodInMinutes = getIntent().getIntExtra("gracePeriod", 0);

        long migrationStartTime = getIntent().getLongExtra("migrationTime", 0);
        // first check the remaining grace time shown in hours
        remainingGraceTime = MigrationUtil.getRemainingGraceTime(gracePeriodInMinutes, migrationStartTime,  true);
        boolean displayTime;
        // if nothing is left in hours, fall back to the remaining minutes
        if(remainingGraceTime == 0) {
            // For example, if the hours lookup returns 0 and this one returns 45, displayTime is
            // false and the minutes text is shown with "45".
            remainingGraceTime = MigrationUtil.getRemainingGraceTime(gracePeriodInMinutes, migrationStartTime,  false);
            displayTime = false;
        }
        else {
            displayTime = true;
        }

        setContentView(LayoutIds.migration_base_activity_layout);

        final View closeView = (View) findViewById(ViewIds.migration_activity_close_button);
        TextView downloadButton = (TextView) findViewById(ViewIds.migration_activity_download_button);
        TextView downloadText = (TextView) findViewById(ViewIds.migration_activity_subtitle);
        TextView titleText = (TextView) findViewById(ViewIds.migration_activity_title);
        downloadText.setText(getString(StringIds.migration_activity_subtitle, getProductName()));
        TextView gracePeriodView = (TextView) findViewById(ViewIds.migration_activity_grace_period_text);
        TextView footerView = (TextView) findViewById(ViewIds.migration_activity_bottom_bar);
        footerView.setText(getString(StringIds.migration_activity_footer, getProductName()));

        Typeface robotoSlabRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        // use Roboto Medium for the title and the download button
        titleText.setTypeface(robotoSlabRegular);
        downloadButton.setTypeface(robotoSlabRegular);

        if (remainingGraceTime > 0)
        {
            if (displayTime) {
                // String.format with "%d" uses the default locale's digits.
                gracePeriodView.setText(getString(StringIds.migration_activity_grace_period_text_hours, String.format("%d", remainingGraceTime)));
            } else{
                gracePeriodView.setText(getString(StringIds.migration_activity_grace_period_text_minutes, String.format("%d", remainingGraceTime)));
            }
            closeView.setVisibility(View.VISIBLE);
            expandCloseButtonHitArea(closeView);
        } else
        {
            gracePeriodView.setText(getString(StringIds.migration_activity_grace_period_end_text));
            // With the close button hidden and back disabled, the download button is the only
            // action left.
            closeView.setVisibility(View.GONE);
        }

        downloadButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Order of checks: network first, then needsExport, then canStartMigration;
                // openPlayStore runs only when no export is needed.
                if(!MigrationUtil.isNetworkAvailable(GracePeriodMigrationActivity.this))
                {
                    // A null listener means the OK button just closes the dialog.
                    showConfirmDialog(StringIds.migration_connection_error_title, getString(StringIds.migration_connection_error_message), DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok), null);
                }
                else if(needsExport())
                {
                    if (canStartMigration())
                    {
                        startMigration();
                    }
                    else
                    {
                        showConfirmDialog(StringIds.migration_export_settings_title, getString(StringIds.migration_export_settings_message, getProductName()),
                                          DialogInterface.BUTTON_POSITIVE, getString(StringIds.migration_start_export), new DialogInterface.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which)
                                              {
                                                  startExport();
                                              }
                                          });
                    }
                }
                else
                {
                    openPlayStore();
                }
            }
        });
    }

    /**
     * Shows one button, placed in the slot given by button; touching outside does not close the
     * dialog, but the back key still can.
     */
    protected void showConfirmDialog(int titleResId, String string, int button, String positiveButtonLabel, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titleResId);
        builder.setMessage(string);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(button, positiveButtonLabel, onClickListener);
        dialog.show();
    }

    /**
     * Increase bounds of the touch area of the close button and let it finish the activity
     */
    private void expandCloseButtonHitArea(final View closeButton)
    {
        // Posted so it runs after layout; before layout getHitRect would give an empty rectangle.
        final View parent = findViewById(ViewIds.migration_parent_layout);
        parent.post(new Runnable()
        {
            public void run()
            {
                final Rect closeButtonHitRectangle = new Rect();
                closeButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        GracePeriodMigrationActivity.this.finish();
                    }
                });
                closeButton.getHitRect(closeButtonHitRectangle);
                // getDimension returns a float, and the compound assignment narrows it to int by
                // dropping the fraction.
                closeButtonHitRectangle.right += getResources().getDimension(DimenIds.migration_guide_close_right);
                closeButtonHitRectangle.bottom += getResources().getDimension(DimenIds.migration_guide_close_bottom);
                closeButtonHitRectangle.left -= getResources().getDimension(DimenIds.migration_guide_close_left);
                closeButtonHitRectangle.top -= getResources().getDimension(DimenIds.migration_guide_close_top);
                TouchDelegate touchDelegate = new TouchDelegate(closeButtonHitRectangle, closeButton);

                // A view holds one TouchDelegate, so this replaces any the parent already had; if
                // the parent is not a View, no enlarged area is set.
                if (View.class.isInstance(closeButton.getParent()))
                {
                    ((View) closeButton.getParent()).setTouchDelegate(touchDelegate);
                }

            }
        });
    }
}
