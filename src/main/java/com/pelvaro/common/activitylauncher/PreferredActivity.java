/*
 * Value object holding an activity name, the intent filter it was chosen for and a match value in
 * IntentFilter's match-result bit format, as kept and compared by PreferredActivityStore.
 */
package com.pelvaro.common.activitylauncher;

import android.text.TextUtils;

public class PreferredActivity {
    private String name;
    private ComparableIntentFilter filter;
    private int match;

    public PreferredActivity(String name, ComparableIntentFilter filter, int match) {
        this.name = name;
        this.filter = filter;
        this.match = match;
    }

    public String getName() {
        return name;
    }

    public ComparableIntentFilter getFilter() {
        return filter;
    }

    public int getMatch() {
        return match;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        PreferredActivity other = (PreferredActivity)obj;

        // Filter equality covers only actions and categories, so entries whose filters differ only
        // in types or schemes count as equal; filter must be non-null here.
        return TextUtils.equals(name, other.getName()) &&
                match == other.getMatch() &&
                filter.equals(other.getFilter());
    }

    @Override
    public int hashCode() {
        int hashcode = 0;
        // Fields are combined with the usual 31 multiplier; an empty name hashes as 0, and
        // TextUtils.equals treats it as unequal to null.
        hashcode = 217 + match;
        hashcode = 31 * hashcode + (TextUtils.isEmpty(name) ? 0 : name.hashCode());
        hashcode = 31 * hashcode + (null == filter ? 0 : filter.hashCode());

        return hashcode;
    }
}
