package com.netease.loftercam.entity.filters;

/** One filter of a store team: its file to download, sample picture, name and colour. */
public class FilterItem {
    private int id;
    private String color;
    private String file;
    private String picture;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
