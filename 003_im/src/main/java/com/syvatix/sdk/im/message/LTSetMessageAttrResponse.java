/*
 * Holds per-item results of a message-attribute request; formatData returns the object unchanged
 * and both setObject overloads ignore their input.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.LTIMResponse;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public class LTSetMessageAttrResponse extends LTIMResponse {

    List<LTMessageAttrResult> result;

    @Override
    public <T extends LTIMResponse> T formatData() {
        return (T) this;
    }

    @Override
    public <T> void setObject(T object) {

    }

    @Override
    public <T> void setObject(String keyName, T object) {

    }
}
