/*
 * Immutable image entry; equality and hash use only the id, so two Photos with the same id but
 * different paths are equal.
 */
package com.netease.loftercam.entity;

public class Photo {
    private final int id;
    private final String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && id == ((Photo) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
