/*
 * Gson shape of codeLoginData: the JSON keys user_info and exp_date map to userInfo and expDate.
 * Absent parts keep their defaults: an empty UserInfo and empty strings.
 */
package com.dorvobex.purplesdk.sdkmodels.mode_code;

import com.google.gson.annotations.SerializedName;

/** Account info of a code login (ConnectionInfoModel.codeLoginData); expDate is epoch seconds. */
public class ModelServerInfo {
    @SerializedName("user_info")
    public UserInfo userInfo = new UserInfo();

    public static class UserInfo {
        public String status = "";
        @SerializedName("exp_date")
        public String expDate = "";
    }
}
