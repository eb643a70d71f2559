/*
 * A plain mutable holder for five String values that the constructor sets together; each getter
 * and setter pair reads or replaces one field without checks, so null or empty strings are stored
 * as given.
 */
package com.elmemex.starfil.model;

public class NewItemModel {


    /**
     * The fields have package-private access, so other classes in this package can read or write
     * them directly without going through the setters.
     */
    String txt_ItemID,txt_Sub1,txt_Sub2,txt_Sub3,txt_Sub4;


    public NewItemModel(String txt_ItemID, String txt_Sub1, String txt_Sub2, String txt_Sub3, String txt_Sub4) {

        this.txt_ItemID = txt_ItemID;
        this.txt_Sub1 = txt_Sub1;
        this.txt_Sub2 = txt_Sub2;
        this.txt_Sub3 = txt_Sub3;
        this.txt_Sub4 = txt_Sub4;
    }

    public String gettxt_ItemID() {
        return txt_ItemID;
    }

    public void settxt_ItemID(String txt_ItemID) {
        this.txt_ItemID = txt_ItemID;
    }

    public String gettxt_Sub1() {
        return txt_Sub1;
    }

    public void settxt_Sub1(String txt_Sub1) {
        this.txt_Sub1 = txt_Sub1;
    }

    public String gettxt_Sub2() {
        return txt_Sub2;
    }

    public void settxt_Sub2(String txt_Sub2) {
        this.txt_Sub2 = txt_Sub2;
    }

    public String gettxt_Sub3() {
        return txt_Sub3;
    }

    public void settxt_Sub3(String txt_Sub3) {
        this.txt_Sub3 = txt_Sub3;
    }

    public String gettxt_Sub4() {
        return txt_Sub4;
    }

    public void settxt_Sub4(String txt_Sub4) {
        this.txt_Sub4 = txt_Sub4;
    }


}
