package com.ixbemex.model;

/**
 * Collected in MyApplication.totalPageList. Neither value is range-checked, and both default to 0.
 */
public class TotalPageModel {

    private int postion;

    private int totalPage;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
