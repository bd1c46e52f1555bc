/*
 * Enumerates sticker kinds and parses a name string back into one, falling back to NO_STICKER for
 * anything unmatched.
 */
package com.meltavex.filter.gpuimage;

public enum  StickerType{
    NO_STICKER,
    MERRY,
    CHRISTMAS,
    MERRY1,
    RED_ENVELOPE,
    TEARS,
    FACE_NOSE_A,
    EYEBROWS_B,
    EYES_C,
    EARS_D,
    CHEEK_E,
    MOUTH_F,
    CHIN_G,
    HAIR_H,
    HEAD_J,
    UNDER_CHIN_K,
    LEFT_CHEEK_L,
    RIGHT_CHEEK_M,
    BACK_GROUND_N;

    /**
     * Matches the string against constant names with case-sensitive equals and, unlike valueOf,
     * never throws; null, "eyes_c" or an unknown name all give NO_STICKER.
     */
    public static StickerType fromString(String str){
        StickerType result = NO_STICKER;
        if(str!= null){
            // Only FACE_NOSE_A through BACK_GROUND_N are tested, so MERRY, CHRISTMAS, MERRY1,
            // RED_ENVELOPE and TEARS also parse to NO_STICKER. The names are distinct, so at most
            // one of these independent checks sets result.
            if(str.equals(FACE_NOSE_A.name())){
                result = FACE_NOSE_A;
            }
            if(str.equals(EYEBROWS_B.name())){
                result = EYEBROWS_B;
            }
            if(str.equals(EYES_C.name())){
                result = EYES_C;
            }
            if(str.equals(EARS_D.name())){
                result = EARS_D;
            }
            if(str.equals(CHEEK_E.name())){
                result = CHEEK_E;
            }
            if(str.equals(MOUTH_F.name())){
                result = MOUTH_F;
            }
            if(str.equals(CHIN_G.name())){
                result = CHIN_G;
            }
            if(str.equals(HAIR_H.name())){
                result = HAIR_H;
            }
            if(str.equals(HEAD_J.name())){
                result = HEAD_J;
            }
            if(str.equals(UNDER_CHIN_K.name())){
                result = UNDER_CHIN_K;
            }
            if(str.equals(LEFT_CHEEK_L.name())){
                result = LEFT_CHEEK_L;
            }
            if(str.equals(RIGHT_CHEEK_M.name())){
                result = RIGHT_CHEEK_M;
            }
            if(str.equals(BACK_GROUND_N.name())){
                result = BACK_GROUND_N;
            }
        }
        return result;
    }
}
