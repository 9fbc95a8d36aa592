package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.Storage
import java.nio.file.Path
import kotlinx.coroutines.flow.MutableStateFlow

/** Keeps the UI state between runs; every change of [storage] is kept. */
interface StorageManager {
    /**
     * Change it with update and a copied Storage, as suppressSpaceOnboarding does.
     */
    val storage: MutableStateFlow<Storage>

    /** Stops offering the projects of the organisation at [domain]. */
    suspend fun suppressSpaceOnboarding(domain: String)

    /** The folder the storage is kept in. */
    val dir: Path
}
