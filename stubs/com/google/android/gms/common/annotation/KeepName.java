// Stand-in for Play services' KeepName annotation (a hint to the shrinker).
package com.google.android.gms.common.annotation;

public @interface KeepName {
}
