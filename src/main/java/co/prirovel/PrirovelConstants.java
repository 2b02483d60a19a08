package co.prirovel;

/**
 * App-wide constants. The F_ values are the fragment tags: FragmentFactory tells fragments apart
 * by them and the activities find added fragments by them, so each must be distinct.
 */
public class PrirovelConstants {

    /**
     * Which server PrirovelClient talks to: 3 production, 2 testing, 1 develop. The setting
     * "prirovel.run_mode" (a system property of the host) chooses another than production.
     */
    public static int RUN_MODE = Integer.getInteger("prirovel.run_mode", 3);

    public static final String F_APARTMENTS_LIST = "f_apartments_list";
    public static final String F_APARTMENTS_LIST_HUNT = "f_apartments_list_hunt";
    public static final String F_APARTMENTS_LIST_RANDOM = "f_apartments_list_random";
    public static final String F_APARTMENTS_LIST_PUSHED = "f_apartments_list_pushed";
    public static final String F_APARTMENTS_LIST_SEARCH = "f_apartments_list_search";
    public static final String F_APARTMENTS_LIST_SEARCH_FULL = "f_apartments_list_search_full";
    public static final String F_APARTMENTS_MAP = "f_apartments_map";
    public static final String F_APARTMENT_DETAILED = "f_apartment_detailed";
    public static final String F_MY_APARTMENTS = "f_my_apartments";

    public static final String F_SEARCH_ON_MAP = "f_search2";
    public static final String F_SEARCH_FORM_ADDRESS_RENT = "f_search_form_address_rent";
    public static final String F_SEARCH_FORM_MAP_RENT = "f_search_form_map_rent";
    public static final String F_SEARCH_FORM_ADDRESS_SALE = "f_search_form_address_sale";
    public static final String F_SEARCH_FORM_MAP_SALE = "f_search_form_map_sale";

    public static final String F_PUBLISH_1 = "f_publish_1";
    public static final String F_PUBLISH_2 = "f_publish_2";
    public static final String F_PUBLISH_3 = "f_publish_3";
    public static final String F_PUBLISH_4 = "f_publish_4";
    public static final String F_PURCHASE_PLAN = "f_purchase_plan";

    public static final String F_MOVERS_STEP1 = "f_movers_step1";
    public static final String F_MOVERS_STEP2 = "f_movers_step2";
    public static final String F_MOVERS_STEP3 = "f_movers_step3";
    public static final String F_MOVERS_STEP4 = "f_movers_step4";
    public static final String F_MOVERS_STEP5 = "f_movers_step5";
    public static final String F_MOVERS_SUCCESS = "f_movers_success";
}
