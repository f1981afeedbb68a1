/*
 * Describes one day in a rental calendar, with its availability state and its place relative to
 * today, and compares itself to a given date.
 */
package com.ixdarel.etzuche.entity;

/**
 * 日历中的一天,month 为 1-12
 */
public class CalendarInfo {
    private int    year;
    private int    month;
    private int    day;
    private String week;
    // 可租状态: -1 全天不可租, 0 部分时间可租, 1 全天可租
    private int    useable;
    // 与今天比较: -1 之前, 0 今天, 1 之后
    private int    time_value;

    /**
     * 与给定日期比较,早于给定日期返回-1,同一天返回0,晚于返回1
     */
    public int compareTo(int year, int month, int day) {
        // Packs the date into one number so a single comparison orders year, month and day. Month
        // 3, day 5 adds 305 and month 3, day 10 adds 310, so within one year the first sorts
        // earlier. This works because month stays within 1-12 and day below 100.
        int self = (this.year * 100 + this.month) * 100 + this.day;
        int other = (year * 100 + month) * 100 + day;
        return self < other ? -1 : (self == other ? 0 : 1);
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

    public void setWeek(String week) {
        this.week = week;
    }

    public int getUseable() {
        return useable;
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    public int getTime_value() {
        return time_value;
    }

    public void setTime_value(int time_value) {
        this.time_value = time_value;
    }

}
