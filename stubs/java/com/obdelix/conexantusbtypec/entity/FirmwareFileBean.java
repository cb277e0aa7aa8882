/*
 * Stands in for the vendor USB SDK's firmware file entry, as its file picker lists them.
 */
package com.obdelix.conexantusbtypec.entity;

public class FirmwareFileBean {
    private String id;
    private String name;
    private String path;
    private String size;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
