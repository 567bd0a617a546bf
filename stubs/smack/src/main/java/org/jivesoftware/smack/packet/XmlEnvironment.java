// Stand-in for Smack's XmlEnvironment (patched Smack 4.4 fork): passed to providers; the stand-in's
// stanzas are always in jabber:client, so it carries nothing.
package org.jivesoftware.smack.packet;

public final class XmlEnvironment {
    XmlEnvironment() {
    }
}
