/*
 * Request holding a list of message attribute entries that turns itself into JSON through the
 * shared DataObjectMapper, with Lombok supplying its accessors, constructors and builder.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.utils.DataObjectMapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
@SuperBuilder
class SetMessageAttrRequest extends MessageRequestAbstract {
    private java.util.List<LTMessageAttr> messages;

    @Override
    public String toJsonString() {
        try {
            return DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // Reached only when serialization throws, so callers get an empty JSON object instead of
        // an exception.
        return "{}";
    }
}
