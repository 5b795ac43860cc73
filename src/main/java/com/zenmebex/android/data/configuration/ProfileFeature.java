/*
 * Feature type with no settings beyond those inherited from Feature.
 */
package com.zenmebex.android.data.configuration;

public class ProfileFeature extends Feature {
}
