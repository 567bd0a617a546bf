/*
 * A mutable IQ answer whose single menuInfo carries the downloaded plus menu's ID.
 */
package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.queries.LTIQResponse;

import lombok.Data;

/**
 * Reply of download_plus_menu: the menu asked for.
 */
@Data
public class LTDownloadPlusMenuResponse extends LTIQResponse {
    LTPlusMenuInfo menuInfo;
}
