package com.meltavex.tcamera.android.achievement;

import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampGroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the achievement grid and its detail panel: what the grid shows (title, picture,
 * description or unlock condition) and the sticker group that comes with it.
 */
public class CardInfo {
    public int cardId;
    public String title = "";
    public String imageUrl = "";
    public String description = "";
    public String condition = "";
    public String shareUrl = "";
    public boolean unlocked;
    public boolean hasStickers;
    /** The group's stamps as the server lists them now. */
    public List<Stamp> stamps = new ArrayList<Stamp>();
    /** The stamps that are downloaded when the card is used. */
    public List<Stamp> stampSource = stamps;
    public StampGroupInfo stampGroup = new StampGroupInfo();

    /**
     * A lit card (light count above 0) shows its lit picture and introduction; an unlit one its dark
     * picture and the condition that lights it.
     */
    public static CardInfo fromAchievement(Achievement achievement) {
        CardInfo card = new CardInfo();
        card.cardId = achievement.cardId;
        card.title = achievement.cardName;
        // Only the light count decides; the picture and the shown text follow from it.
        card.unlocked = achievement.lightCount > 0;
        card.imageUrl = card.unlocked ? achievement.lightUrl : achievement.darkUrl;
        card.description = achievement.introduction;
        card.condition = achievement.lightCondition;
        card.shareUrl = achievement.shareUrl;
        // With no stamps, the list stays empty and hasStickers is false.
        if (achievement.stamps != null) {
            // Filling the existing list also fills stampSource, which is the same list object.
            // Replacing stamps with a new list would break that link.
            card.stamps.addAll(achievement.stamps);
        }
        card.hasStickers = card.stamps.size() > 0;
        card.stampGroup.groupId = achievement.chartGroupId;
        // This is the count at build time; later changes to stamps do not update it.
        card.stampGroup.stampCount = card.stamps.size();
        return card;
    }
}
