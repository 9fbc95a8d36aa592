/*
 * Maps VCS info to its repository provider's domain, or null when either is absent.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.VcsInfo

object IsClonedFromSpace : (VcsInfo?) -> String? {
    override fun invoke(input: VcsInfo?): String? {
        return input?.repoProvider?.domain
    }

}
