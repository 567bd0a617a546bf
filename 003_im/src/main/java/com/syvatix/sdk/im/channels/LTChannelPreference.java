/*
 * Holds a user's per-channel ring tone ID, nickname and mute flag.
 */
package com.syvatix.sdk.im.channels;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode

@ToString
public class LTChannelPreference {
    String ringToneID;
    String nickname;
    /**
     * This keeps the JSON key as isMute, where Jackson would otherwise derive the name mute from
     * the isMute getter.
     */
    @JsonProperty(value = "isMute")
    boolean isMute;
}
