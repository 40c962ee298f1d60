/*
 * Serializable value pair holding one day's date and its price, both kept as strings; each
 * instance fills one price cell of the daily-price calendar.
 */
package com.syvelix.client.model.vo;

import java.io.Serializable;

public class DayPrice implements Serializable {
    /**
     * Parsed elsewhere with the yyyy-MM-dd pattern to find its weekday.
     */
    private String date_at;
    private String price;

    public DayPrice() {

    }

    public DayPrice(String date_at, String price) {
        this.date_at = date_at;
        this.price = price;
    }

    public String getDate_at() {
        return date_at;
    }

    public void setDate_at(String date_at) {
        this.date_at = date_at;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
