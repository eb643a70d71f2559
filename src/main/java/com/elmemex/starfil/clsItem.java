/*
 * Public-field record for an item, filled in different subsets by several constructors: catalog
 * data with codaq amounts and pack type, a buy and match entry, or a timed entry with status, grow
 * step and sell type. Fields a constructor skips keep their defaults, empty string or 0. Callers
 * therefore need to know which constructor built an object before trusting a field.
 */
package com.elmemex.starfil;

public class clsItem {
    public String ItIndex="";
    public String ItID="";
    public String ItName="";
    public String ItLevel="";
    public String ItCodaq="";
    public String ItMaxCodaq="";
    public String ItCoal="";
    /**
     * Like the other int fields, this stays 0 unless the constructor used assigns it.
     */
    public int ItBuySts = 0;
    public String ItBuyCodaq="";
    public String ItSellCodaq="";
    public String ItMatchCodaq="";
    public String ItStatus="";
    public String ItStartTime="";
    public String ItEndTime="";
    /**
     * ItIdx, set by the buy-status constructors, is a separate field from ItIndex.
     */
    public  String ItIdx="";
    public int ItGrowStep = 0;
    public int ItSellType = 0;
    public int ItPackType = 0;
    public String ItRemark = "";
    public int ItSellBuyType = 0;

    public clsItem( String itID, String itName, String itLevel, String itCodaq, String itMaxCodaq, String itCoal, int packType )
    {
        ItID = itID;
        ItName = itName;
        ItLevel = itLevel;
        ItCodaq = itCodaq;
        ItMaxCodaq = itMaxCodaq;
        ItCoal = itCoal;
        ItPackType = packType;
    }

    /**
     * Only this constructor sets ItRemark. It leaves ItLevel, ItMaxCodaq and ItCoal as empty
     * strings.
     */
    public clsItem( String itID, String itName, String itCodaq, String remark, int packType )
    {
        ItID = itID;
        ItName = itName;
        ItCodaq = itCodaq;
        ItRemark = remark;
        ItPackType = packType;
    }

    public clsItem( int iBuySts,String itID, String itLevel, String itBuyCodaq,String itMatchCodaq,String itName,String itIdx, int sellBuyType)
    {
        ItBuySts = iBuySts;
        ItID = itID;
        ItLevel = itLevel;
        ItBuyCodaq = itBuyCodaq;
        ItMatchCodaq = itMatchCodaq;
        ItName = itName;
        ItIdx = itIdx;
        ItSellBuyType = sellBuyType;
    }

    /**
     * Identical to the constructor above except for the last argument, so ItSellBuyType stays 0.
     */
    public clsItem( int iBuySts,String itID, String itLevel, String itBuyCodaq,String itMatchCodaq,String itName,String itIdx)
    {
        ItBuySts = iBuySts;
        ItID = itID;
        ItLevel = itLevel;
        ItBuyCodaq = itBuyCodaq;
        ItMatchCodaq = itMatchCodaq;
        ItName = itName;
        ItIdx = itIdx;
    }

    /**
     * Only this constructor and the next set ItIndex, ItStatus and the start and end times. This
     * one leaves ItSellBuyType at 0.
     */
    public clsItem( String itIndex, String itID, String itName, String itLevel,
                    String itBuyCodaq,String itSellCodaq,
                    String itStatus, String itSTime, String itETime, int iGStep, int iST )
    {
        ItIndex = itIndex;
        ItID = itID;
        ItName = itName;
        ItLevel = itLevel;
        ItBuyCodaq = itBuyCodaq;
        ItSellCodaq = itSellCodaq;
        ItStatus = itStatus;
        ItStartTime = itSTime;
        ItEndTime = itETime;
        ItGrowStep = iGStep;
        ItSellType = iST;
    }

    /**
     * Same as the previous constructor, plus the trailing argument that sets ItSellBuyType.
     */
    public clsItem( String itIndex, String itID, String itName, String itLevel,
                    String itBuyCodaq,String itSellCodaq,
                    String itStatus, String itSTime, String itETime, int iGStep, int iST,int nSellBuyType )
    {
        ItIndex = itIndex;
        ItID = itID;
        ItName = itName;
        ItLevel = itLevel;
        ItBuyCodaq = itBuyCodaq;
        ItSellCodaq = itSellCodaq;
        ItStatus = itStatus;
        ItStartTime = itSTime;
        ItEndTime = itETime;
        ItGrowStep = iGStep;
        ItSellType = iST;
        ItSellBuyType = nSellBuyType;
    }
}
