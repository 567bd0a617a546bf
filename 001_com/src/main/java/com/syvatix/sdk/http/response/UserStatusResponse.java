/*
 * Response that carries a list of UserStatus records beside the base response fields.
 */
package com.syvatix.sdk.http.response;

import lombok.Data;

import java.util.List;

@Data
public class UserStatusResponse extends LTResponse {

    List<UserStatus> userStatuses;

}
