/*
 * Keeps the program's settings in a properties file. The settings flow saves every changed value
 * through PropertiesFile, which maps a data class to dotted keys by reflection and builds it back
 * on load. Setters change the settings by updating the flow. The init block also mirrors the
 * autostart flag into a desktop entry. Signal carries one-way events to the listeners subscribed
 * to it.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.net.URLClassLoader
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update
import org.tinylog.kotlin.Logger

/** Keeps [SelfSettings] in settings.properties in the program's config folder, written on every change. */
class SettingsManagerImpl(configDir: Path = defaultConfigDir()) : SettingsManager {
    /**
     * A supervisor job on the Default dispatcher; the autostart collector runs in this scope.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /**
     * The file is settings.properties under configDir. Defaults come from calling SelfSettings().
     */
    private val file = PropertiesFile(configDir.resolve("settings.properties"), SelfSettings::class.java, ::SelfSettings)

    /**
     * Loaded once at construction. After that, each distinct value set through value, update or
     * compareAndSet is written back to the file at once.
     */
    override val settings: MutableStateFlow<SelfSettings> = SavingStateFlow(file.load(), file::save)

    /**
     * The UI language of each settings value, as a BCP 47 language tag.
     */
    override val appLocale: Flow<String?> = settings.map { it.ui.language.locale.toLanguageTag() }

    /** Kept for this run only, apart from the settings file. */
    @Volatile
    var proxyPassword: String = ""
        /**
         * The private setter leaves setProxyPassword as the only writer, and Volatile makes a new
         * password visible to other threads.
         */
        private set

    override fun setProxyPassword(password: String) {
        proxyPassword = password
    }

    /**
     * Each setter copies only its own nested group, so the other settings stay as they were, and
     * the saving flow writes the result.
     */
    override fun setAutomaticallyUpdateAllTools(enabled: Boolean) =
        settings.update { it.copy(tools = it.tools.copy(updateAllAutomatically = enabled)) }

    // with the history on, the previous version of a tool is kept next to the current one
    override fun setChannelHistory(enabled: Boolean) = settings.update { it.copy(channelHistory = if (enabled) 2 else 1) }

    override fun setRestartDockWhenUpdated(enabled: Boolean) =
        settings.update { it.copy(tools = it.tools.copy(restartDockWhenUpdated = enabled)) }

    override fun setShellScriptsEnabled(enabled: Boolean) =
        settings.update { it.copy(shellScripts = it.shellScripts.copy(enabled = enabled)) }

    override fun setShellScriptsDirectory(directory: String) =
        settings.update { it.copy(shellScripts = it.shellScripts.copy(location = directory)) }

    /**
     * Each is a Signal, so subscribing means calling it with a listener.
     */
    override val onModalActionProgress = Signal<String>()
    override val onModalActionFinished = Signal<Unit>()
    override val onProxyCredentialsRequired = Signal<String>()

    /** $XDG_CONFIG_HOME/autostart/toolbox-desktop.desktop while `autostart` is on. */
    val autostartFile: Path = configDir.resolveSibling("autostart").resolve("toolbox-desktop.desktop")

    init {
        SettingsProxy.install(this)
        // The state flow yields its current value first, so the entry is checked once at start.
        // After that, distinctUntilChanged runs writeAutostart only when the flag flips.
        launch { settings.map { it.autostart }.distinctUntilChanged().collect(::writeAutostart) }
    }

    private fun writeAutostart(enabled: Boolean) {
        try {
            // Turning off deletes the entry if it exists. Turning on writes it only when it is
            // missing, so an entry already there is kept as it is. Exec holds the quoted launch
            // command and Path the current working folder.
            if (!enabled) Files.deleteIfExists(autostartFile)
            else if (!Files.exists(autostartFile)) Files.writeString(
                Files.createDirectories(autostartFile.parent).resolve(autostartFile.fileName),
                "[Desktop Entry]\nType=Application\nName=toolbox-desktop\nExec=${launchCommand().joinToString(" ", transform = ::quoteExecArgument)}\n" +
                    "Path=${System.getProperty("user.dir")}\nX-GNOME-Autostart-enabled=true\n",
            )
        } catch (e: Exception) {
            // Failures are only logged; the settings value stays as set.
            Logger.warn(e, "$autostartFile")
        }
    }

