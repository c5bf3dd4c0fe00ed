/*
 * Intro slide that does nothing but fill YoSlide's shared title, description and picture views
 * with stream-quality text and an image, and supply its own embedded layout; it has no other
 * behaviour.
 */
package ru.fenvalin.yoradio.ui.intro

import android.os.Bundle
import android.view.View

import ru.fenvalin.yoradio.R

class StreamQualityYoSlide: YoSlide() {

    companion object {

        @JvmStatic
        fun newInstance(): StreamQualityYoSlide {
            return StreamQualityYoSlide()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView.setText(R.string.intro_stream_quality_title)
        descriptionView.setText(R.string.intro_stream_quality_description)
        pictureView.setImageResource(R.drawable.intro_logo_stream_quality)
    }

    override fun particleLayout(): Int {
        return R.layout.intro_stream_quality_embedded
    }

}
