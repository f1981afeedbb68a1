/*
 * Holds everything about one shared car as plain fields. These cover identity and owner, brand,
 * series and style (each as a name plus a numeric id), plate and technical data, up to five photo
 * references, and day, hour and month prices with matching mileage limits. They also cover the
 * pickup location with coordinates and distance, the availability policy string, text
 * descriptions, rental option flags and owner contact details. Every field is a boxed type or a
 * String, so an unset value is null rather than zero or false. The class is Serializable, so a car
 * can be put whole into a Bundle or Intent extra.
 */
package com.ixdarel.etzuche.entity;

import java.io.Serializable;

public class Voiture implements Serializable {

    /**
     * Fixed at 1 so serialized cars stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    // 车辆编号
    private Integer cid;
    // 车主用户编号
    private Integer mid;
    // 品牌
    private String  brand;
    /**
     * Numeric id paired with the brand name; the two are set separately, so callers keep them
     * consistent.
     */
    private Integer brandid;
    /**
     * A separate string beside brand; nothing here derives it from brand or checks it.
     */
    private String  brandchars;
    // 车系
    private String  series;
    /**
     * Numeric id paired with the series name, set separately from it.
     */
    private Integer seriesid;
    // 车型
    private String  style;
    /**
     * Numeric id paired with the style name, set separately from it.
     */
    private Integer styleid;
    // 车牌号
    private String  plate;
    // 排量(0.1升)
    private Integer cc;
    // 年款
    private Integer year;
    // 变速箱
    private String  gearbox;
    // 行驶里程
    private String  travelkm;
    // 车辆照片
    private String  photo1;
    /**
     * photo2 to photo5 continue photo1 as fixed slots rather than a list, so an unused slot is a
     * null field.
     */
    private String  photo2;
    private String  photo3;
    private String  photo4;
    private String  photo5;
    // 日租价
    private Integer dayprice;
    // 时租价
    private Integer hourprice;
    // 月租价
    private Integer monprice;
    // 建议日租价
    private Integer adviceprice;
    // 每日限程
    private Integer daylimitkm;
    // 每小时限程
    private Integer hourlimitkm;
    // 每月限程
    private Integer monlimitkm;
    // 取车地址
    private String  location;
    /**
     * Boxed Doubles, so an unknown position stays null instead of defaulting to 0,0.
     */
    private Double  latitude;
    private Double  longitude;
    // 距离(米)
    private Double  distancemeters;
    // 可租日期 "day:value,day:value"
    private String  policy;
    // 车辆描述
    private String  brief;
    // 取车须知
    private String  notice;
    // 长租
    private Boolean longrent;
    // 当面交车
    private Boolean face2face;
    // 可吸烟
    private Boolean smoking;
    // 满油交车
    private Boolean fulloil;
    // 已认证
    private Boolean verified;
    // 行驶证
    private String  drivinglicense;
    // 交强险
    private String  compulsoryinsurance;
    // 车主姓名
    private String  ownername;
    // 车主手机号
    private String  ownerphone;

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getBrandid() {
        return brandid;
    }

    public void setBrandid(Integer brandid) {
        this.brandid = brandid;
    }

    public String getBrandchars() {
        return brandchars;
    }

    public void setBrandchars(String brandchars) {
        this.brandchars = brandchars;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public Integer getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(Integer seriesid) {
        this.seriesid = seriesid;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Integer getStyleid() {
        return styleid;
    }

    public void setStyleid(Integer styleid) {
        this.styleid = styleid;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Integer getCc() {
        return cc;
    }

    /**
     * Measured in tenths of a litre, so 16 means 1.6 L.
     */
    public void setCc(Integer cc) {
        this.cc = cc;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getGearbox() {
        return gearbox;
    }

    public void setGearbox(String gearbox) {
        this.gearbox = gearbox;
    }

    public String getTravelkm() {
        return travelkm;
    }

    public void setTravelkm(String travelkm) {
        this.travelkm = travelkm;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public String getPhoto3() {
        return photo3;
    }

    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    public String getPhoto4() {
        return photo4;
    }

    public void setPhoto4(String photo4) {
        this.photo4 = photo4;
    }

    public String getPhoto5() {
        return photo5;
    }

    public void setPhoto5(String photo5) {
        this.photo5 = photo5;
    }

    /**
     * Prices are boxed Integers; an unset price is null, so callers must check before unboxing.
     */
    public Integer getDayprice() {
        return dayprice;
    }

    public void setDayprice(Integer dayprice) {
        this.dayprice = dayprice;
    }

    public Integer getHourprice() {
        return hourprice;
    }

    public void setHourprice(Integer hourprice) {
        this.hourprice = hourprice;
    }

    public Integer getMonprice() {
        return monprice;
    }

    public void setMonprice(Integer monprice) {
        this.monprice = monprice;
    }

    public Integer getAdviceprice() {
        return adviceprice;
    }

    public void setAdviceprice(Integer adviceprice) {
        this.adviceprice = adviceprice;
    }

    public Integer getDaylimitkm() {
        return daylimitkm;
    }

    public void setDaylimitkm(Integer daylimitkm) {
        this.daylimitkm = daylimitkm;
    }

    public Integer getHourlimitkm() {
        return hourlimitkm;
    }

    public void setHourlimitkm(Integer hourlimitkm) {
        this.hourlimitkm = hourlimitkm;
    }

    public Integer getMonlimitkm() {
        return monlimitkm;
    }

    public void setMonlimitkm(Integer monlimitkm) {
        this.monlimitkm = monlimitkm;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getDistancemeters() {
        return distancemeters;
    }

    /**
     * In metres, so 1500.0 reads as 1.5 km.
     */
    public void setDistancemeters(Double distancemeters) {
        this.distancemeters = distancemeters;
    }

    public String getPolicy() {
        return policy;
    }

    /**
     * Stored raw in the "day:value,day:value" form; "5:1,6:-1", for example, holds two entries,
     * and splitting them is left to callers.
     */
    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public Boolean getLongrent() {
        return longrent;
    }

    /**
     * Option flags are Boolean, not boolean: an unset flag is null, and unboxing it directly would
     * throw.
     */
    public void setLongrent(Boolean longrent) {
        this.longrent = longrent;
    }

    public Boolean getFace2face() {
        return face2face;
    }

    public void setFace2face(Boolean face2face) {
        this.face2face = face2face;
    }

    public Boolean getSmoking() {
        return smoking;
    }

    public void setSmoking(Boolean smoking) {
        this.smoking = smoking;
    }

    public Boolean getFulloil() {
        return fulloil;
    }

    public void setFulloil(Boolean fulloil) {
        this.fulloil = fulloil;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getDrivinglicense() {
        return drivinglicense;
    }

    public void setDrivinglicense(String drivinglicense) {
        this.drivinglicense = drivinglicense;
    }

    public String getCompulsoryinsurance() {
        return compulsoryinsurance;
    }

    public void setCompulsoryinsurance(String compulsoryinsurance) {
        this.compulsoryinsurance = compulsoryinsurance;
    }

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getOwnerphone() {
        return ownerphone;
    }

    public void setOwnerphone(String ownerphone) {
        this.ownerphone = ownerphone;
    }

}
