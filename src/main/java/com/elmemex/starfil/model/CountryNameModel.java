/*
 * A plain mutable holder for one Integer and two String values; the constructor sets all three,
 * and each getter and setter reads or replaces one field without checks.
 */
package com.elmemex.starfil.model;

public class CountryNameModel {
    /**
     * Declared as Integer rather than int, so it can hold null, and unboxing a null value would
     * throw.
     */
    Integer img_Flag;
    String txt_countyName, txt_minUpdate;

    public Integer getImg_Flag() {
        return img_Flag;
    }

    public void setImg_Flag(Integer img_Flag) {
        this.img_Flag = img_Flag;
    }

    public String getTxt_countyName() {
        return txt_countyName;
    }

    public void setTxt_countyName(String txt_countyName) {
        this.txt_countyName = txt_countyName;
    }

    public String getTxt_minUpdate() {
        return txt_minUpdate;
    }

    public void setTxt_minUpdate(String txt_minUpdate) {
        this.txt_minUpdate = txt_minUpdate;
    }

    public CountryNameModel(Integer img_Flag, String txt_countyName, String txt_minUpdate) {
        this.img_Flag = img_Flag;
        this.txt_countyName = txt_countyName;
        this.txt_minUpdate = txt_minUpdate;
    }
}
