package com.normezo.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Closed intervals [start, end] with a key each, kept sorted by start. A query gives one interval
 * holding the keys of every stored interval that overlaps it.
 */
final class IntervalTree<T extends IntervalTree.Interval> {

    private final List<T> intervals;

    IntervalTree(List<T> intervals) {
        this.intervals = new ArrayList<T>(intervals);
        Collections.sort(this.intervals, new Comparator<Interval>() {
            @Override
            public int compare(Interval lhs, Interval rhs) {
                return (lhs.start < rhs.start) ? -1 : ((lhs.start == rhs.start) ? 0 : 1);
            }
        });
    }

    /**
     * Returns null when no interval overlaps [from, to].
     */
    Interval query(long from, long to) {
        Collection<String> keys = new LinkedHashSet<String>();
        for (Interval interval : intervals) {
            if (interval.start > to) {
                break;
            }
            if (interval.end >= from) {
                keys.addAll(interval.keys);
            }
        }
        return keys.isEmpty() ? null : new Interval(from, to, keys);
    }

    static class Interval {

        private final long start;
        private final long end;
        private final Collection<String> keys;

        Interval(long start, long end, String key) {
            this(start, end, Collections.singletonList(key));
        }

        private Interval(long start, long end, Collection<String> keys) {
            this.start = start;
            this.end = end;
            this.keys = keys;
        }

        Collection<String> getKeys() {
            return keys;
        }

        @Override
        public String toString() {
            return "[" + start + "," + end + "]" + keys;
        }
    }
}
