package com.elmemex.starfil;

/**
 * Each constructor fills only its own subset of fields; the rest keep "" or 0.
 */
public class clsItem {
    public String ItIndex="";
    public String ItID="";
    public String ItName="";
    public String ItLevel="";
    public String ItCodaq="";
    public String ItMaxCodaq="";
    public String ItCoal="";
    public int ItBuySts = 0;
    public String ItBuyCodaq="";
    public String ItSellCodaq="";
    public String ItMatchCodaq="";
    public String ItStatus="";
    public String ItStartTime="";
    public String ItEndTime="";
    public  String ItIdx="";
    public int ItGrowStep = 0;
    public int ItSellType = 0;
    public int ItPackType = 0;
    public String ItRemark = "";
    public int ItSellBuyType = 0;

    /**
     * Parameter names do not match the fields: itCoal goes to ItCodaq, itMaxCoal to ItMaxCodaq,
     * and itCoal2 to ItCoal.
     */
    public clsItem( String itID, String itName, String itLvele, String itCoal, String itMaxCoal, String itCoal2, int packType )
    {
        ItID = itID;
        ItName = itName;
        ItLevel = itLvele;
        ItCodaq = itCoal;
        ItMaxCodaq = itMaxCoal;
        ItCoal = itCoal2;
        ItPackType = packType;
    }

    public clsItem( String itID, String itName, String itCoal, String remark, int packType )
    {
        ItID = itID;
        ItName = itName;
        ItCodaq = itCoal;
        ItRemark = remark;
        ItPackType = packType;
    }

    /**
     * Same as the next constructor, but it also sets ItSellBuyType; without it that field stays 0.
     */
    public clsItem( int iBuySts,String itID, String itLvele, String itBuyCoal,String itMatchCoal,String itName,String itIdx, int sellBuyType)
    {
        ItBuySts = iBuySts;
        ItID = itID;
        ItLevel = itLvele;
        ItBuyCodaq = itBuyCoal;
        ItMatchCodaq = itMatchCoal;
        ItName = itName;
        ItIdx = itIdx;
        ItSellBuyType = sellBuyType;
    }

    public clsItem( int iBuySts,String itID, String itLvele, String itBuyCoal,String itMatchCoal,String itName,String itIdx)
    {
        ItBuySts = iBuySts;
        ItID = itID;
        ItLevel = itLvele;
        ItBuyCodaq = itBuyCoal;
        ItMatchCodaq = itMatchCoal;
        ItName = itName;
        ItIdx = itIdx;
    }

    /**
     * ItIndex and ItIdx are separate fields; this constructor sets only ItIndex and leaves ItIdx
     * "".
     */
    public clsItem( String itIndex, String itID, String itName, String itLvele,
                    String itBuyCoal,String itSellCoal,
                    String itStatus, String itSTime, String itETime, int iGStep, int iST )
    {
        ItIndex = itIndex;
        ItID = itID;
        ItName = itName;
        ItLevel = itLvele;
        ItBuyCodaq = itBuyCoal;
        ItSellCodaq = itSellCoal;
        ItStatus = itStatus;
        ItStartTime = itSTime;
        ItEndTime = itETime;
        ItGrowStep = iGStep;
        ItSellType = iST;
    }

    /**
     * Same as the previous constructor plus ItSellBuyType.
     */
    public clsItem( String itIndex, String itID, String itName, String itLvele,
                    String itBuyCoal,String itSellCoal,
                    String itStatus, String itSTime, String itETime, int iGStep, int iST,int nSellBuyType )
    {
        ItIndex = itIndex;
        ItID = itID;
        ItName = itName;
        ItLevel = itLvele;
        ItBuyCodaq = itBuyCoal;
        ItSellCodaq = itSellCoal;
        ItStatus = itStatus;
        ItStartTime = itSTime;
        ItEndTime = itETime;
        ItGrowStep = iGStep;
        ItSellType = iST;
        ItSellBuyType = nSellBuyType;
    }
}
