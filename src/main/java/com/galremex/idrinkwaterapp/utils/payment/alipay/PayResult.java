package com.galremex.idrinkwaterapp.utils.payment.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay: resultStatus={..};memo={..};result={..}. A value may itself hold
 * ';' or '}', so it ends only where the next key={ or the text ends.
 */
public class PayResult {

    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = FIELD.matcher(rawResult);
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("result")) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
