/*
 * Extends LTIQResponse with a list of plus-menu entries; Lombok @Data generates accessors.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.users.LTPlusMenuInfo;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryPlusMenuListResponse extends LTIQResponse {
    List<LTPlusMenuInfo> menuInfos;
}
