// Stand-in for the User Messaging Platform (not served here): a consent error; never made, as consent always succeeds.
package com.google.android.ump;

public class FormError {
    private FormError() {
    }
}
