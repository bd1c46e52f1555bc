/*
 * Lists the tap targets a notification can have; NotificationHelper.dispatch gives each one its
 * own notify method.
 */
package com.meltavex.tcamera.android.message;

/**
 * Push动作类型
 * 
 * */
public enum PushAction {
	NO_ACTION, ACTION_TO_H5, ACTION_SHOP, ACTION_PROFILE,
	ACTION_CARD_LIST, ACTION_TO_CAMERA_WHIT_STAMP, ACTION_SHOP_WHIR_STAMPS, ACTION_LOCAL,
}
