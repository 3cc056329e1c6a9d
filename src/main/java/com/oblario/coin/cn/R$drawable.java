/*
 * Declares one public static final int per drawable name, so other code can refer to each drawable
 * through a compile-time constant instead of a string. The class has no methods and no mutable
 * state, so nothing here depends on the order of calls. The 335 values form one unbroken run from
 * 0x7f070001 to 0x7f07014f, rising by exactly one per field in declaration order. The fields
 * themselves are declared in ascending character order of their names. Each value is distinct only
 * because that run has no gaps and no repeats, so any edit has to keep both the name order and the
 * one-step numbering intact.
 */
package com.oblario.coin.cn;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies the
 * default one, but every member is static and no instance is ever needed. Every field is a
 * constant variable initialised with a literal, so the compiler copies its value into each class
 * that reads it. Changing a number here therefore does not reach those classes until they are
 * recompiled too. Because the fields are constants, they can also serve as case labels in a switch
 * statement.
 */
public final class R$drawable {
    /**
     * This is the start of the run. The top 16 bits are 0x7f07 for every field in the class, and
     * the low 16 bits start at 0x0001 here. A field's value follows from its position: the nth
     * constant declared holds 0x7f070000 + n. For example, btn_agree is the 96th field and holds
     * 0x7f070060, and 0x60 is 96.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070001;
    public static final int abc_action_bar_item_background_material = 0x7f070002;
    public static final int abc_btn_borderless_material = 0x7f070003;
    public static final int abc_btn_check_material = 0x7f070004;
    /**
     * Names are ordered by comparing characters one at a time, not by numeric value. The suffixes
     * _000 and _015 stay in numeric order here only because they are zero-padded to the same
     * width. Each field's value still comes from its position alone, so
     * abc_btn_check_to_on_mtrl_015 is one more than abc_btn_check_to_on_mtrl_000.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070005;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070006;
    public static final int abc_btn_colored_material = 0x7f070007;
    public static final int abc_btn_default_mtrl_shape = 0x7f070008;
    public static final int abc_btn_radio_material = 0x7f070009;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000a;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000b;
    /**
     * The five-digit suffixes 00001 and 00012 keep numeric order for the same reason: both have
     * the same width. They follow the radio names because 's' sorts after 'r' at the first
     * character where the names differ.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000c;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000d;
    public static final int abc_cab_background_internal_bg = 0x7f07000e;
    public static final int abc_cab_background_top_material = 0x7f07000f;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070010;
    public static final int abc_control_background_material = 0x7f070011;
    public static final int abc_dialog_material_background = 0x7f070012;
    public static final int abc_edit_text_material = 0x7f070013;
    public static final int abc_ic_ab_back_material = 0x7f070014;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070015;
    public static final int abc_ic_clear_material = 0x7f070016;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070017;
    public static final int abc_ic_go_search_api_material = 0x7f070018;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070019;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001a;
    public static final int abc_ic_menu_overflow_material = 0x7f07001b;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001c;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001d;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_search_api_material = 0x7f07001f;
    /**
     * Star sizes are grouped by colour before half, not by size. abc_ic_star_black_48dp
     * (0x7f070022) comes before abc_ic_star_half_black_16dp (0x7f070023) because 'b' sorts before
     * 'h'. Neighbouring values therefore do not imply related drawables, so each one should be
     * reached through its own field, never by adding an offset to another.
     */
    public static final int abc_ic_star_black_16dp = 0x7f070020;
    public static final int abc_ic_star_black_36dp = 0x7f070021;
    public static final int abc_ic_star_black_48dp = 0x7f070022;
    public static final int abc_ic_star_half_black_16dp = 0x7f070023;
    public static final int abc_ic_star_half_black_36dp = 0x7f070024;
    public static final int abc_ic_star_half_black_48dp = 0x7f070025;
    public static final int abc_ic_voice_search_api_material = 0x7f070026;
    public static final int abc_item_background_holo_dark = 0x7f070027;
    public static final int abc_item_background_holo_light = 0x7f070028;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070029;
    public static final int abc_list_focused_holo = 0x7f07002a;
    public static final int abc_list_longpressed_holo = 0x7f07002b;
    public static final int abc_list_pressed_holo_dark = 0x7f07002c;
    public static final int abc_list_pressed_holo_light = 0x7f07002d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f07002f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070030;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070031;
    public static final int abc_list_selector_holo_dark = 0x7f070032;
    public static final int abc_list_selector_holo_light = 0x7f070033;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070034;
    public static final int abc_popup_background_mtrl_mult = 0x7f070035;
    public static final int abc_ratingbar_indicator_material = 0x7f070036;
    public static final int abc_ratingbar_material = 0x7f070037;
    public static final int abc_ratingbar_small_material = 0x7f070038;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003d;
    public static final int abc_seekbar_thumb_material = 0x7f07003e;
    public static final int abc_seekbar_tick_mark_material = 0x7f07003f;
    public static final int abc_seekbar_track_material = 0x7f070040;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070041;
    public static final int abc_spinner_textfield_background_material = 0x7f070042;
    public static final int abc_switch_thumb_material = 0x7f070043;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070044;
    public static final int abc_tab_indicator_material = 0x7f070045;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070046;
    public static final int abc_text_cursor_material = 0x7f070047;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070048;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070049;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f07004a;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004b;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004c;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_material = 0x7f070052;
    /**
     * This is the last of the abc_ names, at 0x7f070053. The acb_ names come next because the
     * prefixes first differ at their second character, and 'b' (0x62) sorts before 'c' (0x63).
     */
    public static final int abc_vector_test = 0x7f070053;
    public static final int acb_adadapter_settings = 0x7f070054;
    public static final int acb_expressad_native_ad_button = 0x7f070055;
    public static final int acb_expressad_native_white_background = 0x7f070056;
    public static final int acb_interstitialads_adratingbar = 0x7f070057;
    public static final int acb_interstitialads_shape_action_button_bg = 0x7f070058;
    public static final int acb_interstitialads_svg_image_rim = 0x7f070059;
    /**
     * accelerate_name_icon (0x7f07005b) sorts before accelerating_name_icon (0x7f07005c) because
     * the two names first differ at 'e' versus 'i'. It does not matter which name is longer.
     */
    public static final int accelerate_icon = 0x7f07005a;
    public static final int accelerate_name_icon = 0x7f07005b;
    public static final int accelerating_name_icon = 0x7f07005c;
    public static final int adcorner = 0x7f07005d;
    public static final int bg_age_limit = 0x7f07005e;
    public static final int bg_springstyle = 0x7f07005f;
    public static final int btn_agree = 0x7f070060;
    public static final int btn_disagree = 0x7f070061;
    /**
     * button_03_pressed comes right after button_03 because a name that is a prefix of another
     * sorts first. selector_button_03, further down at 0x7f070109, is a separate constant with its
     * own distinct value, not an alias of button_03 (0x7f070064).
     */
    public static final int button_01 = 0x7f070062;
    public static final int button_02 = 0x7f070063;
    public static final int button_03 = 0x7f070064;
    public static final int button_03_pressed = 0x7f070065;
    public static final int button_flash = 0x7f070066;
    public static final int button_flash_effect7 = 0x7f070067;
    public static final int cash_center_blue_granule = 0x7f070068;
    public static final int cash_center_blurred_blue_granule = 0x7f070069;
    public static final int cash_center_blurred_spin_bg = 0x7f07006a;
    public static final int cash_center_flash_light = 0x7f07006b;
    public static final int cash_center_loading_failed = 0x7f07006c;
    public static final int cash_center_radius_fbe6bd = 0x7f07006d;
    public static final int cash_center_spin_bg = 0x7f07006e;
    public static final int cash_center_spin_button_content = 0x7f07006f;
    /**
     * Each shorter name again precedes the longer names it prefixes. The run goes content
     * (0x7f07006f), then content_cn, then content_wait_reward, then content_wait_reward_no
     * (0x7f070072), one step per name.
     */
    public static final int cash_center_spin_button_content_cn = 0x7f070070;
    public static final int cash_center_spin_button_content_wait_reward = 0x7f070071;
    public static final int cash_center_spin_button_content_wait_reward_no = 0x7f070072;
    public static final int cash_center_spin_button_light_1 = 0x7f070073;
    public static final int cash_center_spin_button_light_2 = 0x7f070074;
    public static final int cash_center_spin_button_ring = 0x7f070075;
    public static final int cash_center_spin_pointer = 0x7f070076;
    public static final int cash_center_spin_ring = 0x7f070077;
    public static final int cash_center_title = 0x7f070078;
    public static final int cash_wheel_back_bg = 0x7f070079;
    public static final int cash_wheel_hand = 0x7f07007a;
    public static final int coin_icon = 0x7f07007b;
    public static final int custom_toast_layout_bg = 0x7f07007c;
    public static final int default_head_icon = 0x7f07007d;
    public static final int farm_bottom_bg = 0x7f07007e;
    public static final int farm_pig_grade_bg = 0x7f07007f;
    public static final int free_pig_value_quickly_icon = 0x7f070080;
    public static final int gdpr_agree_button_normal = 0x7f070081;
    public static final int gdpr_agree_button_pressed = 0x7f070082;
    public static final int gdpr_agree_button_selector = 0x7f070083;
    public static final int goldeneye_test_ad_icon = 0x7f070084;
    public static final int goldeneye_test_ad_image = 0x7f070085;
    public static final int guide_first_arrow_icon = 0x7f070086;
    public static final int guide_first_text_icon = 0x7f070087;
    public static final int guide_forth_text_icon = 0x7f070088;
    public static final int guide_hand_icon = 0x7f070089;
    public static final int guide_light_icon = 0x7f07008a;
    public static final int guide_one_pig_mask_icon = 0x7f07008b;
    public static final int guide_pig = 0x7f07008c;
    public static final int guide_pig_name_text_icon = 0x7f07008d;
    public static final int guide_play_bg = 0x7f07008e;
    public static final int guide_play_icon = 0x7f07008f;
    public static final int guide_play_press_icon = 0x7f070090;
    public static final int guide_reward_coin_icon = 0x7f070091;
    public static final int guide_second_text_icon = 0x7f070092;
    public static final int guide_star = 0x7f070093;
    public static final int guide_third_text_icon = 0x7f070094;
    public static final int guide_title_icon = 0x7f070095;
    public static final int guide_two_pig_mask_icon = 0x7f070096;
    public static final int help_bg = 0x7f070097;
    public static final int help_how = 0x7f070098;
    public static final int help_title = 0x7f070099;
    public static final int ic_announcement = 0x7f07009a;
    /**
     * ic_back (0x7f07009b) precedes ic_back_2 (0x7f07009c), following the same rule that a prefix
     * sorts before its extensions.
     */
    public static final int ic_back = 0x7f07009b;
    public static final int ic_back_2 = 0x7f07009c;
    public static final int ic_close = 0x7f07009d;
    public static final int ic_delete = 0x7f07009e;
    /**
     * ic_launcher sits at 0x7f07009f, with its _background and _foreground variants taking the
     * next two values. Here too 'b' sorts before 'f'.
     */
    public static final int ic_launcher = 0x7f07009f;
    public static final int ic_launcher_background = 0x7f0700a0;
    public static final int ic_launcher_foreground = 0x7f0700a1;
    public static final int ic_no_account = 0x7f0700a2;
    public static final int ic_settings = 0x7f0700a3;
    public static final int image_bound_bg = 0x7f0700a4;
    public static final int img_age_limit_tip = 0x7f0700a5;
    public static final int img_earn_coin_title = 0x7f0700a6;
    public static final int img_health_tip = 0x7f0700a7;
    public static final int img_wallet = 0x7f0700a8;
    public static final int invitation_code_editor_bg = 0x7f0700a9;
    public static final int lib_adcorner_leftbottom = 0x7f0700aa;
    public static final int lib_adcorner_lefttop = 0x7f0700ab;
    public static final int lib_native_ad_arrow = 0x7f0700ac;
    public static final int lib_native_fullad_arrow = 0x7f0700ad;
    public static final int lib_native_fullad_button = 0x7f0700ae;
    public static final int lib_native_fullad_button_normal = 0x7f0700af;
    public static final int lib_native_fullad_button_pressed = 0x7f0700b0;
    public static final int lib_native_fullad_close = 0x7f0700b1;
    public static final int lib_native_fullad_close_normal = 0x7f0700b2;
    public static final int lib_native_fullad_close_pressed = 0x7f0700b3;
    public static final int lib_native_fullad_image = 0x7f0700b4;
    public static final int light = 0x7f0700b5;
    public static final int lottery_back_icon = 0x7f0700b6;
    public static final int lottery_background = 0x7f0700b7;
    public static final int lottery_icon = 0x7f0700b8;
    public static final int lottery_time_counter_background = 0x7f0700b9;
    public static final int lottery_title_image = 0x7f0700ba;
    /**
     * Nested prefixes keep the one-step climb. notification_bg (0x7f0700bc) is followed by
     * notification_bg_low (0x7f0700bd), then by the two _low_ variants, and only after those by
     * notification_bg_normal (0x7f0700c0). This works because '_' (0x5f) sorts before any
     * lowercase letter.
     */
    public static final int notification_action_background = 0x7f0700bb;
    public static final int notification_bg = 0x7f0700bc;
    public static final int notification_bg_low = 0x7f0700bd;
    public static final int notification_bg_low_normal = 0x7f0700be;
    public static final int notification_bg_low_pressed = 0x7f0700bf;
    public static final int notification_bg_normal = 0x7f0700c0;
    public static final int notification_bg_normal_pressed = 0x7f0700c1;
    public static final int notification_icon_background = 0x7f0700c2;
    public static final int notification_template_icon_bg = 0x7f0700c3;
    public static final int notification_template_icon_low_bg = 0x7f0700c4;
    public static final int notification_tile_bg = 0x7f0700c5;
    public static final int notify_panel_notification_icon_bg = 0x7f0700c6;
    /**
     * The numbered pig names are not in numeric order. pig_1 sits at 0x7f0700c7, and pig_10
     * through pig_19 follow it, because at the fifth character '1' sorts before '2'. pig_2
     * therefore holds 0x7f0700d2, which is pig_1 + 11. Adding 1 to pig_1's value gives pig_10's
     * value, not pig_2's.
     */
    public static final int pig_1 = 0x7f0700c7;
    public static final int pig_10 = 0x7f0700c8;
    public static final int pig_11 = 0x7f0700c9;
    public static final int pig_12 = 0x7f0700ca;
    public static final int pig_13 = 0x7f0700cb;
    public static final int pig_14 = 0x7f0700cc;
    public static final int pig_15 = 0x7f0700cd;
    public static final int pig_16 = 0x7f0700ce;
    public static final int pig_17 = 0x7f0700cf;
    public static final int pig_18 = 0x7f0700d0;
    public static final int pig_19 = 0x7f0700d1;
    /**
     * pig_2 is immediately followed by pig_20 through pig_29. The single-digit names only reach
     * pig_9 at 0x7f0700e6.
     */
    public static final int pig_2 = 0x7f0700d2;
    public static final int pig_20 = 0x7f0700d3;
    public static final int pig_21 = 0x7f0700d4;
    public static final int pig_22 = 0x7f0700d5;
    public static final int pig_23 = 0x7f0700d6;
    public static final int pig_24 = 0x7f0700d7;
    public static final int pig_25 = 0x7f0700d8;
    public static final int pig_26 = 0x7f0700d9;
    public static final int pig_27 = 0x7f0700da;
    public static final int pig_28 = 0x7f0700db;
    public static final int pig_29 = 0x7f0700dc;
    public static final int pig_3 = 0x7f0700dd;
    public static final int pig_30 = 0x7f0700de;
    public static final int pig_31 = 0x7f0700df;
    public static final int pig_32 = 0x7f0700e0;
    public static final int pig_4 = 0x7f0700e1;
    public static final int pig_5 = 0x7f0700e2;
    public static final int pig_6 = 0x7f0700e3;
    public static final int pig_7 = 0x7f0700e4;
    public static final int pig_8 = 0x7f0700e5;
    /**
     * This closes the 32 numbered pig constants, which occupy 0x7f0700c7 to 0x7f0700e6 without
     * gaps. pig_farm_bg follows because '9' (0x39) sorts before 'f' (0x66).
     */
    public static final int pig_9 = 0x7f0700e6;
    public static final int pig_farm_bg = 0x7f0700e7;
    public static final int pig_farm_bg_blur = 0x7f0700e8;
    public static final int pig_farm_splash_icon = 0x7f0700e9;
    public static final int pig_sty_icon = 0x7f0700ea;
    public static final int pig_value_and_speed_bg = 0x7f0700eb;
    public static final int pig_value_icon = 0x7f0700ec;
    public static final int play_way_icon = 0x7f0700ed;
    public static final int play_way_name_icon = 0x7f0700ee;
    public static final int popup_title_bg = 0x7f0700ef;
    /**
     * The suffixes _01 and _02 are zero-padded, so their character order matches their numeric
     * order.
     */
    public static final int privacy_icon_01 = 0x7f0700f0;
    public static final int privacy_icon_02 = 0x7f0700f1;
    public static final int profile_bg = 0x7f0700f2;
    public static final int profile_ic_coin = 0x7f0700f3;
    public static final int profile_ic_collectgold = 0x7f0700f4;
    public static final int profile_ic_copy = 0x7f0700f5;
    public static final int profile_ic_invite = 0x7f0700f6;
    public static final int profile_ic_money = 0x7f0700f7;
    public static final int profile_ic_wallet = 0x7f0700f8;
    public static final int profile_ic_withdraw = 0x7f0700f9;
    public static final int profile_share_rewards_bg = 0x7f0700fa;
    public static final int profile_txt_invite = 0x7f0700fb;
    public static final int profile_txt_wallet = 0x7f0700fc;
    public static final int profile_txt_withdraw = 0x7f0700fd;
    public static final int prop_coin_icon = 0x7f0700fe;
    public static final int prop_pig_value = 0x7f0700ff;
    public static final int quickly_buy_icon = 0x7f070100;
    public static final int quickly_recycler_icon = 0x7f070101;
    public static final int reward_big_coin_icon = 0x7f070102;
    public static final int reward_big_pig_value_icon = 0x7f070103;
    public static final int reward_close_icon = 0x7f070104;
    public static final int reward_coin_icon = 0x7f070105;
    public static final int reward_double_text_icon = 0x7f070106;
    public static final int reward_light_icon = 0x7f070107;
    public static final int reward_star_icon = 0x7f070108;
    /**
     * selector_button_03 is placed by its own first character 's' and not next to button_03. Its
     * value, 0x7f070109, differs from button_03's.
     */
    public static final int selector_button_03 = 0x7f070109;
    public static final int settings_bind_account = 0x7f07010a;
    public static final int settings_ic_arrow = 0x7f07010b;
    public static final int settings_invitation_code = 0x7f07010c;
    public static final int settings_modify_information = 0x7f07010d;
    public static final int settings_title = 0x7f07010e;
    public static final int settings_title_bg = 0x7f07010f;
    public static final int shape_accelerate_times_bg = 0x7f070110;
    public static final int shape_bg_last_times = 0x7f070111;
    public static final int shape_cd3027_radius = 0x7f070112;
    public static final int shape_farm_coin_bg = 0x7f070113;
    public static final int shape_store_list_item_background = 0x7f070114;
    public static final int shape_store_list_item_level_background = 0x7f070115;
    public static final int shape_task_finished = 0x7f070116;
    public static final int sound_setting_button_background = 0x7f070117;
    public static final int splash = 0x7f070118;
    public static final int splash_bg_icon = 0x7f070119;
    public static final int splash_spring = 0x7f07011a;
    public static final int store_close = 0x7f07011b;
    public static final int store_dialog_fragment_background = 0x7f07011c;
    public static final int store_icon = 0x7f07011d;
    public static final int store_name_icon = 0x7f07011e;
    public static final int store_pig_list_avatar_default = 0x7f07011f;
    public static final int store_pig_list_button_background_blue = 0x7f070120;
    public static final int store_pig_list_button_background_gray = 0x7f070121;
    public static final int store_pig_list_button_background_yellow = 0x7f070122;
    public static final int store_pig_list_button_lock_icon = 0x7f070123;
    public static final int store_pig_list_item_coin_gray = 0x7f070124;
    public static final int store_pig_list_item_coin_yellow = 0x7f070125;
    public static final int store_pig_list_item_diamond_blue = 0x7f070126;
    public static final int store_pig_list_item_diamond_gray = 0x7f070127;
    public static final int store_top_decorate = 0x7f070128;
    /**
     * style4_ and style5_ sort before style_1_ because the digits '4' and '5' (0x34, 0x35) come
     * before '_' (0x5f). As a result, style_1_bg lands at 0x7f07012d, just after
     * style5_image_bound_bg at 0x7f07012c.
     */
    public static final int style4_image_bound_bg = 0x7f070129;
    public static final int style5_ad_corner = 0x7f07012a;
    public static final int style5_button_bg = 0x7f07012b;
    public static final int style5_image_bound_bg = 0x7f07012c;
    public static final int style_1_bg = 0x7f07012d;
    public static final int style_1_close = 0x7f07012e;
    public static final int style_1_rope = 0x7f07012f;
    public static final int style_2_bg = 0x7f070130;
    public static final int style_2_close = 0x7f070131;
    public static final int task_bg = 0x7f070132;
    public static final int task_checkin_bg = 0x7f070133;
    public static final int task_core_bg = 0x7f070134;
    public static final int task_ic_checkin_mark = 0x7f070135;
    public static final int task_ic_coin_check_in = 0x7f070136;
    public static final int task_ic_coin_small = 0x7f070137;
    public static final int task_ic_collect = 0x7f070138;
    public static final int task_ic_gift = 0x7f070139;
    public static final int task_ic_gift_tips = 0x7f07013a;
    public static final int task_ic_uncollected = 0x7f07013b;
    public static final int task_ic_video = 0x7f07013c;
    /**
     * task_icon (0x7f07013d) comes after task_ic_video (0x7f07013c) because at the eighth
     * character '_' (0x5f) sorts before 'o' (0x6f).
     */
    public static final int task_icon = 0x7f07013d;
    public static final int task_name_icon = 0x7f07013e;
    public static final int task_progress_back = 0x7f07013f;
    public static final int task_progress_fore = 0x7f070140;
    public static final int task_progress_full = 0x7f070141;
    public static final int task_scrollbar = 0x7f070142;
    /**
     * Each tab has an _off and an _on name. _off comes first because at their first differing
     * character 'f' sorts before 'n'.
     */
    public static final int task_tab_01_off = 0x7f070143;
    public static final int task_tab_01_on = 0x7f070144;
    public static final int task_tab_02_off = 0x7f070145;
    public static final int task_tab_02_on = 0x7f070146;
    public static final int tooltip_frame_dark = 0x7f070147;
    public static final int tooltip_frame_light = 0x7f070148;
    public static final int video_play_icon = 0x7f070149;
    public static final int wallet_bg = 0x7f07014a;
    public static final int wallet_getmoney_bg = 0x7f07014b;
    /**
     * wallet_getmoney_bg1 follows wallet_getmoney_bg directly, as the prefix rule requires. Their
     * values differ by one.
     */
    public static final int wallet_getmoney_bg1 = 0x7f07014c;
    public static final int wallet_ic_coin = 0x7f07014d;
    public static final int wallet_list_bg = 0x7f07014e;
    /**
     * This ends the run at 0x7f07014f, the 335th value, since 0x14f is 335. Inserting a name at
     * its sorted place earlier in the list while keeping the one-step run means raising every
     * later value by one. A value at or below 0x7f07014f reused out of sequence would collide with
     * an existing constant.
     */
    public static final int work_icon = 0x7f07014f;
}
