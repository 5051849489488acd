/*
 * Maps a message row onto table T_MESSAGE through the DBTable and DBField annotations. Each field
 * names its column and column type, with ID as the integer primary key. The getters and setters
 * only read and write the public fields, which callers may also access directly.
 */
package com.soltevan.pspmonitor;

import com.bj.db.DBField;
import com.bj.db.DBTable;

import java.util.Date;

@DBTable(name = "T_MESSAGE")
public class Message {
    /**
     * Boxed Long, so the key can be null on an instance.
     */
    @DBField(name = "ID",primaryKey = true, type = DBField.Type.INTEGER)
    public Long id;
    @DBField(name="TITLE", type = DBField.Type.VARCHAR)
    public String title;
    @DBField(name = "DESCRIPTION", type = DBField.Type.VARCHAR)
    public String description;
    /**
     * A java.util.Date held in a DATE column.
     */
    @DBField(name ="PUB_DATE", type = DBField.Type.DATE)
    public Date pubDate;
    @DBField(name = "IMAGE_TITLE",type = DBField.Type.VARCHAR)
    public String imageTitle;
    @DBField(name = "IMAGES",type = DBField.Type.VARCHAR)
    public String images;
    /**
     * The only field marked index = true, so LINK is the one column flagged for an index.
     */
    @DBField(index = true,name = "LINK", type = DBField.Type.VARCHAR)
    public String link;
    @DBField(name ="LANGUAGE_TYPE",type = DBField.Type.VARCHAR)
    public String language;
    @DBField(name ="UPDATE_DATE",type = DBField.Type.DATE)
    public String update_date;
    /**
     * Read state is kept as text in a VARCHAR column, not as a boolean.
     */
    @DBField(name = "READ_STATUS",type = DBField.Type.VARCHAR)
    public String read_status;
    @DBField(name = "CATEGORY",type = DBField.Type.VARCHAR)
    public String category;

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Accessors keep the underscored field names, so they read getUpdate_date and getRead_status.
     */
    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
