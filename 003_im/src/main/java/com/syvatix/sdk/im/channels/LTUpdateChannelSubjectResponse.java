package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.message.LTMessageResponse;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Carries no fields of its own; everything serialized or built comes from LTMessageResponse
 * through the super builder.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class LTUpdateChannelSubjectResponse extends LTMessageResponse {
}
