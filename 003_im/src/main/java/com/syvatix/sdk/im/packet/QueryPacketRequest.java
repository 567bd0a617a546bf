/*
 * Builds an IQ query addressed to the "service@" bare JID of the configured domain. It carries a
 * command as the item attribute and the params map, serialized to JSON, as escaped text. The
 * fluent setters only store fields; build() must run last, because it sets the sender, recipient,
 * stanza ID and developer ID and overwrites body from params.
 */
package com.syvatix.sdk.im.packet;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.utils.DataObjectMapper;

import java.util.Map;

import lombok.SneakyThrows;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;

public class QueryPacketRequest extends IQ {

    public static final String ELEMENT = "query";
    /**
     * QueryPacketResponse builds its namespace as "jabber:iq:" plus the element name, so a reply
     * with element "query" gets this same namespace.
     */
    public static final String NAMESPACE = "jabber:iq:query";

    private String brandID;
    private String userID;
    private String domain;
    private String userResource;
    private String transID;
    private String command;
    private String body;
    private Map<String, Object> params;

    public QueryPacketRequest() {
        super(ELEMENT, NAMESPACE);
    }


    public QueryPacketRequest setBrandID(String brandID) {
        this.brandID = brandID;
        return this;
    }

    public QueryPacketRequest setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    public QueryPacketRequest setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public QueryPacketRequest setUserResource(String userResource) {
        this.userResource = userResource;
        return this;
    }

    public QueryPacketRequest setTransID(String transID) {
        this.transID = transID;
        // The stanza ID is set here at once, and build sets it again from the same field.
        this.setStanzaId(transID);
        return this;
    }

    public QueryPacketRequest setCommand(String command) {
        this.command = command;
        return this;
    }

    public QueryPacketRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public QueryPacketRequest setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * Needs a mutable map from setParams first. The params field starts as null.
     */
    public QueryPacketRequest addParams(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    @SneakyThrows
    public QueryPacketRequest build() {
        // @SneakyThrows lets JID parsing exceptions from JidCreate escape unchecked.
        final EntityFullJid loginUser = JidCreate.entityFullFrom(this.userID,this.domain,this.userResource);
        final EntityBareJid service = JidCreate.entityBareFrom("service@" + this.domain);

        this.setFrom(loginUser);
        this.setTo(service);
        this.setStanzaId(transID);
        this.setDeveloperID(brandID);

        try {
            // Replaces any value given to setBody. Jackson writes null params as the text "null",
            // and a serialization failure leaves an empty body.
            this.body = DataObjectMapper.getInstance().writeValueAsString(this.params);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            this.body = "";
        }

        return this;
    }

    @Override
    public IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        xml.attribute("item", this.command);
        // Closes the opening tag after the item attribute so the body can follow as text content.
        xml.rightAngleBracket();

        // A null body leaves the element without text.
        if (this.body != null)
            xml.escape(this.body);

        return xml;
    }
}
