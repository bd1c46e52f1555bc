/*
 * Inserts two cards for the user with startTime 42 and checks that listCards puts the newest
 * first. Once both cards are deleted, listCards returns null rather than an empty list.
 */
package com.meltavex.tcamera.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.meltavex.tcamera.android.achievement.Achievement;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardDaoTest {

	@After
	public void tearDown() {
		// Puts the static user back to 0 so later tests do not start signed in.
		DeviceInfo.startTime = 0;
	}

	@Test
	public void cardsOfTheUserAreListedNewestFirst() {
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfo.startTime = 42;
		CardDao dao = new CardDao();
		for (int id = 1; id <= 2; id++) {
			Achievement card = new Achievement();
			card.cardId = id;
			card.cardName = "card " + id;
			// Card 1 gets timestamp 1000 and card 2 gets 2000, so card 2 must come first.
			card.timestamp = id * 1000L;
			dao.insertCard(app, card);
		}

		ArrayList cards = dao.listCards(app);
		assertEquals(2, cards.size());
		assertEquals("card 2", ((Achievement) cards.get(0)).cardName);

		// deleteCard takes the card id as a string.
		dao.deleteCard(app, "2");
		dao.deleteCard(app, "1");
		// The list is null, not empty, once every card is gone.
		assertNull(dao.listCards(app));
	}
}
