package com.netease.loftercam.entity.filters;

/** One way to reach an author: the way ("微信", "微博", ...), the account and its id. */
public class FilterContact {
    private String contactWay;
    private String account;
    private String accountId;

    public String getContactWay() { return contactWay; }
    public void setContactWay(String contactWay) { this.contactWay = contactWay; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
}
