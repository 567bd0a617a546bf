/*
 * An immutable point built with the Lombok builder; latitude and longitude are primitives, so they
 * read 0.0 if left unset.
 */
package com.syvatix.sdk.im.message;

import lombok.Builder;
import lombok.Getter;

/**
 * A place sent in a location message.
 */
@Getter
@Builder
public class LTLocation {
    private String address;
    private double latitude;
    private double longitude;
}
