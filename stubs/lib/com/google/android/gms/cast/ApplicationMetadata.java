// Stand-in for Google Play services cast ApplicationMetadata (play-services-cast; the served
// versions bring androidx, which clashes with the support library): what a cast receiver
// application reports when a session connects. The app only receives it in a callback.
package com.google.android.gms.cast;

public class ApplicationMetadata {
}
