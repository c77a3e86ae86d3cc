/*
 * Mutable bean with one field per value of a store row, so the same type holds both team rows and
 * ad rows, and which fields matter depends on the row kind. sort, updateDate and version have
 * setters only. state has a getter but no setter, so nothing in this class moves it from 0.
 */
package com.netease.loftercam.entity.filters;

/** A row of the filter store: a filter team of the list, or the ad (image, position, web page). */
public class FilterTeam2 {
    private int id;
    private int position;
    private int state;
    private int sort;
    private long updateDate;
    private long version;
    private String name;
    private String instruction;
    private String authorMessage;
    private String authorHead;
    private String showPic;
    private String image;
    private String webUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getState() { return state; }
    public void setSort(int sort) { this.sort = sort; }
    public void setUpdateDate(long updateDate) { this.updateDate = updateDate; }
    public void setVersion(long version) { this.version = version; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getInstruction() { return instruction; }
    public void setInstruction(String instruction) { this.instruction = instruction; }
    /**
     * The author's text and head picture sit flat on the row here, unlike FilterTeam, which nests
     * a FilterAuthor.
     */
    public String getAuthorMessage() { return authorMessage; }
    public void setAuthorMessage(String authorMessage) { this.authorMessage = authorMessage; }
    public String getAuthorHead() { return authorHead; }
    public void setAuthorHead(String authorHead) { this.authorHead = authorHead; }
    public String getShowPic() { return showPic; }
    public void setShowPic(String showPic) { this.showPic = showPic; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getWebUrl() { return webUrl; }
    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }
}
