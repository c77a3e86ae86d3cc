/*
 * Holds album metadata plus two lists filled together by addImage, Photo objects and their paths;
 * hashCode agrees with equals.
 */
package com.netease.loftercam.entity;

import java.util.ArrayList;
import java.util.List;

/** A photo album (a MediaStore bucket); two albums with the same id are the same album. */
public class Album {
    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    private final List<Photo> photos = new ArrayList<>();
    private final List<String> imagePaths = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Appends to both lists at once, so index i of getPhotos and getImagePaths is the same image;
     * a repeated path is stored twice.
     */
    public void addImage(int imageId, String path) {
        photos.add(new Photo(imageId, path));
        imagePaths.add(path);
    }

    /**
     * Returns the live list, so a caller's change alters this album and can break its pairing with
     * getPhotos.
     */
    public List<String> getImagePaths() {
        return imagePaths;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared; with a null id the result is false.
        return o instanceof Album && id != null && id.equals(((Album) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
