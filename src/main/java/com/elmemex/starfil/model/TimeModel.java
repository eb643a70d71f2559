/*
 * Wraps one String that the constructor sets and the getter and setter read or replace unchanged.
 */
package com.elmemex.starfil.model;

public class TimeModel {

    String txt_Time;

    public TimeModel(String txt_Time) {
        this.txt_Time = txt_Time;
    }

    public String getTxt_Time() {
        return txt_Time;
    }

    public void setTxt_Time(String txt_Time) {
        this.txt_Time = txt_Time;
    }
}
