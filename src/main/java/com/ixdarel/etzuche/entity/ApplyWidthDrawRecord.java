/*
 * Holds one withdrawal application: submission time in seconds, requested amount kept as a string,
 * a status of 0 while processing or 1 once handled, and the account name. It is a plain data
 * holder with only getters and setters.
 */
package com.ixdarel.etzuche.entity;

public class ApplyWidthDrawRecord {

    // 申请时间(秒)
    private Integer createTime;
    // 申请额度
    private String  amt;
    // 0.处理中 1.已处理
    private Integer status;
    // 交易账号
    private String  cardName;

    public Integer getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

}
