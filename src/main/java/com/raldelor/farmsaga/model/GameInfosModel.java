/*
 * Holds one guide entry as plain strings, filled by MyUtils from JSON: the list parser sets id,
 * title, picture, hits, likes, time, nickname and avatar, while the detail parser sets the same
 * minus the picture plus the content text. Each getter returns the field as last set, and a field
 * never set stays null.
 */
package com.raldelor.farmsaga.model;

public class GameInfosModel {
    private String nickName;
    private String avatar;
    /**
     * From create_time, kept as received with no date parsing.
     */
    private String tvTime;
    private String tvVideoPath;
    /**
     * Taken from the JSON key serial in both parsers.
     */
    private String id;
    /**
     * Picture address from thu_path; only the list parser fills it.
     */
    private String picFace;
    private String tvTitle;
    private String tvContent;
    /**
     * From hits, kept as text even when numeric because it is read with getString.
     */
    private String tvDownloadNum;
    /**
     * From likes, also kept as text.
     */
    private String tvDigg;
    private String tvReview;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTvDigg() {
        return tvDigg;
    }

    public void setTvDigg(String tvDigg) {
        this.tvDigg = tvDigg;
    }

    public String getTvReview() {
        return tvReview;
    }

    public void setTvReview(String tvReview) {
        this.tvReview = tvReview;
    }

    public String getTvTime() {
        return tvTime;
    }

    public void setTvTime(String tvTime) {
        this.tvTime = tvTime;
    }

    public String getTvVideoPath() {
        return tvVideoPath;
    }

    public void setTvVideoPath(String tvVideoPath) {
        this.tvVideoPath = tvVideoPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicFace() {
        return picFace;
    }

    public void setPicFace(String picFace) {
        this.picFace = picFace;
    }

    public String getTvTitle() {
        return tvTitle;
    }

    public void setTvTitle(String tvTitle) {
        this.tvTitle = tvTitle;
    }

    public String getTvContent() {
        return tvContent;
    }

    public void setTvContent(String tvContent) {
        this.tvContent = tvContent;
    }

    public String getTvDownloadNum() {
        return tvDownloadNum;
    }

    public void setTvDownloadNum(String tvDownloadNum) {
        this.tvDownloadNum = tvDownloadNum;
    }
}
