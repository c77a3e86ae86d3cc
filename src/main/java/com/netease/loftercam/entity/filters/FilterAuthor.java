/*
 * Plain data holder for a team author's profile, filled through its setters; createTime and
 * version can be set but not read here. The contacts list is created once and handed out by
 * reference, so callers add FilterContact entries to it in place.
 */
package com.netease.loftercam.entity.filters;

import java.util.ArrayList;
import java.util.List;

/** The author of a filter team. */
public class FilterAuthor {
    private long createTime;
    private long version;
    private String headUrl;
    private String nickName;
    private String instruction;
    private final List<FilterContact> contacts = new ArrayList<>();

    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getInstruction() { return instruction; }
    public void setInstruction(String instruction) { this.instruction = instruction; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public void setVersion(long version) { this.version = version; }
    public List<FilterContact> getContacts() { return contacts; }
}
