// Host stand-in: replaces Robolectric's fake TabHost.TabSpec so the real one runs.
package com.evdetro.standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
