package com.miralio.ankush.allweather.WeatherData

import android.view.View
import android.widget.RelativeLayout

import com.android.volley.Response
import com.android.volley.VolleyError
import com.miralio.ankush.allweather.R

// Hides the progress bar and restores the main container when the request fails
internal class PrepareAsyncErrorListener(private val vieww: View
) : Response.ErrorListener {
    /**
     * Restores the loading state so the layout becomes usable again. The error itself is neither
     * inspected nor shown to the user.
     */
    override fun onErrorResponse(error: VolleyError) {
        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility =
            View.INVISIBLE
        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha =
            1.0f
    }
}
