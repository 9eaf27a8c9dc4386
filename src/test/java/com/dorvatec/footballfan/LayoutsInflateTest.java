package com.dorvatec.footballfan;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvatec.footballfan.adapters.CustomViewPager;
import com.dorvatec.footballfan.camera.internal.ui.view.AspectFrameLayout;
import com.dorvatec.footballfan.country.CountryCodePicker;
import com.dorvatec.footballfan.emojinew.EmojiEditText;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.emojinew.layout.NewEmojiTextInputEditText;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.profile.HeaderView;
import com.dorvatec.footballfan.utils.InkPageIndicator;
import com.dorvatec.footballfan.video.PausePlayButton;
import com.dorvatec.footballfan.video.PlayerControlView;
import com.dorvatec.footballfan.video.player.JCVideoPlayer;
import com.dorvatec.footballfan.views.BadgeTabLayout;
import com.dorvatec.footballfan.views.ClearAutoCompleteTextView;
import com.dorvatec.footballfan.views.LoadMoreGridView;
import com.dorvatec.footballfan.views.LoadMoreListView;
import com.dorvatec.footballfan.views.LocationMessageView;
import com.dorvatec.footballfan.views.MapItemView;
import com.dorvatec.footballfan.views.MediaItemView;
import com.dorvatec.footballfan.views.NonSwipeableViewPager;
import com.dorvatec.footballfan.views.PhotoView;
import com.dorvatec.footballfan.views.PinEditText;
import com.dorvatec.footballfan.views.ReplyItemView;
import com.dorvatec.footballfan.views.SendButton;
import com.dorvatec.footballfan.views.SmoothCheckBox;
import com.dorvatec.footballfan.views.indicator.PagerIndicator;
import com.dorvatec.footballfan.views.indicator.SliderLayout;
import com.google.android.gms.maps.MapView;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * Every layout the code names inflates in the app's theme and holds each id the code looks up in
 * it, as the type the code casts it to. Ids looked up by several classes (an activity and the
 * emoji input controller it builds, a message view and its base classes) are listed together
 * under the layout they are found in.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /**
     * Layout, then id:Type for each id the code looks up in it; * is the layout's root view.
     */
    private static final String[] LAYOUTS = {
            "actionbar_text_button text1:TextView",
            "activity_account privacy:CardView twostep:CardView deleteaccount:CardView",
            "activity_audiolist list:ListView",
            "activity_blockcontact list:ListView empty:TextView fab:FloatingActionButton",
            "activity_category_team listView:ListView selected_teams:TextView card_like:CardView select_all_checkbox:CheckBox toolbar:Toolbar",
            "activity_changepassword input_layout_password:TextInputLayout input_password:TextInputEditText input_layout_confirm_password:TextInputLayout input_confirm_password:TextInputEditText sub_change_password:Button",
            "activity_chat wallpaper:ImageView composer:View chat_closed:TextView list:ListView message_type:ImageView message_image:ImageView message_text:TextView message_sender:TextView main_activity_root_view:ViewGroup locationview:MapItemView cross:ImageView view:View record_panel:View recording_time_text:TextView slideText:View slideToCancelTextView:TextView emojiButton:ImageView cameraButtonWrapper:View attachButtonWrapper:View send:SendButton curtain:LinearLayout input:EmojiEditText",
            "activity_chatssetting wallpaper:CardView wallpaper_status:TextView fontsize:CardView fontsize_status:TextView entersend:CardView entersend_checkbox:CheckBox",
            "activity_contact container_body:ViewGroup",
            "activity_datausage networkusage:CardView mobiledata:CardView wifi:CardView roaming:CardView location:CardView locationsync:CardView mobiledata_status:TextView wifi_status:TextView roaming_status:TextView location_status:TextView locationsync_status:TextView",
            "activity_deletemyaccount input_mobile:EditText delete_button:Button cc:CountryCodePicker",
            "activity_editstatus teamlogo:ImageView oppo_teamlogo:ImageView teamname:TextView oppo_teamname:TextView s_team:CardView oppo_team:CardView emojiButton:ImageView input:NewEmojiTextInputEditText main_activity_root_view:ViewGroup input_layout:TextInputLayout",
            "activity_fan_update_camera camera_container:ViewGroup",
            "activity_fan_update_play_view iv:UCropView VideoPreviewPlayButton:ImageView video_preview:JCVideoPlayer caption_layout:RelativeLayout caption:EmojiTextView view_progress:ProgressBar",
            "activity_fanupdatedetail user_image:CircularImageView team_image:ImageView update_image:ImageView play_update_image:ImageView image_like:ImageView download_update_image:ImageView label_title:EmojiTextView label_user_name:TextView label_team_name:TextView label_date_time:TextView label_liked_count:TextView label_comment_count:TextView label_content:EmojiTextView btn_like:TextView layout_edit:LinearLayout layout_delete:LinearLayout like_layout:LinearLayout comment_layout:LinearLayout share_layout:LinearLayout team_layout:LinearLayout view_progress:ProgressBar progress_view:LinearLayout",
            "activity_file_picker recyclerView:RecyclerView empty:View",
            "activity_forgot input_layout_email:TextInputLayout myemail:TextInputEditText sub_forgot:Button header_text:TextView sub_header:TextView",
            "activity_gallery gridView:GridView",
            "activity_gallerychild gridView:GridView",
            "activity_galleryreview toolbar:Toolbar mainLayout:RelativeLayout pager:CustomViewPager imagesHorizontalList:RecyclerView add_media:ImageView emojiButton:ImageView input:EmojiEditText send:FloatingActionButton main_activity_root_view:ViewGroup",
            "activity_getstatus status_list:ListView emojiButton:ImageView input:NewEmojiTextInputEditText main_activity_root_view:ViewGroup input_layout:TextInputLayout",
            "activity_group_add_user list:ListView emojiButton:ImageView input:NewEmojiTextInputEditText main_activity_root_view:ViewGroup input_layout:TextInputLayout",
            "activity_helpbanter footer:TextView understood:TextView",
            "activity_helpvideo toolbar:Toolbar slider:SliderLayout custom_indicator:PagerIndicator textView:TextView",
            "activity_main toolbar:Toolbar pager:ViewPager tabs:BadgeTabLayout",
            "activity_mediagallery toolbar:Toolbar mainLayout:RelativeLayout pager:CustomViewPager imagesHorizontalList:RecyclerView",
            "activity_mediaviewer VideoPreviewPlayButton:ImageView progressBar:ProgressBar iv:PhotoView msg_caption:EmojiTextView cap_rel:View video_preview:JCVideoPlayer",
            "activity_messageinfo roomuserlist:ListView textview:ReplyItemView locationview:LocationMessageView imageview:MediaItemView",
            "activity_mobile cc:CountryCodePicker input_mobile:EditText sub_next:Button",
            "activity_navigation_bar_main image:ImageView title:TextView badge:TextView",
            "activity_navigation_drawer toolbar:Toolbar drawer_layout:DrawerLayout label_user_name:EmojiTextView label_user_status:EmojiTextView avatar:CircularImageView container_body:ViewGroup fragment_navigation_drawer:View",
            "activity_networkusage transmitted_value:TextView received_value:TextView",
            "activity_new_fan_update update_title:EditText team_image:ImageView label_team_name:TextView media_layout:View update_image:ImageView play_update_image:ImageView team_layout:View add_gallery:View add_camera:View remove_media:View emojiButton:ImageView input:NewEmojiTextInputEditText main_activity_root_view:ViewGroup input_layout:TextInputLayout",
            "activity_newprofile avatar:CircularImageView edit_avatar:FloatingActionButton status_card:CardView status:EmojiTextView emojiButton:ImageView input:NewEmojiTextInputEditText main_activity_root_view:ViewGroup input_layout:TextInputLayout",
            "activity_news_feed_detail empty:TextView btn_like:TextView btn_liked:TextView label_liked_count:TextView label_comment_count:TextView news_image:ImageView image_like:ImageView like_layout:LinearLayout comment_layout:LinearLayout share_layout:LinearLayout progress_view:LinearLayout webview:WebView bottom_view:LinearLayout",
            "activity_notification contone:CardView contone_checkbox:CheckBox msg_notify:CardView msg_notify_header:RelativeLayout grp_notify:CardView banter_notify:CardView msgtone:CardView msgtone_status:TextView msgvibrate:CardView msgvibrate_status:TextView msgpopup:CardView msgpopup_status:TextView msglight:CardView msglight_status:TextView grptone:CardView grptone_status:TextView grpvibrate:CardView grpvibrate_status:TextView grppopup:CardView grppopup_status:TextView grplight:CardView grplight_status:TextView bantertone:CardView bantertone_status:TextView bantervibrate:CardView bantervibrate_status:TextView banterpopup:CardView banterpopup_status:TextView banterlight:CardView banterlight_status:TextView fantone:CardView fantone_status:TextView fanvibrate:CardView fanvibrate_status:TextView fanpopup:CardView fanpopup_status:TextView fanlight:CardView fanlight_status:TextView msg_notify_status:TextView grp_notify_status:TextView banter_notify_status:TextView",
            "activity_otp sub_next:Button sub_change:Button input_otp:PinEditText",
            "activity_otpchoice counter:TextView progressBar:ProgressBar retry:Button input_otp:PinEditText",
            "activity_permission permission_label:TextView imageView:ImageView btn_done:TextView",
            "activity_preview crop_image:View player_control_view:PlayerControlView video_preview:VideoView VideoPreviewPlayButton:PausePlayButton previewAspectFrameLayout:AspectFrameLayout photo_preview_container:FrameLayout image_view:UCropView preview_control_panel:ViewGroup re_take_media:View cancel_media_action:View emojiButton:ImageView add_media:ImageView input:EmojiEditText send:FloatingActionButton main_activity_root_view:ViewGroup",
            "activity_privacy lastseen:CardView lastseen_status:TextView profilepic:CardView profilepic_status:TextView mobile:CardView mobile_status:TextView email:CardView email_status:TextView status:CardView status_status:TextView readreceipt:CardView readreceipt_checkbox:CheckBox read_progress:ProgressBar blockcontact:CardView block_title:TextView",
            "activity_searchteam teamsearch:EditText footer:TextView empty2:TextView grid_view_image_text:GridView card_like:CardView select_all_checkbox:CheckBox",
            "activity_setting avatar:ImageView nickname:EmojiTextView status:EmojiTextView data:CardView avatar_status:CardView account:CardView chats:CardView myteam:CardView contacts:CardView aboutandhelp:CardView logout:CardView notify:CardView",
            "activity_settinghelp appinfo:CardView faq:CardView termspp:CardView pp:CardView helpvideo:CardView",
            "activity_signup mobile_number:TextView input_layout_name:TextInputLayout input_name:TextInputEditText input_layout_email:TextInputLayout input_email:TextInputEditText input_layout_password:TextInputLayout input_password:TextInputEditText sub_signup:Button sub_login:Button forgot_username:TextView forgot_password:TextView",
            "activity_solidcolor color_grid:GridView",
            "activity_startup copy:TextView",
            "activity_team_profile primaryteam:CardView followed1:CardView followed2:CardView followed3:CardView myprofile:RelativeLayout footer:View primaryteamlogo:ImageView addprimaryteam:TextView primaryteamname:TextView primaryclose:ImageView addfollowed1:TextView addfollowed2:TextView addfollowed3:TextView followed1logo:ImageView followed1close:ImageView followed1title:TextView followed2logo:ImageView followed2close:ImageView followed2title:TextView followed3logo:ImageView followed3close:ImageView followed3title:TextView mylogo:CircularImageView edit_avatar:FloatingActionButton",
            "activity_twostepverification btn_enable:Button",
            "activity_twostepverification_auth pager:NonSwipeableViewPager indicator:InkPageIndicator",
            "activity_update_maintenance label_title:TextView label_message:TextView label_update:TextView",
            "activity_user roomuserlist:ListView image:ImageView cc:CountryCodePicker mute_image:AppCompatImageView contact_avatar:ImageView contact_avatar2:ImageView username_title:TextView status_title:TextView block:CardView block_title:TextView mute:CardView muteButton:SwitchCompat adduser:CardView noofuser:CardView noofuser_title:TextView primaryteam_title:TextView primaryteam_icon:ImageView mobile_title:TextView email_title:TextView team1:TextView team2:TextView block_icon:ImageView scrollView:ScrollView banter_avatar:View user_detail_container:View",
            "activity_userprofile toolbar_header_view:HeaderView float_header_view:HeaderView appbar:AppBarLayout toolbar:Toolbar roomuserlist:ListView image:ImageView mute_image:AppCompatImageView contact_avatar:ImageView contact_avatar2:ImageView username_title:TextView status:TextView block:CardView block_title:TextView mute:CardView muteButton:SwitchCompat adduser:CardView noofuser:CardView noofuser_title:TextView user_detail_container:View vs:View name:EmojiTextView",
            "activity_view_comments toolbar:Toolbar listView:LoadMoreListView refreshLayout:SwipeRefreshLayout empty:View emojiButton:ImageView input:EmojiEditText input_count:TextView send:FloatingActionButton main_activity_root_view:ViewGroup",
            "activity_view_likes toolbar:Toolbar listView:LoadMoreListView refreshLayout:SwipeRefreshLayout empty:TextView",
            "activity_wallpaper ",
            "activity_wallpaperlibrary wallpaper_list:RecyclerView",
            "activity_webview webview:WebView",
            "adduser_list_item tv_invite:View tv_nickname:EmojiTextView tv_status:EmojiTextView contact_avatar:ImageView",
            "app_info version:TextView copyright:TextView updatedate:TextView",
            "audiolist_item songTitle:TextView",
            "banter_list_item tv_nickname:EmojiTextView tv_message:EmojiTextView tv_date:TextView tv_fan:TextView tv_unread_count:TextView conver_avatar:ImageView conver_avatar2:ImageView msgstatus:ImageView mute:AppCompatImageView joinbanter:Button",
            "banteruser_list tv_nickname:EmojiTextView vs:TextView contact_avatar:ImageView contact_avatar2:ImageView",
            "blocked_user_list_item blocked_type:TextView banter_block_layout:RelativeLayout tv_nickname:EmojiTextView conver_avatar:ImageView conver_avatar2:ImageView banter_blocked_usre_name:EmojiTextView one_to_block_layout:RelativeLayout tv_nickname_one_to_one:EmojiTextView contact_avatar:CircularImageView group_block_layout:RelativeLayout tv_groupname:EmojiTextView group_avatar:CircularImageView group_usre_name:EmojiTextView",
            "bottom_sheet_item imageView:ImageView textView:TextView",
            "bottom_sheet_main recyclerView:RecyclerView",
            "chat_list_item tv_nickname:EmojiTextView tv_message:EmojiTextView tv_date:TextView tv_fan:TextView tv_unread_count:TextView conver_avatar:ImageView msgstatus:ImageView mute:AppCompatImageView joinbanter:Button",
            "contact_list_item tv_nickname:TextView tv_status:EmojiTextView contact_avatar:ImageView tv_invite:Button",
            "delete_account_confirmation delete_button:Button",
            "delete_account_feedback delete_button:Button",
            "fan_update_item user_image:CircularImageView team_image:ImageView update_image:ImageView play_update_image:ImageView image_like:ImageView download_update_image:ImageView label_title:EmojiTextView label_user_name:TextView label_team_name:TextView label_date_time:TextView label_liked_count:TextView label_comment_count:TextView label_content:EmojiTextView label_sub_type:TextView btn_like:TextView layout_edit:LinearLayout layout_delete:LinearLayout like_layout:LinearLayout comment_layout:LinearLayout share_layout:LinearLayout team_layout:LinearLayout view_progress:ProgressBar",
            "fragment_banter list:ListView progress_view:LinearLayout empty:TextView newbanter:FloatingActionButton",
            "fragment_contacts list:ListView empty:View",
            "fragment_conversation empty2:EmojiTextView list:ListView empty:TextView fab:FloatingActionButton newchat:FloatingActionButton",
            "fragment_fan_update listView:LoadMoreListView progress_view:LinearLayout refreshLayout:SwipeRefreshLayout empty:View new_update:FloatingActionButton",
            "fragment_findafan empty:View autoCompleteTextView:ClearAutoCompleteTextView current_location:ImageView teamlogo:ImageView teamname:TextView milesname:TextView team:CardView miles:CardView list_view:ListView getusers:FloatingActionButton progress_view:LinearLayout message:TextView",
            "fragment_navigation_drawer drawerList:RecyclerView",
            "fragment_news_feed progress_view:LinearLayout refreshLayout:SwipeRefreshLayout gridView:LoadMoreGridView horizontal_list:RecyclerView empty:View",
            "fragment_twostepdone btn_next:Button",
            "fragment_twostepemail infoTxtCredits:TextView btn_next:Button input_email:EditText",
            "fragment_twostepemailconfirm btn_next:Button input_email_confirm:EditText",
            "fragment_twosteppasscode btn_next:Button input_passcode:PinEditText",
            "fragment_twosteppasscodeconfirm btn_next:Button input_passcode_confirm:PinEditText",
            "fragmentfilter btnAdd:Button editAdd:EditText recycleMain:RecyclerView btnClear:Button",
            "grid_item textView:TextView textView1:TextView imageView:ImageView",
            "grid_item2 relativeLayout:RelativeLayout imageView:ImageView check_image:RelativeLayout video_identifier:ImageView",
            "gridview_layout android_gridview_text:TextView android_gridview_image:ImageView",
            "item_document imgIcon:ImageView txtName:TextView txtSize:TextView txtPath:TextView relativeMain:RelativeLayout",
            "item_filter txtName:TextView",
            "item_image_horizontal iv:ImageView",
            "load_more_footer load_more_progressBar:ProgressBar",
            "message_list_item *:EmojiTextView",
            "messageinfo_list tv_nickname:EmojiTextView conver_avatar:ImageView delivertime:TextView seentime:TextView",
            "miles_item android_gridview_text:TextView",
            "myteam_list_item android_gridview_text:EmojiTextView android_gridview_image:ImageView grid_rel:RelativeLayout",
            "nearuser_list tv_banter:TextView conver_avatar:ImageView tv_distance:TextView",
            "news_category_item view:View label_title:TextView click_layout:RelativeLayout",
            "news_feed_item layout:CardView news_image:ImageView image_like:ImageView label_title:EmojiTextView btn_like:TextView btn_comment:TextView image_comment:ImageView like_layout:LinearLayout comment_layout:LinearLayout share_layout:LinearLayout",
            "overviewmediapreview toolbar:Toolbar imgPreview:ImageView VideoPreviewPlayButton:ImageView emojiButton:ImageView input:EmojiEditText send:FloatingActionButton main_activity_root_view:ViewGroup",
            "pager_item iv:UCropView VideoPreviewPlayButton:ImageView video_preview:JCVideoPlayer caption:TextView",
            "popup_notification message_type:ImageView message_image:ImageView message_text:TextView message_sender:TextView main_activity_root_view:ViewGroup locationview:MapItemView cross:ImageView view:View record_panel:View recording_time_text:TextView slideText:View slideToCancelTextView:TextView emojiButton:ImageView cameraButtonWrapper:View attachButtonWrapper:View send:SendButton curtain:LinearLayout input:EmojiEditText",
            "roomuser_list tv_nickname:EmojiTextView tv_status:EmojiTextView conver_avatar:ImageView isadmin:TextView isblocked:TextView",
            "simchange sameno:Button changeno:Button",
            "simple_list_item_1 text1:TextView",
            "snippet_item1 text:TextView",
            "snippet_item2 textSeparator:TextView",
            "solid_color_item ",
            "tab_custom_icon tab_icon:ImageView tab_badge:TextView tab_title:TextView",
            "team_category_item label_title:TextView tv_unread_count:TextView avatar_image:ImageView",
            "team_list_item android_gridview_text:TextView android_gridview_image:ImageView custom_adapter_add_checkbox:SmoothCheckBox grid_rel:RelativeLayout",
            "view_comments_item avatar_image:CircularImageView label_name:TextView label_date_time:TextView label_delete:TextView label_comment:EmojiTextView delete_layout:LinearLayout",
            "view_incoming_image_message tv_time:TextView tv_date:TextView sender_text:EmojiTextView usericon:ImageView iv_image:ImageView iv_play:ImageView iv_download:ImageView caption:EmojiTextView time_back:RelativeLayout sending_progress:View tv_progress:TextView",
            "view_incoming_location tv_time:TextView tv_date:TextView sending_progress:View map:MapView tv_location_name:TextView tv_address:TextView sender_text:EmojiTextView usericon:ImageView",
            "view_incoming_plain_text tv_time:TextView tv_date:TextView reply_map:MapView sender_text:EmojiTextView tv_message:EmojiTextView usericon:ImageView reply_layout:View reply_sender:TextView reply_text:EmojiTextView reply_type:ImageView reply_image:ImageView sending_progress:View",
            "view_likes_item avatar_image:CircularImageView label_name:TextView",
            "view_outgoing_image_message tv_time:TextView tv_date:TextView sender_text:EmojiTextView usericon:ImageView iv_image:ImageView iv_play:ImageView iv_download:ImageView caption:EmojiTextView time_back:RelativeLayout sending_progress:View tv_progress:TextView msg_status:ImageView failed_icon:ImageView",
            "view_outgoing_location tv_time:TextView tv_date:TextView sending_progress:View msg_status:ImageView failed_icon:ImageView map:MapView tv_location_name:TextView tv_address:TextView sender_text:EmojiTextView usericon:ImageView",
            "view_outgoing_plain_text tv_time:TextView tv_date:TextView reply_map:MapView sender_text:EmojiTextView tv_message:EmojiTextView usericon:ImageView reply_layout:View reply_sender:TextView reply_text:EmojiTextView reply_type:ImageView reply_image:ImageView sending_progress:View msg_status:ImageView failed_icon:ImageView",
            "view_text_item tv_time:TextView tv_date:TextView tv_message:EmojiTextView"
    };

    private static final Class<?>[] TYPES = {
            AppBarLayout.class, AppCompatImageView.class, AspectFrameLayout.class, BadgeTabLayout.class,
            Button.class, CardView.class, CheckBox.class, CircularImageView.class, ClearAutoCompleteTextView.class,
            CountryCodePicker.class, CustomViewPager.class, DrawerLayout.class, EditText.class, EmojiEditText.class,
            EmojiTextView.class, FloatingActionButton.class, FrameLayout.class, GridView.class, HeaderView.class,
            ImageView.class, InkPageIndicator.class, JCVideoPlayer.class, LinearLayout.class, ListView.class,
            LoadMoreGridView.class, LoadMoreListView.class, LocationMessageView.class, MapItemView.class,
            MapView.class, MediaItemView.class, NewEmojiTextInputEditText.class, NonSwipeableViewPager.class,
            PagerIndicator.class, PausePlayButton.class, PhotoView.class, PinEditText.class, PlayerControlView.class,
            ProgressBar.class, RecyclerView.class, RelativeLayout.class, ReplyItemView.class, ScrollView.class,
            SendButton.class, SliderLayout.class, SmoothCheckBox.class, SwipeRefreshLayout.class, SwitchCompat.class,
            TextInputEditText.class, TextInputLayout.class, TextView.class, Toolbar.class, UCropView.class,
            VideoView.class, View.class, ViewGroup.class, ViewPager.class, WebView.class
    };

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = host.setup().get();
        Map<String, Class<?>> types = new HashMap<>();
        for (Class<?> type : TYPES) {
            types.put(type.getSimpleName(), type);
        }

        List<String> faults = new ArrayList<>();
        for (String row : LAYOUTS) {
            String[] parts = row.split(" ");
            String layout = parts[0];
            ViewGroup parent = new FrameLayout(activity);
            try {
                // Attached, as message views inflate their <merge> layouts into themselves.
                activity.getLayoutInflater().inflate(id(activity, "layout", layout), parent, true);
            } catch (RuntimeException e) {
                faults.add(layout + " does not inflate: " + e);
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                String name = parts[i].substring(0, parts[i].indexOf(':'));
                Class<?> type = types.get(parts[i].substring(parts[i].indexOf(':') + 1));
                View view = name.equals("*") ? parent.getChildAt(0)
                        : parent.findViewById(id(activity, "id", name));
                if (view == null) {
                    faults.add(layout + " has no " + name);
                } else if (!type.isInstance(view)) {
                    faults.add(layout + ": " + name + " is a " + view.getClass().getName()
                            + ", not a " + type.getSimpleName());
                }
            }
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private static int id(AppCompatActivity activity, String kind, String name) {
        return activity.getResources().getIdentifier(name, kind, activity.getPackageName());
    }
}
