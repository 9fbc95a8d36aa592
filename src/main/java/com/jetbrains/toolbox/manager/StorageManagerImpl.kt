/*
 * Holds the UI state in a state flow seeded from storage.properties in dir, and passes file::save
 * to SavingStateFlow along with it.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.PropertiesFile
import com.jetbrains.toolbox.SavingStateFlow
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.Storage
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Keeps the UI state in storage.properties in the program's data folder, written on every change. */
class StorageManagerImpl(override val dir: Path = Paths.get(StandardPaths.getAppLocalDataLocation())) : StorageManager {
    private val file = PropertiesFile(dir.resolve("storage.properties"), Storage::class.java, ::Storage)

    override val storage: MutableStateFlow<Storage> = SavingStateFlow(file.load(), file::save)

    override suspend fun suppressSpaceOnboarding(domain: String) {
        // update retries the copy if another change lands between the read and the write, so
        // concurrent edits are not lost.
        storage.update { it.copy(spaceOnboardingSuppressed = it.spaceOnboardingSuppressed + domain) }
    }
}
