/*
 * Holds int identifiers for raw resources, named for colour curves, models and one config entry,
 * as public static final constants. Like the drawable constants, they are inlined into readers at
 * compile time, so a changed value only reaches callers that are recompiled.
 */
package com.meltavex.filter.gpuimage;

/**
 * The class is final and static-only, so it cannot be extended and needs no instance.
 */
public final class R$raw {
	
	/**
	 * Listing order is not value order: midway (0x7f050014) is listed before dawn (0x7f050008), so
	 * a field's position gives no hint of its value.
	 */
	public static final int midway_color_curve = 0x7f050014;
	public static final int dawn_color_curve = 0x7f050008;
	public static final int hdr_color_curve = 0x7f050013;
	
	/**
	 * The two timemachine curves are 0x7f050034 and 0x7f050035, and the 17 variant has the lower
	 * value despite being listed second.
	 */
	public static final int timemachine_color_curve19_12_11 = 0x7f050035;
	public static final int timemachine_color_curve17_12_11 = 0x7f050034;


	public static final int cartoon_curve1 = 0x7f050003;
	public static final int cartoon_curve2 = 0x7f050004;
	
	public static final int mojito_cc_0122 = 0x7f05001b;
	public static final int dusk_cc28_0122 = 0x7f05000a;
	public static final int dusk_cc25_0122 = 0x7f050009;
	
	public static final int bws_cc7_v10 = 0x7f050002;
	public static final int afterglow_color_curve_12_10 = 0x7f050000;
	public static final int blackwhitestyle_color_curve = 0x7f050001;
	public static final int cp_curve2 = 0x7f050006;
	public static final int cp_curve3 = 0x7f050007;
	
	public static final int fleetingtime_color_curve = 0x7f05000d;
	public static final int starlight_color_curve = 0x7f050033;
	public static final int elegant_color_curve1 = 0x7f05000b;
	public static final int elegant_color_curve2 = 0x7f05000c;
	public static final int polish_color_curve1 = 0x7f05001c;
	public static final int polish_color_curve2 = 0x7f05001d;
	public static final int polish_color_curve3 = 0x7f05001e;

	/**
	 * Together with the next block, these sixteen r-c-b constants use every value from 0x7f050020
	 * to 0x7f05002f exactly once.
	 */
	public static final int r901c5b = 0x7f05002f;
	public static final int r101c8b = 0x7f050022;
	public static final int r402c4b = 0x7f05002d;
	public static final int r201c2b = 0x7f050025;
	public static final int r501c7b = 0x7f05002e;
	public static final int r302c6b = 0x7f05002a;

	public static final int mm_curve1=0x7f050015;
	public static final int mm_curve4 = 0x7f050016;
	public static final int mm_curve5 = 0x7f050017;
	
	public static final int r201c1b = 0x7f050024;
	public static final int r001c10b = 0x7f050020;
	public static final int r303c1b = 0x7f05002b;
	public static final int r102c8b = 0x7f050023;
	public static final int r301c1b = 0x7f050027;
	public static final int r001c9b = 0x7f050021;
	public static final int r401c6b = 0x7f05002c;
	public static final int r202c3b = 0x7f050026;
	public static final int r301c2b = 0x7f050028;
	public static final int r301c3b = 0x7f050029;
	
	/**
	 * The v_ colour curves fill 0x7f050037 to 0x7f050044 in alphabetical name order (blackwhite,
	 * film, lomo, past, smear, sunny) rather than in listing order.
	 */
	public static final int v_lomo_color_curve14 = 0x7f05003c;
	public static final int v_lomo_color_curve37 = 0x7f05003d;
	
	public static final int v_sunny_color_curve1 = 0x7f050042;
	public static final int v_sunny_color_curve10 = 0x7f050043;
	public static final int v_sunny_color_curve20 = 0x7f050044;
	
	public static final int v_smear_color_curve17 = 0x7f050040;
	public static final int v_smear_color_curve19 = 0x7f050041;
	
	public static final int v_blackwhite_color_curve29 = 0x7f050037;
	public static final int v_blackwhite_color_curve30 = 0x7f050038;
	
	
	public static final int v_past_color_curve37 = 0x7f05003f;
	public static final int v_past_color_curve14 = 0x7f05003e;
	
	public static final int v_film_color_curve16 = 0x7f050039;
	public static final int v_film_color_curve2 = 0x7f05003a;
	public static final int v_film_color_curve23 = 0x7f05003b;
	
	public static final int hcg_curve2b=0x7f050011;
	public static final int hcg_curve3b=0x7f050012;
	
	/**
	 * The years curves run from 0x7f050045 to 0x7f050047, with the 14 variant lowest, again in
	 * name order.
	 */
	public static final int years_color_curve15_12_11 = 0x7f050046;
	public static final int years_color_curve15c_12_11 = 0x7f050047;
	public static final int years_color_curve14_12_11 = 0x7f050045;
	
	public static final int model_facealigment = 0x7f050019;
	public static final int haarcascade_frontalface_alt = 0x7f050010;
	public static final int model_3043n_20_8t_5s_28p_915d_float = 0x7f050018;
	public static final int model_facedetect = 0x7f05001a;
	
	public static final int config = 0x7f050005;
}
