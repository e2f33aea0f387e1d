package com.elnora.ydh.agents.data.bean;

/**
 * An order laid out for the receipt printer: title, head rows, item table (column titles and
 * rows of name, quantity, price, amount) and bottom rows.
 */
public class OrderPrintVo {

    private String[] title;
    private String[][] head;
    private String[] middleTitle;
    /**
     * Each inner array is one item row, in the column order of middleTitle.
     */
    private String[][] middleList;
    private String[][] bottom;

    public String[] getTitle() {
        return title;
    }

    public String[][] getHead() {
        return head;
    }

    public String[] getMiddleTitle() {
        return middleTitle;
    }

    public String[][] getMiddleList() {
        return middleList;
    }

    public String[][] getBottom() {
        return bottom;
    }
}
