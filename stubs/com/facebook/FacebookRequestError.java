// Stand-in for com.facebook.FacebookRequestError (facebook-core): its callers only check that there is one.
package com.facebook;

public final class FacebookRequestError {
}
