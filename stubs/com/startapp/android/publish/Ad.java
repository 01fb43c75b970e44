/*
 * Stand-in for the StartApp In-App ad SDK: an ad, of which there are none.
 */
package com.startapp.android.publish;

public class Ad {
}
