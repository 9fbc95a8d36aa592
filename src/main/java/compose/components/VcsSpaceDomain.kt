/*
 * Maps VCS info to its repository provider's domain, and yields null when either is missing.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.VcsInfo

object VcsSpaceDomain : (VcsInfo?) -> String? {
  override fun invoke(vcsInfo: VcsInfo?): String? {
    return vcsInfo?.repoProvider?.domain
  }
}
