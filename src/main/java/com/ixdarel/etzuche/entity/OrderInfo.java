/*
 * Carries one rental order as a serializable bean: ids and names of both parties, an editor id,
 * several Integer time values, status and type codes, money amounts as Float, and before and after
 * odometer and fuel readings. Every field is a boxed type or a String, so each starts null and an
 * unset value stays distinguishable from zero. The class does no validation or derivation; each
 * getter returns exactly what its setter stored, so callers must fill and check fields themselves.
 */
package com.ixdarel.etzuche.entity;

import java.io.Serializable;

/**
 * All fields are Integer, Float or String, which are serializable, so default Java serialization
 * covers the whole object. Because serialVersionUID is fixed, adding a field keeps older streams
 * readable, with the new field left null, and a field dropped from the class is skipped when an
 * old stream is read.
 */
public class OrderInfo implements Serializable {

    /**
     * generated serialversionUID
     */
    private static final long serialVersionUID = 1296844762878899917L;
    /**
     * This Integer id is stored independently of the String orderId; nothing in this class links
     * or checks the two against each other.
     */
    private Integer           cid;
    // 订单编号
    private String            orderId;
    // 车主用户编号
    private Integer           ownerUid;
    // 车主用户名
    private String            ownerUname;
    // 租客用户编号
    private Integer           rentalUid;
    // 租客用户名
    private String            rentalUname;
    // 编辑人
    private Integer           editorId;
    // 订单开始时间
    private Integer           startTime;
    // 订单结束时间
    private Integer           endTime;
    // 受理时间
    private Integer           acceptTime;
    // 修改时间
    private Integer           modifyTime;
    // 创建时间
    private Integer           createTime;
    // 订单状态
    private Integer           status;
    // 用车时长
    private Integer           carTime;
    // 押金
    private Float             deposit;
    // 租车费用
    private Float             leaseCosts;
    // 备注
    private String            remark;
    // 车辆品牌
    private String            brand;
    // 车主手机号
    private String            ownerPhone;
    // 租客手机号
    private String            rentalPhone;
    // 租客是否评价
    private Integer           rentalJudged;
    // 车主是否评价
    private Integer           ownerJudged;
    // 租车油量
    private String            oil;
    // 订单类型
    private Integer           type;
    // 用车前公里数
    private Integer           beforeTraveled;
    // 用车前汽油量
    private String            beforeOilGauge;
    // 用车后公里数
    private Integer           afterTraveled;
    // 用车后汽油量
    private String            afterOilGauge;
    // 油费
    private Float             oilCost;
    // 保险费
    private Float             insuranceCost;

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getRentalUid() {
        return rentalUid;
    }

    public void setRentalUid(Integer rentalUid) {
        this.rentalUid = rentalUid;
    }

    public String getRentalUname() {
        return rentalUname;
    }

    public void setRentalUname(String rentalUname) {
        this.rentalUname = rentalUname;
    }

    public Integer getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(Integer ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getOwnerUname() {
        return ownerUname;
    }

    public void setOwnerUname(String ownerUname) {
        this.ownerUname = ownerUname;
    }

    public Integer getStartTime() {
        return startTime;
    }

    /**
     * Start, end, accept, modify and create times are all Integer, so they only hold values in the
     * signed 32-bit range; a Long value must be range-checked before it is narrowed to fit here.
     */
    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public Integer getEditorId() {
        return editorId;
    }

    public void setEditorId(Integer editorId) {
        this.editorId = editorId;
    }

    public Integer getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Integer acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Integer getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Integer modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Status and type are bare Integer codes; this class defines no allowed values, so callers
     * must agree on their meaning.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCarTime() {
        return carTime;
    }

    public void setCarTime(Integer carTime) {
        this.carTime = carTime;
    }

    public Float getDeposit() {
        return deposit;
    }

    /**
     * Deposit, lease costs, oil cost and insurance cost are Float, so they carry binary
     * floating-point rounding; for example, 0.1f stored here reads back as a float approximation,
     * not an exact decimal.
     */
    public void setDeposit(Float deposit) {
        this.deposit = deposit;
    }

    public Float getLeaseCosts() {
        return leaseCosts;
    }

    public void setLeaseCosts(Float leaseCosts) {
        this.leaseCosts = leaseCosts;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getRentalPhone() {
        return rentalPhone;
    }

    public void setRentalPhone(String rentalPhone) {
        this.rentalPhone = rentalPhone;
    }

    public Integer getRentalJudged() {
        return rentalJudged;
    }

    /**
     * The parameter is named rentalJudge but is written to the rentalJudged field that
     * getRentalJudged returns.
     */
    public void setRentalJudged(Integer rentalJudge) {
        this.rentalJudged = rentalJudge;
    }

    public Integer getOwnerJudged() {
        return ownerJudged;
    }

    /**
     * As with the rental flag, the parameter ownerJudge is written to the ownerJudged field.
     */
    public void setOwnerJudged(Integer ownerJudge) {
        this.ownerJudged = ownerJudge;
    }

    public String getOil() {
        return oil;
    }

    public void setOil(String oil) {
        this.oil = oil;
    }

    public Integer getBeforeTraveled() {
        return beforeTraveled;
    }

    /**
     * Odometer readings are Integer while the oil gauge readings are Strings; nothing here checks
     * that the after reading is at least the before reading.
     */
    public void setBeforeTraveled(Integer beforeTraveled) {
        this.beforeTraveled = beforeTraveled;
    }

    public String getBeforeOilGauge() {
        return beforeOilGauge;
    }

    /**
     * The gauge value is kept as free text with no parsing, so any arithmetic on fuel use must
     * first convert it.
     */
    public void setBeforeOilGauge(String beforeOilGauge) {
        this.beforeOilGauge = beforeOilGauge;
    }

    public Integer getAfterTraveled() {
        return afterTraveled;
    }

    public void setAfterTraveled(Integer afterTraveled) {
        this.afterTraveled = afterTraveled;
    }

    public String getAfterOilGauge() {
        return afterOilGauge;
    }

    public void setAfterOilGauge(String afterOilGauge) {
        this.afterOilGauge = afterOilGauge;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Float getOilCost() {
        return oilCost;
    }

    public void setOilCost(Float oilCost) {
        this.oilCost = oilCost;
    }

    public Float getInsuranceCost() {
        return insuranceCost;
    }

    public void setInsuranceCost(Float insuranceCost) {
        this.insuranceCost = insuranceCost;
    }
}
