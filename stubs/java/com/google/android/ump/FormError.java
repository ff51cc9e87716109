// Stand-in for Google UMP's FormError (never produced by the stand-in).
package com.google.android.ump;

public class FormError {
}