    companion object {
        /**
         * The command that starts the program as it runs now, from any folder, whether it was started by `java -cp` or
         * by Maven: this runtime's java, the program's class path (its class loader's, else java.class.path) made
         * absolute, the program's own system properties (toolbox.*) and its main class.
         */
        fun launchCommand(): List<String> {
            // When the class loader isn't a URLClassLoader, the java.class.path property is split
            // on the path separator instead.
            val classPath = (SettingsManagerImpl::class.java.classLoader as? URLClassLoader)?.urLs?.map { Paths.get(it.toURI()) }
                ?: System.getProperty("java.class.path").split(File.pathSeparator).map { Paths.get(it) }
            // Only toolbox.* properties are carried over, sorted by name so the command comes out
            // the same on every run.
            val properties = System.getProperties().stringPropertyNames().filter { it.startsWith("toolbox.") }.sorted()
            // The java binary under java.home, then -cp with absolute entries, so the command
            // works from any working folder.
            return listOf(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                classPath.joinToString(File.pathSeparator) { it.toAbsolutePath().toString() }) +
                properties.map { "-D$it=${System.getProperty(it)}" } + MAIN_CLASS
        }

        private const val MAIN_CLASS = "com.jetbrains.toolbox.demo.MainKtKt"

        /** An argument of a desktop entry's Exec= line, quoted. */
        private fun quoteExecArgument(argument: String) =
            "\"" + argument.replace("\\", "\\\\").replace("\"", "\\\"").replace("`", "\\`").replace("$", "\\$").replace("%", "%%") + "\""

        /** $XDG_CONFIG_HOME (or ~/.config) / toolbox-desktop */
        fun defaultConfigDir(): Path = StandardPaths.xdg("XDG_CONFIG_HOME", ".config").resolve("toolbox-desktop")
    }
}

/** Listeners of one kind of event; calling the signal with a listener adds it until the subscription is disposed. */
class Signal<T> : (suspend (T) -> Unit) -> Subscription<T> {
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while fire iterates over a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<suspend (T) -> Unit>()

    /**
     * Adding the same listener twice registers it twice, and each dispose removes one occurrence.
     */
    override fun invoke(listener: suspend (T) -> Unit): Subscription<T> {
        listeners.add(listener)
        return Subscription { listeners.remove(listener) }
    }

    suspend fun fire(value: T) {
        // Listeners run one after another in the caller's coroutine. One that throws stops the
        // rest, and the exception reaches the caller.
        listeners.forEach { it(value) }
    }
}

/** A state flow that hands every new value to [save] as it is set. */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
internal class SavingStateFlow<T> private constructor(
    private val delegate: MutableStateFlow<T>,
    private val save: (T) -> Unit,
) : MutableStateFlow<T> by delegate {
    /**
     * Wraps a fresh MutableStateFlow. Collection and subscribers come from it, while writes pass
     * through the overrides below.
     */
    constructor(initial: T, save: (T) -> Unit) : this(MutableStateFlow(initial), save)

    override var value: T
        get() = delegate.value
        set(value) {
            // Locking on this makes compare, store and save one step, so concurrent writers save
            // in the order they store.
            synchronized(this) {
                // A value equal to the current one is neither stored nor saved.
                if (delegate.value != value) {
                    delegate.value = value
                    save(value)
                }
            }
        }

    /**
     * update() loops on compareAndSet, so this is where an update gets saved. The save happens
     * only when the swap succeeds and the value really changed.
     */
    override fun compareAndSet(expect: T, update: T): Boolean = synchronized(this) {
        delegate.compareAndSet(expect, update).also { if (it && expect != update) save(update) }
    }

    /**
     * Goes through the value setter, which never suspends or drops a value, so it always reports
     * success.
     */
    override fun tryEmit(value: T): Boolean {
        this.value = value
        return true
    }

    override suspend fun emit(value: T) {
        this.value = value
    }
}

