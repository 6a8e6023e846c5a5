/*
 * Shows the third intro page by inflating its layout. The fragment keeps no state and has no
 * callbacks.
 */
package io.calrerex.messenger.fragments.IntroFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.calrerex.messenger.R

/**
 * A simple [Fragment] subclass.
 */
class ThirdIntroFragment : Fragment() {

    /**
     * Passes false for attaching because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_third_intro, container, false)
    }


}
