/*
 * Base of the query responses, holding the transaction ID. Lombok generates accessors, equality
 * and both constructors.
 */
package com.syvatix.sdk.im.queries;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LTIQResponse implements Serializable {
    private String transID;
}