/**
 * A data class kept as a java.util.Properties file: each plain value (text, number, true/false, enum) under its
 * dotted path, e.g. `ui.theme=Dark`; the entries of a map or set carry their key in brackets, e.g. `projects[%2Fsrc].hidden`.
 * A value the file leaves out takes the data class's default.
 */
internal class PropertiesFile<T : Any>(private val file: Path, private val type: Class<T>, private val defaults: () -> T) {

    /**
     * Any failure while reading or mapping, such as a malformed number or an unknown enum name, is
     * logged and gives the defaults instead of a partly read object.
     */
    fun load(): T = try {
        if (Files.exists(file)) {
            val properties = Properties().apply { Files.newBufferedReader(file).use { load(it) } }
            @Suppress("UNCHECKED_CAST")
            (read(type, properties, "") as T?) ?: defaults()
        } else {
            defaults()
        }
    } catch (e: Exception) {
        Logger.warn(e, "$file")
        defaults()
    }

    /**
     * The new content goes to a .tmp sibling first and is then moved over the file, so the old
     * file is only replaced once the new one is fully written. Errors are logged, and the old file
     * stays.
     */
    fun save(value: T) {
        try {
            val properties = Properties()
            write(value, properties, "")
            Files.createDirectories(file.parent)
            val temporary = file.resolveSibling(file.fileName.toString() + ".tmp")
            Files.newBufferedWriter(temporary).use { properties.store(it, null) }
            Files.move(temporary, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        } catch (e: Exception) {
            Logger.error(e, "$file")
        }
    }

    /**
     * A null is skipped, so on load it takes its default. A map recurses under key[encoded key]. A
     * collection stores each element as a key with an empty value; for example, tags containing "a
     * b" gives tags[a+b]=. Plain values store the enum name or toString, and anything else
     * recurses into its fields under dotted names.
     */
    private fun write(value: Any?, properties: Properties, key: String) {
        when {
            value == null -> Unit
            value is Map<*, *> -> value.forEach { (k, v) -> write(v, properties, "$key[${encode(k)}]") }
            value is Collection<*> -> value.forEach { properties["$key[${encode(it)}]"] = "" }
            isPlain(value.javaClass) -> properties[key] = if (value is Enum<*>) value.name else value.toString()
            else -> dataFields(value.javaClass).forEach { write(it.get(value), properties, child(key, it.name)) }
        }
    }

    /**
     * Empty maps and collections read as null, so the data class default applies. Map keys are
     * decoded to the map's key type, and each value is read under that entry's bracketed key. A
     * Set type yields a set; any other collection yields a list.
     */
    private fun read(type: Type, properties: Properties, key: String): Any? {
        val cls = rawClass(type)
        return when {
            Map::class.java.isAssignableFrom(cls) -> entryKeys(properties, key)
                .associate { decode(rawClass(typeArgument(type, 0)), it) to read(typeArgument(type, 1), properties, "$key[${encode(it)}]") }
                .ifEmpty { null }
            Collection::class.java.isAssignableFrom(cls) -> entryKeys(properties, key)
                .map { decode(rawClass(typeArgument(type, 0)), it) }
                .let { if (Set::class.java.isAssignableFrom(cls)) it.toSet() else it }
                .ifEmpty { null }
            isPlain(cls) -> properties.getProperty(key)?.let { decode(cls, it) }
            else -> construct(cls, properties, key)
        }
    }

    // Calls the primary constructor; the parameters the file leaves out get their defaults
    private fun construct(cls: Class<*>, properties: Properties, key: String): Any? {
        val fields = dataFields(cls)
        val values = fields.map { read(it.genericType, properties, child(key, it.name)) }
        // A nested object with nothing in the file reads as null, so its parent uses its default.
        // The root, with an empty key, is always constructed.
        if (key.isNotEmpty() && values.all { it == null }) return null
        val types = fields.map { it.type }
        // When every value is present, the declared constructor whose parameter types equal the
        // field types, in field order, is called directly.
        if (values.none { it == null }) {
            return cls.declaredConstructors.first { it.parameterTypes.toList() == types }.apply { isAccessible = true }.newInstance(*values.toTypedArray())
        }
        // Otherwise the call goes to Kotlin's default-arguments constructor, found by the field
        // types followed by extra parameters ending in DefaultConstructorMarker.
        val withDefaults = cls.declaredConstructors.first {
            it.parameterCount > types.size && it.parameterTypes.toList().subList(0, types.size) == types &&
                it.parameterTypes.last().name == "kotlin.jvm.internal.DefaultConstructorMarker"
        }.apply { isAccessible = true }
        // One bit per parameter, so (n + 31) / 32 ints: 33 fields need 2 masks, and field 33 sets
        // bit 1 of masks[1]. A set bit tells the constructor to use that parameter's default.
        val masks = IntArray((types.size + 31) / 32)
        val arguments = values.mapIndexed { index, value ->
            if (value == null) masks[index / 32] = masks[index / 32] or (1 shl (index % 32))
            // An absent primitive still needs a value of its type, since null can't be unboxed.
            // Its mask bit makes the constructor ignore that value.
            value ?: zero(types[index])
        }
        // Arguments in order: the values, then the masks, then null for the marker.
        return withDefaults.newInstance(*(arguments + masks.toList() + listOf(null)).toTypedArray())
    }

    /**
     * Only instance fields that aren't synthetic. They are made accessible so that private
     * properties can be read and set.
     */
    private fun dataFields(cls: Class<*>): List<Field> =
        cls.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.onEach { it.isAccessible = true }

    private fun child(key: String, name: String) = if (key.isEmpty()) name else "$key.$name"

    /**
     * Takes the text between key[ and the next ], URL-decoded. Deeper entries such as
     * projects[%2Fsrc].hidden and projects[%2Fsrc].name both give /src, hence distinct.
     */
    private fun entryKeys(properties: Properties, key: String): List<String> =
        properties.stringPropertyNames().filter { it.startsWith("$key[") }
            .map { URLDecoder.decode(it.substring(key.length + 1, it.indexOf(']', key.length)), Charsets.UTF_8) }
            .distinct()

    /**
     * Enums use their name, anything else its toString. URL-encoding then escapes brackets and =
     * inside a key.
     */
    private fun encode(key: Any?): String = URLEncoder.encode(if (key is Enum<*>) key.name else key.toString(), Charsets.UTF_8)

    private fun isPlain(cls: Class<*>) = cls.isPrimitive || cls.isEnum || cls == String::class.java ||
        cls == java.lang.Boolean::class.java || Number::class.java.isAssignableFrom(cls)

    /**
     * toBoolean is true only for "true", ignoring case. Any class not listed is treated as an enum
     * and matched by exact name.
     */
    private fun decode(cls: Class<*>, text: String): Any = when (cls) {
        String::class.java -> text
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> text.toBoolean()
        Integer.TYPE, Integer::class.java -> text.toInt()
        java.lang.Long.TYPE, java.lang.Long::class.java -> text.toLong()
        java.lang.Double.TYPE, java.lang.Double::class.java -> text.toDouble()
        else -> cls.enumConstants.first { (it as Enum<*>).name == text }
    }

    /**
     * A placeholder for an absent primitive parameter; reference types get null.
     */
    private fun zero(cls: Class<*>): Any? = when (cls) {
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Double.TYPE -> 0.0
        else -> null
    }

    /**
     * A wildcard resolves to its first upper bound, so ? extends Foo gives Foo. Any other kind of
     * type falls back to Object.
     */
    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is WildcardType -> rawClass(type.upperBounds[0])
        else -> Any::class.java
    }

    /**
     * Throws ClassCastException for a map or collection whose type has no type arguments.
     */
    private fun typeArgument(type: Type, index: Int): Type = (type as ParameterizedType).actualTypeArguments[index]
}
