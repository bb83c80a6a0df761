/*
 * Checks the text of input fields and a chosen file, and on failure shows a long toast built from
 * the field name and a localized message. The return values run opposite ways: checkEmpty and
 * checkImageEmpty return true when the check fails, while checkEqualLength and checkForEmail
 * return true when it passes.
 */
package com.galremex.idrinkwaterapp.common;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.galremex.idrinkwaterapp.R;

import java.io.File;

public class Validation {
    private Context context;

    public Validation(Context context) {
        this.context = context;
    }

    public boolean checkEmpty(EditText edit, String editName) {
        // The text is trimmed, so a field holding only spaces counts as empty.
        String strEdit = edit.getText().toString().trim();
        if (strEdit.length() == 0) {
            toastMsg(editName + " " + context.getString(R.string.should_not_be_empty).toString());
            return true;
        }
        return false;
    }

    public boolean checkEqualLength(EditText edit, int length, String editName) {
        // The length is measured after trimming, so "12 " checked against 2 passes.
        String strEdit = edit.getText().toString().trim();
        if (strEdit.length() != length) {
            toastMsg(editName + " " + context.getString(R.string.should_be).toString() + " " + length + " " + context.getString(R.string.digit));
            return false;
        }
        return true;
    }

    public boolean checkForEmail(EditText edit, String editName) {
        // This text is not trimmed, so surrounding spaces make the Patterns.EMAIL_ADDRESS match
        // fail.
        String editText = edit.getText().toString();
        if (Patterns.EMAIL_ADDRESS.matcher(editText).matches()) {
            return true;
        } else {
            toastMsg(editName + " " + context.getString(R.string.is_not_valid).toString());
            return false;
        }
    }

    public boolean checkImageEmpty(File file, String fileName) {
        // Only null is checked; a File whose path does not exist still passes.
        if (file == null) {
            toastMsg(fileName + " " + context.getString(R.string.should_not_be_empty).toString());
            return true;
        }
        return false;
    }

    private void toastMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
