/*
 * Wraps a single String that the constructor sets and the accessors read or replace unchanged.
 */
package com.elmemex.starfil.model;

public class ListModel {

    String list;

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public ListModel(String list) {
        this.list = list;
    }
}
