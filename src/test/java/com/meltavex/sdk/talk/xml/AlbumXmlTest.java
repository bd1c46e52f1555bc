/*
 * Checks Album.toXml. The text must escape every XML special character in attributes and write a
 * photo that has only an id as a self-closing element. It must parse back with the JDK's DOM
 * parser to the same ids, title and image URLs. A second test pins the form of an element with no
 * children or attributes.
 */
package com.meltavex.sdk.talk.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltavex.sdk.talk.xml.model.Album;
import com.meltavex.sdk.talk.xml.model.Photo;
import com.meltavex.sdk.talk.xml.model.Photos;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlbumXmlTest {

    @Test
    public void writesAlbumWithPhotosAsXml() throws Exception {
        Album album = new Album();
        album.albumId = "77";
        // The title carries all five characters that XML escapes, so each entity is checked.
        album.title = "Tom & Jerry's \"<best>\"";
        album.photos = new Photos();
        Photo p1 = new Photo();
        p1.photoId = "1";
        // The & in the URL must be escaped too, or the parse below fails.
        p1.mainImageUrl = "http://h/m.jpg?a=1&b=2";
        p1.largeImageUrl = "http://h/l.jpg";
        album.photos.photoList.add(p1);
        Photo p2 = new Photo();
        p2.photoId = "2";
        album.photos.photoList.add(p2);

        String xml = album.toXml();
        assertTrue(xml, xml.startsWith("<album "));
        assertTrue(xml, xml.contains("title=\"Tom &amp; Jerry&apos;s &quot;&lt;best&gt;&quot;\""));
        // Note the space before /> here, unlike the bare <photos/> of the second test.
        assertTrue(xml, xml.contains("<photo id=\"2\" />"));

        // Parsing back shows the escaped text is well formed and decodes to the original values.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        assertEquals("album", root.getTagName());
        assertEquals("77", root.getAttribute("id"));
        assertEquals("Tom & Jerry's \"<best>\"", root.getAttribute("title"));
        NodeList photos = root.getElementsByTagName("photos");
        assertEquals(1, photos.getLength());
        NodeList photo = ((Element) photos.item(0)).getElementsByTagName("photo");
        assertEquals(2, photo.getLength());
        Element first = (Element) photo.item(0);
        assertEquals("1", first.getAttribute("id"));
        assertEquals("http://h/m.jpg?a=1&b=2", first.getAttribute("img_main"));
        assertEquals("http://h/l.jpg", first.getAttribute("img_large"));
        assertEquals("2", ((Element) photo.item(1)).getAttribute("id"));
        // A second render gives the same text.
        assertEquals(xml, album.toXml());
    }

    @Test
    public void emptyNodeClosesItself() {
        assertEquals("<photos/>", new Photos().toXml());
    }
}
