/*
 * Module-internal extension so callers can use a fragment's view without null checks, failing with
 * the fragment's own description.
 */
package com.miralio.ankush.allweather.WeatherData

import android.support.v4.app.Fragment
import android.view.View

/**
 * support-fragment 28.0.0 has no Fragment.requireView(): the fragment's view, or an
 * IllegalStateException when it has none yet.
 */
internal fun Fragment.requireView(): View {
    return view ?: throw IllegalStateException("Fragment $this has no view")
}
