// Stand-in for Smack's IqProvider (patched Smack 4.4 fork).
package org.jivesoftware.smack.provider;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IqData;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

/**
 * Parses the child element of an incoming IQ. The parser stands on the child's start tag and must
 * be left on its end tag. Id, type, from and to are set on the result afterwards.
 */
public abstract class IqProvider<I extends IQ> {
    public abstract I parse(XmlPullParser parser, int initialDepth, IqData iqData, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException;
}
