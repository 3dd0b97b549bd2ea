/*
 * Gson model of a hint: access level, item, message, name and an SBHintType. Unannotated fields
 * map to JSON keys of the same name, and every field also has a setter, so hints can be filled in
 * code.
 */
package com.zalrotro.schoolboy.model;

public class SBHint {
    // API Class
    private SBValue accessLevel;
    private String item;
    private String message;
    private String name;

    private SBHintType type;

    public SBValue getAccessLevel() {
        return accessLevel;
    }

    public String getItem() {
        return item;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public SBHintType getType() {
        return type;
    }

    public void setAccessLevel(SBValue accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(SBHintType type) {
        this.type = type;
    }
}
