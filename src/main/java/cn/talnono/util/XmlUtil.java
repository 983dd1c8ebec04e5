/*
 * Flattens a two-level XML document into a map from each child element of the root to that child's
 * text.
 */
package cn.talnono.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class XmlUtil {

    /** The text of each element under the root, by element name (a question's content XML); empty for bad XML. */
    public static Map<String, Object> xml2Map(String xml) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (xml == null || xml.isEmpty()) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Depth 1 is the root and depth 2 its children. Text inside deeper elements is
            // skipped, so <q><a>x<b>y</b>z</a></q> gives a = "xz".
            int depth = 0;
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    if (depth == 2) {
                        name = parser.getName();
                        // A repeated child name starts again at "", so the later element's text
                        // wins.
                        map.put(name, "");
                    }
                } else if (event == XmlPullParser.TEXT && depth == 2 && name != null) {
                    map.put(name, map.get(name) + parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                }
            }
        } catch (Exception e) {
            // Entries read before the error stay in the returned map.
            LogUtil.w("XmlUtil", e.getMessage());
        }
        return map;
    }
}
