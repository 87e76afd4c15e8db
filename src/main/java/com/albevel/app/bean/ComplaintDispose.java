/*
 * Serializable holder for how one complaint was handled: a label, the reply opinion and a numeric
 * status, set through the constructor or the setters with no validation.
 */
package com.albevel.app.bean;

import java.io.Serializable;

/**
 * 文件名称     	  ：ComplaintDispose
 * 文件描述  	  ：关于投诉的处理
 */
public class ComplaintDispose implements Serializable {
    // 标签
    private String label;
    // 对投诉处理的批复
    private String opinion;
    // 投诉处理的状态
    private int status;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Leaves both strings null and status at 0.
     */
    public ComplaintDispose(){}

    public ComplaintDispose(String label, String opinion, int status) {
        this.label = label;
        this.opinion = opinion;
        this.status = status;
    }
}
