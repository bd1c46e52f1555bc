package com.meltavex.tcamera.android.achievement;

/**
 * A concrete class with an empty callback; subclasses override only what they need.
 */
public class CardClickListener {
    public void onCardClick(int index, int type) {
        
    }

    /**
     * The tapped card, as the adapter reports it.
     */
    public void onCardClick(CardInfo card) {

    }
}
