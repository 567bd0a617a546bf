// Stand-in for Smack's IQ (patched Smack 4.4 fork): only the members 003_im calls.
package org.jivesoftware.smack.packet;

public abstract class IQ extends Stanza {
    public enum Type {
        get, set, result, error;

        static Type from(String type) {
            try {
                // A missing or unknown type reads as get here. Smack's IQ.Type.fromString throws
                // on a name it does not know.
                return type == null ? get : valueOf(type);
            } catch (IllegalArgumentException e) {
                return get;
            }
        }
    }

    private final String childElementName;
    private final String childElementNamespace;
    private Type type = Type.get;

    protected IQ(String childElementName, String childElementNamespace) {
        this.childElementName = childElementName;
        this.childElementNamespace = childElementNamespace;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getChildElementName() {
        return childElementName;
    }

    public String getChildElementNamespace() {
        return childElementNamespace;
    }

    /**
     * Adds attributes and content to the child element, whose start tag is open. Without
     * rightAngleBracket() the child is written as an empty element.
     */
    protected abstract IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml);

    /** An empty result answering the given request. */
    public static IQ createResultIQ(IQ request) {
        // Any request type is accepted here, and from is left unset. Smack throws
        // IllegalArgumentException unless the request is get or set, and it also sets from to the
        // request's to.
        IQ result = new Plain(null, null);
        result.setType(Type.result);
        result.setStanzaId(request.getStanzaId());
        result.setTo(request.getFrom());
        return result;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        StringBuilder sb = open("iq", type.name());
        if (childElementName == null) {
            return sb.append("/>");
        }
        IQChildElementXmlStringBuilder xml = new IQChildElementXmlStringBuilder(childElementName, childElementNamespace);
        return sb.append('>').append(getIQChildElementBuilder(xml).close()).append("</iq>");
    }

    public static class IQChildElementXmlStringBuilder {
        private final StringBuilder sb = new StringBuilder();
        private final String element;
        private boolean startTagClosed;

        IQChildElementXmlStringBuilder(String element, String namespace) {
            this.element = element;
            sb.append('<').append(element);
            attr(sb, "xmlns", namespace);
        }

        public IQChildElementXmlStringBuilder attribute(String name, String value) {
            attr(sb, name, value);
            return this;
        }

        public IQChildElementXmlStringBuilder rightAngleBracket() {
            sb.append('>');
            startTagClosed = true;
            return this;
        }

        public IQChildElementXmlStringBuilder escape(String text) {
            sb.append(Stanza.escape(text));
            return this;
        }

        String close() {
            return sb.append(startTagClosed ? "</" + element + ">" : "/>").toString();
        }
    }

    /** An IQ whose child no provider parses (kept by name only), or one without a child. */
    static final class Plain extends IQ {
        Plain(String childElementName, String childElementNamespace) {
            super(childElementName, childElementNamespace);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            return xml;
        }
    }
}
