/*
 * Turns the root view of an inflated layout into the data-binding object made for that layout, for
 * 48 layouts covering activities, dialogs, fragments, includes and list rows. A request arrives
 * with an Android layout resource id. tagToLayoutId narrows it to a small local id from 1 to 48,
 * the switch in getDataBinder picks a case, and that case checks the root view's tag string before
 * building the matching binding class. InnerLayoutIdLookup runs the other way, from tag string to
 * resource id, so a tag read off a view can be fed back into getDataBinder. Both tables are filled
 * by static initializers when the class loads, the methods here only read them, and
 * collectDependencies returns two further mappers.
 */
package com.example.alletec;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import io.nn.neun.ActivityDashboardBindingImpl;
import io.nn.neun.ActivityDashboardNewBindingImpl;
import io.nn.neun.ActivityDashboardNewSimpleBindingImpl;
import io.nn.neun.ActivityDashboardThemeSelectionBindingImpl;
import io.nn.neun.ActivityFetchDataBindingImpl;
import io.nn.neun.ActivityLoginBindingImpl;
import io.nn.neun.ActivityLoginOptionsBindingImpl;
import io.nn.neun.ActivityPlayerBindingImpl;
import io.nn.neun.ActivityPlaylistBindingImpl;
import io.nn.neun.ActivityPurchaseBindingImpl;
import io.nn.neun.ActivityRegistrationBindingImpl;
import io.nn.neun.ActivitySeriesdetailsBindingImpl;
import io.nn.neun.ActivitySettingBindingImpl;
import io.nn.neun.ActivityShowdetailsBindingImpl;
import io.nn.neun.ActivityShowdetailsCatchupBindingImpl;
import io.nn.neun.ActivityShowdetailsChannelsBindingImpl;
import io.nn.neun.ActivitySplashBindingImpl;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import io.nn.neun.DialogAnnouncementBindingImpl;
import io.nn.neun.DialogCategoriesBindingImpl;
import io.nn.neun.DialogCommonBindingImpl;
import io.nn.neun.DialogParentalControlPasswordBindingImpl;
import io.nn.neun.DialogPlayerSettingBindingImpl;
import io.nn.neun.DialogReminderBindingImpl;
import io.nn.neun.DialogSkipBindingImpl;
import io.nn.neun.DialogUpdateOptionBindingImpl;
import io.nn.neun.DialogVpnCredentialBindingImpl;
import io.nn.neun.FragmentDashRowBindingImpl;
import io.nn.neun.FragmentDnsCodeBindingImpl;
import io.nn.neun.FragmentDnsCodeLoginBindingImpl;
import io.nn.neun.FragmentLoginWithoutCodeBindingImpl;
import io.nn.neun.FragmentM3uPlaylistLoginBindingImpl;
import io.nn.neun.FragmentMacKeyLoginBindingImpl;
import io.nn.neun.FragmentQrCodeLoginBindingImpl;
import io.nn.neun.FragmentUserIdPinLoginBindingImpl;
import io.nn.neun.FragmentUserIdPinRegisterBindingImpl;
import io.nn.neun.FragmentXstreamPlaylistLoginBindingImpl;
import io.nn.neun.IncludeControllerPlayerButtonExoBindingImpl;
import io.nn.neun.IncludeHomeLivetvDescriptionBindingImpl;
import io.nn.neun.IncludeHomeMovieDescriptionBindingImpl;
import io.nn.neun.ItemAnnouncementBindingImpl;
import io.nn.neun.RowAudioSubtitleBindingImpl;
import io.nn.neun.RowControllerButtonBindingImpl;
import io.nn.neun.RowHomeLivetvBindingImpl;
import io.nn.neun.RowHomeMovieBindingImpl;
import io.nn.neun.RowParentalControlCategoryBindingImpl;
import io.nn.neun.RowPlaylistBindingImpl;
import io.nn.neun.RowPopupBindingImpl;
import io.nn.neun.RowSettingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One mapper instance holds no per-instance state: every lookup goes through the static tables.
 * The same instance can therefore answer any number of calls, and all instances behave the same.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout resource ids and values are the LAYOUT_ constants below. The capacity of 48
   * equals the number of entries put in the static block, so filling it needs no regrowth. A
   * resource id that was never put reads back as 0 from SparseIntArray.get. getDataBinder relies
   * on that 0 to tell a miss from a hit, which is why no LAYOUT_ constant may be 0.
   */
  public static final SparseIntArray tagToLayoutId = new SparseIntArray(48);

  /**
   * The LAYOUT_ constants are local ids used only as switch labels. They are unrelated to the
   * numeric R.layout ids. They run densely from 1 to 48 in alphabetical order of layout name, and
   * every one is positive, so a hit in tagToLayoutId always passes the "> 0" test in
   * getDataBinder.
   */
  public static final int LAYOUT_ACTIVITYDASHBOARD = 1;

  public static final int LAYOUT_ACTIVITYDASHBOARDNEW = 2;

  public static final int LAYOUT_ACTIVITYDASHBOARDNEWSIMPLE = 3;

  public static final int LAYOUT_ACTIVITYDASHBOARDTHEMESELECTION = 4;

  public static final int LAYOUT_ACTIVITYFETCHDATA = 5;

  public static final int LAYOUT_ACTIVITYLOGIN = 6;

  public static final int LAYOUT_ACTIVITYLOGINOPTIONS = 7;

  public static final int LAYOUT_ACTIVITYPLAYER = 8;

  public static final int LAYOUT_ACTIVITYPLAYLIST = 9;

  public static final int LAYOUT_ACTIVITYPURCHASE = 10;

  public static final int LAYOUT_ACTIVITYREGISTRATION = 11;

  public static final int LAYOUT_ACTIVITYSERIESDETAILS = 12;

  public static final int LAYOUT_ACTIVITYSETTING = 13;

  public static final int LAYOUT_ACTIVITYSHOWDETAILS = 14;

  public static final int LAYOUT_ACTIVITYSHOWDETAILSCATCHUP = 15;

  public static final int LAYOUT_ACTIVITYSHOWDETAILSCHANNELS = 16;

  public static final int LAYOUT_ACTIVITYSPLASH = 17;

  public static final int LAYOUT_DIALOGANNOUNCEMENT = 18;

  public static final int LAYOUT_DIALOGCATEGORIES = 19;

  public static final int LAYOUT_DIALOGCOMMON = 20;

  public static final int LAYOUT_DIALOGPARENTALCONTROLPASSWORD = 21;

  public static final int LAYOUT_DIALOGPLAYERSETTING = 22;

  public static final int LAYOUT_DIALOGREMINDER = 23;

  public static final int LAYOUT_DIALOGSKIP = 24;

  public static final int LAYOUT_DIALOGUPDATEOPTION = 25;

  public static final int LAYOUT_DIALOGVPNCREDENTIAL = 26;

  public static final int LAYOUT_FRAGMENTDASHROW = 27;

  public static final int LAYOUT_FRAGMENTDNSCODE = 28;

  public static final int LAYOUT_FRAGMENTDNSCODELOGIN = 29;

  public static final int LAYOUT_FRAGMENTLOGINWITHOUTCODE = 30;

  public static final int LAYOUT_FRAGMENTM3UPLAYLISTLOGIN = 31;

  public static final int LAYOUT_FRAGMENTMACKEYLOGIN = 32;

  public static final int LAYOUT_FRAGMENTQRCODELOGIN = 33;

  public static final int LAYOUT_FRAGMENTUSERIDPINLOGIN = 34;

  public static final int LAYOUT_FRAGMENTUSERIDPINREGISTER = 35;

  public static final int LAYOUT_FRAGMENTXSTREAMPLAYLISTLOGIN = 36;

  public static final int LAYOUT_INCLUDECONTROLLERPLAYERBUTTONEXO = 37;

  public static final int LAYOUT_INCLUDEHOMELIVETVDESCRIPTION = 38;

  public static final int LAYOUT_INCLUDEHOMEMOVIEDESCRIPTION = 39;

  public static final int LAYOUT_ITEMANNOUNCEMENT = 40;

  public static final int LAYOUT_ROWAUDIOSUBTITLE = 41;

  public static final int LAYOUT_ROWCONTROLLERBUTTON = 42;

  public static final int LAYOUT_ROWHOMELIVETV = 43;

  public static final int LAYOUT_ROWHOMEMOVIE = 44;

  public static final int LAYOUT_ROWPARENTALCONTROLCATEGORY = 45;

  public static final int LAYOUT_ROWPLAYLIST = 46;

  public static final int LAYOUT_ROWPOPUP = 47;

  /**
   * This is the highest local id, and it equals the table capacities of 48. A new layout would
   * take 49 and would need an entry here, in the static block, as a switch case in getDataBinder
   * and in InnerLayoutIdLookup.
   */
  public static final int LAYOUT_ROWSETTING = 48;

  static {
    // Each put links one layout resource to its local id. Order does not matter for a
    // SparseIntArray, but every LAYOUT_ constant must appear exactly once. A constant left out
    // here would make its switch case unreachable, because the lookup would return 0 and
    // getDataBinder would return null. A resource put twice would keep only the last value.
    tagToLayoutId.put(R.layout.activity_dashboard, LAYOUT_ACTIVITYDASHBOARD);
    tagToLayoutId.put(R.layout.activity_dashboard_new, LAYOUT_ACTIVITYDASHBOARDNEW);
    tagToLayoutId.put(R.layout.activity_dashboard_new_simple, LAYOUT_ACTIVITYDASHBOARDNEWSIMPLE);
    tagToLayoutId.put(R.layout.activity_dashboard_theme_selection, LAYOUT_ACTIVITYDASHBOARDTHEMESELECTION);
    tagToLayoutId.put(R.layout.activity_fetch_data, LAYOUT_ACTIVITYFETCHDATA);
    tagToLayoutId.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    tagToLayoutId.put(R.layout.activity_login_options, LAYOUT_ACTIVITYLOGINOPTIONS);
    tagToLayoutId.put(R.layout.activity_player, LAYOUT_ACTIVITYPLAYER);
    tagToLayoutId.put(R.layout.activity_playlist, LAYOUT_ACTIVITYPLAYLIST);
    tagToLayoutId.put(R.layout.activity_purchase, LAYOUT_ACTIVITYPURCHASE);
    tagToLayoutId.put(R.layout.activity_registration, LAYOUT_ACTIVITYREGISTRATION);
    tagToLayoutId.put(R.layout.activity_seriesdetails, LAYOUT_ACTIVITYSERIESDETAILS);
    tagToLayoutId.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    tagToLayoutId.put(R.layout.activity_showdetails, LAYOUT_ACTIVITYSHOWDETAILS);
    tagToLayoutId.put(R.layout.activity_showdetails_catchup, LAYOUT_ACTIVITYSHOWDETAILSCATCHUP);
    tagToLayoutId.put(R.layout.activity_showdetails_channels, LAYOUT_ACTIVITYSHOWDETAILSCHANNELS);
    tagToLayoutId.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    tagToLayoutId.put(R.layout.dialog_announcement, LAYOUT_DIALOGANNOUNCEMENT);
    tagToLayoutId.put(R.layout.dialog_categories, LAYOUT_DIALOGCATEGORIES);
    tagToLayoutId.put(R.layout.dialog_common, LAYOUT_DIALOGCOMMON);
    tagToLayoutId.put(R.layout.dialog_parental_control_password, LAYOUT_DIALOGPARENTALCONTROLPASSWORD);
    tagToLayoutId.put(R.layout.dialog_player_setting, LAYOUT_DIALOGPLAYERSETTING);
    tagToLayoutId.put(R.layout.dialog_reminder, LAYOUT_DIALOGREMINDER);
    tagToLayoutId.put(R.layout.dialog_skip, LAYOUT_DIALOGSKIP);
    tagToLayoutId.put(R.layout.dialog_update_option, LAYOUT_DIALOGUPDATEOPTION);
    tagToLayoutId.put(R.layout.dialog_vpn_credential, LAYOUT_DIALOGVPNCREDENTIAL);
    tagToLayoutId.put(R.layout.fragment_dash_row, LAYOUT_FRAGMENTDASHROW);
    tagToLayoutId.put(R.layout.fragment_dns_code, LAYOUT_FRAGMENTDNSCODE);
    tagToLayoutId.put(R.layout.fragment_dns_code_login, LAYOUT_FRAGMENTDNSCODELOGIN);
    tagToLayoutId.put(R.layout.fragment_login_without_code, LAYOUT_FRAGMENTLOGINWITHOUTCODE);
    tagToLayoutId.put(R.layout.fragment_m3u_playlist_login, LAYOUT_FRAGMENTM3UPLAYLISTLOGIN);
    tagToLayoutId.put(R.layout.fragment_mac_key_login, LAYOUT_FRAGMENTMACKEYLOGIN);
    tagToLayoutId.put(R.layout.fragment_qr_code_login, LAYOUT_FRAGMENTQRCODELOGIN);
    tagToLayoutId.put(R.layout.fragment_user_id_pin_login, LAYOUT_FRAGMENTUSERIDPINLOGIN);
    tagToLayoutId.put(R.layout.fragment_user_id_pin_register, LAYOUT_FRAGMENTUSERIDPINREGISTER);
    tagToLayoutId.put(R.layout.fragment_xstream_playlist_login, LAYOUT_FRAGMENTXSTREAMPLAYLISTLOGIN);
    tagToLayoutId.put(R.layout.include_controller_player_button_exo, LAYOUT_INCLUDECONTROLLERPLAYERBUTTONEXO);
    tagToLayoutId.put(R.layout.include_home_livetv_description, LAYOUT_INCLUDEHOMELIVETVDESCRIPTION);
    tagToLayoutId.put(R.layout.include_home_movie_description, LAYOUT_INCLUDEHOMEMOVIEDESCRIPTION);
    tagToLayoutId.put(R.layout.item_announcement, LAYOUT_ITEMANNOUNCEMENT);
    tagToLayoutId.put(R.layout.row_audio_subtitle, LAYOUT_ROWAUDIOSUBTITLE);
    tagToLayoutId.put(R.layout.row_controller_button, LAYOUT_ROWCONTROLLERBUTTON);
    tagToLayoutId.put(R.layout.row_home_livetv, LAYOUT_ROWHOMELIVETV);
    tagToLayoutId.put(R.layout.row_home_movie, LAYOUT_ROWHOMEMOVIE);
    tagToLayoutId.put(R.layout.row_parental_control_category, LAYOUT_ROWPARENTALCONTROLCATEGORY);
    tagToLayoutId.put(R.layout.row_playlist, LAYOUT_ROWPLAYLIST);
    tagToLayoutId.put(R.layout.row_popup, LAYOUT_ROWPOPUP);
    // After this block all 48 resource ids resolve. Any other id, including 0 and ids of layouts
    // that use no data binding, still reads back as 0.
    tagToLayoutId.put(R.layout.row_setting, LAYOUT_ROWSETTING);
  }

  /**
   * Builds a new list with new mapper instances on every call rather than caching one. The
   * returned list can therefore be changed by the caller without touching later results.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below. The list keeps insertion order, base
    // adapters first.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // This mapper comes from the androidx data binding base adapters library and covers that
    // library's own ids.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // A second mapper, named by its full package because it shares the simple class name
    // DataBinderMapperImpl with this class and with the one above.
    result.add(new com.fof.android.vlcplayer.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns a new binding for a single root view, or null when the resource id is not one of the
   * 48 layouts above. Unlike a bad tag, the null is not an error: it only says this mapper does
   * not handle that id. A recognized id with a wrong or missing tag throws instead of returning
   * null, because the view then claims a layout it does not match.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
    // A resource id not in the table yields 0. For example, R.layout.row_popup yields 47 and leads
    // to the LAYOUT_ROWPOPUP case, while an unknown id yields 0 and skips to the final return
    // null.
    int localizedLayoutId = tagToLayoutId.get(layoutId);
    // The tag is read only after the layout is known. An untagged view passed with an unrelated
    // resource id therefore gets null, not an exception.
    if(localizedLayoutId > 0) {
      // getTag() returns the view's single untyped tag, not a keyed one. The binding relies on the
      // root view carrying the layout tag string in that slot, so other code that overwrites the
      // plain tag on a root view breaks binding for it.
      final Object tag = view.getTag();
      // A recognized layout whose root has no tag at all fails here with a generic
      // RuntimeException. A tag that is present but wrong fails later, with a message naming the
      // layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case below has the same shape. It accepts only the exact tag string for its layout,
      // returns a new binding built from the same component and view, and otherwise throws. No
      // case falls through to the next, because each either returns or throws.
      switch(localizedLayoutId) {
        // Each case calls equals on the string literal rather than on the tag. This way a tag
        // object that is not a String is simply unequal and reaches the throw, instead of needing
        // a cast.
        case  LAYOUT_ACTIVITYDASHBOARD: {
          // Only the "layout/" form of the tag is accepted. A root tagged with any other folder
          // prefix or numeric suffix for this layout reaches the throw below, even though the
          // resource id matched.
          if ("layout/activity_dashboard_0".equals(tag)) {
            return new ActivityDashboardBindingImpl(mapper, view);
          }
          // The message carries the received tag, so a mismatch between resource id and view shows
          // both sides. For example, passing R.layout.activity_dashboard with a view tagged
          // "layout/row_popup_0" throws here and reports "layout/row_popup_0".
          throw new IllegalArgumentException("The tag for activity_dashboard is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDASHBOARDNEW: {
          if ("layout/activity_dashboard_new_0".equals(tag)) {
            return new ActivityDashboardNewBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_dashboard_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDASHBOARDNEWSIMPLE: {
          if ("layout/activity_dashboard_new_simple_0".equals(tag)) {
            return new ActivityDashboardNewSimpleBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_dashboard_new_simple is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDASHBOARDTHEMESELECTION: {
          if ("layout/activity_dashboard_theme_selection_0".equals(tag)) {
            return new ActivityDashboardThemeSelectionBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_dashboard_theme_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFETCHDATA: {
          if ("layout/activity_fetch_data_0".equals(tag)) {
            return new ActivityFetchDataBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_fetch_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINOPTIONS: {
          if ("layout/activity_login_options_0".equals(tag)) {
            return new ActivityLoginOptionsBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_options is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPLAYER: {
          if ("layout/activity_player_0".equals(tag)) {
            return new ActivityPlayerBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_player is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPLAYLIST: {
          if ("layout/activity_playlist_0".equals(tag)) {
            return new ActivityPlaylistBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_playlist is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPURCHASE: {
          if ("layout/activity_purchase_0".equals(tag)) {
            return new ActivityPurchaseBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_purchase is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTRATION: {
          if ("layout/activity_registration_0".equals(tag)) {
            return new ActivityRegistrationBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSERIESDETAILS: {
          if ("layout/activity_seriesdetails_0".equals(tag)) {
            return new ActivitySeriesdetailsBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_seriesdetails is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWDETAILS: {
          if ("layout/activity_showdetails_0".equals(tag)) {
            return new ActivityShowdetailsBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_showdetails is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWDETAILSCATCHUP: {
          if ("layout/activity_showdetails_catchup_0".equals(tag)) {
            return new ActivityShowdetailsCatchupBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_showdetails_catchup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWDETAILSCHANNELS: {
          if ("layout/activity_showdetails_channels_0".equals(tag)) {
            return new ActivityShowdetailsChannelsBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_showdetails_channels is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        // From here on the cases cover dialog layouts, then fragments, includes and rows, in the
        // same alphabetical order as the LAYOUT_ constants. The order has no effect on how a case
        // is chosen.
        case  LAYOUT_DIALOGANNOUNCEMENT: {
          if ("layout/dialog_announcement_0".equals(tag)) {
            return new DialogAnnouncementBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_announcement is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCATEGORIES: {
          if ("layout/dialog_categories_0".equals(tag)) {
            return new DialogCategoriesBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_categories is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCOMMON: {
          if ("layout/dialog_common_0".equals(tag)) {
            return new DialogCommonBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPARENTALCONTROLPASSWORD: {
          if ("layout/dialog_parental_control_password_0".equals(tag)) {
            return new DialogParentalControlPasswordBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_parental_control_password is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPLAYERSETTING: {
          if ("layout/dialog_player_setting_0".equals(tag)) {
            return new DialogPlayerSettingBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_player_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGREMINDER: {
          if ("layout/dialog_reminder_0".equals(tag)) {
            return new DialogReminderBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_reminder is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSKIP: {
          if ("layout/dialog_skip_0".equals(tag)) {
            return new DialogSkipBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_skip is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUPDATEOPTION: {
          if ("layout/dialog_update_option_0".equals(tag)) {
            return new DialogUpdateOptionBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_update_option is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVPNCREDENTIAL: {
          if ("layout/dialog_vpn_credential_0".equals(tag)) {
            return new DialogVpnCredentialBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vpn_credential is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDASHROW: {
          if ("layout/fragment_dash_row_0".equals(tag)) {
            return new FragmentDashRowBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dash_row is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDNSCODE: {
          if ("layout/fragment_dns_code_0".equals(tag)) {
            return new FragmentDnsCodeBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dns_code is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDNSCODELOGIN: {
          if ("layout/fragment_dns_code_login_0".equals(tag)) {
            return new FragmentDnsCodeLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dns_code_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINWITHOUTCODE: {
          if ("layout/fragment_login_without_code_0".equals(tag)) {
            return new FragmentLoginWithoutCodeBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_without_code is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTM3UPLAYLISTLOGIN: {
          if ("layout/fragment_m3u_playlist_login_0".equals(tag)) {
            return new FragmentM3uPlaylistLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_m3u_playlist_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMACKEYLOGIN: {
          if ("layout/fragment_mac_key_login_0".equals(tag)) {
            return new FragmentMacKeyLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mac_key_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTQRCODELOGIN: {
          if ("layout/fragment_qr_code_login_0".equals(tag)) {
            return new FragmentQrCodeLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_qr_code_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERIDPINLOGIN: {
          if ("layout/fragment_user_id_pin_login_0".equals(tag)) {
            return new FragmentUserIdPinLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_id_pin_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERIDPINREGISTER: {
          if ("layout/fragment_user_id_pin_register_0".equals(tag)) {
            return new FragmentUserIdPinRegisterBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_id_pin_register is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTXSTREAMPLAYLISTLOGIN: {
          if ("layout/fragment_xstream_playlist_login_0".equals(tag)) {
            return new FragmentXstreamPlaylistLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_xstream_playlist_login is invalid. Received: " + tag);
        }
        // The three include cases work like the others. A binding is built only if the root view
        // of the included layout carries its own layout tag.
        case  LAYOUT_INCLUDECONTROLLERPLAYERBUTTONEXO: {
          if ("layout/include_controller_player_button_exo_0".equals(tag)) {
            return new IncludeControllerPlayerButtonExoBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for include_controller_player_button_exo is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEHOMELIVETVDESCRIPTION: {
          if ("layout/include_home_livetv_description_0".equals(tag)) {
            return new IncludeHomeLivetvDescriptionBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for include_home_livetv_description is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEHOMEMOVIEDESCRIPTION: {
          if ("layout/include_home_movie_description_0".equals(tag)) {
            return new IncludeHomeMovieDescriptionBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for include_home_movie_description is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMANNOUNCEMENT: {
          if ("layout/item_announcement_0".equals(tag)) {
            return new ItemAnnouncementBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for item_announcement is invalid. Received: " + tag);
        }
        // The row layouts are the ones most likely to be bound again and again as list items. Each
        // call builds a new binding, and nothing is reused inside this method.
        case  LAYOUT_ROWAUDIOSUBTITLE: {
          if ("layout/row_audio_subtitle_0".equals(tag)) {
            return new RowAudioSubtitleBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_audio_subtitle is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWCONTROLLERBUTTON: {
          if ("layout/row_controller_button_0".equals(tag)) {
            return new RowControllerButtonBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_controller_button is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWHOMELIVETV: {
          if ("layout/row_home_livetv_0".equals(tag)) {
            return new RowHomeLivetvBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_home_livetv is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWHOMEMOVIE: {
          if ("layout/row_home_movie_0".equals(tag)) {
            return new RowHomeMovieBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_home_movie is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPARENTALCONTROLCATEGORY: {
          if ("layout/row_parental_control_category_0".equals(tag)) {
            return new RowParentalControlCategoryBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_parental_control_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPLAYLIST: {
          if ("layout/row_playlist_0".equals(tag)) {
            return new RowPlaylistBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_playlist is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPOPUP: {
          if ("layout/row_popup_0".equals(tag)) {
            return new RowPopupBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_popup is invalid. Received: " + tag);
        }
        // This is the last case, matching the highest local id, 48. Since every local id from 1 to
        // 48 has a case, a positive result from the table always lands on one of them.
        case  LAYOUT_ROWSETTING: {
          if ("layout/row_setting_0".equals(tag)) {
            return new RowSettingBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for row_setting is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only when the resource id was not found, because every found id either
    // returns or throws inside the switch.
    return null;
  }

  /**
   * This is the variant for a layout whose content is spread over several root views. It checks
   * only the first view's tag, and it has no case for any layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int layoutId) {
    // A null or empty array returns null before any table lookup, so even a known resource id
    // gives null here.
    if(views == null || views.length == 0) {
      return null;
    }
    // This is the same resource-to-local lookup as in the single-view method, with the same 0 for
    // ids not in the table.
    int localizedLayoutId = tagToLayoutId.get(layoutId);
    if(localizedLayoutId > 0) {
      // The first element is read with no null check, so callers must pass a non-null views[0].
      // Later elements are never looked at.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No labels are listed, so for every recognized layout control leaves the switch and returns
      // null once a non-null tag has been seen. A null tag on the first view still throws above.
      switch(localizedLayoutId) {
      }
    }
    // Reached both for unknown resource ids and, as the empty switch above means, for every known
    // one with a tagged first view.
    return null;
  }

  /**
   * Maps a root-view tag string back to its R.layout resource id and uses 0 to mean "not one of
   * mine". For example, "layout/row_setting_0" gives R.layout.row_setting. Passing that id to
   * getDataBinder gives local id 48 and a RowSettingBindingImpl, as long as the view carries that
   * same tag.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check comes first, so a null tag yields 0 and is never passed to the map lookup.
    if (tag == null) {
      return 0;
    }
    // The lookup is exact and case-sensitive. A tag with another folder prefix or suffix is absent
    // and returns null from the map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check must come before unboxing, because turning a missing Integer straight into
    // int would throw a NullPointerException. 0 stands for the miss because no resource id in the
    // table is 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a local binding-resource id into its name. Only id 0 is registered, so it yields "_all"
   * and every other id yields null, since SparseArray.get returns null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // No fallback or exception on a miss: the null from the sparse array is handed straight to the
    // caller.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A holder for the id-to-name table used by convertBrIdToString. Its static block runs when the
   * class is first used, so the table is filled before the first lookup can read it.
   */
  public static class InnerBrLookup {
    /**
     * The capacity of 1 matches the single entry put below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is reserved for the "_all" name, and no other binding-resource names are registered
      // in this mapper.
      sKeys.put(0, "_all");
    }
  }

  /**
   * A holder for the tag-to-resource table used by getLayoutId. It is kept apart from
   * tagToLayoutId because that table is keyed by int, while this one is keyed by String.
   */
  public static class InnerLayoutIdLookup {
    /**
     * Holds 48 entries, one for each switch case in getDataBinder. Every key here is the exact
     * literal that the matching case compares against. Changing a tag string means editing both
     * places, or getLayoutId and getDataBinder will disagree on the same view.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(48);

    static {
      // Each value is the R.layout id that tagToLayoutId maps to the LAYOUT_ constant for this
      // tag. Here that is activity_dashboard, which maps to 1, and getDataBinder's case 1 accepts
      // exactly this key.
      sKeys.put("layout/activity_dashboard_0", R.layout.activity_dashboard);
      sKeys.put("layout/activity_dashboard_new_0", R.layout.activity_dashboard_new);
      sKeys.put("layout/activity_dashboard_new_simple_0", R.layout.activity_dashboard_new_simple);
      sKeys.put("layout/activity_dashboard_theme_selection_0", R.layout.activity_dashboard_theme_selection);
      sKeys.put("layout/activity_fetch_data_0", R.layout.activity_fetch_data);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_login_options_0", R.layout.activity_login_options);
      sKeys.put("layout/activity_player_0", R.layout.activity_player);
      sKeys.put("layout/activity_playlist_0", R.layout.activity_playlist);
      sKeys.put("layout/activity_purchase_0", R.layout.activity_purchase);
      sKeys.put("layout/activity_registration_0", R.layout.activity_registration);
      sKeys.put("layout/activity_seriesdetails_0", R.layout.activity_seriesdetails);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_showdetails_0", R.layout.activity_showdetails);
      sKeys.put("layout/activity_showdetails_catchup_0", R.layout.activity_showdetails_catchup);
      sKeys.put("layout/activity_showdetails_channels_0", R.layout.activity_showdetails_channels);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/dialog_announcement_0", R.layout.dialog_announcement);
      sKeys.put("layout/dialog_categories_0", R.layout.dialog_categories);
      sKeys.put("layout/dialog_common_0", R.layout.dialog_common);
      sKeys.put("layout/dialog_parental_control_password_0", R.layout.dialog_parental_control_password);
      sKeys.put("layout/dialog_player_setting_0", R.layout.dialog_player_setting);
      sKeys.put("layout/dialog_reminder_0", R.layout.dialog_reminder);
      sKeys.put("layout/dialog_skip_0", R.layout.dialog_skip);
      sKeys.put("layout/dialog_update_option_0", R.layout.dialog_update_option);
      sKeys.put("layout/dialog_vpn_credential_0", R.layout.dialog_vpn_credential);
      sKeys.put("layout/fragment_dash_row_0", R.layout.fragment_dash_row);
      sKeys.put("layout/fragment_dns_code_0", R.layout.fragment_dns_code);
      sKeys.put("layout/fragment_dns_code_login_0", R.layout.fragment_dns_code_login);
      sKeys.put("layout/fragment_login_without_code_0", R.layout.fragment_login_without_code);
      sKeys.put("layout/fragment_m3u_playlist_login_0", R.layout.fragment_m3u_playlist_login);
      sKeys.put("layout/fragment_mac_key_login_0", R.layout.fragment_mac_key_login);
      sKeys.put("layout/fragment_qr_code_login_0", R.layout.fragment_qr_code_login);
      sKeys.put("layout/fragment_user_id_pin_login_0", R.layout.fragment_user_id_pin_login);
      sKeys.put("layout/fragment_user_id_pin_register_0", R.layout.fragment_user_id_pin_register);
      sKeys.put("layout/fragment_xstream_playlist_login_0", R.layout.fragment_xstream_playlist_login);
      sKeys.put("layout/include_controller_player_button_exo_0", R.layout.include_controller_player_button_exo);
      sKeys.put("layout/include_home_livetv_description_0", R.layout.include_home_livetv_description);
      sKeys.put("layout/include_home_movie_description_0", R.layout.include_home_movie_description);
      sKeys.put("layout/item_announcement_0", R.layout.item_announcement);
      sKeys.put("layout/row_audio_subtitle_0", R.layout.row_audio_subtitle);
      sKeys.put("layout/row_controller_button_0", R.layout.row_controller_button);
      sKeys.put("layout/row_home_livetv_0", R.layout.row_home_livetv);
      sKeys.put("layout/row_home_movie_0", R.layout.row_home_movie);
      sKeys.put("layout/row_parental_control_category_0", R.layout.row_parental_control_category);
      sKeys.put("layout/row_playlist_0", R.layout.row_playlist);
      sKeys.put("layout/row_popup_0", R.layout.row_popup);
      // This is the last entry, pairing with LAYOUT_ROWSETTING, 48. Any tag not put in this block,
      // for example one from a layout without data binding, makes getLayoutId return 0.
      sKeys.put("layout/row_setting_0", R.layout.row_setting);
    }
  }
}
