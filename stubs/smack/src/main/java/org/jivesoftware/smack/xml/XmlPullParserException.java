// Stand-in for Smack's XmlPullParserException (patched Smack 4.4 fork).
package org.jivesoftware.smack.xml;

public class XmlPullParserException extends Exception {
    public XmlPullParserException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
