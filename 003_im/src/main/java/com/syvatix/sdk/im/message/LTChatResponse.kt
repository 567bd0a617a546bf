package com.syvatix.sdk.im.message

import com.syvatix.sdk.im.LTIMResponse
import org.jivesoftware.smack.packet.Message

class LTChatResponse() : LTIMResponse() {
    var body: String = ""

    /**
     * Copies the message body ("" when it has none) and uses the stanza ID as the transaction
     * ID, so replies can be matched to their request.
     */
    constructor(message: Message) : this() {
        this.body = message.body ?: ""
        this.setTransID(message.stanzaId)
    }

    /**
     * Both setObject overloads ignore their input; the data is filled in only by the Message
     * constructor.
     */
    override fun <T> setObject(ltObject: T) {

    }

    override fun <T : LTIMResponse?> formatData(): T {
        return this as T
    }

    override fun <T> setObject(tag: String?, ltObject: T) {

    }
}
