/*
 * Groups chat record dates under a month string, with one month label per instance and the day
 * entries beneath it. Instances sort by their month text, and each nested DateRecord sorts by day
 * of month. Sorting both levels therefore gives months in string order and days ascending inside
 * each month.
 */
package cn.rennevex.model;

import java.util.List;

public class ChatMonthRecordInfo implements Comparable<ChatMonthRecordInfo> {

    String monthStr;
    List<DateRecord> dateRecords;

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }

    public List<DateRecord> getDateRecords() {
        return dateRecords;
    }

    public void setDateRecords(List<DateRecord> dateRecords) {
        this.dateRecords = dateRecords;
    }

    @Override
    public int compareTo(ChatMonthRecordInfo another) {
        // A null month on either side, or a null argument, makes the pair compare equal instead of
        // throwing. Non-null months compare as plain strings, where "11" sorts before "4", so the
        // order is numeric only if month text is zero-padded.
        if (this.monthStr == null || another == null || another.getMonthStr() == null) {
            return 0;
        }
        return this.monthStr.compareTo(another.getMonthStr());
    }

    @Override
    public String toString() {
        return "ChatMonthRecordInfo{" +
                "monthStr='" + monthStr + '\'' +
                ", dateRecords=" + dateRecords +
                '}';
    }

    /**
     * Holds one entry both as numeric year, month and day and as the text forms sendDate and
     * sendMonth, together with a rowId.
     */
    public static class DateRecord implements Comparable<DateRecord> {
        private int year;
        private int month;
        private int day;
        private String sendDate;
        private String sendMonth;
        private int rowId;

        public String getSendMonth() {
            return sendMonth;
        }

        public void setSendMonth(String sendMonth) {
            this.sendMonth = sendMonth;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public String getSendDate() {
            return sendDate;
        }

        public void setSendDate(String sendDate) {
            this.sendDate = sendDate;
        }

        public int getRowId() {
            return rowId;
        }

        public void setRowId(int rowId) {
            this.rowId = rowId;
        }

        @Override
        public int compareTo(DateRecord another) {
            if (another == null) {
                return 0;
            }
            // Orders by day alone and ignores year and month, so records from different months
            // with the same day compare equal. For days 3 and 17 the result is -14, which puts 3
            // first. A null argument compares equal.
            return this.day - another.getDay();
        }

        @Override
        public String toString() {
            return "DateRecord{" +
                    "year=" + year +
                    ", month=" + month +
                    ", day=" + day +
                    ", sendDate='" + sendDate + '\'' +
                    ", sendMonth='" + sendMonth + '\'' +
                    ", rowId=" + rowId +
                    '}';
        }
    }
}
