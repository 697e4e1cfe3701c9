package com.pelvaro.commons.activitylauncher;

import android.text.TextUtils;

/**
 * Stored pairing of an activity name, its filter and an IntentFilter match value. Equality
 * requires all three to be equal.
 */
public class PreferredActivity {
	
	private String name;
	private ComparableIntentFilter filter;
	private int match;

	public PreferredActivity(String _name, ComparableIntentFilter _filter, 
			int _match) {
		name = _name;
		filter = _filter;
		match = _match;
	}
	
	/**
	 * Get the name of the Activity.
	 * @return the class name of Activity.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Return the {@link IntentFilter} object of the activity.
	 * 
	 * @return the {@link IntentFilter} of this Activity.
	 */
	public ComparableIntentFilter getFilter() {
		return filter;
	}
	
	/**
	 * Return match of the Activity.
	 * 
	 * @return the value of match of the Activity.
	 */
	public int getMatch() {
		return match;
	}
	
	@Override
	public boolean equals(Object object) {
		if (null == object || object.getClass() != getClass()) {
			return false;
		}
		if (this == object) {
			return true;
		}
		
		PreferredActivity preferredActivity = (PreferredActivity)object;
		// The filter must be non-null on this side, because filter.equals is called directly.
		return TextUtils.equals(name, preferredActivity.getName()) && 
				match == preferredActivity.getMatch() && 
				filter.equals(preferredActivity.getFilter());
	}
	
	@Override
	public int hashCode() {
		int hashCode = 217 + match;
		// A null name and an empty name both add 0 to the hash.
		hashCode = 31*hashCode + (TextUtils.isEmpty(name) ? 0 : name.hashCode());
		return 31*hashCode + (null == filter ? 0 : filter.hashCode());
	}
}
