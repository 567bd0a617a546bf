/*
 * Full user data extended with a public list of further FullUserData entries.
 */
package com.syvatix.sdk.http.response;

import com.syvatix.sdk.user.FullUserData;

import lombok.Data;

import java.util.List;

@Data
public class Wlogin extends FullUserData {

    public List<FullUserData> binds;
}
