// Stand-in for com.google.firebase.iid.internal.FirebaseInstanceIdInternal (firebase-iid-interop): presence only.
package com.google.firebase.iid.internal;

public interface FirebaseInstanceIdInternal {
}
