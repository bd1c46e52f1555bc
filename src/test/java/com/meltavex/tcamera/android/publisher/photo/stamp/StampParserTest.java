/*
 * Checks how StampParser turns the server's stamp JSON into Stamp and StampGroupInfo objects. Each
 * test writes its JSON with single quotes, turns it into a JsonObject through json(), and asserts
 * on what the parser returns. The three tests cover the field mapping of one chart, the group map
 * built from a list of groups, and the null or empty results for empty input.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's stamp JSON as the mall, the group sheet and the editor read it.
 */
@RunWith(RobolectricTestRunner.class)
public class StampParserTest {

    /**
     * Every single quote becomes a double quote before parsing, so test JSON needs no escaping
     * inside Java strings; as a result no value written here can contain an apostrophe. The cast
     * expects the top-level value to be an object.
     */
    private static JsonObject json(String text) {
        return (JsonObject) JsonParser.parse(text.replace('\'', '"'));
    }

    /**
     * The name and the thumbnail file come from the id, so id 12 gives name "s12" and file
     * "t12.png". Every chart has state 1, with_diy true and one text entry, so the assertions on
     * those fields hold for any id.
     */
    private static String chart(long id, long groupId) {
        return "{'id':" + id + ",'chart_name':'s" + id + "','group_id':" + groupId
                + ",'tiny_url':'http://127.0.0.1/t" + id + ".png','state':1,'with_diy':true,"
                + "'text_info_list':[{'word_horizontal':4,'word_vertical':6,'font_size':20,"
                + "'default_words':'hi','word_color':'#FF0000'}]}";
    }

    @Test
    public void aStampsServerKeysLandInItsFields() {
        // The chart has id 12 and group 7, so every expected value below can be traced back to the
        // key that produced it.
        Stamp stamp = new StampParser().parseStamp(json(chart(12, 7)));
        assertEquals("12", stamp.stampId);
        assertEquals("s12", stamp.stampName);
        // The parser stores group_id in serverTime, which is why the expected value is 7 and not a
        // time.
        assertEquals(7, stamp.serverTime);
        assertEquals("http://127.0.0.1/t12.png", stamp.tinyUrl);
        // vipLevel takes its value from state, which is 1, and diyFlag from with_diy: true becomes
        // 1.
        assertEquals(1, stamp.vipLevel);
        assertEquals(1, stamp.diyFlag);
        // word_horizontal and word_vertical become paddingX and paddingY.
        assertEquals(4, stamp.paddingX);
        assertEquals(6, stamp.paddingY);
        assertEquals(20, stamp.textSize);
        assertEquals("hi", stamp.hintText);
        // "#FF0000" carries no alpha channel, yet the expected colour has full alpha: 0xFFFF0000.
        assertEquals(0xFFFF0000, stamp.textColor);
    }

    @Test
    public void groupsSkipEmptyGroupsAndGroup197() {
        // The list has three groups: group 5 with two charts, group 197 with one, and group 6 with
        // a count of 0 and no charts. Only group 5 is expected to remain.
        String groups = "{'chart_group_extInfo_list':["
                + "{'group_info':{'id':5,'group_name':'cats','category_id':2,'chart_count':2,'state':3},"
                + "'count':2,'photo_chart_list':[" + chart(1, 5) + "," + chart(2, 5) + "]},"
                + "{'group_info':{'id':197,'group_name':'hidden','category_id':2,'chart_count':1},"
                + "'count':1,'photo_chart_list':[" + chart(3, 197) + "]},"
                + "{'group_info':{'id':6,'group_name':'none','category_id':2,'chart_count':0},"
                + "'count':0,'photo_chart_list':[]}]}";
        // Each key in the raw map is a StampGroupInfo and each value is the List of that group's
        // stamps, in insertion order.
        LinkedHashMap map = new StampParser().parseGroups(json(groups));

        assertEquals(1, map.size());
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        StampGroupInfo group = (StampGroupInfo) entry.getKey();
        assertEquals(Long.valueOf(5), group.groupId);
        assertEquals("cats", group.groupName);
        // The state of 3 inside group_info carries over to the group, while each chart's own state
        // stays 1.
        assertEquals(3, group.state);
        List stamps = (List) entry.getValue();
        assertEquals(2, stamps.size());
        // The stamp's category is expected to be 1, even though the group's category_id in the
        // JSON is 2.
        assertEquals(1, ((Stamp) stamps.get(0)).category);
    }

    @Test
    public void anEmptyGroupParsesToNull() {
        // The two methods handle empty input differently. A group with no charts gives null, but
        // categories with a count of 0 give an empty list, not null.
        assertNull(new StampParser().parseGroupStamps(json("{'count':0,'photo_chart_list':[]}")));
        assertEquals(new ArrayList(), new StampParser().parseCategories(json("{'count':0}")));
    }
}
