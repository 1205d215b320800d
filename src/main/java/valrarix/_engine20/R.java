package valrarix._engine20;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
    	public static final int color_picker_frame=0x7f020000;
        public static final int color_picker_hues=0x7f020001;
        public static final int fifty_percent_black=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int preferencecolor_swatch=0x7f020004;
        public static final int promo_back=0x7f020005;
        public static final int promo_back_tile=0x7f020006;
        public static final int promo_title=0x7f020007;
        public static final int smoke=0x7f020008;
        public static final int thumbnail=0x7f020009;
        public static final int twentyfive_percent_black=0x7f02000a;
    }
    
    public static final class id {
        public static final int ButtonLayoutBottom=0x7f070022;
        public static final int LinearLayout01=0x7f070036;
        public static final int SliderBar=0x7f070038;
        public static final int SliderLabelCenter=0x7f070035;
        public static final int SliderLabelLeft=0x7f070037;
        public static final int SliderLabelRight=0x7f070039;
        public static final int TextView01=0x7f070013;
        public static final int TextView02=0x7f070008;
        public static final int TextView03=0x7f070009;
        public static final int TextView04=0x7f07000a;
        public static final int TextView05=0x7f07000b;
        public static final int TextView06=0x7f070006;
        public static final int alpha=0x7f070004;
        public static final int button_1=0x7f070023;
        public static final int button_2=0x7f070024;
        public static final int button_3=0x7f070025;
        public static final int button_4=0x7f070026;
        public static final int button_5=0x7f070027;
        public static final int button_close=0x7f07000e;
        public static final int button_settings=0x7f070012;
        public static final int button_takeme=0x7f07000c;
        public static final int button_upgrade=0x7f07000d;
        public static final int button_web=0x7f070030;
        public static final int buttons_linearlayout=0x7f07002f;
        public static final int gamesurfaceview=0x7f070021;
        public static final int horizlayout=0x7f070032;
        public static final int horizlayout2=0x7f070033;
        public static final int horizlayout3=0x7f070034;
        public static final int howto_description=0x7f070007;
        public static final int howto_landscape_column1=0x7f070010;
        public static final int howto_landscape_column2=0x7f070011;
        public static final int howto_landscape_columncontainer=0x7f07000f;
        public static final int howto_linearlayout=0x7f070005;
        public static final int hue=0x7f070001;
        public static final int label_main=0x7f070016;
        public static final int label_summary=0x7f070017;
        public static final int linearLayout1=0x7f070019;
        public static final int main_summary_layout=0x7f070015;
        public static final int preview=0x7f070000;
        public static final int promolayout_close=0x7f070020;
        public static final int promolayout_game=0x7f07001e;
        public static final int promolayout_setwallpaper=0x7f07001c;
        public static final int promolayout_share=0x7f07001f;
        public static final int promolayout_title=0x7f07001a;
        public static final int promolayout_trailer=0x7f07001d;
        public static final int saturation=0x7f070002;
        public static final int swatch=0x7f070018;
        public static final int textView1=0x7f07001b;
        public static final int upsell_bullet1=0x7f07002a;
        public static final int upsell_bullet2=0x7f07002b;
        public static final int upsell_bullet3=0x7f07002c;
        public static final int upsell_bullet4=0x7f07002d;
        public static final int upsell_bullet5=0x7f07002e;
        public static final int upsell_desc=0x7f070029;
        public static final int upsell_header=0x7f070028;
        public static final int upsell_title=0x7f070031;
        public static final int value=0x7f070003;
        public static final int widget_frame=0x7f070014;
    }
    
    public static final class layout{
    	public static final int color_picker=0x7f030000;
        public static final int howto=0x7f030001;
        public static final int howto_landscape=0x7f030002;
        public static final int howto_nook=0x7f030003;
        public static final int howto_nosupport=0x7f030004;
        public static final int preferencecolor_layout=0x7f030005;
        public static final int promo_landscape=0x7f030006;
        public static final int promo_portrait=0x7f030007;
        public static final int testactivitylayout=0x7f030008;
        public static final int upsell=0x7f030009;
        public static final int upsell_landscape=0x7f03000a;
        public static final int value_slider=0x7f03000b;
    }
    
    public static final class raw {
    	public static final int animblended_vs=0x7f050000;
        public static final int bstrike=0x7f050001;
        public static final int bstrike_etc1=0x7f050002;
        public static final int cloud=0x7f050003;
        public static final int cloud_etc1=0x7f050004;
        public static final int default_ps=0x7f050005;
        public static final int depth_ps=0x7f050006;
        public static final int depth_vs=0x7f050007;
        public static final int flats=0x7f050008;
        public static final int flats_ps=0x7f050009;
        public static final int particle_basic_ps=0x7f05000a;
        public static final int particle_basic_vs=0x7f05000b;
        public static final int particle_oriented_vs=0x7f05000c;
        public static final int plane_16x16=0x7f05000d;
        public static final int plane_rendertarget=0x7f05000e;
        public static final int plane_xz_1x1=0x7f05000f;
        public static final int points_ps=0x7f050010;
        public static final int points_vs=0x7f050011;
        public static final int ricochet=0x7f050012;
        public static final int ricochet_etc1=0x7f050013;
        public static final int scroll_vs=0x7f050014;
        public static final int shield=0x7f050015;
        public static final int shield_comp_ps=0x7f050016;
        public static final int shield_d_etc1=0x7f050017;
        public static final int shield_ps=0x7f050018;
        public static final int shield_s_etc1=0x7f050019;
        public static final int shield_vs=0x7f05001a;
        public static final int simple_ps=0x7f05001b;
        public static final int simple_vs=0x7f05001c;
        public static final int skybase=0x7f05001d;
        public static final int skybase_etc1=0x7f05001e;
        public static final int smoke_1x1=0x7f05001f;
        public static final int sol_theme=0x7f050020;
        public static final int spark_etc1=0x7f050021;
        public static final int terrain=0x7f050022;
        public static final int terrain_etc1=0x7f050023;
        public static final int tint_ps=0x7f050024;
    }

    public static final class string {
    	 public static final int color_dialog_title=0x7f060000;
         public static final int color_h=0x7f060001;
         public static final int color_s=0x7f060002;
         public static final int color_v=0x7f060003;
         public static final int color_a=0x7f060004;
         public static final int howto_title=0x7f060005;
         public static final int howto_text1=0x7f060006;
         public static final int howto_text1_paid=0x7f060007;
         public static final int howto_text2=0x7f060008;
         public static final int howto_text3=0x7f060009;
         public static final int howto_text4=0x7f06000a;
         public static final int howto_text5=0x7f06000b;
         public static final int howto_takeme=0x7f06000d;
         public static final int howto_getdonation=0x7f06000c;
         public static final int howto_close=0x7f06000e;
         public static final int howto_nosupport=0x7f06000f;
         public static final int howto_nosupport_title=0x7f060010;
         public static final int howto_nook_title=0x7f060011;
         public static final int howto_nook_description=0x7f060012;
         public static final int howto_nook_how1=0x7f060013;
         public static final int howto_nook_how2=0x7f060014;
         public static final int howto_nook_how3=0x7f060015;
         public static final int howto_nook_takeme=0x7f060016;
         public static final int howto_nook_settings=0x7f060017;
         public static final int howto_nook_close=0x7f060018;
         public static final int upsell_title=0x7f060019;
         public static final int upsell_getfull=0x7f06001a;
         public static final int upsell_visitwebpage=0x7f06001b;
         public static final int upsell_close=0x7f06001c;
         public static final int app_name_paid=0x7f06001d;
         public static final int app_name=0x7f06001e;
         public static final int app_description=0x7f06001f;
         public static final int pref_enablesensor=0x7f060023;
         public static final int pref_enablesensor_desc=0x7f060024;
         public static final int more=0x7f060026;
         public static final int less=0x7f060025;
         public static final int slow=0x7f060027;
         public static final int fast=0x7f060028;
         public static final int left=0x7f060029;
         public static final int right=0x7f06002a;
         public static final int up=0x7f06002b;
         public static final int down=0x7f06002c;
         public static final int dim=0x7f06002d;
         public static final int bright=0x7f06002e;
         public static final int promo_close=0x7f060030;
         public static final int promo_game=0x7f060032;
         public static final int promo_share=0x7f060031;
         public static final int promo_trailer=0x7f060033;
         public static final int promo_setwallpaper=0x7f060034;
         public static final int promo_selectservice=0x7f060035;
         public static final int promo_sharebody=0x7f060037;
         public static final int promo_hint1=0x7f060038;
         public static final int promo_hint2=0x7f060039;
         public static final int promo_copyright=0x7f06003a;
         public static final int promo_title=0x7f06002f;
         public static final int pref_camera_speed=0x7f060021;
         public static final int pref_camera_speed_desc=0x7f060022;
         public static final int preview_hint=0x7f060020;
         public static final int pref_camera_speed_min=0x7f06003b;
         public static final int pref_camera_speed_max=0x7f06003c;
         public static final int pref_camera_speed_def=0x7f06003d;
         public static final int promo_sharesubject=0x7f060036;
    }
    
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
