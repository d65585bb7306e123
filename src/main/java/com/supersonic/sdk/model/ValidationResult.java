package com.supersonic.sdk.model;

import com.supersonic.ads.errors.AdError;

/**
 * Represents the result of a validation.
 * Contains status (true/false) and error reasons if the status is false.
 */

public class ValidationResult {
    
    /**
     * A new result counts as valid with no error until setInvalid is called.
     */
    private boolean valid = true;
    private AdError error = null;

    public void setInvalid (AdError error) {
        valid = false;
        this.error = error;
    }

    public void setValid () {
        valid = true;
        error = null;
    }

    public boolean isValid () {
        return valid;
    }

    public AdError getSupersonicError () {
        return error;
    }

    @Override
    public String toString () {
        // The error part is printed only for invalid results, for example "valid:false,
        // SupersonicError:..." against plain "valid:true".
        return isValid() ? "valid:" + valid : "valid:" + valid + ", SupersonicError:" + error;
    }
}
