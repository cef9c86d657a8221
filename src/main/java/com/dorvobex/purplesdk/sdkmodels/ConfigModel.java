/*
 * Plain holder of the loaded config. The four login booleans carry the same names as
 * CodeModeModel's fields. A fresh instance has empty strings, false flags, an empty announcement
 * list and a version entry whose version_code is 0.
 */
package com.dorvobex.purplesdk.sdkmodels;

import java.util.ArrayList;

/** The maker's app config (branding, legal text, VPN, login modes, announcements). */
public class ConfigModel {
    public boolean app_img;
    public String app_logo = "";
    public String splash_image = "";
    public String back_image = "";
    public String legal_msg = "";
    public boolean show_intro_video;
    public String theme_default_layout = "";
    public boolean version_force_update;
    public boolean is_vpn_on;
    public String vpn_url = "";
    public String vpn_user_name = "";
    public String vpn_password = "";
    public String web_privacy_policy = "";
    public String activation_step = "";
    public String mackey_step = "";
    public String qrData = "";
    public boolean universal;
    public boolean macKey;
    public boolean activateDevice;
    public boolean loginCode;
    public ArrayList<AppAnnounceModel> announceArray = new ArrayList<>();
    /**
     * A fresh config therefore reports version_code 0, which is the "no version offered" case.
     */
    public AppVersionInfo app_version = new AppVersionInfo();

    public boolean getApp_img() { return app_img; }
    public String getApp_logo() { return app_logo; }
    public String getLegal_msg() { return legal_msg; }
    public ArrayList<AppAnnounceModel> getAnnounceArray() { return announceArray; }
}
