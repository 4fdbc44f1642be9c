/*
 * A mutable holder that pairs an integer CODE and a name with a selection flag. toString wraps
 * CODE in quotes even though it is an int, so a room with code 3, name A, selected, prints as
 * Room{CODE='3', name='A', isSelelct=true}.
 */
package com.lanravan.xzh.bean;

public class Room {
    private int CODE;
    private String name;
    private boolean isSelelct;

    public Room() {
    }

    public Room(int CODE, String name, boolean isSelelct) {
        this.CODE = CODE;
        this.name = name;
        this.isSelelct = isSelelct;
    }

    public int getCODE() {
        return CODE;
    }

    public void setCODE(int CODE) {
        this.CODE = CODE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelelct() {
        return isSelelct;
    }

    public void setSelelct(boolean selelct) {
        isSelelct = selelct;
    }

    @Override
    public String toString() {
        return "Room{" +
                "CODE='" + CODE + '\'' +
                ", name='" + name + '\'' +
                ", isSelelct=" + isSelelct +
                '}';
    }
}
