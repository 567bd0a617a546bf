/*
 * Carries the reply to a channel preference change. formatData passes parsing to formatMessageData
 * along with the LTChannelPreference class.
 */
package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@EqualsAndHashCode(callSuper = false)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter

@ToString
public class LTChannelPreferenceResponse extends LTMessageResponse {

    LTChannelPreference channelPreference;

    /**
     * Stores the object only when it is an LTChannelPreference; a null object or any other type
     * leaves the current preference unchanged.
     */
    @Override
    public <T> void setObject(T object) {
        if (object == null) {
            return;
        }

        if (object instanceof LTChannelPreference) {
            this.setChannelPreference((LTChannelPreference) object);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends LTIMResponse> T formatData() {
        return (T) formatMessageData(this, LTChannelPreference.class);
    }
}
