/*
 * Plain mutable holder for the progress block. The counts default to 0 and the issue to null until
 * their setters run, and the setters store values as given.
 */
package com.lorbefen.mall.adapter.lottery.pojo;

/**
 * 众筹界面的进度信息：期号、总需人次、剩余人次
 * <p>
 */
public class LotteryProgress {

    private String issue;
    private int totalCount;
    private int surplusCount;

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSurplusCount() {
        return surplusCount;
    }

    public void setSurplusCount(int surplusCount) {
        this.surplusCount = surplusCount;
    }
}
