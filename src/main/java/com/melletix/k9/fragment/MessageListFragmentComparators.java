/*
 * Supplies Comparator implementations that order message-list Cursor rows. Each one reads either a
 * fixed column index or the sender address from the row the cursor currently points at. Two
 * combinators build compound orderings: ComparatorChain tries its delegates in order until one
 * reports a difference, and ReverseComparator flips any delegate, so a sort key and its
 * tiebreakers can be composed and reversed. All comparators assume both cursors share one column
 * layout. ReverseIdComparator also caches the _id column index after its first call, so one
 * instance should only see cursors from the same query.
 */
package com.melletix.k9.fragment;

import android.database.Cursor;

import java.util.Comparator;
import java.util.List;

/**
 * 自定义邮件列表排序规则
 */
public class MessageListFragmentComparators {

    public static class SenderComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor first, Cursor second) {
            String firstValue = MessageListFragment.getSenderAddressFromCursor(first);
            String secondValue = MessageListFragment.getSenderAddressFromCursor(second);

            // Sender addresses come from the MessageListFragment helper rather than a fixed
            // column, and a row with no address sorts after any row that has one.
            if (firstValue == null && secondValue == null) {
                return 0;
            } else if (firstValue == null) {
                return 1;
            } else if (secondValue == null) {
                return -1;
            }

            // The comparison ignores case, so "alice" and "Alice" compare equal and fall through
            // to any later comparator in a chain.
            return firstValue.compareToIgnoreCase(secondValue);
        }

    }

    public static class SubjectComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor first, Cursor second) {
            // column 3: subject
            String firstValue = first.getString(3);
            String secondValue = second.getString(3);

            // Unlike SenderComparator, a null subject sorts before any non-null subject.
            if (firstValue == null) {
                return (secondValue == null) ? 0 : -1;
            } else if (secondValue == null) {
                return 1;
            }

            return firstValue.compareToIgnoreCase(secondValue);
        }
    }

    public static class ArrivalComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor first, Cursor second) {
            // column 2: internal (arrival) date
            long firstDate = first.getLong(2);
            long secondDate = second.getLong(2);

            // The result is only ever -1, 0 or 1; for example, dates 1000 and 2000 give -1, so
            // earlier arrivals come first in ascending order.
            if (firstDate == secondDate) {
                return 0;
            } else {
                return (firstDate < secondDate) ? -1 : 1;
            }
        }
    }

    public static class DateComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor first, Cursor second) {
            // column 4: date
            long firstDate = first.getLong(4);
            long secondDate = second.getLong(4);

            if (firstDate < secondDate) {
                return -1;
            } else if (firstDate == secondDate) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    /**
     * Orders rows on the read flag by subtraction: with flags 0 and 1 the result is -1, 0 or 1.
     */
    public static class UnreadComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor first, Cursor second) {
            // column 8: read flag, so unread messages (0) come first
            return first.getInt(8) - second.getInt(8);
        }

    }

    public static class FlaggedComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor first, Cursor second) {
            // column 9: flagged; flagged messages come first
            int firstValue = first.getInt(9) == 1 ? 0 : 1;
            // Both lines map flagged (1) to 0 and every other value to 1, so comparing a flagged
            // row with an unflagged one gives 0 - 1 = -1.
            int secondValue = second.getInt(9) != 1 ? 1 : 0;
            return firstValue - secondValue;
        }

    }

    public static class AttachmentComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor first, Cursor second) {
            // column 12: attachment count; messages with attachments come first
            int firstValue = first.getInt(12) > 0 ? 0 : 1;
            // This uses the same mapping as the flagged comparator: a count of 3 becomes 0 and a
            // count of 0 becomes 1, so a row with attachments against one without gives -1.
            int secondValue = second.getInt(12) <= 0 ? 1 : 0;
            return firstValue - secondValue;
        }

    }

    public static class ReverseIdComparator implements Comparator<Cursor> {
        private int mIdColumn = -1;

        @Override
        public int compare(Cursor first, Cursor second) {
            // The _id index is looked up once from the first cursor seen and reused for every
            // later call.
            if (mIdColumn == -1) {
                mIdColumn = first.getColumnIndex("_id");
            }
            long firstId = first.getLong(mIdColumn);
            long secondId = second.getLong(mIdColumn);
            // The arguments are reversed relative to the other comparators: ids 5 and 9 give 1, so
            // higher ids sort first.
            return (firstId < secondId) ? 1 : ((firstId == secondId) ? 0 : -1);
        }
    }

    public static class ComparatorChain<T> implements Comparator<T> {

        /**
         * Holds the delegates in priority order; the list is kept as passed, not copied.
         */
        private List<Comparator<T>> mChain;

        /**
         * A Comparator that does a comparison using a set of delegate comparators
         *
         * @param chain List of comparators. The later Comparators are only used when 0 is returned for the previous
         *              ones.
         */
        public ComparatorChain(List<Comparator<T>> chain) {
            mChain = chain;
        }

        @Override
        public int compare(T first, T second) {
            // Because the result starts at 0, an empty chain treats every pair as equal, and a
            // chain whose delegates all tie also returns 0.
            int result = 0;
            for (Comparator<T> chainComparator : mChain) {
                result = chainComparator.compare(first, second);
                if (result != 0) {
                    // Later comparators act only as tiebreakers; for example, a chain of date then
                    // id consults id just when the two dates are equal.
                    break;
                }
            }
            return result;
        }
    }

    public static class ReverseComparator<T> implements Comparator<T> {

        private Comparator<T> mDelegate;

        public ReverseComparator(Comparator<T> delegate) {
            mDelegate = delegate;
        }

        @Override
        public int compare(T object1, T object2) {
            // Swapping the arguments inverts the delegate's order, turning an ascending date sort
            // into a descending one, while ties stay 0.
            return mDelegate.compare(object2, object1);
        }
    }
}
