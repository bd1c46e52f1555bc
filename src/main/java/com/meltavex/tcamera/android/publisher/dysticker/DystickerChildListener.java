/*
 * Callbacks for choosing, downloading and cancelling a sticker, each given that sticker's info.
 */
package com.meltavex.tcamera.android.publisher.dysticker;

public interface DystickerChildListener {

    public void onStickerSelected(DystickerChirdInfo info);

    public void onStickerDownload(DystickerChirdInfo info);

    public void onStickerCancel(DystickerChirdInfo info);
}
