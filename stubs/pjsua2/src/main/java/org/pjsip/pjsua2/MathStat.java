// Stand-in for pjsua2's org.pjsip.pjsua2.MathStat: count/min/max/last/mean of a measure.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MathStat {
    private int n;
    private int max;
    private int min;
    private int last;
    private int mean;
}
