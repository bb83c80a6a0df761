/*
 * Checks that the payment result parser keeps values containing semicolons, braces and quotes
 * whole, taking only the outer braces off each value.
 */
package com.galremex.idrinkwaterapp.utils.payment.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void valuesMayHoldSemicolonsAndBraces() {
        // resultStatus={9000} gives "9000", and result keeps its inner ';' and braces, so the
        // split cannot be a plain cut at every semicolon.
        PayResult r = new PayResult("resultStatus={9000};memo={};result={a=\"1\";b={x}&success=\"true\"}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("a=\"1\";b={x}&success=\"true\"", r.getResult());
    }
}
