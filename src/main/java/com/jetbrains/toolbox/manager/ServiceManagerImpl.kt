package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.accounts.accountCall
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.ProductOverview
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * The two services: the team-collaboration service, whose organisations are signed in to through [accounts], and the
 * data-notebook service, which needs no sign-in. Their descriptions ship in the resource services.properties; the
 * connected instances (with the organisations' tokens) are kept in services.properties in the program's config folder.
 * The services are reached at -Dtoolbox.space.url and -Dtoolbox.datalore.url, by default the stand-ins on this machine.
 */
class ServiceManagerImpl(
    configDir: Path = SettingsManagerImpl.defaultConfigDir(),
    val accounts: SpaceAccountProviderImpl = SpaceAccountProviderImpl(),
    private val spaceUrl: String = defaultSpaceUrl(),
    private val dataloreUrl: String = defaultDataloreUrl(),
) : ServiceManager {
    /**
     * disconnect(instance) launches here; a SupervisorJob keeps one failure from cancelling the
     * rest.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    private val file = configDir.resolve("services.properties")
    /**
     * Keyed by instance id and written to the file with the instances, so sign-ins survive a
     * restart.
     */
    private val tokens = ConcurrentHashMap<String, String>()
    /**
     * Without the resource the catalogue is empty, so every service gets empty texts and no links.
     */
    private val catalogue = Properties().apply {
        ServiceManagerImpl::class.java.getResourceAsStream("/services.properties")?.use { load(it.reader()) }
    }

    /**
     * The services must be declared before serviceInstances, because load() refers to them while
     * the properties are initialised in order.
     */
    private val space = Service<SpaceServiceInstance>(SPACE, SPACE, true, MutableStateFlow(info(SPACE)))
    private val datalore = Service<DataloreServiceInstance>(DATALORE, DATALORE, false, MutableStateFlow(info(DATALORE)))

    override val services: List<Service<out ServiceInstance>> = listOf(space, datalore)
    /**
     * load() also fills [tokens], which is why [tokens] is declared above it.
     */
    override val serviceInstances = MutableStateFlow(load())
    /**
     * change() updates this together with serviceInstances, so the two lists stay in step.
     */
    private val spaceInstances = MutableStateFlow(serviceInstances.value.filterIsInstance<SpaceServiceInstance>())

    /**
     * Inside this object, serviceInstances means the organisations only, so the duplicate check
     * below looks at nothing else.
     */
    override val spaceService: SpaceServiceManager = object : SpaceServiceManager {
        override val serviceInstances: StateFlow<List<SpaceServiceInstance>> = spaceInstances

        override suspend fun signIn(url: String) {
            val organisationUrl = organisationUrl(url)
            // An organisation already connected is rejected before the sign-in is attempted.
            if (serviceInstances.value.any { it.instanceUrl == organisationUrl }) invalid(organisationUrl)
            val signedIn = accounts.signIn(organisationUrl)
            val instance = SpaceServiceInstance(domainOf(organisationUrl), space, signedIn.organisation, domainOf(organisationUrl), organisationUrl, signedIn.logoUrl)
            // The token is stored before change() so that change() writes it to the file.
            tokens[instance.id] = signedIn.token
            change { it.filter { old -> old.id != instance.id } + instance }
        }
    }

    /** Connects the service that needs no sign-in (once); a service that needs one is connected through its sign-in. */
    override suspend fun connect(service: Service<*>) {
        // Compared by identity; the team-collaboration service connects through signIn, and any
        // other service is ignored.
        if (service === datalore) connectDatalore()
    }

    /** Signs in to the organisation of a [SpaceServiceConfig]; connects the data-notebook service and opens its page. */
    override suspend fun connect(serviceId: String, config: ServiceConfig) {
        when (config) {
            is SpaceServiceConfig -> spaceService.signIn(config.url)
            is DataloreServiceConfig -> config.osIntegrationManager.openUrl(connectDatalore().instanceUrl)
        }
    }

    /**
     * At most one notebook instance exists: an existing one is returned and none is added.
     */
    private fun connectDatalore(): ServiceInstance = serviceInstances.value.firstOrNull { it.parent === datalore }
        ?: DataloreServiceInstance(DATALORE, datalore, datalore.info.value.name, domainOf(dataloreUrl), dataloreUrl)
            .also { instance -> change { it + instance } }

    override fun disconnect(instance: ServiceInstance) {
        // Returns before the instance is removed.
        launch { disconnect(instance.id) }
    }

    /** Removes the instance; an organisation also revokes its token. */
    override suspend fun disconnect(instanceId: String) {
        // An unknown id does nothing.
        val instance = serviceInstances.value.firstOrNull { it.id == instanceId } ?: return
        change { list -> list.filter { it.id != instanceId } }
        // Only an instance with a kept token, which means an organisation, is logged out.
        tokens.remove(instanceId)?.let { accounts.logout(instance.instanceUrl, it) }
    }

    /** A repository of an organisation's project, as the organisation lists it to its signed-in user. */
    data class Repository(val organisation: SpaceServiceInstance, val projectName: String, val name: String, val cloneUrl: String)

    /** The repositories of the connected organisations; an organisation that can't be reached or refuses the token gives none. */
    suspend fun repositories(): List<Repository> = withContext(Dispatchers.IO) {
        /**
         * The organisations are asked one after another.
         */
        spaceService.serviceInstances.value.flatMap { organisation ->
            val list = try {
                // An organisation with no token is called with an empty one.
                accountCall("${organisation.instanceUrl}/api/projects", tokens[organisation.id] ?: "")
            } catch (e: Exception) {
                Logger.warn(e) { organisation.instanceUrl }
                null
            } ?: Properties()
            // Entries are read from index 0 up to the first index with no cloneUrl, so keys 0, 1
            // and 3 give two repositories.
            generateSequence(0) { it + 1 }.takeWhile { list.containsKey("$it.cloneUrl") }.map { index ->
                Repository(organisation, list.getProperty("$index.projectName", ""), list.getProperty("$index.repo", ""), list.getProperty("$index.cloneUrl"))
            }.toList()
        }
    }

    /**
     * The organisation's address for what the user typed: a plain name is one of the service at [spaceUrl], an address
     * without a scheme is taken as http. Anything else raises [InvalidUrlException] with the text typed.
     */
    private fun organisationUrl(text: String): String {
        // Surrounding spaces and trailing slashes go: "acme/ " becomes "acme".
        val typed = text.trim().trimEnd('/')
        if (typed.isEmpty()) invalid(text)
        val url = when {
            "://" in typed -> typed
            typed.none { it == '.' || it == ':' || it == '/' } -> "$spaceUrl/$typed"
            else -> "http://$typed"
        }
        val uri = runCatching { URI(url) }.getOrNull()
        // The error carries the text as typed, not the address built from it.
        if (uri == null || uri.scheme !in listOf("http", "https") || uri.host.isNullOrEmpty()) invalid(text)
        return url
    }

    private fun invalid(text: String): Nothing = throw InvalidUrlException(InvalidUrlException.Error(text))

    /**
     * Synchronized so that concurrent changes neither lose an update nor interleave their writes
     * to the file.
     */
    @Synchronized
    private fun change(transform: (List<ServiceInstance>) -> List<ServiceInstance>) {
        serviceInstances.value = transform(serviceInstances.value)
        spaceInstances.value = serviceInstances.value.filterIsInstance<SpaceServiceInstance>()
        val properties = Properties()
        // The keys are numbered from 0 without gaps, the scheme load() reads back.
        serviceInstances.value.forEachIndexed { index, instance ->
            properties["$index.service"] = instance.parent.id
            properties["$index.id"] = instance.id
            properties["$index.name"] = instance.name
            properties["$index.domain"] = instance.domain
            properties["$index.url"] = instance.instanceUrl
            (instance as? SpaceServiceInstance)?.logoUrl?.let { properties["$index.logo"] = it }
            tokens[instance.id]?.let { properties["$index.token"] = it }
        }
        // The config folder is created on the first save; an I/O error reaches the caller of
        // change().
        Files.createDirectories(file.parent)
        Files.newBufferedWriter(file).use { properties.store(it, null) }
    }

    private fun load(): List<ServiceInstance> {
        if (!Files.exists(file)) return emptyList()
        val properties = Properties().apply { Files.newBufferedReader(file).use { load(it) } }
        // Reading stops at the first index with no id.
        return generateSequence(0) { it + 1 }.takeWhile { properties.containsKey("$it.id") }.mapNotNull { index ->
            fun get(key: String) = properties.getProperty("$index.$key", "")
            // The token is stored under the instance's id before the service is checked.
            properties.getProperty("$index.token")?.let { tokens[get("id")] = it }
            // Entries of an unknown service are dropped.
            when (get("service")) {
                SPACE -> SpaceServiceInstance(get("id"), space, get("name"), get("domain"), get("url"), properties.getProperty("$index.logo"))
                DATALORE -> DataloreServiceInstance(get("id"), datalore, get("name"), get("domain"), get("url"))
                else -> null
            }
        }.toList()
    }

    /** A service's description from the resource services.properties. */
    private fun info(id: String): ServiceInfo {
        // The placeholders for the two service addresses are replaced with the addresses in use.
        fun get(key: String) = catalogue.getProperty("$id.$key", "")
            .replace("\${toolbox.space.url}", spaceUrl).replace("\${toolbox.datalore.url}", dataloreUrl)
        // Links are read from link.0 up to the first missing or empty one. Each must be
        // "type|name|address" with at least two '|'; the limit keeps any further '|' inside the
        // address.
        val links = generateSequence(0) { it + 1 }.map { get("link.$it") }.takeWhile { it.isNotEmpty() }.map { link ->
            val (type, name, address) = link.split('|', limit = 3)
            ApplicationManagerModelAdditionalLink(type, name, address)
        }.toList()
        // An empty icon becomes null.
        return ServiceInfo(id, get("name"), get("icon").ifEmpty { null }, get("description"), null, ProductOverview(get("overview"), links))
    }

    override fun getSelectedItem(): String? = selectedItem.value
    override fun selectItem(item: String) {
        selectedItem.value = item
    }
    /**
     * Each emission is a fresh list of ids.
     */
    override fun getActiveServicesFlow(): Flow<MutableList<String>> = serviceInstances.map { list -> list.map { it.id }.toMutableList() }

    private val selectedItem = MutableStateFlow<String?>(null)

    companion object {
        const val SPACE = "space"
        const val DATALORE = "datalore"

        /** -Dtoolbox.space.url: the team-collaboration service, by default its stand-in on this machine (stubs/TeamServer.java). */
        fun defaultSpaceUrl(): String = System.getProperty("toolbox.space.url", "http://127.0.0.1:8487").trimEnd('/')

        /** -Dtoolbox.datalore.url: the data-notebook service, by default its stand-in on this machine (stubs/NotebookServer.java). */
        fun defaultDataloreUrl(): String = System.getProperty("toolbox.datalore.url", "http://127.0.0.1:8488").trimEnd('/')

        /** An address's host, port and path: how an organisation (or the notebook service) is told apart. */
        fun domainOf(url: String): String = URI(url).let { (it.authority ?: "") + (it.path ?: "").trimEnd('/') }
    }
}
