// Host stand-in: replaces Robolectric's fake TabActivity so the real one runs.
package com.evdetro.standin;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivity {
}
