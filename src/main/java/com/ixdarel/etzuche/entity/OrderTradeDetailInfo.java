/*
 * Holds one trade entry of an order: amount and time in seconds, both boxed so a missing value
 * stays null.
 */
package com.ixdarel.etzuche.entity;

public class OrderTradeDetailInfo {

    // 交易金额
    private Float   amt;
    // 交易时间(秒)
    private Integer createTime;

    public Float getAmt() {
        return amt;
    }

    public void setAmt(Float amt) {
        this.amt = amt;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }

}
