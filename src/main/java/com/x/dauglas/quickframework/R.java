package com.x.dauglas.quickframework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /**
         * slider banner indicator
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be a reference to another resource, in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int slider_banner_indicator=0x7f01005e;
        /**
         * slider banner viewpager
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be a reference to another resource, in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int slider_banner_pager=0x7f01005f;
        /**
         * slider banner time interval
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int slider_banner_time_interval=0x7f010060;
        /**
         * Dot radius.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         */
        public static final int dot_radius=0x7f010026;
        /**
         * Dot span.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         */
        public static final int dot_span=0x7f010027;
        /**
         * Dot unselected color.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be an RGB color value, in one of the formats <code>#RGB</code>,
         * <code>#ARGB</code>, <code>#RRGGBB</code>, or <code>#AARRGGBB</code>.
         */
        public static final int dot_unselected_color=0x7f010028;
        /**
         * Dot selected color.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be an RGB color value, in one of the formats <code>#RGB</code>,
         * <code>#ARGB</code>, <code>#RRGGBB</code>, or <code>#AARRGGBB</code>.
         */
        public static final int dot_selected_color=0x7f010029;
        /**
         * gif resource
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         */
        public static final int gif=0x7f010035;
        /**
         * is pause gif
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         */
        public static final int paused=0x7f010036;
        /**
         * theme for gifview
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int gifViewStyle=0x7f010025;
        /**
         * more Action dot radius.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         */
        public static final int more_action_dot_radius=0x7f01003f;
        /**
         * more Action dot span.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         */
        public static final int more_action_dot_span=0x7f010040;
        /**
         * more Action dot color.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be an RGB color value, in one of the formats <code>#RGB</code>,
         * <code>#ARGB</code>, <code>#RRGGBB</code>, or <code>#AARRGGBB</code>.
         */
        public static final int more_action_dot_color=0x7f010041;
        /**
         * ScrollHeaderFrame header's layout.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int scrollheaderframe_header=0x7f01004d;
        /**
         * ScrollHeaderFrame content container layout.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int scrollheaderframe_conent_container=0x7f01004e;
        /**
         * ScrollHeaderFrame footer's layout.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int scrollheaderframe_footer=0x7f01004f;
        /**
         * True if only move header layout.
         *
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int scrollheaderframe_disable=0x7f010050;
    }
    public static final class color {
        public static final int cube_holo_blue_bright=0x7f0d0032;
        public static final int cube_holo_blue_dark=0x7f0d0033;
        public static final int cube_holo_blue_light=0x7f0d0034;
        public static final int cube_holo_green_dark=0x7f0d0035;
        public static final int cube_holo_green_light=0x7f0d0036;
        public static final int cube_holo_orange_dark=0x7f0d0037;
        public static final int cube_holo_orange_light=0x7f0d0038;
        public static final int cube_holo_purple=0x7f0d0039;
        public static final int cube_holo_red_dark=0x7f0d003a;
        public static final int cube_holo_red_light=0x7f0d003b;
        public static final int cube_mints_333333=0x7f0d003c;
        public static final int cube_mints_4d90fe=0x7f0d003d;
        public static final int cube_mints_666666=0x7f0d003e;
        public static final int cube_mints_999999=0x7f0d003f;
        public static final int cube_mints_app_base_background=0x7f0d0040;
        public static final int cube_mints_base_font_color=0x7f0d0041;
        public static final int cube_mints_black=0x7f0d0042;
        public static final int cube_mints_cccccc=0x7f0d0043;
        public static final int cube_mints_f1f1f1=0x7f0d0044;
        public static final int cube_mints_main_color=0x7f0d0045;
        public static final int cube_mints_white=0x7f0d0046;
    }
    public static final class dimen {
        public static final int cube_mints_content_view_padding=0x7f080065;
        public static final int cube_mints_header_height=0x7f080066;
    }
    public static final class drawable {
        public static final int cube_mints_icon_top_back=0x7f020067;
        public static final int cube_mints_update_progressbar=0x7f020068;
    }
    public static final class id {
        public static final int cube_mints_base_block_menu_item_title=0x7f0e006f;
        public static final int cube_mints_base_list_menu_item_title=0x7f0e0078;
        public static final int cube_mints_content_frame_content=0x7f0e0071;
        public static final int cube_mints_content_frame_title_header=0x7f0e0070;
        public static final int cube_views_load_more_default_footer_text_view=0x7f0e0082;
        public static final int fragment_block_menu_block_list=0x7f0e0072;
        public static final int iv_title_bar_left=0x7f0e0074;
        public static final int ly_title_bar_center=0x7f0e0075;
        public static final int ly_title_bar_left=0x7f0e0073;
        public static final int ly_title_bar_right=0x7f0e0077;
        public static final int tv_title_bar_title=0x7f0e0076;
        public static final int update_notification_icon=0x7f0e007a;
        public static final int update_notification_layout=0x7f0e0079;
        public static final int update_notification_progress=0x7f0e007c;
        public static final int update_notification_text=0x7f0e007b;
    }
    public static final class layout {
        public static final int cube_mints_base_block_menu_item=0x7f040020;
        public static final int cube_mints_base_content_frame_with_title_header=0x7f040021;
        public static final int cube_mints_base_fragment_block_menu=0x7f040022;
        public static final int cube_mints_base_header_bar_title=0x7f040023;
        public static final int cube_mints_base_list_menu_item=0x7f040024;
        public static final int cube_mints_update_notify=0x7f040025;
        public static final int cube_views_load_more_default_footer=0x7f040028;
        public static final int pause=0x7f040067;
    }
    public static final class mipmap {
        public static final int pause=0x7f030033;
    }
    public static final class string {
        public static final int app_name=0x7f070033;
        public static final int cube_mints_exit_tip=0x7f07001e;
        public static final int cube_views_load_more_click_to_load_more=0x7f070028;
        public static final int cube_views_load_more_loaded_empty=0x7f070029;
        public static final int cube_views_load_more_loaded_no_more=0x7f07002a;
        public static final int cube_views_load_more_loading=0x7f07002b;
        public static final int pause=0x7f07008a;
        public static final int play=0x7f07008b;
    }
    public static final class style {
        public static final int CubeTheme_NoBackground=0x7f0900a6;
        public static final int CubeTheme_NoTitleFullScreen=0x7f0900a7;
        public static final int CubeTheme_NoWindowAniAndNoTitle=0x7f0900a8;
        public static final int Widget_GifView=0x7f09013b;
    }
    public static final class styleable {
        /**
         * These are the standard attributes that make up a complete theme.
         *
         * <p>Includes the following attributes:</p>
         * <p/>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Attribute</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>{@link #CustomTheme_gifViewStyle com.x.dauglas.quickframework:gifViewStyle}</code></td><td>theme for gifview</td></tr>
         * </table>
         * @see #CustomTheme_gifViewStyle
         */
        public static final int[] CustomTheme = {
                0x7f010025
        };
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#gifViewStyle}
         * attribute's value can be found in the {@link #CustomTheme} array.
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#gifViewStyle
         */
        public static final int CustomTheme_gifViewStyle = 0;
        /**
         * Attributes that can be used with a DotView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Attribute</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>{@link #DotView_dot_radius com.x.dauglas.quickframework:dot_radius}</code></td><td>Dot radius.</td></tr>
         * <tr><td><code>{@link #DotView_dot_span com.x.dauglas.quickframework:dot_span}</code></td><td>Dot span.</td></tr>
         * <tr><td><code>{@link #DotView_dot_unselected_color com.x.dauglas.quickframework:dot_unselected_color}</code></td><td>Dot unselected color.</td></tr>
         * <tr><td><code>{@link #DotView_dot_selected_color com.x.dauglas.quickframework:dot_selected_color}</code></td><td>Dot selected color.</td></tr>
         * </table>
         * @see #DotView_dot_radius
         * @see #DotView_dot_span
         * @see #DotView_dot_unselected_color
         * @see #DotView_dot_selected_color
         */
        public static final int[] DotView = {
                0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029
        };
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#dot_radius}
         * attribute's value can be found in the {@link #DotView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#dot_radius
         */
        public static final int DotView_dot_radius = 0;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#dot_span}
         * attribute's value can be found in the {@link #DotView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#dot_span
         */
        public static final int DotView_dot_span = 1;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#dot_unselected_color}
         * attribute's value can be found in the {@link #DotView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be an RGB color value, in one of the formats <code>#RGB</code>,
         * <code>#ARGB</code>, <code>#RRGGBB</code>, or <code>#AARRGGBB</code>.
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#dot_unselected_color
         */
        public static final int DotView_dot_unselected_color = 2;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#dot_selected_color}
         * attribute's value can be found in the {@link #DotView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be an RGB color value, in one of the formats <code>#RGB</code>,
         * <code>#ARGB</code>, <code>#RRGGBB</code>, or <code>#AARRGGBB</code>.
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#dot_selected_color
         */
        public static final int DotView_dot_selected_color = 3;
        /**
         * Attributes that can be used with a GifView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Attribute</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>{@link #GifView_gif com.x.dauglas.quickframework:gif}</code></td><td>gif resource</td></tr>
         * <tr><td><code>{@link #GifView_paused com.x.dauglas.quickframework:paused}</code></td><td>is pause gif</td></tr>
         * </table>
         * @see #GifView_gif
         * @see #GifView_paused
         */
        public static final int[] GifView = {
                0x7f010034, 0x7f010035, 0x7f010036
        };
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#gif}
         * attribute's value can be found in the {@link #GifView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#gif
         */
        public static final int GifView_gif = 1;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#paused}
         * attribute's value can be found in the {@link #GifView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#paused
         */
        public static final int GifView_paused = 2;
        /**
         * Attributes that can be used with a MoreActionView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Attribute</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>{@link #MoreActionView_more_action_dot_radius com.x.dauglas.quickframework:more_action_dot_radius}</code></td><td>more Action dot radius.</td></tr>
         * <tr><td><code>{@link #MoreActionView_more_action_dot_span com.x.dauglas.quickframework:more_action_dot_span}</code></td><td>more Action dot span.</td></tr>
         * <tr><td><code>{@link #MoreActionView_more_action_dot_color com.x.dauglas.quickframework:more_action_dot_color}</code></td><td>more Action dot color.</td></tr>
         * </table>
         * @see #MoreActionView_more_action_dot_radius
         * @see #MoreActionView_more_action_dot_span
         * @see #MoreActionView_more_action_dot_color
         */
        public static final int[] MoreActionView = {
                0x7f01003f, 0x7f010040, 0x7f010041
        };
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#more_action_dot_radius}
         * attribute's value can be found in the {@link #MoreActionView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#more_action_dot_radius
         */
        public static final int MoreActionView_more_action_dot_radius = 0;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#more_action_dot_span}
         * attribute's value can be found in the {@link #MoreActionView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>dp</code></td><td></td><td></td></tr>
         * <tr><td><code>dip</code></td><td></td><td></td></tr>
         * <tr><td><code>sp</code></td><td></td><td></td></tr>
         * <tr><td><code>pt</code></td><td></td><td></td></tr>
         * <tr><td><code>px</code></td><td></td><td></td></tr>
         * <tr><td><code>mm</code></td><td></td><td></td></tr>
         * <tr><td><code>in</code></td><td></td><td></td></tr>
         * </table>
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#more_action_dot_span
         */
        public static final int MoreActionView_more_action_dot_span = 1;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#more_action_dot_color}
         * attribute's value can be found in the {@link #MoreActionView} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Must be an RGB color value, in one of the formats <code>#RGB</code>,
         * <code>#ARGB</code>, <code>#RRGGBB</code>, or <code>#AARRGGBB</code>.
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#more_action_dot_color
         */
        public static final int MoreActionView_more_action_dot_color = 2;
        /**
         * Attributes that can be used with a ScrollHeaderFrame.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Attribute</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>{@link #ScrollHeaderFrame_scrollheaderframe_header com.x.dauglas.quickframework:scrollheaderframe_header}</code></td><td>ScrollHeaderFrame header's layout.</td></tr>
         * <tr><td><code>{@link #ScrollHeaderFrame_scrollheaderframe_conent_container com.x.dauglas.quickframework:scrollheaderframe_conent_container}</code></td><td>ScrollHeaderFrame content container layout.</td></tr>
         * <tr><td><code>{@link #ScrollHeaderFrame_scrollheaderframe_footer com.x.dauglas.quickframework:scrollheaderframe_footer}</code></td><td>ScrollHeaderFrame footer's layout.</td></tr>
         * <tr><td><code>{@link #ScrollHeaderFrame_scrollheaderframe_disable com.x.dauglas.quickframework:scrollheaderframe_disable}</code></td><td>True if only move header layout.</td></tr>
         * </table>
         * @see #ScrollHeaderFrame_scrollheaderframe_header
         * @see #ScrollHeaderFrame_scrollheaderframe_conent_container
         * @see #ScrollHeaderFrame_scrollheaderframe_footer
         * @see #ScrollHeaderFrame_scrollheaderframe_disable
         */
        public static final int[] ScrollHeaderFrame = {
                0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050
        };
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#scrollheaderframe_header}
         * attribute's value can be found in the {@link #ScrollHeaderFrame} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#scrollheaderframe_header
         */
        public static final int ScrollHeaderFrame_scrollheaderframe_header = 0;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#scrollheaderframe_conent_container}
         * attribute's value can be found in the {@link #ScrollHeaderFrame} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#scrollheaderframe_conent_container
         */
        public static final int ScrollHeaderFrame_scrollheaderframe_conent_container = 1;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#scrollheaderframe_footer}
         * attribute's value can be found in the {@link #ScrollHeaderFrame} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#scrollheaderframe_footer
         */
        public static final int ScrollHeaderFrame_scrollheaderframe_footer = 2;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#scrollheaderframe_disable}
         * attribute's value can be found in the {@link #ScrollHeaderFrame} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#scrollheaderframe_disable
         */
        public static final int ScrollHeaderFrame_scrollheaderframe_disable = 3;
        /**
         * Attributes that can be used with a SliderBanner.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Attribute</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>{@link #SliderBanner_slider_banner_indicator com.x.dauglas.quickframework:slider_banner_indicator}</code></td><td>slider banner indicator</td></tr>
         * <tr><td><code>{@link #SliderBanner_slider_banner_pager com.x.dauglas.quickframework:slider_banner_pager}</code></td><td>slider banner viewpager</td></tr>
         * <tr><td><code>{@link #SliderBanner_slider_banner_time_interval com.x.dauglas.quickframework:slider_banner_time_interval}</code></td><td>slider banner time interval</td></tr>
         * </table>
         * @see #SliderBanner_slider_banner_indicator
         * @see #SliderBanner_slider_banner_pager
         * @see #SliderBanner_slider_banner_time_interval
         */
        public static final int[] SliderBanner = {
                0x7f01005e, 0x7f01005f, 0x7f010060
        };
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#slider_banner_indicator}
         * attribute's value can be found in the {@link #SliderBanner} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#slider_banner_indicator
         */
        public static final int SliderBanner_slider_banner_indicator = 0;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#slider_banner_pager}
         * attribute's value can be found in the {@link #SliderBanner} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#slider_banner_pager
         */
        public static final int SliderBanner_slider_banner_pager = 1;
        /**
         * <p>This symbol is the offset where the {@link com.x.dauglas.quickframework.R.attr#slider_banner_time_interval}
         * attribute's value can be found in the {@link #SliderBanner} array.
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or a theme attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         *
         * @attr ref com.x.dauglas.quickframework.R.attr#slider_banner_time_interval
         */
        public static final int SliderBanner_slider_banner_time_interval = 2;
    }
}
