package com.elmemex.starfil;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;

/**
 * Application state shared by the screens: the logged-in member's session, the member's mine list,
 * the item catalogue and packages read at the intro, and the item a list hands on to its *RegActivity.
 * Getters return "" for values never set and for indexes that getFindItemIndex reports as not found.
 */
public class HomeApp extends Application {
    private String UserID = "", UserPwd = "", UserName = "", CenID = "", Codaq = "", Coal = "", KeepCoal = "", TotalCoal = "";
    private String MemHP = "", GradeID = "", MineSts = "", MineStTime = "", Avata = "", ReMineNum = "";
    private String EtherID = "", FilID = "", MineCoal = "", CodaqID = "", LocalPackageName = "";

    // mine list: item id, item name, start time, end time, daily amount
    private final ArrayList<String[]> MineList = new ArrayList<>();
    private final ArrayList<clsItem> ItemList = new ArrayList<>();
    private final ArrayList<String[]> DetItemList = new ArrayList<>();
    private final ArrayList<clsItem> PackageList = new ArrayList<>();

    // the selected item handed from a list to its registration screen
    private String ItemID = "", ItemName = "", ItemLevel = "", ItemCodaq = "", ItemMaxCodaq = "", ItemCoal = "";
    private String ItemIndex = "", ItemIdx = "", PackRemark = "";
    private int PackSts = 0;

    private static String nz(String s) { return s == null ? "" : s; }

    public String getUserID() { return UserID; }
    public void setUserID(String s) { UserID = nz(s); }
    public String getUserPwd() { return UserPwd; }
    public void setUserPwd(String s) { UserPwd = nz(s); }
    public String getUserName() { return UserName; }
    public void setUserName(String s) { UserName = nz(s); }
    public String getCenID() { return CenID; }
    public void setCenID(String s) { CenID = nz(s); }
    public String getCodaq() { return Codaq; }
    public void setCodaq(String s) { Codaq = nz(s); }
    public String getCoal() { return Coal; }
    public void setCoal(String s) { Coal = nz(s); }
    public void setKeepCoal(String s) { KeepCoal = nz(s); }
    public void setTotalCoal(String s) { TotalCoal = nz(s); }
    public String getMemHP() { return MemHP; }
    public void setMemHP(String s) { MemHP = nz(s); }
    public String getGradeID() { return GradeID; }
    public void setGradeID(String s) { GradeID = nz(s); }
    public String getMineSts() { return MineSts; }
    public void setMineSts(String s) { MineSts = nz(s); }
    public String getMineStTime() { return MineStTime; }
    public void setMineStTime(String s) { MineStTime = nz(s); }
    public String getAvata() { return Avata; }
    public void setAvata(String s) { Avata = nz(s); }
    public String getReMineNum() { return ReMineNum; }
    public void setReMineNum(String s) { ReMineNum = nz(s); }
    public String getEtherID() { return EtherID; }
    public void setEtherID(String s) { EtherID = nz(s); }
    public String getFilID() { return FilID; }
    public void setFilID(String s) { FilID = nz(s); }
    public String getMineCoal() { return MineCoal; }
    public void setMineCoal(String s) { MineCoal = nz(s); }
    public String getCodaqID() { return CodaqID; }
    public void setCodaqID(String s) { CodaqID = nz(s); }
    public String getLocalPackageName() { return LocalPackageName; }
    public void setLocalPackageName(String s) { LocalPackageName = nz(s); }

    public void ClearMineInfo() { MineList.clear(); }
    public void AddMineInfo(String itemID, String itemName, String startTime, String endTime, String dayFil) {
        MineList.add(new String[]{itemID, itemName, startTime, endTime, dayFil});
    }
    public int getMineMax() { return MineList.size(); }
    public String getMineStTime(int i) { return i < 0 || i >= MineList.size() ? "" : MineList.get(i)[2]; }
    public String getMineDayFil(int i) { return i < 0 || i >= MineList.size() ? "" : MineList.get(i)[4]; }

    public void ClearAllList() {
        ItemList.clear();
        DetItemList.clear();
        PackageList.clear();
    }
    public void AddItemInfo(String id, String name, String minCodaq, String maxCodaq, String coal, String level) {
        ItemList.add(new clsItem(id, name, level, minCodaq, maxCodaq, coal, 0));
    }
    public void AddDetItemInfo(String id, String level, String detail) { DetItemList.add(new String[]{id, level, detail}); }
    public void AddPackageInfo(String id, String name, String codaq, String remark, String f3, String f4, String f5, String f6, String f7, String f8) {
        PackageList.add(new clsItem(id, name, codaq, remark, 1));
    }
    public int getFindItemIndex(String id) {
        for (int i = 0; i < ItemList.size(); i++) if (ItemList.get(i).ItID.equals(id)) return i;
        return -1;
    }
    public int getFindPackageIndex(String id) {
        for (int i = 0; i < PackageList.size(); i++) if (PackageList.get(i).ItID.equals(id)) return i;
        return -1;
    }
    private clsItem item(int i) { return i < 0 || i >= ItemList.size() ? new clsItem("", "", "", "", "", "", 0) : ItemList.get(i); }
    public String getItemName(int i) { return item(i).ItName; }
    public String getItemLevel(int i) { return item(i).ItLevel; }
    public String getItemMinCodaq(int i) { return item(i).ItCodaq; }
    public String getItemMaxCodaq(int i) { return item(i).ItMaxCodaq; }
    public String getItemCoal(int i) { return item(i).ItCoal; }

    public String getItemID() { return ItemID; }
    public void setItemID(String s) { ItemID = nz(s); }
    public String getItemName() { return ItemName; }
    public void setItemName(String s) { ItemName = nz(s); }
    public String getItemLevel() { return ItemLevel; }
    public void setItemLevel(String s) { ItemLevel = nz(s); }
    public String getItemCodaq() { return ItemCodaq; }
    public void setItemCodaq(String s) { ItemCodaq = nz(s); }
    public String getItemMaxCodaq() { return ItemMaxCodaq; }
    public void setItemMaxCodaq(String s) { ItemMaxCodaq = nz(s); }
    public String getItemCoal() { return ItemCoal; }
    public void setItemCoal(String s) { ItemCoal = nz(s); }
    public String getItemIndex() { return ItemIndex; }
    public void setItemIndex(String s) { ItemIndex = nz(s); }
    public String getItemIdx() { return ItemIdx; }
    public void setItemIdx(String s) { ItemIdx = nz(s); }
    public int getPackSts() { return PackSts; }
    public void setPackSts(int i) { PackSts = i; }
    public String getPackRemark() { return PackRemark; }
    public void setPackRemark(String s) { PackRemark = nz(s); }

    public void ClipCopyTxt(String txt) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", txt));
    }
}
