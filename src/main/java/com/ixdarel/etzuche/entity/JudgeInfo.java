/*
 * Holds one judge entry as plain mutable data: an Integer id, a user name, a face icon string, a
 * Long time value and the text content. Every field starts null, and each getter returns exactly
 * what its setter stored, with no checks or conversion.
 */
package com.ixdarel.etzuche.entity;

public class JudgeInfo {
    private Integer judgeId;
    private String  userName;
    private String  faceIcon;
    private Long    judgeTime;
    private String  content;

    public Integer getJudgeId() {
        return judgeId;
    }

    public void setJudgeId(Integer judgeId) {
        this.judgeId = judgeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFaceIcon() {
        return faceIcon;
    }

    public void setFaceIcon(String faceIcon) {
        this.faceIcon = faceIcon;
    }

    public Long getJudgeTime() {
        return judgeTime;
    }

    public void setJudgeTime(Long judgeTime) {
        this.judgeTime = judgeTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
