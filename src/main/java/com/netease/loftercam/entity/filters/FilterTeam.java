/*
 * Data holder for one team's detail page, filled through its setters; id and version can be set
 * but not read here. author and filters are created once and returned by reference, so a parser
 * fills them in place and getFilters() can be passed straight to a FilterDownloader.
 */
package com.netease.loftercam.entity.filters;

import java.util.ArrayList;
import java.util.List;

/** A filter team's details: texts, counts, its author and its filters. */
public class FilterTeam {
    private int id;
    private int hot;
    private int downloadCount;
    private long version;
    private String name;
    private String instruction;
    private String simpleInstruction;
    private final FilterAuthor author = new FilterAuthor();
    private final List<FilterItem> filters = new ArrayList<>();

    public void setId(int id) { this.id = id; }
    public int getHot() { return hot; }
    public void setHot(int hot) { this.hot = hot; }
    public int getDownloadCount() { return downloadCount; }
    public void setDownloadCount(int downloadCount) { this.downloadCount = downloadCount; }
    public void setVersion(long version) { this.version = version; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setInstruction(String instruction) { this.instruction = instruction; }
    public void setSimpleInstruction(String simpleInstruction) { this.simpleInstruction = simpleInstruction; }
    public FilterAuthor getAuthor() { return author; }
    public List<FilterItem> getFilters() { return filters; }

    /** The long instruction, or the short one when the team has none. */
    public String getDescription() {
        // Only null falls back: an empty long instruction is returned as the empty string, not
        // replaced by the short one.
        return instruction == null ? simpleInstruction : instruction;
    }
}
