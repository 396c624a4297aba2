// Stand-in for Play services' Api (play-services-base is not served by any registry here): names
// an API a GoogleApiClient is built with, and the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
