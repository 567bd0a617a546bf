package com.syvatix.sdk.im.packet;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IqData;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IqProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

/**
 * Smack provider that turns a query IQ into a QueryPacketResponse carrying the item attribute and
 * the element's text content.
 */
public class QueryPacketResponseProvider extends IqProvider<QueryPacketResponse> {

    @Override
    public QueryPacketResponse parse(XmlPullParser parser, int initialDepth, IqData iqData, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        QueryPacketResponse response = new QueryPacketResponse(IQ.Type.result.name());

        // Read the attribute before advancing the parser; once parsing moves past the start tag it
        // is no longer available. Absent attribute gives null.
        String item = parser.getAttributeValue("", "item");

        // The current depth is the element's own depth, so collection stops at its matching end
        // tag and nested children are flattened into the text.
        String body = parseContentDepth(parser, parser.getDepth());

        // The transaction ID is the stanza ID of the received IQ, which answers the request's.
        response.setTransID(iqData.getStanzaId());
        response.setItem(item);
        response.setBody(body);

        return response;
    }

    // Collects all text up to the end tag of the element at the given depth.
    private String parseContentDepth(XmlPullParser parser, int depth) throws XmlPullParserException, IOException
    {
        StringBuilder sb = new StringBuilder();
        while (true)
        {
            XmlPullParser.Event tag = parser.next();
            // Only the end tag at the starting depth ends the loop; end tags of nested elements
            // fall through.
            if (tag == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == depth)
            {
                break;
            }
            else if (tag == XmlPullParser.Event.TEXT_CHARACTERS)
            {
                // Only text is appended, so nested tags add nothing; an element with no content
                // yields an empty string.
                sb.append(parser.getText());
            }
        }
        return sb.toString();
    }
}
