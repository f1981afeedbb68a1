/*
 * Holds one saved bank card: id, number, issuing bank, validity and security code. It has no logic
 * beyond getters and setters, and is Serializable, so a card can travel whole in a Bundle or
 * Intent extra.
 */
package com.ixdarel.etzuche.entity;

import java.io.Serializable;

public class UserBankCard implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    // 卡号
    private String  cardNo;
    // 开户银行
    private String  bankName;
    // 有效期
    private String  cardValid;
    // 安全码
    private String  cardSec;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardValid() {
        return cardValid;
    }

    public void setCardValid(String cardValid) {
        this.cardValid = cardValid;
    }

    public String getCardSec() {
        return cardSec;
    }

    public void setCardSec(String cardSec) {
        this.cardSec = cardSec;
    }

}
