package com.pelvaro.commons.activitylauncher;

import android.content.IntentFilter;

import java.util.Iterator;

/**
 * IntentFilter with value equality over actions and categories only. Types, schemes, authorities
 * and paths are ignored by equals and hashCode, so filters that differ only in data compare equal.
 */
public class ComparableIntentFilter extends IntentFilter {
	
	@Override
	public boolean equals(Object object) {
		if (null == object || object.getClass() != getClass()) {
			return false;
		}
		if (this == object) {
			return true;
		}
		
		IntentFilter intentFilter = (IntentFilter)object;
		// Kind 1 is actions and kind 2 is categories, as mapped in iteratorFor.
		return matchesKind(intentFilter, 1) && matchesKind(intentFilter, 2);
	}
	
	/**
	 * Checks if given IntentFilter contains all collection elements of this IntentFilter for 
	 * certain check-kind.
	 * 
	 * @param intentFilter {@link IntentFilter} to match against
	 * @param kind Type of collection to be matched
	 * @return true if all elements available in this IntentFilter are matched against
	 * 			given {@link IntentFilter}. Otherwise returns false 
	 */
	public boolean matchesKind(IntentFilter intentFilter, int kind) {
		Iterator<?> cmpIter = iteratorFor(this, kind);
		Iterator<?> oisIter = iteratorFor(intentFilter, kind);
		
		// A null iterator on one side only gives false, even when the other side's iterator is
		// empty.
		if (cmpIter == null && oisIter == null) {
			return true;
		} else if (cmpIter == null || oisIter == null) {
			return false;
		} else {
			// Checking both directions gives set equality that ignores order and repeats. For
			// example, {a, b} matches {b, a}.
			return containsAllOf(cmpIter, intentFilter, kind) && 
					containsAllOf(oisIter, this, kind);
		}
	}
	
	/**
	 * Checks if given intent-filter contains all elements in given iterator
	 * @param iter Iteration to compare against
	 * @param intentFilter {@link IntentFilter} to compare with
	 * @param kind Type of collection to be matched
	 * @return Returns true if all elements in iterator are found in given 
	 * 		  {@link IntentFilter}
	 */
	private boolean containsAllOf(Iterator<?> iter, IntentFilter intentFilter, int kind) {
		while (iter.hasNext()) {
			boolean found = false;
			Object element = iter.next();

			// A fresh iterator is needed for each element because iterators cannot be rewound. The
			// cost is n times m comparisons.
			Iterator<?> iis2Iter = iteratorFor(intentFilter, kind);
			while (iis2Iter != null && iis2Iter.hasNext()) {
				if (element.equals(iis2Iter.next())) {
					found = true;
					break; 
				}
			}
			if (!found) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get the iterator on the given collection type.
	 * 
	 * @param intentFilter {@link IntentFilter} instance.
	 * @param kind Collection type.
	 * @return the iterator instance on the collection type.
	 */
	private Iterator<?> iteratorFor(IntentFilter intentFilter, int kind) {
		Iterator<?> set = null;
		// Any kind outside 1 to 6 yields null for both filters, so matchesKind returns true.
		if (1 == kind) {
			set = intentFilter.actionsIterator();
		} else if (2 == kind) {
			set = intentFilter.categoriesIterator();
		} else if (3 == kind) {
			set = intentFilter.typesIterator();
		} else if (4 == kind) {
			set = intentFilter.schemesIterator();
		} else if (5 == kind) {
			set = intentFilter.authoritiesIterator();
		} else if (6 == kind) {
			set = intentFilter.pathsIterator();
		} 
		return set;
	}
	
	@Override
	public int hashCode() {
		// Element hashes are summed, so the same actions in another order hash the same. With no
		// actions and no categories the result is 31 * 217 = 6727.
		int hashCode = 217 + (actionsIterator() == null ? 0 : elementsHash(actionsIterator()));
		return 31*hashCode + 
				(categoriesIterator() == null ? 0 : elementsHash(categoriesIterator()));
	}

	/**
	 * Computes an order-independent hash of the elements of the given iterator.
	 */
	private static int elementsHash(Iterator<?> iter) {
		int hash = 0;
		while (iter.hasNext()) {
			Object element = iter.next();
			hash += (element == null ? 0 : element.hashCode());
		}
		return hash;
	}
}
