package com.syvatix.sdk.im.message;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Deletes all of the user's messages; it carries the base fields only.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class DeleteAllMessagesRequest extends MessageRequestAbstract {
}
