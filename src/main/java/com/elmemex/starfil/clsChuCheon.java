/*
 * Holds one member's ID, name, a related ID and level. SubCnt starts at 0 because the constructor
 * never sets it.
 */
package com.elmemex.starfil;

public class clsChuCheon {

    public String MemID = "";
    public String MemName = "";
    public String ChuID = "";
    public int MemLevel = 1;
    public int SubCnt = 0;

    public clsChuCheon(String memID, String memName, String chuID, int level)
    {
        MemID = memID;
        MemName = memName;
        ChuID = chuID;
        MemLevel = level;
    }
}
