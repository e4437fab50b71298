package com.valbelix.addme.model;

/**
 * One row of the filter screen. gender and interestIn: 0 any, 1 guys, 2 girls.
 */
public class FilterItem {
    public String title;
    public boolean select;
    public int gender;
    public int interestIn;

    public FilterItem(String title, boolean select, int gender, int interestIn) {
        this.title = title;
        this.select = select;
        this.gender = gender;
        this.interestIn = interestIn;
    }
}
