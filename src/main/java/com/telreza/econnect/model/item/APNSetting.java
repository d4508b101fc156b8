/*
 * Holds one APN setting row: an id, a display name, a value and whether that value may be copied.
 * canCopy is a Boolean object, so getCanCopy returns null if the constructor was given null.
 */
package com.telreza.econnect.model.item;

public class APNSetting {
    long id;
    private String name;
    private String value;
    private Boolean can_copy;


    public APNSetting(long id, String name, String value, Boolean canCopy) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.can_copy = canCopy;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Boolean getCanCopy() {
        return can_copy;
    }
}
