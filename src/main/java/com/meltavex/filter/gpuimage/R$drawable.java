/*
 * Holds int identifiers for drawable images, one public static final field each, looked up by
 * name. Because each initialiser is a constant expression, javac inlines the value into every
 * class that reads it, so a changed value here only takes effect once those readers are
 * recompiled.
 */
package com.meltavex.filter.gpuimage;

/**
 * The class is final and has only static constants, so it is never subclassed and needs no
 * instance.
 */
public final class R$drawable {
	/**
	 * Fields are not listed in value order, so a constant's position in the source says nothing
	 * about its value.
	 */
	public static final int sky_small_r = 0x7f020240;
	public static final int sylb20px = 0x7f020264;
	public static final int amaromap9 = 0x7f020001;
	public static final int waldenmap9 = 0x7f0202b9;
	public static final int risemap = 0x7f02022c;
	public static final int risemap9 = 0x7f02022d;
	public static final int inkwellmap9 = 0x7f02013a;
	/**
	 * The four hefe constants take consecutive values from 0x7f020111 to 0x7f020114, in the
	 * alphabetical order of their names.
	 */
	public static final int hefegradientmap = 0x7f020111;
	public static final int hefemap9 = 0x7f020112;
	public static final int hefemetal256 = 0x7f020113;
	public static final int hefesoftlight = 0x7f020114;
	public static final int edgeburn = 0x7f0200d0;
	public static final int merry = 0x7f02014d;
	public static final int dawngradientmap = 0x7f0200bd;
	public static final int midwaygradientmap = 0x7f020155;
	public static final int cb_mapb2 = 0x7f02005c;
	public static final int cb_mapb0 = 0x7f02005b;
	public static final int cb_map_1 = 0x7f02005a;
	public static final int softlight = 0x7f020247;
	public static final int blackboard256 = 0x7f020005;
	public static final int afterglowoverlaymap70 = 0x7f020000;
	public static final int ring = 0x7f02022b;
	public static final int sled = 0x7f020241;
	public static final int cartoon_cloud_small_reverse = 0x7f020059;
	public static final int xpromap = 0x7f0202c8;
	public static final int timemachine_innermask2_12_11 = 0x7f020268;
	public static final int blackwhitestyleoverlaymap1 = 0x7f020006;
	public static final int blackwhitestyleoverlaymap2 = 0x7f020007;
	/**
	 * The nine c-d constants run consecutively from 0x7f020008 (c1d01) to 0x7f020010 (c3d03).
	 */
	public static final int c1d01 = 0x7f020008;
	public static final int c1d02 = 0x7f020009;
	public static final int c1d03 = 0x7f02000a;
	public static final int c2d01 = 0x7f02000b;
	public static final int c2d02 = 0x7f02000c;
	public static final int c2d03 = 0x7f02000d;
	public static final int c3d01 = 0x7f02000e;
	public static final int c3d02 = 0x7f02000f;
	public static final int c3d03 = 0x7f020010;
	public static final int kelvinmap = 0x7f02013c;
	public static final int beamgradientoverlaymap1 = 0x7f020004;
	public static final int beamgradientgradientmap = 0x7f020003;
	/**
	 * The merrybackground values follow name order rather than listing order: bottom, bottom1,
	 * bottom3, top1, top2, top3 and top3r map to 0x7f02014e through 0x7f020154.
	 */
	public static final int merrybackgroundbottom = 0x7f02014e;
	public static final int merrybackgroundtop1 = 0x7f020151;
	public static final int merrybackgroundtop2 = 0x7f020152;
	public static final int merrybackgroundtop3 = 0x7f020153;
	public static final int merrybackgroundtop3r = 0x7f020154;
	public static final int merrybackgroundbottom3 = 0x7f020150;
	public static final int tree = 0x7f020274;
	public static final int santa = 0x7f02022f;
	public static final int merrybackgroundbottom1 = 0x7f02014f;
	public static final int starlightgradientmap = 0x7f020260;
	public static final int starlightoverlaymap1 = 0x7f020261;
	public static final int starlightoverlaymap2 = 0x7f020262;
	public static final int fleetingtimegradientmap = 0x7f0200d9;
	public static final int overlaymap = 0x7f02016a;
	public static final int f1977blowout = 0x7f0200d3;
	public static final int f1977map = 0x7f0200d4;
	public static final int earlybirdblowout = 0x7f0200cc;
	public static final int earlybirdcurves = 0x7f0200cd;
	public static final int earlybirdmap = 0x7f0200ce;
	public static final int earlybirdoverlaymap = 0x7f0200cf;
	/**
	 * toastercolorshift is 0x7f02026e, and curves through softlight run from 0x7f02026f to
	 * 0x7f020272 without a gap, even though timemachine entries are listed between them.
	 */
	public static final int toastercolorshift = 0x7f02026e;
	public static final int timemachine_innermask1_70_12_11 = 0x7f020267;
	public static final int timemachine_innermask3_80_4_29 = 0x7f020269;
	public static final int vignettemap = 0x7f0202b8;
	public static final int toastercurves = 0x7f02026f;
	public static final int toastermetal = 0x7f020270;
	public static final int toasteroverlaymapwarm = 0x7f020271;
	public static final int toastersoftlight = 0x7f020272;
	public static final int innermask = 0x7f02013b;
	public static final int hatchristmas2 = 0x7f020110;
	public static final int hatchristmas = 0x7f02010f;
	public static final int paraarray = 0x7f02016b;
	public static final int ic_launcher = 0x7f020133;
	public static final int elegantoverlaymap40 = 0x7f0200d2;
	public static final int elegantoverlaymap1 = 0x7f0200d1;
	
	/**
	 * The unsuffixed v_lomooverlaymap holds the lowest of these four values (0x7f020294) and the
	 * 80 variant the highest (0x7f020297), so listing order is not value order here either.
	 */
	public static final int v_lomooverlaymap80 = 0x7f020297;
	public static final int v_lomooverlaymap = 0x7f020294;
	public static final int v_lomooverlaymap10 = 0x7f020295;
	public static final int v_lomooverlaymap30 = 0x7f020296;
	
	/**
	 * Together the film, lomo, past and smear overlays fill 0x7f020293 to 0x7f02029e: film is
	 * 0x7f020293, lomo runs 0x7f020294 to 0x7f020297, past runs 0x7f020298 to 0x7f02029b, and
	 * smear runs 0x7f02029c to 0x7f02029e.
	 */
	public static final int v_pastoverlaymap1 = 0x7f020298;
	public static final int v_pastoverlaymap2 = 0x7f020299;
	public static final int v_pastoverlaymap3 = 0x7f02029a;
	public static final int v_pastoverlaymap4 = 0x7f02029b;
	
	public static final int v_filmoverlaymap10 = 0x7f020293;
	
	public static final int v_smearoverlaymap1 = 0x7f02029c;
	public static final int v_smearoverlaymap2 = 0x7f02029d;
	public static final int v_smearoverlaymap3 = 0x7f02029e;
	
	public static final int years_innermask60 = 0x7f0202c9;
}
