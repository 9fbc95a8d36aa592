/*
 * Navigation callback that, when invoked, sends the navigator to the overview screen of the given
 * service, identified by its id.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance

import compose.navigation.Navigator

import navigation.Screen

class ServicesListOpenOverview(
    private val navigator: Navigator,
    private val service: Service<out ServiceInstance>,
) : () -> Unit {

    override fun invoke() {
        navigator.navigate(Screen.ServiceOverview(service.id))
    }
}
