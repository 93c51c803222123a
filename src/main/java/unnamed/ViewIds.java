/*
 * Holds named int constants and nothing else. The values rise in the same order as the
 * declarations, which follow name order, and because they strictly increase, no two fields share a
 * value.
 */
package unnamed;

/**
 * It declares no constructor, so Java supplies a public no-argument one; every member is static,
 * so an instance carries no data.
 */
public final class ViewIds {
    /**
     * Fields with an initializer here are constant variables: code that uses them gets the value
     * copied in when it is compiled, so changing one here does not reach already compiled users
     * until they are rebuilt.
     */
    public static final int action_bar = 2131296298;
    public static final int action_bar_activity_content = 2131296299;
    public static final int action_bar_container = 2131296300;
    public static final int action_bar_root = 2131296301;
    public static final int action_bar_spinner = 2131296302;
    public static final int action_bar_subtitle = 2131296303;
    public static final int action_bar_title = 2131296304;
    public static final int action_context_bar = 2131296306;
    public static final int action_divider = 2131296307;
    public static final int action_menu_divider = 2131296309;
    public static final int action_menu_presenter = 2131296310;
    public static final int action_mode_bar = 2131296311;
    public static final int action_mode_bar_stub = 2131296312;
    public static final int action_mode_close_button = 2131296313;
    public static final int activity_chooser_view_content = 2131296316;
    public static final int add = 2131296318;
    public static final int alertTitle = 2131296319;
    public static final int always = 2131296321;
    public static final int beginning = 2131296328;
    public static final int bottom = 2131296330;
    public static final int buttonPanel = 2131296335;
    public static final int checkbox = 2131296347;
    public static final int chronometer = 2131296349;
    public static final int collapseActionView = 2131296353;
    public static final int contentPanel = 2131296356;
    public static final int custom = 2131296362;
    public static final int customPanel = 2131296363;
    public static final int decor_content_parent = 2131296364;
    public static final int default_activity_button = 2131296365;
    public static final int disableHome = 2131296383;
    public static final int edit_query = 2131296384;
    public static final int end = 2131296385;
    public static final int expand_activities_button = 2131296390;
    public static final int expanded_menu = 2131296391;
    public static final int home = 2131296413;
    public static final int homeAsUp = 2131296414;
    /**
     * icon and text are blank finals assigned in the static block, so they are not constant
     * expressions: users read the field at run time, and neither can be a switch case label or an
     * annotation value.
     */
    public static final int icon;
    public static final int ifRoom = 2131296417;
    public static final int image = 2131296418;
    public static final int info = 2131296435;
    public static final int line1 = 2131296459;
    public static final int line3 = 2131296460;
    public static final int listMode = 2131296464;
    public static final int list_item = 2131296465;
    public static final int middle = 2131296480;
    public static final int multiply = 2131296486;
    public static final int never = 2131296488;
    public static final int none = 2131296489;
    public static final int normal = 2131296490;
    public static final int parentPanel = 2131296502;
    public static final int progress_circular = 2131296511;
    public static final int progress_horizontal = 2131296512;
    public static final int radio = 2131296513;
    public static final int screen = 2131296546;
    public static final int scrollIndicatorDown = 2131296548;
    public static final int scrollIndicatorUp = 2131296549;
    public static final int scrollView = 2131296550;
    public static final int search_badge = 2131296552;
    public static final int search_bar = 2131296553;
    public static final int search_button = 2131296554;
    public static final int search_close_btn = 2131296555;
    public static final int search_edit_frame = 2131296556;
    public static final int search_go_btn = 2131296557;
    public static final int search_mag_icon = 2131296558;
    public static final int search_plate = 2131296559;
    public static final int search_src_text = 2131296560;
    public static final int search_voice_btn = 2131296561;
    public static final int select_dialog_listview = 2131296566;
    public static final int shortcut = 2131296569;
    public static final int showCustom = 2131296570;
    public static final int showHome = 2131296571;
    public static final int showTitle = 2131296572;
    public static final int spacer = 2131296578;
    public static final int split_action_bar = 2131296581;
    public static final int src_atop = 2131296584;
    public static final int src_in = 2131296585;
    public static final int src_over = 2131296586;
    public static final int submenuarrow = 2131296592;
    public static final int submit_area = 2131296593;
    public static final int tabMode = 2131296595;
    /**
     * Same as icon: it is set in the static block and its value is not copied into users.
     */
    public static final int text;
    public static final int text2 = 2131296605;
    public static final int textSpacerNoButtons = 2131296606;
    public static final int time = 2131296615;
    public static final int title = 2131296616;
    public static final int title_template = 2131296619;
    public static final int top = 2131296621;
    public static final int topPanel = 2131296622;
    public static final int up = 2131296651;
    public static final int useLogo = 2131296652;
    public static final int withText = 2131296660;
    public static final int wrap_content = 2131296662;

    static {
        // These assignments run once, when the class is initialized; each blank final must be
        // assigned exactly once here, or the class won't compile.
        icon = 2131296415;
        text = 2131296604;
    }
}
