/*
 * A mutable @Data bean; plusMenuID is package-private but has generated accessors.
 */
package com.syvatix.sdk.im.users;

import lombok.Data;

/**
 * One plus menu; download it with its plusMenuID.
 */
@Data
public class LTPlusMenuInfo {
    String plusMenuID;
}
