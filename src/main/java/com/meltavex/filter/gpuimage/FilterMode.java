/*
 * Lists the filter and adjustment modes used across the gpuimage package and turns strings back
 * into modes. fromString matches an exact constant name and falls back to NORMAL, while fromCode
 * recognises only the R-prefixed codes and falls back to R000.
 */
package com.meltavex.filter.gpuimage;

public enum FilterMode {
    NORMAL,//原图
    NASHVILLE,
    RISE,//日出
    RISE2,//日出
    WALDEN,
    ESTEELAUDER,
    HEFE,
    SHARPEN,//锐化
    LARK,
    LINHOF,
    AMARO,
    XPROII,
    CITYLIGHT,
    DUSK,//黄昏
    TOASTOR,
    F1977,
    HUDSON,
    EARLYBIRD,
    INKWELL,
    FACE,
    SUTRO,
    SLUMBER,
    LUDWIG,
    PERPETUA,
    HDR,
    FLEETINGTIME,
    MIDWAY,
    DAWN,
    BEAMGRADIENT,
    STARLIGHT,
    YEARS,
    AFTERGLOW,
    REYES,
    CREMA,
    MAYPAIR,
    JUNO,
    ELEGANT,
    VALENCIA,
    TIMEMACHINE,
    POLISH,
    BLACKWHITESTYLE,
    MOJITO,
    MUMU,
    HIGHCONTRASTGRAY,
    COLORMAP,
    CARTOONSKY,
    SINGLECHANNEL,
    CARTOONSKETCH,
    MAGIC_MIRROR,
    MOSAIC,
    DERMABRASION_SIMPLIFIED,
    COOLWARM,
    BEAUTYWHITE,//美白
    DERMABRASION,//磨皮
    FACELIFT,//瘦脸
    EYEBIGGER,//大眼
    EYESBEAUTY,//亮眼
    SLIMMING,//瘦身
    MIRROR,//翻转
    BRIGHTNESS, //亮度
    CONTRAST,//对比度
    SATURATION,//饱和度
    COLORTEMP,
    HIGHLIGHT, //高光
    SHADOW,
    DRAKCORNER, //暗角强度
    ROTATE,
    EXPOSURE,//曝光
    ROTATE3D_HORIZONTAL,// 3D旋转(水平)
    ROTATE3D_VERTICAL,// 3D旋转(垂直)
    LUX_BLEND,
    FADE,
    LIGHT_SHADOW,
    COLOR_SHADOW,//颜色阴影
    COLOR_HIGHLIGHT,//颜色高光
    FILM_VIDEO, //胶片
    LOMO_VIDEO, //LOMO
    PAST_VIDEO, //岁月
    SUNNY_VIDEO,
    SMEAR_VIDEO, //模糊
    BLACKWHITE_VIDEO, //黑白色
    GRAYSCALE, //灰度(黑白色)
    SEPIA, //深黄色
    SOBEL_EDGE_DETECTION, //Sobel边缘检测算法
    THREE_X_THREE_CONVOLUTION, //3*3卷积
    FILTER_GROUP,
    EMBOSS, // 浮雕效果
    POSTERIZE, // 色调分离，形成版画的效果
    GAMMA,
    SKINBEAUTY,
    GAUSSIAN, // 高斯模糊
    LOMO,
    JAPEN,
    KELVIN,
    LOMOFILM,
    VINTAGE,
    TILTSHIFTCIRCLE,
    AMBILIGHT,
    JAPEN2,
    SIERRA,
    BRANNAN,
    OLD,

    /**
     * The R-coded constants are the only ones fromCode can return; C001, C002, C003, MERRY and
     * CHRISTMAS can be reached through fromString but not through fromCode.
     */
    R000,
    R001,
    R101,
    R201,
    R301,
    R401,
    R501,
    R901,
    R102,
    R202,
    R302,
    R402,
    R303,

    C001,
    C002,
    C003,
    MERRY,
    CHRISTMAS;

    /**
     * The mode whose name (toString) is the given string; null or an unknown name gives NORMAL.
     */
    public static FilterMode fromString(String name) {
        // Matching uses name() and is exact and case-sensitive, so "sepia" or " SEPIA" finds
        // nothing and returns NORMAL, as null does.
        if (name != null) {
            for (FilterMode mode : values()) {
                if (mode.name().equals(name)) {
                    return mode;
                }
            }
        }
        return NORMAL;
    }

    public static FilterMode fromCode(String code){
     // Starts at R000, so null or any code without its own test, such as "C001" or "r101", returns
     // R000.
     FilterMode ans = R000;
        if (code!=null){
            // The tests are separate ifs rather than an else chain, but the codes are distinct, so
            // at most one can match; a new R code needs both a constant and its own test here.
            if (code.equals("R000")) {
                ans = R000;
            }
            if (code.equals("R001")) {
                ans = R001;
            }
            if (code.equals("R101")) {
                ans = R101;
            }
            if (code.equals("R201")) {
                ans = R201;
            }
            if (code.equals("R301")) {
                ans = R301;
            }
            if (code.equals("R401")) {
                ans = R401;
            }
            if (code.equals("R501")) {
                ans = R501;
            }
            if (code.equals("R901")) {
                ans = R901;
            }
            if (code.equals("R102")) {
                ans = R102;
            }
            if (code.equals("R202")) {
                ans = R202;
            }
            if (code.equals("R302")) {
                ans = R302;
            }
            if (code.equals("R402")) {
                ans = R402;
            }
            if (code.equals("R303")) {
                ans = R303;
            }
        }
        return ans;
    }
}
