/*
 * Invoking this callback navigates to the settings screen and passes the held form fields as the
 * field to highlight.
 */
package compose.views

import compose.components.form.FormFields
import compose.navigation.Navigator
import navigation.Screen

internal class KitchenSinkSettingsLambda(
  val navigator: Navigator,
  val fields: FormFields,
) : Function0<Unit> {
  override operator fun invoke() {
    navigator.navigate(Screen.Settings(highlightedField = fields))
  }
}
