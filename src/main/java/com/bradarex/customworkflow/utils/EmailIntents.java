package com.bradarex.customworkflow.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.pelvaro.workflows.R;

import java.util.ArrayList;

/**
 * Builds and launches email intents for multiple attachments.
 */
public class EmailIntents {
    /**
     * Constructs  email intent with the given parameters
     * @param subject subject to be set
     * @param body body to be set
     * @param uris attachments
     * @param emailAddresses email addresses
     * @return returns the sharing intent object
     */
    public static Intent createEmailIntent( String []emailAddresses, String subject, String body, ArrayList<Parcelable> uris) {
        // SEND_MULTIPLE is used even for a single attachment so that the stream extra is always a
        // list. The message/rfc822 type limits the chooser to email-capable apps.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        if (emailAddresses != null) {
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddresses);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (uris != null && !uris.isEmpty())
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return intent;
    }

    /**
     * Sends Intent with the above parameters
     * @param activity activity
     * @param subject subject to be set
     * @param body body to be set
     * @param uri attachment
     * @param emailAddresses email addresses
     */
    public static void sendEmail(Activity activity,String []emailAddresses, String subject, String body, Uri uri) {
        ArrayList<Parcelable> uris = new ArrayList<>();
        if(uri!=null)
            uris.add(uri);
        Intent emailIntent = createEmailIntent(emailAddresses,subject,body,uris);
        try {
            // Request code 9002 is what callers match in onActivityResult. When no email app is
            // installed, a toast is shown instead of crashing.
            activity.startActivityForResult(emailIntent, 9002);
        }catch (ActivityNotFoundException e){
            Toast.makeText(activity,activity.getString(R.string.wv_missing_app), Toast.LENGTH_SHORT).show();
        }
    }
}
