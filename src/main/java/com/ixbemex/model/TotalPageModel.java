/*
 * Pairs a position with a total page count as two plain int fields, both zero until their setters
 * run.
 */
package com.ixbemex.model;

public class TotalPageModel {

    private int position;

    private int totalPage;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
