package ll

import androidx.fragment.app.Fragment

/** A fragment of the chat activity, which asks it first about a back press. */
abstract class BaseFragment : Fragment() {
    /** True when the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false
}
