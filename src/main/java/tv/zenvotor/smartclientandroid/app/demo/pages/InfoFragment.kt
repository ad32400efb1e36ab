/*
 * Fills an info screen with version strings once its layout is inflated: two labels get a fixed
 * version string, a third gets a version parsed out of the bundled script asset, and a fourth gets
 * the string registered under the "OMID_VERSION" qualifier in the Koin container from ConstantsDi.
 * On view teardown it clears the host activity's menu item type.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.TopLevel
import tv.zenvotor.smartclientandroid.app.demo.utils.readAsset
import tv.zenvotor.smartclientandroid.lib.di.ConstantsDi

class InfoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_info, container, false)!!
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        requireView().findViewById<TextView>(R.id.appVersionNumText)
            .setText("2.2.2-dev-1")

        requireView().findViewById<TextView>(R.id.sdkNumText)
            .text = "2.2.2-dev-1"

        // Core version is read from the bundled script's serviceVersion field
        context?.readAsset("smartclientcore.min.js")?.let {
            requireView().findViewById<TextView>(R.id.javascriptNumText)
                .text =
                Regex("serviceVersion:\"(.*?)\"").find(it)?.groupValues?.getOrNull(1) ?: run {
                    getString(R.string.couldNotIdentifyCoreVersion)
                }
        }

        // Koin's get throws if nothing is registered under this qualifier.
        requireView().findViewById<TextView>(R.id.omidNumText).text =
                ConstantsDi().getKoin().get<String>(named("OMID_VERSION"))

    }

    override fun onDestroyView() {
        (activity as? TopLevel)?.setMenuItemType(null)
        super.onDestroyView()
    }
}
