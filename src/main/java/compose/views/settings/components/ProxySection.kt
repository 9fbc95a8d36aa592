/*
 * Renders the proxy settings section: an on/off switch, a block shown while the proxy is on, one
 * of three type-specific panels, and a field that checks an address through the proxy. Every part
 * reads one settings flow from the settings manager, which is reached through composition locals.
 * The state object from that flow is passed down, so child builders read the current value
 * themselves. A stored type of DISABLED is shown as SYSTEM, and that shown type decides which
 * panel appears.
 */
package compose.views.settings.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.SettingsProxy
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localSettingsManager

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.FormFields
import compose.components.form.formField
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import jewel.Input
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xnap.commons.i18n.I18n

/**
 * Keys that are looked up through i18n.tr by position, so reordering this array changes every
 * label below.
 */
private val strings = arrayOf(
    "lFyjPk",
    "V{,)Qn)q )=)\\=v\"`3`2\$u+}*%2,`>(h4!\$g5}*%c&>1a!$06~6/ctm",
    "T=!4Uty",
    "T=!4Uty1RoT=}2!",
    "URz',!s7lFsW!vtU\"/",
    "0{\"0page",
    "lVk!i\"a<=q1<|*&*p1y,\"c<^=e&]F+RS:#D+Wd+Z+}+Wc\$k'",
    "?~4DWh/ is3}D h 9ST~4\$Wczp",
    "'7q,y&y2*2<3a1p5nzp",
    "%Hwzp",
)

/** Collapsible settings section for turning the proxy on and off and configuring it. */
@Composable
fun ProxySection(
    onClick: () -> Unit,
    columnModifier: Modifier = Modifier,
    expanded: Boolean = false,
) {
    val settingsManager = localSettingsManager.current
    // The State object is kept alongside the delegated value because several child builders take
    // the State itself rather than a snapshot.
    val settingsState = settingsManager.settings.collectAsState()
    val settings by settingsState
    val osIntegrationManager = localOsIntegration.current
    val i18n = localI18n.current

    // DISABLED has no entry, which matches the shown type never being DISABLED.
    val proxyTypeDescriptions = mapOf(
        ProxyType.SYSTEM to i18n.tr(strings[9]),
        ProxyType.AUTOMATIC to i18n.tr(strings[3]),
        ProxyType.HTTP to i18n.tr(strings[1]),
        ProxyType.SOCKS to i18n.tr(strings[4]),
    )

    CollapsibleSection(
        title = i18n.tr(strings[2]),
        expanded = expanded,
        onHeaderClick = onClick,
    ) {
        Column(
            modifier = columnModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // For example, a stored type of DISABLED gives SYSTEM here, so once the switch is
            // turned on the system panel appears instead of nothing.
            val shownProxyType = if (settings.proxy.type == ProxyType.DISABLED) {
                // Show system proxy settings as default option
                ProxyType.SYSTEM
            } else {
                settings.proxy.type
            }

            // The form-field tag is attached only while the proxy is off; once it is enabled, a
            // plain Modifier is used.
            BooleanPreference(
                text = if (settings.proxy.enabled) i18n.tr(strings[4]) else i18n.tr(strings[8]),
                value = settings.proxy.enabled,
                onChange = ProxyEnabledListener(settingsManager, shownProxyType),
                modifier = if (settings.proxy.enabled) Modifier else Modifier.formField(FormFields.Proxy)
            )

            FadeInOut(
                visible = settings.proxy.enabled,
                onAnimationEnd = ProxyEnsureVisible(this@CollapsibleSection),
            ) {
                // Each content builder is first constructed with its inputs and then invoked with
                // the FadeInOut scope as its argument.
                ProxyFieldContent(settingsState, shownProxyType, proxyTypeDescriptions, i18n, settingsManager)(this)
            }

            // The three panels below have mutually exclusive conditions, so at most one is visible
            // at a time. animateContentSize smooths the change in height when the panels swap.
            Box(
                modifier = Modifier.animateContentSize(defaultTween()),
                contentAlignment = Alignment.TopStart,
            ) {
                FadeInOut(
                    visible = settings.proxy.enabled && shownProxyType == ProxyType.SYSTEM,
                    onAnimationEnd = ProxyEnsureVisibleOther(this@CollapsibleSection),
                ) {
                    SystemProxyFieldContent(i18n, osIntegrationManager)(this)
                }

                FadeInOut(
                    visible = settings.proxy.enabled && shownProxyType == ProxyType.AUTOMATIC,
                    onAnimationEnd = ProxyEnsureVisibleOther(this@CollapsibleSection),
                ) {
                    ProxyUrlField(i18n, settingsState, settingsManager)(this)
                }

                FadeInOut(
                    visible = settings.proxy.enabled && (shownProxyType == ProxyType.HTTP || shownProxyType == ProxyType.SOCKS),
                    onAnimationEnd = ProxyEnsureVisibleOther(this@CollapsibleSection),
                ) {
                    val savedPasswordState = remember { mutableStateOf("") }
                    ProxyField(i18n, settingsState, settingsManager)(this)
                    ProxySectionFieldContent(i18n, settingsState, settingsManager, savedPasswordState)(this)
                }
            }

            // Kept at this level, the address survives recomposition of the check field, which
            // reports edits back through the callback.
            var url by remember { mutableStateOf("") }

            FadeInOut(
                visible = settings.proxy.enabled,
            ) {
                proxyErrorContent(i18n, settings, settingsManager, url) { url = it }
            }
        }
    }
}

// The address typed in is fetched through the proxy as set, off the UI thread; the error that comes back shows below it
@Composable
private fun proxyErrorContent(
    i18n: I18n,
    settings: SelfSettings,
    settingsManager: SettingsManager,
    url: String,
    onUrlChange: (String) -> Unit,
) {
    // Keyed on both url and settings.proxy, so a change to either cancels the running check and
    // starts a new one. A blank address gives null and sends no request. URI parsing happens
    // inside runCatching, so a string with spaces becomes a shown message instead of a crash. Any
    // response, whatever its status, counts as success and gives null.
    val error by produceState<String?>(null, url, settings.proxy) {
        value = if (url.isBlank()) null else withContext(Dispatchers.IO) {
            runCatching { SettingsProxy.httpClient().send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.discarding()) }
                .exceptionOrNull()?.let { it.message ?: it.toString() }
        }
    }
    // Until a restarted check finishes, produceState keeps the previous value, so the old message
    // stays shown meanwhile.
    Field(description = error.orEmpty()) {
        Input(url, onChange = onUrlChange, isError = error != null)
    }
}
