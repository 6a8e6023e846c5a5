/*
 * Plain data holder with eight public string fields describing an exchange. Code reads and writes
 * the fields directly, with no accessors.
 */
package io.calrerex.messenger.models;

public class Exchange {
    public String address;
    public String createAt;
    public String id;
    public String logo;
    public String memo;
    public String name;
    public String updateAt;
    public String website;
}
