/*
 * Plain data holder for one list row, read by the ListView adapters; they draw title, desc and
 * desc2 and use sell status 1 to switch to white-on-black styling. Strings and the icon stay null
 * until set, GrStep and SellSts default to 0, PackSts starts at 0 and SellBuyType starts at 1.
 */
package com.elmemex.starfil.adapter;

import android.graphics.drawable.Drawable;

public class ListViewItem {
    private Drawable iconDrawable ;
    private String titleStr ;
    private String descStr ;
    private String descStr2 ;
    private String descStr3 ;
    private String ItmID ;

    private int PackSts=0;
    private int GrStep ;
    /**
     * Stored through setSlSts and read through getSlSts.
     */
    private int SellSts ;
    /**
     * Starts at 1 instead of the int default 0, so an item that never sets it reads back 1.
     */
    private int SellBuyType =1;

    public void setIcon(Drawable icon) {
        iconDrawable = icon ;
    }
    public void setTitle(String title) {
        titleStr = title ;
    }
    public void setDesc(String desc) {
        descStr = desc ;
    }
    public void setDesc2(String desc2) {
        descStr2 = desc2 ;
    }
    public void setDesc3(String desc3) {
        descStr3 = desc3 ;
    }
    public void setItmID(String itmID) {ItmID = itmID ;}
    public void setPackSts(int Sts) {PackSts = Sts ;}
    public void setGrStep(int step) {
        GrStep = step ;
    }

    public void setSlSts(int slSts) {
        SellSts = slSts ;
    }
    public void setSellBuyType(int sellBuyType) {
        SellBuyType = sellBuyType ;
    }

    public Drawable getIcon() {
        return this.iconDrawable ;
    }
    public String getTitle() {
        return this.titleStr ;
    }
    public String getDesc() {
        return this.descStr ;
    }
    public String getDesc2() {
        return this.descStr2 ;
    }
    public String getDesc3() {
        return this.descStr3 ;
    }
    public String getItmID() {
        return this.ItmID ;
    }
    public int getPackSts() {
        return this.PackSts ;
    }
    public int getGrStep() {
        return this.GrStep ;
    }
    public int getSlSts() {
        return SellSts ;
    }
    public int getSellBuyType() {
        return SellBuyType ;
    }
}
