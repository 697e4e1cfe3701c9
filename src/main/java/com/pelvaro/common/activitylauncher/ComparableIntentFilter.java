/*
 * Gives IntentFilter value equality over its action and category sections, ignoring order and
 * duplicates, so filters can be compared and kept in hashed sets. matchesSection compares any one
 * section numbered by the token list below, checking that each side's values all appear in the
 * other. equals applies it to sections 1 and 2 only, and hashCode hashes those same two sections
 * as sets, so equal filters get equal hashes. Types and schemes take part only when a caller asks
 * matchesSection for them.
 */
package com.pelvaro.common.activitylauncher;

import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ComparableIntentFilter extends IntentFilter {

    @Override
    public boolean equals(Object obj) {
        // The exact class check means a plain IntentFilter with the same values is never equal to
        // this one, which keeps equals symmetric.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        IntentFilter otherFilter = (IntentFilter)obj;

        return (matchesSection(otherFilter, 1) && matchesSection(otherFilter, 2));
    }

    public boolean matchesSection(IntentFilter filter, int token) {
        boolean matches = true;

        Iterator<?> leftIter = iteratorFor(this, token);
        Iterator<?> rightIter = iteratorFor(filter, token);

        // A section matches when both iterators are null, or when both exist and each side's
        // values all appear in the other; exactly one null never matches. Example: actions {VIEW}
        // against {VIEW, VIEW} match, while {VIEW} against {VIEW, SEND} fail on the second
        // containment check.
        if ((leftIter != null || rightIter != null) &&
                !(null != leftIter && null != rightIter &&
                        containsAllValues(leftIter, filter, token) &&
                        containsAllValues(rightIter, this, token))) {
            matches = false;
        }

        return matches;
    }

    private boolean containsAllValues(Iterator<?> iter, IntentFilter filter, int section) {
        boolean contains = true;
        while (iter.hasNext()) {
            Object value = iter.next();
            // A fresh iterator is taken for every value because containsValue uses up the one it
            // is given, so the comparison costs about n*m steps.
            if (!containsValue(value, iteratorFor(filter, section))) {
                contains = false;
                break;
            } else {
                contains = true;
            }
        }

        return contains;
    }

    private boolean containsValue(Object value, Iterator<?> iter) {
        boolean contains = false;

        if (iter != null) {
            while (iter.hasNext()) {
                if (value.equals(iter.next())) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    // Tokens: 1 actions, 2 categories, 3 types, 4 schemes, 5 authorities, 6 paths.
    private Iterator<?> iteratorFor(IntentFilter filter, int token) {
        Iterator<?> iter = null;

            if (1 == token) {
                iter = filter.actionsIterator();
            } else if (2 == token) {
                iter = filter.categoriesIterator();
            } else if (3 == token) {
                iter = filter.typesIterator();
            } else if (4 == token) {
                iter = filter.schemesIterator();
            } else if (5 == token) {
                iter = filter.authoritiesIterator();
            } else if (6 == token) {
                iter = filter.pathsIterator();
            }

        return iter;
    }

    @Override
    public int hashCode() {
        int hashcode = 0;

        // Only sections 1 and 2 are hashed, the same two that equals compares, which keeps equal
        // filters at equal hashes.
        hashcode = 217 + sectionHash(1);
        hashcode = 31 * hashcode + sectionHash(2);

        return hashcode;
    }

    // Hash of a section's distinct values, ignoring order and duplicates as equals does.
    private int sectionHash(int token) {
        Iterator<?> iter = iteratorFor(this, token);
        if (iter == null) {
            return 0;
        }
        Set<Object> values = new HashSet<Object>();
        while (iter.hasNext()) {
            values.add(iter.next());
        }
        // A set's hash is the sum of its element hashes, so order and duplicate values do not
        // change the result, matching the containment test in matchesSection.
        return values.hashCode();
    }
}
