/*
 * Wraps FeedSelectFragment in a sliding dialog. The view is an empty full-size FrameLayout, and
 * the inner fragment is given this dialog's arguments and placed into it through the child
 * fragment manager.
 */
package com.altero.pugpigbolt.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.ui.BaseDialogFragment

class FeedSelectDialogFragment : BaseDialogFragment() {

    private var containerId = View.NO_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogTheme_Slide)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("containerId", containerId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val outerContainer = FrameLayout(requireContext())
        // A generated id gives the transaction a container to target; the inner fragment is added
        // once the committed transaction runs.
        containerId = savedInstanceState?.getInt("containerId", View.NO_ID)?.takeIf { it != View.NO_ID } ?: View.generateViewId()
        outerContainer.id = containerId
        outerContainer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        val frag = FeedSelectFragment()
        frag.arguments = arguments
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(outerContainer.id, frag).commit()
        }

        return outerContainer
    }
}
