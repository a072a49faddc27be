/*
 * Holds one news item: its title, body, publish date and the names of its attached and cover
 * files, each set and read through its own accessor. The codes noted on contentType and
 * contentFileType are kept as strings and are not checked here, and infoCategory can only be set,
 * never read back.
 */
package com.meldenix.tuosheng.zcm;

/**
 * 资讯条目
 */
public class InformationVo {

    /**
     * Numeric key of the item; it keeps the int default 0 until setId is called.
     */
    private int id;
    private String title;  // 标题
    private String content;  // 内容
    private String contentType;  // 1 文本, 2 HTML
    /**
     * Meant to be read together with contentFileType, whose codes are noted on that field.
     */
    private String contentFile;
    private String contentFileType;  // 1 图片, 2 页面
    /**
     * The full cover and its thumbnail are separate names, so each must be set on its own.
     */
    private String coverFile;
    private String coverThumbFile;
    private String publishDate;  // 发布日期
    private String infoCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentFile() {
        return contentFile;
    }

    public void setContentFile(String contentFile) {
        this.contentFile = contentFile;
    }

    public String getContentFileType() {
        return contentFileType;
    }

    public void setContentFileType(String contentFileType) {
        this.contentFileType = contentFileType;
    }

    public String getCoverFile() {
        return coverFile;
    }

    public void setCoverFile(String coverFile) {
        this.coverFile = coverFile;
    }

    public String getCoverThumbFile() {
        return coverThumbFile;
    }

    public void setCoverThumbFile(String coverThumbFile) {
        this.coverThumbFile = coverThumbFile;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setInfoCategory(String infoCategory) {
        this.infoCategory = infoCategory;
    }
}
