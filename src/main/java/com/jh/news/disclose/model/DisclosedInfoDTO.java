/*
 * Holds one disclosure message, sent by the user or received, with its sender, content type, text
 * or media URL, creation time and send state. RevelationDBHelper copies its fields to and from
 * rows of revelation_info, and mainId is the row key filled in after insertion. Status is compared
 * against the content-type constants, and SendSuccessful holds the send-state codes.
 */
package com.jh.news.disclose.model;

import java.io.Serializable;
import java.util.Date;

public class DisclosedInfoDTO implements Serializable {
    private static final long serialVersionUID = -3031767183555230975L;
    /**
     * Content-type codes for Status are TEXT 0, PICTURE 1, AUDIO 2, VEDIO 3 and LOCATION 4. The
     * send-state codes above reuse 0 to 2 with a different meaning, so the two groups must not be
     * mixed.
     */
    public static final int TEXT = 0;
    public static final int PICTURE = 1;
    public static final int FAILED = 0;
    public static final int SUCCESSFUL = 1;
    public static final int UPLOADING = 2;
    public static final int LOCATION = 4;
    public static final int AUDIO = 2;
    public static final int VEDIO = 3;
    private String Id;
    private String SenderId;
    private String SenderName;
    private String HeadIconUrl;
    private int Status;//0：文本  1：图片
    private String Content;//如果是图片则是url，是文字是内容
    private Date CreateDate;// 发表时间
    private boolean IsUserSend = true;
    /**
     * Row key of revelation_info. It stays 0 until the insert callback sets it, and updates and
     * per-item deletes find the row by this value.
     */
    private long mainId;

    private long Size;
    private int SendSuccessful = 1;//0:发表失败 1发表成功 2发表中
    private int Progress = -1;//上传文件的进度
    public int getProgress()
    {
        return Progress;
    }
    
    public void setProgress(int progress)
    {
        Progress = progress;
    }
    /**
     * CreateDate starts at the current time, so the database helper can call getTime() on it
     * unless a caller later sets it to null.
     */
    public DisclosedInfoDTO() {
        CreateDate = new Date();
    }

    public String getDisclosedId() {
        return Id;
    }

    public void setDisclosedId(String disclosedId) {
        this.Id = disclosedId;
    }

    public String getHeadIconUrl() {
        return HeadIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.HeadIconUrl = headIconUrl;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(Date createDate) {
        this.CreateDate = createDate;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public boolean isUserSend() {
        return IsUserSend;
    }

    public void setIsUserSend(boolean isUserSend) {
        IsUserSend = isUserSend;
    }

    public long getMainId() {
        return mainId;
    }

    public void setMainId(long mainId) {
        this.mainId = mainId;
    }

    public int getSendSuccessful() {
        return SendSuccessful;
    }

    public void setSendSuccessful(int sendSuccessful) {
        SendSuccessful = sendSuccessful;
    }
}
