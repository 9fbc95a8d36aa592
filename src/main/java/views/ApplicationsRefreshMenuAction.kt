/*
 * Schedules a refresh of the application manager's applications list, tagged with the user-request
 * reason.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

suspend fun refreshApplicationsFromMainMenu(applicationManager: ApplicationManager) {
  applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
}
