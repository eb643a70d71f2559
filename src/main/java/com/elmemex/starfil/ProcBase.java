/*
 * Interprets a server reply: Parsing reads the flag field from a JSON string, and only the exact
 * text "true" counts as success. It then clears or sets mErrMsg to match.
 */
package com.elmemex.starfil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcBase
{
    public String mflag = "";
    public String mErrMsg = "fail!!";

    public boolean IsSuccess() { return mflag.equals("true"); }            //키값만 검사..
    public String GetLastErrMsg() {return mErrMsg;}

    public boolean Parsing(String sRData) {
        boolean bRet = false;

        try {
            JSONObject jObject = new JSONObject(sRData);

            // A missing flag or malformed JSON throws JSONException. In that case mflag and
            // mErrMsg keep their previous values and Parsing returns false.
            mflag = jObject.getString(WEBDefine.RES_PRM_FLAG);

            bRet = IsSuccess();

            if (bRet)
                mErrMsg = "";                //에러메시지를 넣는다.
            else {
                mErrMsg = "서버와의 통신이 원할 하지 않습니다.\n잠시 후 다시 이용해 주세요.\n(데이터 분석 실패)";
            }
        } catch (JSONException e) {
            //부울값은 기존 기본값을 보내면 됩니다.
            e.printStackTrace();
        }

        return bRet;
    }
}
