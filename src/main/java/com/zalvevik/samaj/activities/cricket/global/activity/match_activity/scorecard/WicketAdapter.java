/*
 * Declares a public class with no fields or methods.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.scorecard;

public class WicketAdapter {
}
