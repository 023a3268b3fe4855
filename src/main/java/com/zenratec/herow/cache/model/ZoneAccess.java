package com.zenratec.herow.cache.model;

/**
 * The access of a cached zone: its id, name and address, read by Gson from the zone's "access".
 */
public class ZoneAccess {

    private String id;
    private String name;
    private String address;

    public ZoneAccess() {
        //nothing
    }

    public ZoneAccess(String id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "ZoneAccess [ id='" + id + "', name='" + name + "', address='" + address + "' ]";
    }
}
