/*
 * convertToMessageResponse reads the XMPP message body as JSON into the requested subclass through
 * DataObjectMapper, then writes the message type's string form into command. Because of
 * @SneakyThrows, a body that fails to parse escapes that method as an undeclared checked
 * exception.
 */
package com.syvatix.sdk.im;

import com.syvatix.sdk.http.response.LTBaseMessageResponse;
import com.syvatix.sdk.utils.DataObjectMapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.jivesoftware.smack.packet.Message;

/**
 * Base class for IM responses parsed from the body of an XMPP message.
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public abstract class LTIMResponse extends LTBaseMessageResponse {

    /**
     * Still filled by convertToMessageResponse, from the XMPP message type rather than from any
     * field of the body.
     */
    @Deprecated
    private String command;

    public abstract <T extends LTIMResponse> T formatData();
    public abstract <T> void setObject(T o);
    public abstract <T> void setObject(String json, T o);

    @SneakyThrows
    public static <T extends LTIMResponse> T convertToMessageResponse(Message message, Class<T> clazz) {
        T response = DataObjectMapper.getInstance().readValue(message.getBody(), clazz);
        response.setCommand(message.getType().toString());
        return response;
    }
}
