package com.bradarex.customworkflow.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

    /**
     * Returns false for a null name or a package that is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        boolean found = false;

        PackageManager pm = context.getPackageManager();
        if (packageName != null) {
            try {
                pm.getPackageInfo(packageName, 0);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return found;
    }

    /**
     *
     * @param context The calling context.
     * @param packageNameExcludes  List of packages to be excluded from the result.
     * @param openIntent the intent whose action, type, data and text are copied to each target
     * @return one explicit intent for each matching activity that is not excluded
     */
    public static List<Intent> buildTargetedIntents(Context context, List<String> packageNameExcludes,
                                                Intent openIntent) {

        //Get a list of all the apps that can open the file
        PackageManager pm = context.getPackageManager();

        List<Intent> targetedShareIntents = new ArrayList<>();
        String body = null;

        Intent openIntentClone = new Intent(openIntent.getAction());
        Uri sourceUri = null;
        if (openIntent.getData() != null) {
            openIntentClone.setData(Uri.parse("https://docs.example"));
            sourceUri = openIntent.getData();
        }

        if (openIntent.hasExtra(Intent.EXTRA_TEXT)) {
            body = (String)openIntent.getExtras().get(Intent.EXTRA_TEXT);
            openIntentClone.putExtra(Intent.EXTRA_TEXT, body);
            openIntentClone.setType(openIntent.getType());
        }

        List<ResolveInfo> resInfo = pm.queryIntentActivities(openIntentClone, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName;
        String className;
        //Any specific package names that are intentionally forced to be excluded, will be done so
        // in the below loop.
        for(ResolveInfo info : resInfo) {
            //Extract package name and class name from the retrieved resolved intent info.
            packageName  = info.activityInfo.packageName;
            className  = info.activityInfo.name;
            Intent targetedShareIntent = new Intent(openIntent.getAction());
            targetedShareIntent.setType(openIntent.getType());
            // Excluded packages are skipped. packageNameExcludes must not be null.
            if (!packageNameExcludes.isEmpty() && packageNameExcludes.contains(packageName)) {
                continue;
            }
            else {
                targetedShareIntent.setClassName(packageName, className);
                targetedShareIntent.setDataAndType(sourceUri, openIntent.getType());
                if (!TextUtils.isEmpty(body)) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, body);
                }
                targetedShareIntents.add(targetedShareIntent);
            }
        }
        return targetedShareIntents;
    }
}
